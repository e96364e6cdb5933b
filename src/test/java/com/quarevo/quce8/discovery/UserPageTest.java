/*
 * Covers the screens reached from the Discovery tab: the focus page with suggested and followed
 * users, and the author's user page with paging, refused requests and follow toggling. It also
 * covers answer cards on the user page and paper detail, results arriving after a card was
 * scrolled away, and the user search. As in the feed tests, papers are published before screens
 * load and appear newest first; outcomes are checked in views and in backend records.
 */
package com.quarevo.quce8.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.quarevo.quce8.R;
import com.quarevo.quce8.activity.PaperDetailActivity;
import com.quarevo.quce8.activity.SearchUserActivity;
import com.quarevo.quce8.activity.TabLayoutActivity;
import com.quarevo.quce8.activity.UserPageActivity;
import com.quarevo.quce8.backend.DiscoveryCalls;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The focus tab, user pages, paper details and the user search. */
public class UserPageTest extends DiscoveryTestBase {

    @Test
    public void focusTabFollowsSuggestedUsersAndListsThem() {
        JsonObject user = login("关注者");
        JsonObject writer = author("被关注的作者");
        topicPaper(writer, "关注页的题", "A", 0, "是", "否");
        ActivityController<TabLayoutActivity> controller = Robolectric.buildActivity(TabLayoutActivity.class).setup();
        main = controller.get();
        tab(main, 1);
        // The second tab of the inner sliding tab layout is the focus page, page(1).
        tab(main.findViewById(R.id.discoverySlidingTabLayout), 1);
        View focus = page(1).getView();
        RecyclerView suggested = focus.findViewById(R.id.recommendRv);
        waitFor(() -> suggested.getAdapter().getItemCount() > 0);
        assertEquals("被关注的作者", text(row(suggested, 0), R.id.nickname));
        row(suggested, 0).findViewById(R.id.followBtn).performClick();
        waitFor(() -> follows(user, writer));
        assertEquals("已关注", text(row(suggested, 0), R.id.followBtn));

        // Pausing and resuming reloads the followed list, which then holds the one author just
        // followed.
        controller.pause().resume();
        RecyclerView followed = focus.findViewById(R.id.followRv);
        waitFor(() -> followed.getAdapter().getItemCount() == 1);
        row(followed, 0).performClick();
        assertEquals(writer.get("id").getAsString(), started(main, UserPageActivity.class).getStringExtra("authorId"));
        focus.findViewById(R.id.addFocus).performClick();
        started(main, SearchUserActivity.class);
    }

    @Test
    public void userPageShowsTheAuthorPagesThroughPapersAndFollows() {
        JsonObject user = login("访客");
        JsonObject writer = author("多产作者");
        synchronized (backend) {
            writer.addProperty("brief", "写了很多题");
        }
        for (int i = 1; i <= 6; i++) {
            topicPaper(writer, "第" + i + "题", "A", 0, "是", "否");
        }
        RecyclerView feed = openFeed();
        row(feed, 0).findViewById(R.id.headImg).performClick();
        ActivityController<UserPageActivity> controller =
                Robolectric.buildActivity(UserPageActivity.class, started(main, UserPageActivity.class)).setup();
        UserPageActivity page = controller.get();
        View header = page.getWindow().getDecorView();
        RecyclerView papers = page.findViewById(R.id.recyclerView);
        // Six papers were published but a page holds five, so the sixth comes only on a pull-up.
        waitFor(() -> papers.getAdapter().getItemCount() == 5);
        assertEquals("多产作者", text(header, R.id.authorNickname));
        assertEquals("写了很多题", text(header, R.id.authorBrief));
        assertEquals("6", text(header, R.id.topicNum));
        assertEquals("0", text(header, R.id.followNum));
        // Newest first: the sixth paper leads the list.
        assertEquals("第6题", text(row(papers, 0), R.id.brief));

        View refresh = page.findViewById(R.id.refreshLayout);
        row(papers, 4);
        // While the author's account is away the server refuses the next page and a follow.
        synchronized (backend) {
            // Removing the author's account makes the server refuse both the next page and a
            // follow; the finally block puts it back even if an assertion fails, so the later
            // steps run against the full account.
            backend.users.remove(writer.get("id").getAsString());
        }
        try {
            pull(refresh, -400);
            waitFor(() -> "数据加载失败".equals(ShadowToast.getTextOfLatestToast()));
            page.findViewById(R.id.followBtn).performClick();
            waitFor(() -> "不能关注该用户".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("0", text(header, R.id.followNum));
            // After the refused follow, the count and the button label are unchanged.
            assertEquals("关 注", text(header, R.id.followBtn));
        } finally {
            synchronized (backend) {
                backend.users.put(writer.get("id").getAsString(), writer);
            }
        }
        pull(refresh, -400);
        // With the account back, the next page brings the oldest paper, so row 5 holds the first
        // one.
        waitFor(() -> papers.getAdapter().getItemCount() == 6);
        assertEquals("第1题", text(row(papers, 5), R.id.brief));
        pull(refresh, -400);
        // A third pull finds nothing more and shows the end toast instead.
        waitFor(() -> "到底了".equals(ShadowToast.getTextOfLatestToast()));
        // Back on the page, it starts from the first page and pages on again.
        controller.pause().resume();
        waitFor(() -> papers.getAdapter().getItemCount() == 5);
        row(papers, 4);
        pull(refresh, -400);
        waitFor(() -> papers.getAdapter().getItemCount() == 6);

        page.findViewById(R.id.followBtn).performClick();
        waitFor(() -> "1".equals(text(header, R.id.followNum)));
        assertTrue(follows(user, writer));
        page.findViewById(R.id.followBtn).performClick();
        // Unfollowing asks for confirmation before the count drops back to 0.
        tapInDialog("确定");
        waitFor(() -> "0".equals(text(header, R.id.followNum)));
        assertFalse(follows(user, writer));
    }

    @Test
    public void userPageCardsAnswerThumbCollectAndOpenDetailsLeavingTheFeedAlone() {
        JsonObject user = login("主页答题人");
        JsonObject writer = author("主页作者");
        JsonObject paper = DiscoveryCalls.publish(backend, writer, "主页试卷",
                DiscoveryCalls.topic(backend, "试卷第一题", "A", 0, "", "是", "否"),
                DiscoveryCalls.topic(backend, "试卷第二题", "B", 0, "", "是", "否"));
        JsonObject topic = topic(topicPaper(writer, "主页单题", "B", 0, "甲", "乙"), 0);
        topicPaper(writer, "贵的题", "A", 500, "是", "否");
        // Published last, the other author's card is feed row 0 and the costly card row 1; on the
        // writer's page the order is the costly card, the single topic, then the two-topic paper.
        topicPaper(author("别的作者"), "别人的题", "A", 0, "是", "否");
        RecyclerView feed = openFeed();
        option(row(feed, 0), 0);
        row(feed, 0).findViewById(R.id.btnAnswer).performClick();
        waitFor(() -> "A".equals(text(row(feed, 0), R.id.correctAnswer)));

        row(feed, 1).findViewById(R.id.headImg).performClick();
        UserPageActivity page = next(main, UserPageActivity.class);
        RecyclerView papers = page.findViewById(R.id.recyclerView);
        waitFor(() -> papers.getAdapter().getItemCount() == 3);
        option(row(papers, 0), 0);
        row(papers, 0).findViewById(R.id.btnAnswer).performClick();
        // The costly card needs 500 petals, so only the petal-lack dialog opens.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.petal_lack_ok) != null);
        option(row(papers, 1), 1);
        row(papers, 1).findViewById(R.id.btnAnswer).performClick();
        waitFor(() -> "解析主页单题".equals(text(row(papers, 1), R.id.analysisBrief)));
        assertEquals("B", text(row(papers, 1), R.id.correctAnswer));
        // The refused card took nothing and the single topic costs 0, so petals stay at 100.
        assertEquals(100, user.get("petalNum").getAsInt());

        row(papers, 1).findViewById(R.id.btnThumb).performClick();
        row(papers, 1).findViewById(R.id.btnCollect).performClick();
        waitFor(() -> topic.get("thumbNum").getAsInt() == 1 && topic.get("collectNum").getAsInt() == 1);
        assertEquals("1", text(row(papers, 1), R.id.thumbNum));
        row(papers, 2).performClick();
        assertEquals(paper.get("paperId").getAsString(), started(page, PaperDetailActivity.class).getStringExtra("paperId"));

        // The answers given on the user page left the feed's card of the same place as it was.
        assertEquals(View.VISIBLE, row(feed, 0).findViewById(R.id.analysisAreaLl).getVisibility());
        assertEquals("解析别人的题", text(row(feed, 0), R.id.analysisBrief));
    }

    @Test
    public void cardsScrolledAwayAndBackBeforeTheirResultWaitForIt() {
        login("答完就划的人");
        JsonObject writer = author("五题作者");
        DiscoveryCalls.publish(backend, writer, "五题试卷",
                DiscoveryCalls.topic(backend, "试卷一", "A", 0, "解析试卷一", "是", "否"),
                DiscoveryCalls.topic(backend, "试卷二", "A", 0, "", "是", "否"),
                DiscoveryCalls.topic(backend, "试卷三", "A", 0, "", "是", "否"),
                DiscoveryCalls.topic(backend, "试卷四", "A", 0, "", "是", "否"),
                DiscoveryCalls.topic(backend, "试卷五", "A", 0, "", "是", "否"));
        for (int i = 1; i <= 4; i++) {
            topicPaper(writer, "单题" + i, "A", 0, "是", "否");
        }
        RecyclerView feed = openFeed();
        row(feed, 0).findViewById(R.id.headImg).performClick();
        UserPageActivity page = next(main, UserPageActivity.class);
        RecyclerView papers = page.findViewById(R.id.recyclerView);
        // Newest first, the page shows single topics 4 down to 1, then the five-topic paper at row
        // 4.
        waitFor(() -> papers.getAdapter().getItemCount() == 5);
        option(row(papers, 0), 0);
        row(papers, 0).findViewById(R.id.btnAnswer).performClick();
        // Scrolling far down and back before the result arrives recycles the card's view; the
        // result must still reach the card at row 0.
        papers.scrollBy(0, 100000);
        papers.scrollBy(0, -100000);
        waitFor(() -> "解析单题4".equals(text(row(papers, 0), R.id.analysisBrief)));

        row(papers, 4).performClick();
        PaperDetailActivity detail = next(page, PaperDetailActivity.class);
        RecyclerView topics = detail.findViewById(R.id.paperDetailRv);
        waitFor(() -> topics.getAdapter().getItemCount() == 5);
        option(row(topics, 0), 0);
        row(topics, 0).findViewById(R.id.btnAnswer).performClick();
        // The same scroll away and back is repeated on the paper detail list, where the first
        // topic's analysis must still appear.
        topics.scrollBy(0, 100000);
        topics.scrollBy(0, -100000);
        waitFor(() -> "解析试卷一".equals(text(row(topics, 0), R.id.analysisBrief)));
    }

    @Test
    public void paperDetailTopicsAnswerThumbAndCollect() {
        login("看详情的人");
        JsonObject writer = author("试卷作者");
        JsonObject paper = DiscoveryCalls.publish(backend, writer, "详情试卷",
                DiscoveryCalls.topic(backend, "详情第一题", "A", 0, "第一题的解析", "是", "否"),
                DiscoveryCalls.topic(backend, "详情第二题", "", 0, "第二题的解析"));
        JsonObject second = topic(paper, 1);
        RecyclerView feed = openFeed();
        row(feed, 0).performClick();
        PaperDetailActivity detail = next(main, PaperDetailActivity.class);
        View screen = detail.getWindow().getDecorView();
        RecyclerView topics = detail.findViewById(R.id.paperDetailRv);
        waitFor(() -> topics.getAdapter().getItemCount() == 2);
        // The header shows the topic count, the paper title and the author's nickname.
        assertEquals("2题", text(screen, R.id.topicNum));
        assertEquals("详情试卷", text(screen, R.id.paperTitle));
        assertEquals("试卷作者", text(screen, R.id.nickname));

        option(row(topics, 0), 0);
        row(topics, 0).findViewById(R.id.btnAnswer).performClick();
        waitFor(() -> "第一题的解析".equals(text(row(topics, 0), R.id.analysisBrief)));
        assertEquals("A", text(row(topics, 0), R.id.correctAnswer));
        // The second topic has no options and an empty answer, and answering it without choosing
        // anything still brings its analysis.
        row(topics, 1).findViewById(R.id.btnAnswer).performClick();
        waitFor(() -> "第二题的解析".equals(text(row(topics, 1), R.id.analysisBrief)));

        row(topics, 1).findViewById(R.id.btnThumb).performClick();
        row(topics, 1).findViewById(R.id.btnCollect).performClick();
        waitFor(() -> second.get("thumbNum").getAsInt() == 1 && second.get("collectNum").getAsInt() == 1);
        assertEquals("1", text(row(topics, 1), R.id.collectNum));
    }

    @Test
    public void userSearchFindsUsersByHotTagOrWordFollowsAndOpensThem() {
        JsonObject user = login("搜索者");
        JsonObject writer = author("独一无二的昵称");
        main = Robolectric.buildActivity(TabLayoutActivity.class).setup().get();
        tab(main, 1);
        tab(main.findViewById(R.id.discoverySlidingTabLayout), 1);
        page(1).getView().findViewById(R.id.addFocus).performClick();
        SearchUserActivity search = next(main, SearchUserActivity.class);
        RecyclerView results = search.findViewById(R.id.searchRv);
        EditText words = search.findViewById(R.id.et_search);

        ((ViewGroup) search.findViewById(R.id.search_tag_layout)).getChildAt(2).performClick();
        waitFor(() -> results.getAdapter() != null && results.getAdapter().getItemCount() > 0);
        assertEquals("星座物语", words.getText().toString());
        assertEquals("星语姐姐", text(row(results, 0), R.id.nickname));

        // A part of a nickname is enough to find the user, who can be followed and opened from the
        // result row.
        words.setText("独一无二");
        search.findViewById(R.id.btn_search).performClick();
        waitFor(() -> "独一无二的昵称".equals(text(row(results, 0), R.id.nickname)));
        row(results, 0).findViewById(R.id.followBtn).performClick();
        waitFor(() -> follows(user, writer));
        row(results, 0).performClick();
        assertEquals(writer.get("id").getAsString(), started(search, UserPageActivity.class).getStringExtra("authorId"));

        words.setText("没有这个人");
        search.findViewById(R.id.btn_search).performClick();
        // A search with no match shows searchNothing and hides the result list.
        waitFor(() -> search.findViewById(R.id.searchNothing).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, results.getVisibility());
    }
}
