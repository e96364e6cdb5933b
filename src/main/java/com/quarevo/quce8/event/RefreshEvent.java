/*
 * Event holding one boolean set at construction, with no setter to change it later.
 */
package com.quarevo.quce8.event;

public class RefreshEvent extends BaseEvent {

    private boolean isRefresh;

    public RefreshEvent(boolean isRefresh) {
        this.isRefresh = isRefresh;
    }

    public boolean isRefresh() {
        return isRefresh;
    }
}
