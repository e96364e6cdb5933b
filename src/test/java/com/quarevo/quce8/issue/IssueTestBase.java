/*
 * Builds the starting points the issue tests share: a fully set-up main screen from which one
 * entry is tapped and the activity it starts is returned, a JPEG picture on disk to feed the
 * album, and papers seeded straight into the backend. The seeding and reading helpers hold the
 * backend's monitor, the same lock the tests take when they change its lists by hand.
 */
package com.quarevo.quce8.issue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;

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

/** Helpers for the publishing and my-lists tests: the main screen's entries, pictures and seeded papers. */
abstract class IssueTestBase extends AppTestBase {

    /** Opens the Discovery add bubble and taps one of its entries (R.id.issueBtn or R.id.myBtn). */
    static <T extends Activity> T fromBubble(int entry, Class<T> type) {
        // setup() runs the activity through create, start and resume, so the tab views exist
        // before they are searched.
        TabLayoutActivity main = Robolectric.buildActivity(TabLayoutActivity.class).setup().get();
        // Tab 1 holds the add button; the bubble it opens is then the latest dialog, which the
        // next line searches.
        tab(main, 1).findViewById(R.id.addBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(entry).performClick();
        return next(main, type);
    }

    /** Taps an entry of the My tab. */
    static <T extends Activity> T fromMy(int entry, Class<T> type) {
        TabLayoutActivity main = Robolectric.buildActivity(TabLayoutActivity.class).setup().get();
        tab(main, 3).findViewById(entry).performClick();
        return next(main, type);
    }

    /** A small real picture written to a file, as a photo album holds one. */
    static File picture(int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // A color of 0 is drawn red, so picture(0) and picture(Color.RED) write the same pixels.
        bitmap.eraseColor(color == 0 ? Color.RED : color);
        File file = File.createTempFile("album", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The file keeps its bytes after the stream closes, so a test can later compare them
            // with what an upload serves back.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** A paper of the author at that step, one single-choice topic (A right) per brief. */
    JsonObject paper(JsonObject author, int step, String title, String... briefs) {
        JsonObject[] topics = new JsonObject[briefs.length];
        for (int i = 0; i < briefs.length; i++) {
            // Each brief becomes one topic answered "A", with "解析" plus the brief as its analysis
            // and two options; for example, brief 题1 gives the options 题1A and 题1B.
            topics[i] = DiscoveryCalls.topic(backend, briefs[i], "A", 2, "解析" + briefs[i], briefs[i] + "A", briefs[i] + "B");
        }
        JsonObject paper = DiscoveryCalls.publish(backend, author, title, topics);
        synchronized (backend) {
            paper.addProperty("step", step);
        }
        return paper;
    }

    /** Copies of the user's papers as the backend holds them now. */
    List<JsonObject> papersOf(JsonObject user) {
        List<JsonObject> list = new ArrayList<>();
        synchronized (backend) {
            for (JsonObject paper : backend.papers) {
                // JsonElement.equals compares values, so ids held in two different JsonObjects
                // still match.
                if (paper.get("authorId").equals(user.get("id"))) {
                    // The deep copy lets callers read the paper after the lock is released without
                    // seeing later changes the backend makes.
                    list.add(paper.deepCopy());
                }
            }
        }
        return list;
    }
}
