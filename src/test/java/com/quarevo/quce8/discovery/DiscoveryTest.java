/*
 * Tests the recommend feed of the Discovery tab against the test's backend: loading and paging,
 * answering topic cards with petal costs, thumbs and collects, the question menu, cards that open
 * other screens, the focus card and the add bubble. Each test publishes papers through
 * DiscoveryCalls before openFeed, and since the newest paper leads the feed, the last one
 * published sits at row 0. Outcomes are checked both in card views and in the backend's
 * JsonObjects, with backend lists read under the backend lock.
 */
package com.quarevo.quce8.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.quarevo.quce8.R;
import com.quarevo.quce8.activity.AiBeautyActivity;
import com.quarevo.quce8.activity.LoginActivity;
import com.quarevo.quce8.activity.MyIssueActivity;
import com.quarevo.quce8.activity.PaperDetailActivity;
import com.quarevo.quce8.activity.PaperIssueActivity;
import com.quarevo.quce8.activity.SearchUserActivity;
import com.quarevo.quce8.activity.TabLayoutActivity;
import com.quarevo.quce8.activity.UserPageActivity;
import com.quarevo.quce8.activity.WebYxActivity;
import com.quarevo.quce8.backend.DiscoveryCalls;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;

/** The recommend feed of the Discovery tab and what its cards do. */
public class DiscoveryTest extends DiscoveryTestBase {

    @Test
    public void feedLoadsOnFirstShowReloadsOnPullDownAndAppendsOnPullUp() {
        topicPaper(author("新作者"), "最新的一题", "A", 0, "是", "否");
        RecyclerView feed = openFeed();
        // Only one paper was published, so its card is the first row.
        assertEquals("最新的一题", text(row(feed, 0), R.id.brief));

        View refresh = page(0).getView().findViewById(R.id.refreshLayout);
        // A downward pull of 400 reloads the feed, and the wait passes only once row 0 holds a
        // different card than the first load showed.
        pull(refresh, 400);
        waitFor(() -> !"最新的一题".equals(text(row(feed, 0), R.id.brief)));
        int reloaded = feed.getAdapter().getItemCount();

        // Scrolling to the last row first puts the list at its end, so the upward pull asks for
        // the next page.
        row(feed, reloaded - 1);
        pull(refresh, -400);
        waitFor(() -> feed.getAdapter().getItemCount() > reloaded);
    }

    @Test
    public void answeringATopicCardShowsTheCorrectAnswerAndAnalysis() {
        JsonObject user = login("答题人");
        topicPaper(author("出题人"), "哪个是水果？", "B", 3, "白菜", "苹果", "土豆");
        RecyclerView feed = openFeed();
        option(row(feed, 0), 1);
        row(feed, 0).findViewById(R.id.btnAnswer).performClick();
        waitFor(() -> "解析哪个是水果？".equals(text(row(feed, 0), R.id.analysisBrief)));
        assertEquals("B", text(row(feed, 0), R.id.correctAnswer));
        assertEquals("B", text(row(feed, 0), R.id.yourAnswer));
        // The topic costs 3 petals, so a user starting with 100 is left with 97.
        assertEquals(97, user.get("petalNum").getAsInt());
    }

    @Test
    public void answerAsksForLoginRefusesAnEmptyChoiceAndOpensThePetalDialogWhenPetalsLack() {
        JsonObject topic = topic(topicPaper(author("多选作者"), "哪些是偶数？", "AC", 500, "2", "3", "4"), 0);
        RecyclerView feed = openFeed();
        // Without a login, the answer button opens LoginActivity instead of sending anything.
        row(feed, 0).findViewById(R.id.btnAnswer).performClick();
        started(main, LoginActivity.class);

        JsonObject user = login("花瓣不够的人");
        row(feed, 0).findViewById(R.id.btnAnswer).performClick();
        // With no option chosen, the answer is refused with a toast.
        assertEquals("请先选择答案", ShadowToast.getTextOfLatestToast());
        option(row(feed, 0), 0);
        option(row(feed, 0), 2);
        row(feed, 0).findViewById(R.id.btnAnswer).performClick();
        // The cost of 500 exceeds the user's 100 petals, so the petal-lack dialog opens and the
        // count stays at 100.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.petal_lack_ok) != null);
        assertEquals(100, user.get("petalNum").getAsInt());

        // The card can be answered again; with petals enough, both chosen letters are taken.
        synchronized (backend) {
            // The write is made under the backend lock, since the server side reads the same user
            // object; 600 minus the cost of 500 leaves the 100 checked below.
            user.addProperty("petalNum", 600);
        }
        row(feed, 0).findViewById(R.id.btnAnswer).performClick();
        waitFor(() -> "AC".equals(text(row(feed, 0), R.id.correctAnswer)));
        assertEquals(100, user.get("petalNum").getAsInt());
        synchronized (backend) {
            JsonObject answer = backend.answers.get(backend.answers.size() - 1);
            assertEquals(topic.get("topicId"), answer.get("topicId"));
            // The letters are sent in click order, so both "AC" and "CA" are accepted.
            assertTrue(Set.of("AC", "CA").contains(answer.get("yourAnswer").getAsString()));
        }
    }

    @Test
    public void anAnswerFindsItsCardAfterAnEarlierCardIsDropped() {
        login("答完划走的人");
        topicPaper(author("先出题的人"), "留下的题", "A", 0, "是", "否");
        topicPaper(author("后出题的人"), "划走的题", "A", 0, "是", "否");
        RecyclerView feed = openFeed();
        View answered = row(feed, 1);
        option(answered, 0);
        View dropped = row(feed, 0);
        assertEquals("留下的题", text(answered, R.id.brief));
        // The older card at row 1 is answered, and row 0 is dropped before the result arrives, so
        // the answered card moves up and its result must still land on it at its new position.
        answered.findViewById(R.id.btnAnswer).performClick();
        dropped.findViewById(R.id.question).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnNoInterest).performClick();
        waitFor(() -> "解析留下的题".equals(text(row(feed, 0), R.id.analysisBrief)));
    }

    @Test
    public void thumbAndCollectCountsFollowAndASecondThumbIsAlreadyDone() {
        login("点赞人");
        JsonObject topic = topic(topicPaper(author("被赞作者"), "点赞这题", "A", 0, "好", "不好"), 0);
        RecyclerView feed = openFeed();
        row(feed, 0).findViewById(R.id.btnThumb).performClick();
        // Counts are awaited on the backend topic object first, then read from the card.
        waitFor(() -> topic.get("thumbNum").getAsInt() == 1);
        assertEquals("1", text(row(feed, 0), R.id.thumbNum));
        row(feed, 0).findViewById(R.id.btnCollect).performClick();
        waitFor(() -> topic.get("collectNum").getAsInt() == 1);
        assertEquals("1", text(row(feed, 0), R.id.collectNum));
        row(feed, 0).findViewById(R.id.btnCollect).performClick();
        waitFor(() -> topic.get("collectNum").getAsInt() == 0);
        assertEquals("0", text(row(feed, 0), R.id.collectNum));

        // Shown again, the card knows the thumb: a second one only says so.
        RecyclerView again = openFeed();
        row(again, 0).findViewById(R.id.btnThumb).performClick();
        assertEquals("已点赞", ShadowToast.getTextOfLatestToast());
        assertEquals("1", text(row(again, 0), R.id.thumbNum));
        idle();
        assertEquals(1, topic.get("thumbNum").getAsInt());
    }

    @Test
    public void questionMenuRemovesACardOrSendsFeedback() {
        JsonObject paper = topicPaper(author("被纠错作者"), "有错的题", "A", 0, "对", "错");
        topicPaper(author("无趣作者"), "无趣的题", "A", 0, "是", "否");
        RecyclerView feed = openFeed();
        int count = feed.getAdapter().getItemCount();
        row(feed, 0).findViewById(R.id.question).performClick();
        // Choosing no-interest removes the card locally: the count drops by one and the older
        // paper moves to row 0.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnNoInterest).performClick();
        idle();
        assertEquals(count - 1, feed.getAdapter().getItemCount());
        assertEquals("有错的题", text(row(feed, 0), R.id.brief));

        row(feed, 0).findViewById(R.id.question).performClick();
        // Sending a correction needs a login: the first tap opens LoginActivity, and after login
        // the same menu dialog is tapped again to open the feedback popup.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnReCorrect).performClick();
        started(main, LoginActivity.class);
        JsonObject user = login("纠错人");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnReCorrect).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("纠错", text(popup.getWindow().getDecorView(), R.id.title));
        popup.findViewById(R.id.feedbackBtn).performClick();
        // Empty feedback is refused with a toast and the popup stays open.
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        ((EditText) popup.findViewById(R.id.feedbackTxt)).setText("选项写反了");
        popup.findViewById(R.id.feedbackBtn).performClick();
        // The popup closes once the feedback is sent; the stored record carries the user id, type
        // 1, the text and the paper's id.
        waitFor(() -> !popup.isShowing());
        synchronized (backend) {
            JsonObject feedback = backend.feedbacks.get(backend.feedbacks.size() - 1);
            assertEquals(user.get("id"), feedback.get("userId"));
            assertEquals(1, feedback.get("type").getAsInt());
            assertEquals("选项写反了", feedback.get("content").getAsString());
            assertEquals(paper.get("paperId"), feedback.get("paperId"));
        }
    }

    @Test
    public void cardsOpenTheirScreens() {
        JsonObject user = login("看卡片的人");
        JsonObject writer = author("卡片作者");
        JsonObject paper = DiscoveryCalls.publish(backend, writer, "两题试卷",
                DiscoveryCalls.topic(backend, "第一题", "A", 0, "", "是", "否"),
                DiscoveryCalls.topic(backend, "第二题", "", 0, "随意作答"));
        // Published last, the single-topic card is row 0 and the two-topic paper row 1; row 2
        // follows them and opens AiBeautyActivity.
        topicPaper(writer, "单题卡片", "A", 0, "是", "否");
        RecyclerView feed = openFeed();
        row(feed, 0).findViewById(R.id.headImg).performClick();
        assertEquals(writer.get("id").getAsString(), started(main, UserPageActivity.class).getStringExtra("authorId"));
        row(feed, 1).performClick();
        assertEquals(paper.get("paperId").getAsString(), started(main, PaperDetailActivity.class).getStringExtra("paperId"));
        row(feed, 2).performClick();
        started(main, AiBeautyActivity.class);

        int count = feed.getAdapter().getItemCount();
        // The focus card with suggested users is the last row of the first page.
        View focus = row(feed, count - 1);
        RecyclerView users = focus.findViewById(R.id.focusRv);
        assertEquals("卡片作者", text(users.getChildAt(0), R.id.authorNickname));
        users.getChildAt(0).findViewById(R.id.focusBtn).performClick();
        waitFor(() -> follows(user, writer));
        focus.findViewById(R.id.recommendMoreBtn).performClick();
        started(main, SearchUserActivity.class);

        // The next page's official card opens its web game.
        pull(page(0).getView().findViewById(R.id.refreshLayout), -400);
        waitFor(() -> feed.getAdapter().getItemCount() > count);
        // After the next page loads, the card two rows past the old end is expected to open
        // WebYxActivity with paperId 301.
        row(feed, count + 2).performClick();
        assertEquals(301, started(main, WebYxActivity.class).getIntExtra("paperId", 0));
    }

    @Test
    public void aQuickSecondCloseOnTheFocusCardDropsOneUserOnly() {
        RecyclerView feed = openFeed();
        RecyclerView users = row(feed, feed.getAdapter().getItemCount() - 1).findViewById(R.id.focusRv);
        int count = users.getAdapter().getItemCount();
        String second = text(row(users, 1), R.id.authorNickname);
        View close = row(users, 0).findViewById(R.id.notFocusBtn);
        // Two quick taps on the same close button must drop only one user; afterwards the list is
        // one shorter and the former second user is first.
        close.performClick();
        close.performClick();
        idle();
        assertEquals(count - 1, users.getAdapter().getItemCount());
        assertEquals(second, text(row(users, 0), R.id.authorNickname));
    }

    @Test
    public void addBubbleOpensPublishingAfterLogin() {
        // The add button opens a dialog: publishing asks for a login first, then opens
        // PaperIssueActivity, and the other button opens MyIssueActivity.
        main = Robolectric.buildActivity(TabLayoutActivity.class).setup().get();
        tab(main, 1);
        View add = main.findViewById(R.id.addBtn);
        add.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.issueBtn).performClick();
        started(main, LoginActivity.class);
        login("发布者");
        add.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.issueBtn).performClick();
        started(main, PaperIssueActivity.class);
        add.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.myBtn).performClick();
        started(main, MyIssueActivity.class);
    }
}
