package com.quarevo.quce8.issue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quarevo.quce8.AppTestBase;
import com.quarevo.quce8.R;
import com.quarevo.quce8.activity.TabLayoutActivity;
import com.quarevo.quce8.backend.DiscoveryCalls;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** Helpers for the publishing and my-lists tests: the main screen's entries, dialogs, pulls and seeded papers. */
abstract class IssueTestBase extends AppTestBase {

    /** The main screen showing tab i (1 发现, 3 我的) and that tab's view. */
    static View tab(TabLayoutActivity main, int i) {
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.mainTabLayout)).getChildAt(0);
        tabs.getChildAt(i).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.mainViewPager + ":" + i).getView();
    }

    static TabLayoutActivity main() {
        return Robolectric.buildActivity(TabLayoutActivity.class).setup().get();
    }

    /** Opens the Discovery add bubble and taps one of its entries (R.id.issueBtn or R.id.myBtn). */
    static <T extends Activity> T fromBubble(int entry, Class<T> type) {
        TabLayoutActivity main = main();
        tab(main, 1).findViewById(R.id.addBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(entry).performClick();
        return next(main, type);
    }

    /** Taps an entry of the My tab. */
    static <T extends Activity> T fromMy(int entry, Class<T> type) {
        TabLayoutActivity main = main();
        tab(main, 3).findViewById(entry).performClick();
        return next(main, type);
    }

    /** Taps the view showing that text in the latest dialog (e.g. 确定 of a confirm popup). */
    static void tapInDialog(String text) {
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                v -> v instanceof TextView && text.equals(((TextView) v).getText().toString())).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view below root (itself included) that matches. */
    static View find(View root, Predicate<View> match) {
        if (match.test(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A finger drag on the refresh layout by dy pixels (negative pulls up for more), then released. */
    static void pull(View layout, float dy) {
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        float y = layout.getHeight() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y + dy / 2, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /** A small real picture written to a file, as a photo album holds one. */
    static File picture(int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color == 0 ? Color.RED : color);
        File file = File.createTempFile("album", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** A paper of the author at that step, one single-choice topic (A right) per brief. */
    JsonObject paper(JsonObject author, int step, String title, String... briefs) {
        JsonObject[] topics = new JsonObject[briefs.length];
        for (int i = 0; i < briefs.length; i++) {
            topics[i] = DiscoveryCalls.topic(backend, briefs[i], "A", 2, "解析" + briefs[i], briefs[i] + "A", briefs[i] + "B");
        }
        JsonObject paper = DiscoveryCalls.publish(backend, author, title, topics);
        paper.addProperty("step", step);
        return paper;
    }

    /** Copies of the user's papers as the backend holds them now. */
    List<JsonObject> papersOf(JsonObject user) {
        List<JsonObject> list = new ArrayList<>();
        synchronized (backend) {
            for (JsonObject paper : backend.papers) {
                if (paper.get("authorId").equals(user.get("id"))) {
                    list.add(paper.deepCopy());
                }
            }
        }
        return list;
    }

    static JsonObject topic(JsonObject paper, int i) {
        return paper.getAsJsonArray("topicList").get(i).getAsJsonObject();
    }
}
