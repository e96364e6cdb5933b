/*
 * Starts the launcher activity on a fresh install and checks that the policy dialog is showing.
 * When the quce.screen system property holds a path, it also writes a PNG of the activity with the
 * dialog drawn centred over it.
 */
package com.quarevo.quce8;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.quarevo.quce8.activity.SplashActivity;

import org.junit.Test;

import java.io.FileOutputStream;

/** The start: the launcher activity on a first start shows the policy dialog. Saves the screen when quce.screen is set. */
public class StartTest extends AppTestBase {

    @Test
    public void firstStartShowsThePolicyDialog() throws Exception {
        SplashActivity splash = startSplash();
        assertTrue(policy(splash).getDialog().isShowing());
        // With the property unset, no file is written and the test is only the assertion.
        String screen = System.getProperty("quce.screen");
        if (screen != null) {
            save(splash, policy(splash).getDialog(), screen);
        }
    }

    /** Draws the activity and, over it, the dialog's window where it stands. */
    static void save(Activity activity, Dialog dialog, String path) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; a view with zero width or height would
        // make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialog != null) {
            View window = dialog.getWindow().getDecorView();
            // The translucent black fill dims the activity under the dialog; the translate centres
            // the dialog window, e.g. a 1080-wide root and a 900-wide window give a left offset of
            // 90.
            canvas.drawColor(0x99000000);
            canvas.translate((root.getWidth() - window.getWidth()) / 2f, (root.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
