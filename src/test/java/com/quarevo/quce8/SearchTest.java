/*
 * Drives the Home search box from start to finish: opening the search screen from the main screen,
 * checking its hot tags and recommended list, then searching three ways and following the results
 * into their screens. The three ways are a hot tag, the keyboard's search action and the search
 * button. One test carries the whole path, so each step relies on the search screen, result list
 * and box left by the step before.
 */
package com.quarevo.quce8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.dl7.tag.TagLayout;
import com.quarevo.quce8.activity.AiBeautyActivity;
import com.quarevo.quce8.activity.SearchActivity;
import com.quarevo.quce8.activity.TabLayoutActivity;
import com.quarevo.quce8.activity.WebYxActivity;

import org.junit.Test;

/** Paper search from the Home search box. */
public class SearchTest extends AppTestBase {

    @Test
    public void searchFindsPapersByTagOrWordsAndSaysWhenNothingIsFound() {
        TabLayoutActivity main = home();
        main.findViewById(R.id.et_search).performClick();
        SearchActivity search = next(main, SearchActivity.class);
        TagLayout tags = search.findViewById(R.id.search_tag_layout);
        // The hot tag layout is expected to hold exactly nine tags, and the recommended list five
        // items once its adapter is set.
        assertEquals(9, tags.getChildCount());
        RecyclerView recommended = search.findViewById(R.id.recommendRv);
        waitFor(() -> recommended.getAdapter() != null);
        assertEquals(5, recommended.getAdapter().getItemCount());

        RecyclerView results = search.findViewById(R.id.searchRv);
        EditText box = search.findViewById(R.id.et_search);
        // Tapping the first tag both fills the box with the tag's text and runs the search, so the
        // box text and the single result are checked together.
        tags.getChildAt(0).performClick();
        waitFor(() -> results.getAdapter() != null && results.getChildCount() > 0);
        assertEquals("测颜值", box.getText().toString());
        assertEquals(1, results.getAdapter().getItemCount());
        assertEquals("AI测颜值", text(results.getChildAt(0), R.id.title));
        results.getChildAt(0).performClick();
        next(search, AiBeautyActivity.class);

        box.setText("周易");
        // Firing the editor action with IME_ACTION_SEARCH runs the search as the keyboard's search
        // key would; the wait matches the first title because the earlier result can still be
        // showing.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> results.getChildCount() > 0 && text(results.getChildAt(0), R.id.title).equals("周易占卜"));
        results.getChildAt(0).performClick();
        WebYxActivity web = next(search, WebYxActivity.class);
        // Only the start of the url extra is compared, since a query string follows the '?'.
        assertTrue(web.getIntent().getStringExtra("url").startsWith("https://h5game.example/yx/301.html?"));

        box.setText("塔罗");
        search.findViewById(R.id.btn_search).performClick();
        // A search with no match shows the searchNothing view and hides the result list rather
        // than leaving an empty list visible.
        waitFor(() -> search.findViewById(R.id.searchNothing).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, results.getVisibility());
    }
}
