/*
 * Prints the message as one line on standard output.
 */
package com.quarevo.quce8.util;

/**
 *  <b>Func:</b> 控制台输出 <br/>
 */
public class SoutUtils {

    public static void out(String msg) {
        System.out.println(msg);
    }
}
