/*
 * Event carrying one ThirdLoginForm, set in the constructor; with no setter, the form can only be
 * read afterwards.
 */
package com.quarevo.quce8.event;

import com.quarevo.quce8.third.ThirdLoginForm;

public class WxLoginEvent extends BaseEvent {
    private ThirdLoginForm userBean;

    public WxLoginEvent(ThirdLoginForm userBean) {
        this.userBean = userBean;
    }

    public ThirdLoginForm getUserBean() {
        return userBean;
    }
}
