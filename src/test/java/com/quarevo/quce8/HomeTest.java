package com.quarevo.quce8;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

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
import com.quarevo.quce8.entity.PaperBean;
import com.youth.banner.Banner;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The Home tab: the banner, the category pages, the AI covers and the search box. */
public class HomeTest extends AppTestBase {

    /** The main screen on its Home tab, its banner loaded. */
    static TabLayoutActivity home() {
        TabLayoutActivity main = Robolectric.buildActivity(TabLayoutActivity.class).setup().get();
        Banner banner = main.findViewById(R.id.banner);
        waitFor(() -> banner.getAdapter() != null && banner.getRealCount() > 0);
        return main;
    }

    /** Taps the banner's page of that title and returns what it started. */
    static Intent tapBanner(Activity main, String title) {
        Banner banner = main.findViewById(R.id.banner);
        int page = 0;
        while (!((PaperBean) banner.getAdapter().getRealData(page)).getTitle().equals(title)) {
            page++;
        }
        banner.setCurrentItem(page + 1, false);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView pages = (RecyclerView) banner.getViewPager2().getChildAt(0);
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (((PaperBean) pages.getChildAt(i).getTag(com.youth.banner.R.id.banner_data_key)).getTitle().equals(title)) {
                pages.getChildAt(i).performClick();
                break;
            }
        }
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void homeOpensWhatItsPapersCoversAndSearchBoxChoose() {
        TabLayoutActivity main = home();
        Banner banner = main.findViewById(R.id.banner);
        assertEquals(5, banner.getRealCount());
        assertEquals(AiBeautyActivity.class.getName(), tapBanner(main, "AI测颜值").getComponent().getClassName());
        Intent guide = tapBanner(main, "智商大挑战");
        assertEquals(TestGuideActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals(201, guide.getIntExtra("id", 0));
        Intent web = tapBanner(main, "周易占卜");
        assertEquals(WebYxActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(301, web.getIntExtra("paperId", 0));

        ViewPager categories = main.findViewById(R.id.vp);
        waitFor(() -> categories.getAdapter() != null);
        HomeCategoryFragmentAdapter adapter = (HomeCategoryFragmentAdapter) categories.getAdapter();
        assertEquals("趣味 性格 命理", adapter.getPageTitle(0) + " " + adapter.getPageTitle(1) + " " + adapter.getPageTitle(2));
        String[] opened = {TestGuideActivity.class.getName(), TestGuideActivity.class.getName(), WebYxActivity.class.getName()};
        for (int i = 0; i < 3; i++) {
            categories.setCurrentItem(i);
            RecyclerView list = adapter.getItem(i).getView().findViewById(R.id.recyclerView);
            waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
            assertEquals(1, list.getAdapter().getItemCount());
            list.getChildAt(0).performClick();
            assertEquals(opened[i], shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        int[] views = {R.id.aiBeauty, R.id.aiMultiBeauty, R.id.aiAge, R.id.aiPortrait, R.id.aiStar, R.id.et_search};
        Class<?>[] screens = {AiBeautyActivity.class, AiMultiBeautyActivity.class, AiAgeActivity.class,
                AiPortraitActivity.class, AiStarActivity.class, SearchActivity.class};
        for (int i = 0; i < views.length; i++) {
            main.findViewById(views[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
