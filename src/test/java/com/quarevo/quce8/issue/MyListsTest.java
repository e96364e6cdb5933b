/*
 * Drives the lists of the My area against papers, collects and follows written straight into the
 * backend, checking paging, row actions and empty states. Each test logs a user in, seeds data
 * under the backend's lock, opens the screen through the bubble or the My tab, and waits for the
 * list to load. The row, loadMore and assertAnalysisToggles helpers carry the scrolling, paging
 * and toggling that the tests share. The counts the tests wait for show pages of five rows for
 * issues and collects and ten for fans, so one pull-up brings the rest.
 */
package com.quarevo.quce8.issue;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quarevo.quce8.R;
import com.quarevo.quce8.activity.MyCollectActivity;
import com.quarevo.quce8.activity.MyFollowActivity;
import com.quarevo.quce8.activity.MyIssueActivity;
import com.quarevo.quce8.activity.MyIssuePaperDetailActivity;
import com.quarevo.quce8.activity.PaperIssueActivity;
import com.quarevo.quce8.activity.UserPageActivity;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The user's own lists: my issues and an issue's detail, my collects and my fans. */
public class MyListsTest extends IssueTestBase {

    /** The row's view at that position, scrolled into sight. */
    static View row(RecyclerView rows, int position) {
        // A RecyclerView binds holders only for rows in sight, so the row is scrolled to first,
        // and the holder lookup is retried until layout has run.
        rows.scrollToPosition(position);
        waitFor(() -> rows.findViewHolderForAdapterPosition(position) != null);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Pulls up at the end of the list and waits for it to hold that many rows. */
    static void loadMore(View refresh, RecyclerView rows, int count) {
        // Showing the last row first puts the list at its end, where a pull with a negative
        // distance, upward, asks for the next page.
        row(rows, rows.getAdapter().getItemCount() - 1);
        pull(refresh, -300);
        // Waits for the exact total; for example, five rows shown plus one more loaded gives 6.
        waitFor(() -> rows.getAdapter().getItemCount() == count);
    }

    /** The row's analysis, closed at first, opens and closes again on its toggle. */
    static void assertAnalysisToggles(View row) {
        // The analysis must start GONE: the first tap opens it and the second closes it, so a row
        // whose analysis starts open fails the first assert.
        row.findViewById(R.id.btnAnswer).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.analysisAreaLl).getVisibility());
        row.findViewById(R.id.btnAnswer).performClick();
        assertEquals(View.GONE, row.findViewById(R.id.analysisAreaLl).getVisibility());
    }

    @Test
    public void myIssues() {
        JsonObject user = login("发布达人");
        MyIssueActivity mine = fromBubble(R.id.myBtn, MyIssueActivity.class);
        assertEquals("我的发布", text(mine, R.id.title_bar_text));
        View refresh = mine.findViewById(R.id.smartRefreshLayout);
        TextView header = (TextView) find(refresh, v -> v instanceof ClassicsHeader);
        // The header text turning to the finished label marks the end of the first load; only
        // after that does the empty view mean the list is empty.
        waitFor(() -> ClassicsHeader.REFRESH_HEADER_FINISH.equals(header.getText().toString()));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.noPaperIssue).getVisibility());
        mine.findViewById(R.id.noPaperIssue).performClick();
        // With no papers, tapping the empty view itself starts the form.
        started(mine, PaperIssueActivity.class);

        // Step 2 is the value that the detail screen shows with the 草稿 label in the next test.
        JsonObject draft = paper(user, 2, "", "草稿题");
        JsonObject two = paper(user, 1, "双题", "一", "二");
        for (int i = 1; i <= 4; i++) {
            paper(user, 1, "", "题" + i);
        }
        RecyclerView rows = mine.findViewById(R.id.issueHistoryRv);
        pull(refresh, 300);
        // Six papers and a first page of five, newest first: 题4, 题3, 题2, 题1 and 双题; the draft,
        // seeded first, arrives only with the next page.
        waitFor(() -> rows.getAdapter().getItemCount() == 5);
        assertEquals(View.VISIBLE, mine.findViewById(R.id.paperIssue).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.noPaperIssue).getVisibility());
        assertEquals("题4", text(row(rows, 0), R.id.brief));
        loadMore(refresh, rows, 6);
        assertEquals("草稿题", text(row(rows, 5), R.id.brief));

        assertAnalysisToggles(row(rows, 0));
        row(rows, 0).findViewById(R.id.btnDelete).performClick();
        tapInDialog("确定");
        // The row leaves the adapter at once, going from 6 to 5, before the backend is seen to
        // drop the paper.
        assertEquals(5, rows.getAdapter().getItemCount());
        waitFor(() -> papersOf(user).size() == 5);
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));

        // After 题4 is deleted the rows are 题3, 题2, 题1, 双题 and 草稿题, so position 4 is the draft and
        // position 3 the two-topic paper.
        row(rows, 4).findViewById(R.id.btnEdit).performClick();
        assertEquals(draft.get("paperId").getAsString(), started(mine, PaperIssueActivity.class).getStringExtra("paperId"));
        row(rows, 3).performClick();
        assertEquals(two.get("paperId").getAsString(), started(mine, MyIssuePaperDetailActivity.class).getStringExtra("paperId"));

        // A refresh scrolled while it waits.
        row(rows, 0);
        pull(refresh, 300);
        // Scrolling while the refresh is pending must not break it: the list still settles on the
        // five remaining papers.
        rows.scrollBy(0, 300);
        waitFor(() -> rows.getAdapter().getItemCount() == 5);
    }

    @Test
    public void myIssueDetailDeletesAndRefreshesTheList() {
        JsonObject user = login("详情人");
        // The single-topic paper is seeded first, so the list shows it second and child 0 is the
        // two-topic paper.
        paper(user, 1, "", "单题");
        JsonObject two = paper(user, 2, "双题卷", "一", "二");
        MyIssueActivity mine = fromMy(R.id.issueBtn, MyIssueActivity.class);
        RecyclerView rows = mine.findViewById(R.id.issueHistoryRv);
        // The wait is on laid-out children, not the adapter count, because getChildAt is used
        // next.
        waitFor(() -> rows.getChildCount() == 2);
        rows.getChildAt(0).performClick();
        MyIssuePaperDetailActivity detail = next(mine, MyIssuePaperDetailActivity.class);
        RecyclerView topics = detail.findViewById(R.id.paperDetailRv);
        waitFor(() -> topics.getChildCount() == 2);
        // The step view shows the draft label followed by the seeded paper's own createTime.
        assertEquals("草稿 " + two.get("createTime").getAsString(), text(detail, R.id.step));
        assertEquals("双题卷", text(detail, R.id.paperTitle));
        assertEquals("二", text(topics.getChildAt(1), R.id.brief));
        assertAnalysisToggles(topics.getChildAt(0));

        detail.findViewById(R.id.btnEdit).performClick();
        assertEquals(two.get("paperId").getAsString(), started(detail, PaperIssueActivity.class).getStringExtra("paperId"));
        detail.findViewById(R.id.btnDelete).performClick();
        tapInDialog("确定");
        // Deleting from the detail screen finishes it, and the list behind it reloads to one row
        // without a pull.
        waitFor(detail::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, papersOf(user).size());
        // Both counts are awaited, so that getChildAt(0) is the remaining row and not a stale one.
        waitFor(() -> rows.getAdapter().getItemCount() == 1 && rows.getChildCount() == 1);
        assertEquals("单题", text(rows.getChildAt(0), R.id.brief));

        // The last paper deleted, a refresh shows the empty state again.
        rows.getChildAt(0).findViewById(R.id.btnDelete).performClick();
        tapInDialog("确定");
        waitFor(() -> papersOf(user).isEmpty());
        // Once the backend holds no papers, the refresh must swap the list area for the empty
        // view.
        pull(mine.findViewById(R.id.smartRefreshLayout), 300);
        waitFor(() -> mine.findViewById(R.id.noPaperIssue).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, mine.findViewById(R.id.paperIssue).getVisibility());
    }

    @Test
    public void myCollects() {
        // The author is added to the backend directly, apart from the user who logs in below and
        // collects the topics.
        JsonObject author = backend.addUser("13700000001", "收藏作者");
        JsonObject paper = paper(author, 1, "收藏卷", "c1", "c2", "c3", "c4", "c5", "c6");
        JsonObject user = login("收藏人");
        synchronized (backend) {
            // One collect per topic of the paper is written for this user, and each topic's
            // collectNum is set to 1 to match.
            for (JsonElement topic : backend.paper(paper.get("paperId").getAsString()).getAsJsonArray("topicList")) {
                JsonObject collect = new JsonObject();
                collect.addProperty("id", backend.newId());
                collect.add("userId", user.get("id"));
                collect.add("topicId", topic.getAsJsonObject().get("topicId"));
                backend.collects.add(collect);
                topic.getAsJsonObject().addProperty("collectNum", 1);
            }
        }
        MyCollectActivity collects = fromMy(R.id.my_collect, MyCollectActivity.class);
        RecyclerView rows = collects.findViewById(R.id.collectHistoryRv);
        // Six collects make a first page of five; c6, the last topic, comes first.
        waitFor(() -> rows.getAdapter().getItemCount() == 5);
        assertEquals("c6", text(row(rows, 0), R.id.brief));
        loadMore(collects.findViewById(R.id.smartRefreshLayout), rows, 6);

        View first = row(rows, 0);
        assertEquals("收藏卷", text(first, R.id.paperTitle));
        assertAnalysisToggles(first);
        first.findViewById(R.id.authorInfo).performClick();
        // Tapping the author area opens the author's page with the author's id as its extra.
        assertEquals(author.get("id").getAsString(), started(collects, UserPageActivity.class).getStringExtra("authorId"));
        first.findViewById(R.id.btnCollectCancel).performClick();
        tapInDialog("确定");
        // The row leaves the adapter at once, going from 6 to 5, while the backend change is
        // awaited through the toast.
        assertEquals(5, rows.getAdapter().getItemCount());
        waitFor(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        synchronized (backend) {
            // The backend lost exactly one of the six collects; the rest are then removed as if
            // cancelled elsewhere.
            assertEquals(5, backend.collects.stream().filter(c -> c.get("userId").equals(user.get("id"))).count());
            // The others cancelled elsewhere: a refresh empties the list.
            backend.collects.removeIf(c -> c.get("userId").equals(user.get("id")));
        }
        pull(collects.findViewById(R.id.smartRefreshLayout), 300);
        // Both conditions are needed: the empty view shows, and no stale rows stay laid out.
        waitFor(() -> collects.findViewById(R.id.noCollect).getVisibility() == View.VISIBLE && rows.getChildCount() == 0);
    }

    @Test
    public void myFans() {
        JsonObject user = login("人气王");
        // Indexed 1 to 11 to match the nicknames, so fans[0] stays null.
        JsonObject[] fans = new JsonObject[12];
        synchronized (backend) {
            for (int i = 1; i <= 11; i++) {
                fans[i] = backend.addUser("1360000000" + i, "粉丝" + i);
                JsonObject follow = new JsonObject();
                follow.addProperty("id", backend.newId());
                follow.add("userId", fans[i].get("id"));
                follow.add("authorId", user.get("id"));
                // Follow times rise by one second per fan, from second 11 to second 21, so fan 11
                // is the newest and is listed first with second 21.
                follow.addProperty("createTime", "2024-06-01 08:00:" + (10 + i));
                backend.follows.add(follow);
            }
            // Whom the user follows is not among the fans.
            JsonObject following = new JsonObject();
            // This follow is made by the user, not of the user, so it must stay out of the fan
            // list, which holds 11.
            following.addProperty("id", backend.newId());
            following.add("userId", user.get("id"));
            following.add("authorId", fans[1].get("id"));
            following.addProperty("createTime", "2024-06-02 08:00:00");
            backend.follows.add(following);
        }
        MyFollowActivity mine = fromMy(R.id.followBtn, MyFollowActivity.class);
        assertEquals("粉丝", text(mine, R.id.title_bar_text));
        RecyclerView rows = mine.findViewById(R.id.followRv);
        // A first page of ten out of eleven fans.
        waitFor(() -> rows.getAdapter().getItemCount() == 10);
        assertEquals("粉丝11", text(row(rows, 0), R.id.nickname));
        assertEquals("2024-06-01 08:00:21", text(row(rows, 0), R.id.followTime));
        // This screen's refresh layout has the id refreshLayout, not smartRefreshLayout.
        loadMore(mine.findViewById(R.id.refreshLayout), rows, 11);
        // The oldest fan, with second 11, ends the list at position 10.
        assertEquals("粉丝1", text(row(rows, 10), R.id.nickname));
        row(rows, 10).performClick();
        assertEquals(fans[1].get("id").getAsString(), started(mine, UserPageActivity.class).getStringExtra("authorId"));

        // Every fan gone, a refresh scrolled while it waits empties the list.
        synchronized (backend) {
            // Only follows of the user are removed, so the user's own follow of fan 1 stays and
            // must still not show.
            backend.follows.removeIf(f -> f.get("authorId").equals(user.get("id")));
        }
        row(rows, 0);
        pull(mine.findViewById(R.id.refreshLayout), 300);
        // Scrolling during the pending refresh must not keep old rows alive.
        rows.scrollBy(0, 300);
        waitFor(() -> mine.findViewById(R.id.noFollow).getVisibility() == View.VISIBLE && rows.getChildCount() == 0);
    }
}
