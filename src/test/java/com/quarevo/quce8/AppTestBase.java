/*
 * Shared base for the app's Robolectric tests: every test gets a fresh backend from Backend.start
 * before it runs, and the helpers drive screens as a user would. Network answers come from other
 * threads, so tests pair each tap with waitFor, which pumps the main looper until a condition
 * holds. Activity helpers chain: a tap queues a started intent, started checks its target, and
 * next builds that activity from the intent. View helpers search decor views by text so dialog and
 * sheet items can be tapped without ids.
 */
package com.quarevo.quce8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quarevo.quce8.activity.SplashActivity;
import com.quarevo.quce8.activity.TabLayoutActivity;
import com.quarevo.quce8.backend.Backend;
import com.quarevo.quce8.entity.PaperBean;
import com.quarevo.quce8.entity.UserInfoBean;
import com.quarevo.quce8.util.PrefUtils;
import com.quarevo.quce8.util.UserUtils;
import com.youth.banner.Banner;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * Runs the app under Robolectric against the backend stand-in, drawing real pixels. Every test shares one
 * configuration, so one sandbox and one backend serve the whole run. Below, the helpers the tests share.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {

    /** The camera and storage permissions the photo pickers ask for. */
    protected static final String[] PHOTO_PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Replaced before every test; subclasses read its users and files maps and lock on it when
     * changing them.
     */
    protected Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start();
        // Robolectric keeps static state across the tests of one run while each test has a new app: screens of
        // earlier tests stay registered on the default bus, and FileProvider keeps their storage roots.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        // The field is private static, so reflection has to open it first.
        bus.setAccessible(true);
        // With the default instance nulled, EventBus.getDefault builds a new bus, dropping
        // subscribers left by earlier screens.
        bus.set(null, null);
        // FileProvider caches path strategies per authority in this static map; clearing it makes
        // each test's app resolve its storage roots anew.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** Logs the app in as a new user of the backend, as a phone login leaves it. */
    protected JsonObject login(String nickName) {
        JsonObject user = backend.addUser(newPhone(), nickName);
        // The token saved is the user's id, which is also how the backend keys users.
        PrefUtils.save("pref_token", user.get("id").getAsString());
        // The profile is built from the backend's record so the app and backend agree on the user.
        UserUtils.setUserInfo(new Gson().fromJson(user, UserInfoBean.class));
        return user;
    }

    protected static String newPhone() {
        // 136 plus the last eight digits of nanoTime, zero-padded: nanoTime 12345678901234 gives
        // 13678901234, always 11 digits.
        return "136" + String.format("%08d", System.nanoTime() % 100_000_000);
    }

    protected static void grantPhotoPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PHOTO_PERMISSIONS);
    }

    /** Lets the main thread run, its clock going on, until the condition holds, as network answers arrive from other threads. */
    protected static void waitFor(BooleanSupplier condition) {
        // The 30-second limit is on wall time, not on the looper's clock.
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            // Advances the looper's clock by 20 ms each round so timers and posted answers run
            // before the condition is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                // A real sleep gives background network threads time to post their answers.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The intent of the activity that the given one started last, which must be of that type. */
    protected static Intent started(Activity from, Class<?> type) {
        // getNextStartedActivity takes the intent off the queue, so a second call returns the next
        // one or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The activity that the given one started last, created and shown. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        // Building from the real intent passes its extras on to the new screen.
        return Robolectric.buildActivity(type, started(from, type)).setup().get();
    }

    /** The launcher activity, started and given the time to show its first screen. */
    protected static SplashActivity startSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // 200 ms of looper time lets work the splash posts within that span run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return splash;
    }

    protected static DialogFragment policy(SplashActivity splash) {
        // Null when no fragment was added under that tag.
        return (DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("PolicyDialogFragment");
    }

    /** The main screen on its Home tab, its banner loaded. */
    protected static TabLayoutActivity home() {
        TabLayoutActivity main = Robolectric.buildActivity(TabLayoutActivity.class).setup().get();
        Banner banner = main.findViewById(R.id.banner);
        // The banner fills in after a network answer, so the wait is for an adapter with at least
        // one real page.
        waitFor(() -> banner.getAdapter() != null && banner.getRealCount() > 0);
        return main;
    }

    /** Taps the banner's page of that title and returns what it started. */
    protected static Intent tapBanner(Activity main, String title) {
        Banner banner = main.findViewById(R.id.banner);
        int page = 0;
        // Walks the banner's data until the title matches; a missing title runs past the end and
        // throws.
        while (!((PaperBean) banner.getAdapter().getRealData(page)).getTitle().equals(title)) {
            page++;
        }
        // The item index is one ahead of the real page, matching the banner's looping layout.
        banner.setCurrentItem(page + 1, false);
        shadowOf(Looper.getMainLooper()).idle();
        // ViewPager2's first child is its RecyclerView; only pages laid out there are searched,
        // which is why the page is selected first.
        RecyclerView pages = (RecyclerView) banner.getViewPager2().getChildAt(0);
        for (int i = 0; i < pages.getChildCount(); i++) {
            // Each page view carries its PaperBean under the banner library's data tag.
            if (((PaperBean) pages.getChildAt(i).getTag(com.youth.banner.R.id.banner_data_key)).getTitle().equals(title)) {
                pages.getChildAt(i).performClick();
                break;
            }
        }
        return shadowOf(main).getNextStartedActivity();
    }

    /** Clicks tab i of a tab layout. */
    protected static void tab(View tabLayout, int i) {
        ((ViewGroup) ((ViewGroup) tabLayout).getChildAt(0)).getChildAt(i).performClick();
        // Tab views sit in the first child strip of the tab layout; idling 50 ms lets the page
        // switch settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Clicks tab i of the main screen (1 发现, 2 消息, 3 我的) and returns its page. */
    protected static View tab(TabLayoutActivity main, int i) {
        tab(main.findViewById(R.id.mainTabLayout), i);
        // The page is found by the tag a FragmentPagerAdapter gives its fragments,
        // android:switcher:pager id:position.
        return main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.mainViewPager + ":" + i).getView();
    }

    /** A finger drag on a refresh layout by dy pixels, then released: down pulls to refresh, up to load more. */
    protected static void pull(View layout, int dy) {
        // All events share one down time, as a single gesture needs.
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        float y = layout.getHeight() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Two moves, halfway then full, so the layout sees a drag rather than a jump.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y + dy / 2f, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The first view below root (itself included) that matches, or null. */
    protected static View find(View root, Predicate<View> match) {
        // Depth-first, parent before children and first child first, so the earliest match in
        // layout order wins.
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

    /** The first view below root showing that text, or null. */
    protected static View find(View root, String text) {
        // The text must match exactly, so a label with extra spaces or other characters is not
        // found.
        return find(root, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
    }

    /** Taps the view showing that text in the latest dialog (e.g. 确定 of a confirm popup). */
    protected static void tapInDialog(String text) {
        // Only the latest dialog is searched, so an older dialog still showing is ignored.
        View view = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        assertNotNull("no " + text, view);
        view.performClick();
        // Idling lets whatever the click posts run before the caller checks its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Topic i of a paper as the backend holds it. */
    protected static JsonObject topic(JsonObject paper, int i) {
        // An index beyond topicList throws rather than returning null.
        return paper.getAsJsonArray("topicList").get(i).getAsJsonObject();
    }
}
