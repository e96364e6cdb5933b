/*
 * Profile update body. nickname and brief can be read back, while headUrl is write-only; fields
 * never set stay null.
 */
package com.quarevo.quce8.form;

/**
 * Profile update. The name is sent as "nickname"; headUrl stays null unless a new picture was
 * uploaded.
 */
public class UserInfoForm {

    private String nickname;

    private String brief;

    private String headUrl;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }
}
