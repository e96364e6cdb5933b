package com.quarevo.quce8.discovery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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

    protected TabLayoutActivity main;

    /** The main screen on the Discovery tab, its recommend feed loaded. */
    protected RecyclerView openFeed() {
        main = Robolectric.buildActivity(TabLayoutActivity.class).setup().get();
        tab(main.findViewById(R.id.mainTabLayout), 1);
        RecyclerView feed = page(0).getView().findViewById(R.id.recyclerView);
        waitFor(() -> feed.getAdapter().getItemCount() > 0);
        return feed;
    }

    /** The intent of the activity that the given one started last, which must be of that type. */
    protected static Intent started(Activity from, Class<?> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** A page of the Discovery tab: 0 recommend, 1 focus. */
    protected Fragment page(int index) {
        Fragment discovery = main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.mainViewPager + ":1");
        return discovery.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + index);
    }

    protected static void tab(View tabLayout, int index) {
        ((ViewGroup) ((ViewGroup) tabLayout).getChildAt(0)).getChildAt(index).performClick();
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** The view of a list's row, scrolled into sight. */
    protected static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Clicks a card's option (0 for A) in its option list. */
    protected static void option(View card, int index) {
        ((RecyclerView) card.findViewById(R.id.optionsRv)).getChildAt(index).findViewById(R.id.optionContent).performClick();
        idle();
    }

    /** Drags a finger over the view by dy pixels: down pulls to refresh, up pulls to load more. */
    protected static void drag(View view, int dy) {
        long time = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, x, y + dy / 4f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 30, MotionEvent.ACTION_UP, x, y + dy, 0));
        idle();
    }

    protected JsonObject author(String nickName) {
        return backend.addUser("137" + System.nanoTime() % 100_000_000, nickName);
    }

    /** Publishes a one-topic paper: options A, B, ..., those in answer correct, the analysis "解析" + brief. */
    protected JsonObject topicPaper(JsonObject author, String brief, String answer, int petal, String... options) {
        return DiscoveryCalls.publish(backend, author, "",
                DiscoveryCalls.topic(backend, brief, answer, petal, "解析" + brief, options));
    }

    protected boolean follows(JsonObject user, JsonObject author) {
        synchronized (backend) {
            return backend.follows.stream()
                    .anyMatch(f -> f.get("userId").equals(user.get("id")) && f.get("authorId").equals(author.get("id")));
        }
    }

    protected static JsonObject topicOf(JsonObject paper, int index) {
        return paper.getAsJsonArray("topicList").get(index).getAsJsonObject();
    }
}
