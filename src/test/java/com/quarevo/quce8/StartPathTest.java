/*
 * Follows the launcher's first-run path: the policy dialog's two links, refusing it twice,
 * agreeing and choosing guide tags, later starts that skip finished steps, and the four main tabs.
 * Progress lives in preferences: pref_policy_flag is saved on agreeing and pref_devid_init once
 * the guide tags are sent, and the splash reads both to choose the next screen. Tests that need a
 * later start save those keys before startSplash, so the splash sees them when it runs.
 */
package com.quarevo.quce8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dl7.tag.TagLayout;
import com.quarevo.quce8.activity.GuideTagActivity;
import com.quarevo.quce8.activity.SplashActivity;
import com.quarevo.quce8.activity.TabLayoutActivity;
import com.quarevo.quce8.activity.WebActivity;
import com.quarevo.quce8.fragment.DiscoveryFragment;
import com.quarevo.quce8.fragment.HomeFragment;
import com.quarevo.quce8.fragment.MessageFragment;
import com.quarevo.quce8.fragment.MyFragment;
import com.quarevo.quce8.util.PrefUtils;
import com.quarevo.quce8.util.UserUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/** The start path: the policy dialog, the tag choice, later starts and the main screen. */
public class StartPathTest extends AppTestBase {

    @Test
    public void policyLinksOpenTheirPages() {
        SplashActivity splash = startSplash();
        TextView hint = policy(splash).getDialog().findViewById(R.id.tv_hint);
        // The hint is a Spanned carrying clickable spans; getSpans over its full length is
        // expected to return two, the user agreement link first and the privacy link second.
        ClickableSpan[] links = ((Spanned) hint.getText()).getSpans(0, hint.getText().length(), ClickableSpan.class);
        assertEquals(2, links.length);
        // Calling onClick on the span fires the link directly, and each one is expected to start a
        // WebActivity with its own url and title extras.
        links[0].onClick(hint);
        Intent user = started(splash, WebActivity.class);
        assertEquals("https://policy.example/user.html", user.getStringExtra("url"));
        assertEquals("用户协议", user.getStringExtra("title"));
        links[1].onClick(hint);
        Intent privacy = started(splash, WebActivity.class);
        assertEquals("https://policy.example/privacy.html", privacy.getStringExtra("url"));
        assertEquals("隐私政策", privacy.getStringExtra("title"));
    }

    @Test
    public void cancellingTwiceLeavesTheApp() {
        SplashActivity splash = startSplash();
        Button cancel = policy(splash).getDialog().findViewById(R.id.btn_cancel);
        // The first cancel does not close anything: it swaps the hint for a second prompt and
        // relabels the button, and only a second cancel finishes the splash, with the policy flag
        // never saved.
        cancel.performClick();
        TextView hint = policy(splash).getDialog().findViewById(R.id.tv_hint);
        assertTrue(hint.getText().toString().startsWith("如果您不同意"));
        assertEquals("退出", cancel.getText().toString());
        assertFalse(splash.isFinishing());
        cancel.performClick();
        assertTrue(splash.isFinishing());
        assertFalse(PrefUtils.contains(splash, "pref_policy_flag"));
    }

    @Test
    public void agreeingThenChoosingTagsReachesTheMainScreen() {
        SplashActivity splash = startSplash();
        policy(splash).getDialog().findViewById(R.id.btn_ok).performClick();
        // Idling the main looper lets the work posted by the OK click run before the saved flag
        // and the device id are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PrefUtils.get("pref_policy_flag", false));
        String deviceId = UserUtils.getDeviceId();
        // The device id is expected to be created on agreeing and to be 32 characters long.
        assertEquals(32, deviceId.length());

        GuideTagActivity guide = next(splash, GuideTagActivity.class);
        RecyclerView categories = guide.findViewById(R.id.tagsRv);
        waitFor(() -> categories.getAdapter() != null && categories.getChildCount() == 3);
        TagLayout first = categories.getChildAt(0).findViewById(R.id.guideTagLayout);
        // Tag 1 is clicked twice so it toggles back off, leaving only the first tag chosen; that
        // is why the backend holds a single tag for this device.
        first.getChildAt(0).performClick();
        first.getChildAt(1).performClick();
        first.getChildAt(1).performClick();
        guide.findViewById(R.id.btn_toMain).performClick();
        // The guide saves pref_devid_init only after the tags are sent, so waiting for that key
        // orders the backend check after the upload.
        waitFor(() -> PrefUtils.contains(guide, "pref_devid_init"));
        assertEquals("内向", backend.deviceTags.get(deviceId));
        next(guide, TabLayoutActivity.class);
    }

    @Test
    public void laterStartsSkipWhatIsDone() {
        PrefUtils.save("pref_policy_flag", true);
        SplashActivity splash = startSplash();
        assertEquals(null, policy(splash));
        // Advancing the looper clock by two seconds lets the splash's delayed start fire; with the
        // policy flag set but no pref_devid_init, the next screen is the guide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        started(splash, GuideTagActivity.class);

        PrefUtils.save("pref_devid_init", "1");
        // With both keys saved, a fresh splash goes straight to the main screen.
        SplashActivity again = startSplash();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        started(again, TabLayoutActivity.class);
    }

    @Test
    public void theTabsShowEachPage() {
        TabLayoutActivity main = Robolectric.buildActivity(TabLayoutActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.mainViewPager);
        Class<?>[] pages = {HomeFragment.class, DiscoveryFragment.class, MessageFragment.class, MyFragment.class};
        // Tabs are walked from last to first, so each page is reached from another tab rather than
        // being left on the default first page.
        for (int i = pages.length - 1; i >= 0; i--) {
            tab(main.findViewById(R.id.mainTabLayout), i);
            assertEquals(i, pager.getCurrentItem());
            androidx.fragment.app.Fragment shown = main.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.mainViewPager + ":" + i);
            assertTrue(pages[i].isInstance(shown));
            // Being the right class is not enough: the page must also be resumed and its view
            // actually shown.
            assertTrue(shown.isResumed());
            assertTrue(shown.getView().isShown());
        }
    }
}
