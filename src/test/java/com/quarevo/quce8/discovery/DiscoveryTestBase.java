/*
 * Shared helpers for the Discovery tests. openFeed builds the main screen on tab 1 and stores it
 * in main, and page finds the inner pages through the pager fragment tags and reads main, so main
 * must be set first. row and option scroll or click, then idle the main looper so bound views are
 * ready. author, topicPaper and follows work on the backend's users, papers and follow records.
 */
package com.quarevo.quce8.discovery;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.quarevo.quce8.AppTestBase;
import com.quarevo.quce8.R;
import com.quarevo.quce8.activity.TabLayoutActivity;
import com.quarevo.quce8.backend.DiscoveryCalls;

import org.robolectric.Robolectric;

import java.time.Duration;

/** The Discovery tab of the main screen and the papers its tests publish; the newest paper leads the feed. */
abstract class DiscoveryTestBase extends AppTestBase {

    /**
     * Set by openFeed, or assigned directly by a test; page and the started checks in subclasses
     * depend on it.
     */
    protected TabLayoutActivity main;

    /** The main screen on the Discovery tab, its recommend feed loaded. */
    protected RecyclerView openFeed() {
        main = Robolectric.buildActivity(TabLayoutActivity.class).setup().get();
        tab(main, 1);
        RecyclerView feed = page(0).getView().findViewById(R.id.recyclerView);
        // The wait returns only once the feed has items, so callers always get a loaded list.
        waitFor(() -> feed.getAdapter().getItemCount() > 0);
        return feed;
    }

    /** A page of the Discovery tab: 0 recommend, 1 focus. */
    protected Fragment page(int index) {
        Fragment discovery = main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.mainViewPager + ":1");
        // The Discovery fragment is position 1 of the main pager; its child fragment manager holds
        // the recommend and focus pages, tagged with the inner viewPager's id.
        return discovery.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + index);
    }

    protected static void idle() {
        // 50 ms of looper time lets posted work and short delays run, such as binding after a
        // scroll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** The view of a list's row, scrolled into sight. */
    protected static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        // Without the scroll and idle, the holder for an off-screen position is null and this line
        // throws.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Clicks a card's option (0 for A) in its option list. */
    protected static void option(View card, int index) {
        ((RecyclerView) card.findViewById(R.id.optionsRv)).getChildAt(index).findViewById(R.id.optionContent).performClick();
        idle();
    }

    protected JsonObject author(String nickName) {
        return backend.addUser(newPhone(), nickName);
    }

    /** Publishes a one-topic paper: options A, B, ..., those in answer correct, the analysis "解析" + brief. */
    protected JsonObject topicPaper(JsonObject author, String brief, String answer, int petal, String... options) {
        // A one-topic paper is published with an empty title, with the analysis built from the
        // brief so tests can wait for it.
        return DiscoveryCalls.publish(backend, author, "",
                DiscoveryCalls.topic(backend, brief, answer, petal, "解析" + brief, options));
    }

    protected boolean follows(JsonObject user, JsonObject author) {
        // Held under the backend lock because follow records are written by the server side; ids
        // are compared as Gson elements.
        synchronized (backend) {
            return backend.follows.stream()
                    .anyMatch(f -> f.get("userId").equals(user.get("id")) && f.get("authorId").equals(author.get("id")));
        }
    }
}
