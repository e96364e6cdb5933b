/*
 * Null-or-empty test; a string of spaces counts as not empty.
 */
package com.quarevo.quce8.util;

/**
 *  <b>Func:</b> 字符串工具 <br/>
 */
public class StringUtil {

    /**
     * null 或 "" 为空
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
