/*
 * Checks where each entry of the Home tab leads: the five banner papers, the first item of each
 * category page, the AI covers and the search box. Each check asserts the class and extras of the
 * Intent a tap starts. Banner taps go through tapBanner, which yields the Intent; other taps are
 * checked with started on the main screen. One test adds a game to the shared backend list and
 * removes it in finally, so other tests see the list unchanged. Another recreates the main screen
 * to show the category pages are rebuilt.
 */
package com.quarevo.quce8;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.quarevo.quce8.activity.AiAgeActivity;
import com.quarevo.quce8.activity.AiBeautyActivity;
import com.quarevo.quce8.activity.AiMultiBeautyActivity;
import com.quarevo.quce8.activity.AiPortraitActivity;
import com.quarevo.quce8.activity.AiStarActivity;
import com.quarevo.quce8.activity.SearchActivity;
import com.quarevo.quce8.activity.TabLayoutActivity;
import com.quarevo.quce8.activity.TestGuideActivity;
import com.quarevo.quce8.activity.WebYxActivity;
import com.quarevo.quce8.adapter.HomeCategoryFragmentAdapter;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.youth.banner.Banner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The Home tab: the banner, the category pages, the AI covers and the search box. */
public class HomeTest extends AppTestBase {

    @Test
    public void homeOpensWhatItsPapersCoversAndSearchBoxChoose() {
        TabLayoutActivity main = home();
        Banner banner = main.findViewById(R.id.banner);
        // getRealCount counts the papers themselves, not any pages the banner adds for looping.
        assertEquals(5, banner.getRealCount());
        assertEquals(AiBeautyActivity.class.getName(), tapBanner(main, "AI测颜值").getComponent().getClassName());
        Intent guide = tapBanner(main, "智商大挑战");
        assertEquals(TestGuideActivity.class.getName(), guide.getComponent().getClassName());
        // The guide gets the paper's id as the "id" extra, while the web screen below gets it as
        // "paperId".
        assertEquals(201, guide.getIntExtra("id", 0));
        Intent web = tapBanner(main, "周易占卜");
        assertEquals(WebYxActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(301, web.getIntExtra("paperId", 0));

        ViewPager categories = main.findViewById(R.id.vp);
        // The category adapter is set only once the categories arrive, so the test waits for it
        // instead of reading it at once.
        waitFor(() -> categories.getAdapter() != null);
        HomeCategoryFragmentAdapter adapter = (HomeCategoryFragmentAdapter) categories.getAdapter();
        assertEquals("趣味 性格 命理", adapter.getPageTitle(0) + " " + adapter.getPageTitle(1) + " " + adapter.getPageTitle(2));
        Class<?>[] opened = {TestGuideActivity.class, TestGuideActivity.class, WebYxActivity.class};
        for (int i = 0; i < 3; i++) {
            categories.setCurrentItem(i);
            // Each category page is a fragment, and its view, and so its list, exists only after
            // the pager has created that page.
            RecyclerView list = adapter.getItem(i).getView().findViewById(R.id.recyclerView);
            waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
            assertEquals(1, list.getAdapter().getItemCount());
            list.getChildAt(0).performClick();
            started(main, opened[i]);
        }

        int[] views = {R.id.aiBeauty, R.id.aiMultiBeauty, R.id.aiAge, R.id.aiPortrait, R.id.aiStar, R.id.et_search};
        Class<?>[] screens = {AiBeautyActivity.class, AiMultiBeautyActivity.class, AiAgeActivity.class,
                AiPortraitActivity.class, AiStarActivity.class, SearchActivity.class};
        for (int i = 0; i < views.length; i++) {
            main.findViewById(views[i]).performClick();
            started(main, screens[i]);
        }
    }

    @Test
    public void aBannerGameOfAnOddTitleAndNoButtonGetsItsAddress() {
        // A deep copy of the last official keeps its other fields, such as bgImg, while id, title
        // and bgBtn change without touching the original row.
        JsonObject game = backend.officials.get(backend.officials.size() - 1).deepCopy();
        game.addProperty("id", 302);
        game.addProperty("title", "问卦 & 解签?");
        game.add("bgBtn", JsonNull.INSTANCE);
        // The shared backend lists are changed only under the backend's lock, as in the other
        // tests.
        synchronized (backend) {
            backend.officials.add(game);
        }
        try {
            Uri url = Uri.parse(tapBanner(home(), "问卦 & 解签?").getStringExtra("url"));
            // getQueryParameter decodes the value, so getting the raw title back, & and ?
            // included, shows the title was encoded and did not split the query.
            assertEquals("问卦 & 解签?", url.getQueryParameter("name"));
            assertEquals(game.get("bgImg").getAsString(), url.getQueryParameter("bg"));
            // A null bgBtn still yields a btn parameter, empty rather than missing.
            assertEquals("", url.getQueryParameter("btn"));
        } finally {
            synchronized (backend) {
                backend.officials.remove(game);
            }
        }
    }

    @Test
    public void theCategoryPagesComeBackWhenTheMainScreenIsRecreated() {
        ActivityController<TabLayoutActivity> controller = Robolectric.buildActivity(TabLayoutActivity.class).setup();
        ViewPager before = controller.get().findViewById(R.id.vp);
        waitFor(() -> before.getAdapter() != null);
        TabLayoutActivity main = controller.recreate().get();
        // FragmentPagerAdapter tags its fragments as android:switcher:<pager id>:<position>, so
        // these lookups reach the restored Home fragment and its first category page.
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.mainViewPager + ":0");
        RecyclerView list = home.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp + ":0")
                .getView().findViewById(R.id.recyclerView);
        waitFor(() -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        // 201 is the same paper id the 智商大挑战 banner carries, so the rebuilt first category still
        // opens its guide.
        assertEquals(201, started(main, TestGuideActivity.class).getIntExtra("id", 0));
    }
}
