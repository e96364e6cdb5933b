/*
 * Read-only row filled from JSON. createTime is kept as the server's text and is not parsed into a
 * date.
 */
package com.quarevo.quce8.response;

/**
 * One user of the follow list. id is the follow record's id, used as the paging cursor, and userId
 * is the user.
 */
public class MyFollowBody {

    /**
     * Integer, so a missing id stays null rather than 0.
     */
    private Integer id;

    private String userId;

    private String headImg;

    private String nickName;

    private String createTime;

    private String brief;

    public Integer getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public String getHeadImg() {
        return headImg;
    }

    public String getNickName() {
        return nickName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getBrief() {
        return brief;
    }
}
