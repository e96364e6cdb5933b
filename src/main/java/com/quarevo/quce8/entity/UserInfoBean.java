/*
 * The signed-in user as read from JSON. Only nickname, head url and brief have setters, so after a
 * profile edit those three can be patched in place while the ids and counters stay as last
 * fetched.
 */
package com.quarevo.quce8.entity;

/**
 * The signed-in user. id is also the token. account is empty until a phone is bound.
 */
public class UserInfoBean {
    private String id;
    private String account;
    private String nickName;
    private String headUrl;
    private String brief;
    private String uniqueId;
    /**
     * The four counters are ints, so a reply without them shows 0 rather than null.
     */
    private int issueNum;//发布数
    private int thumbNum;//获赞数
    private int followNum;//关注数
    private int petalNum;//花瓣数

    public String getId() {
        return id;
    }

    public String getAccount() {
        return account;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public int getIssueNum() {
        return issueNum;
    }

    public int getThumbNum() {
        return thumbNum;
    }

    public int getFollowNum() {
        return followNum;
    }

    public int getPetalNum() {
        return petalNum;
    }
}
