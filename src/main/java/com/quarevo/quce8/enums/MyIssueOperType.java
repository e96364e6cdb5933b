/*
 * Names three plain operations, DETAIL, EDIT and DELETE, with no attached data.
 */
package com.quarevo.quce8.enums;

public enum MyIssueOperType {
    DETAIL,EDIT,DELETE
}
