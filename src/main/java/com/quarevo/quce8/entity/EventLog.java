/*
 * Both fields are fixed by the constructor and have no getters, so only a serializer reads them.
 */
package com.quarevo.quce8.entity;

/**
 * An app event sent to the log endpoint, e.g. code "QUCE8_BEAUTY" with action "report".
 */
public class EventLog {
    private String eventCode;
    private String action;

    public EventLog(String eventCode, String action) {
        this.eventCode = eventCode;
        this.action = action;
    }
}
