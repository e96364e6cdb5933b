/*
 * Holds the three values of a third-party login; it has only setters, and any value never set
 * stays null.
 */
package com.quarevo.quce8.third;

/**
 * Body of the third-party login (quce/login/third/{wx|qq}): the user's id at WeChat or QQ (openid)
 * and the nickname and avatar read from there.
 */
public class ThirdLoginForm {

    /**
     * Left unset by the QQ profile listener and by a failed WeChat exchange.
     */
    private String thirdId;
    private String nickName;
    private String headUrl;

    public void setThirdId(String thirdId) {
        this.thirdId = thirdId;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }
}
