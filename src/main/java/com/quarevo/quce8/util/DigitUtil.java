/*
 * Formats counts for display, shortening large ones.
 */
package com.quarevo.quce8.util;

import java.util.Locale;

/**
 *  <b>Func:</b> 数字显示 <br/>
 */
public class DigitUtil {

    /**
     * 一万以下原样显示，一万及以上显示为“x.x万”，如 12345 → 1.2万
     */
    public static String formatValue(int value) {
        if (value < 10000) {
            return String.valueOf(value);
        }
        // %.1f rounds, so 99999 shows 10.0万; Locale.US fixes the decimal dot.
        return String.format(Locale.US, "%.1f万", value / 10000f);
    }
}
