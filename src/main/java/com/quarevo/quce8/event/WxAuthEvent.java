/*
 * Event holding one code string, set in the constructor and never changed.
 */
package com.quarevo.quce8.event;

public class WxAuthEvent extends BaseEvent {
    private String code;

    public WxAuthEvent(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }


}
