/*
 * Converts between dp and pixels with the display density.
 */
package com.quarevo.quce8.util;

import android.content.Context;

/**
 *  <b>Func:</b> 尺寸换算 <br/>
 */
public class DensityUtils {

    public static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to nearest: 10 dp at density 2.75 gives 27.5 + 0.5 =
        // 28 px.
        return (int) (dp * density + 0.5f);
    }

    public static int pxToDp(Context context, int px) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (px / density + 0.5f);
    }
}
