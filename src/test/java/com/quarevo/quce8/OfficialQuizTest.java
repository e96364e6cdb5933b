/*
 * Walks official quizzes from the Home banner through guide, topic pages, submit, result and
 * analysis, checking what the backend's scoring shows. startQuiz opens the guide and the quiz and
 * waits for the topics. choose taps options page by page as a user would. result answers, confirms
 * the submit dialog and waits for the result screen's recommendations. The answers of 智商大挑战 are B,
 * C, B, from which the scores below are traced, and each accepted submit charges petals.
 */
package com.quarevo.quce8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.quarevo.quce8.activity.LoginActivity;
import com.quarevo.quce8.activity.TestActivity;
import com.quarevo.quce8.activity.TestAnalysisActivity;
import com.quarevo.quce8.activity.TestAnswerActivity;
import com.quarevo.quce8.activity.TestGuideActivity;
import com.quarevo.quce8.activity.WebYxActivity;
import com.quarevo.quce8.adapter.TopicAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** An official quiz from the Home banner: its topics, the submit, the result, the analysis and going back. */
public class OfficialQuizTest extends AppTestBase {

    /**
     * Set when a quiz is opened, and read after retest to check the guide stays open.
     */
    private TestGuideActivity guide;

    /** The quiz of that title, opened from the Home banner through its guide, its topics loaded. */
    private TestActivity startQuiz(String title) {
        guide = Robolectric.buildActivity(TestGuideActivity.class, tapBanner(home(), title)).setup().get();
        guide.findViewById(R.id.testBtn).performClick();
        TestActivity test = next(guide, TestActivity.class);
        ViewPager pages = test.findViewById(R.id.testOptionsVp);
        // The topics arrive from the backend, and the pager's adapter is set only then.
        waitFor(() -> pages.getAdapter() != null);
        return test;
    }

    /** Taps, on each page in turn, the option of each letter. */
    private static void choose(TestActivity test, String letters) {
        ViewPager pages = test.findViewById(R.id.testOptionsVp);
        for (char letter : letters.toCharArray()) {
            // The current page's fragment view holds that topic's options.
            View page = ((TopicAdapter) pages.getAdapter()).getItem(pages.getCurrentItem()).getView();
            RecyclerView options = page.findViewById(R.id.optionRecyclerView);
            // letter - 'A' turns the letter into the option's position: A is 0 and C is 2.
            options.getChildAt(letter - 'A').findViewById(R.id.optionContent).performClick();
            // The move to the next page is posted, so 300 ms of looper time is run before the next
            // letter is chosen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
    }

    /** Answers the quiz with the letters and submits it logged in, giving its result screen. */
    private TestAnswerActivity result(String title, String letters) {
        TestActivity test = startQuiz(title);
        choose(test, letters);
        // Answering the last page shows the submit dialog, and its confirm sends the answers.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        waitFor(() -> shadowOf(test).peekNextStartedActivity() != null);
        TestAnswerActivity answer = next(test, TestAnswerActivity.class);
        RecyclerView recommended = answer.findViewById(R.id.recommendRv);
        // The result screen is ready once its recommended list has rows.
        waitFor(() -> recommended.getAdapter() != null && recommended.getChildCount() > 0);
        return answer;
    }

    @Test
    public void quizShowsATopicPerPageAndMovesOnAfterEachChoice() {
        TestActivity test = startQuiz("智商大挑战");
        ViewPager pages = test.findViewById(R.id.testOptionsVp);
        assertEquals(3, pages.getAdapter().getCount());
        // Three topic pages, and the sequence label counts from 1.
        assertEquals("第 1/3 题", text(test, R.id.topicSequence));
        assertEquals("# 三道题测出你的脑力 #", text(test, R.id.paperBrief));
        View second = ((TopicAdapter) pages.getAdapter()).getItem(1).getView();
        assertEquals("一个正方形剪去一个角，还剩几个角？", text(second, R.id.topicTitle));
        // Options show as the letter, 、 and the content.
        assertEquals("A、3", text(((RecyclerView) second.findViewById(R.id.optionRecyclerView)).getChildAt(0), R.id.optionContent));

        choose(test, "B");
        assertEquals(1, pages.getCurrentItem());
        // No dialog opens until the last topic is answered.
        assertNull(ShadowDialog.getLatestDialog());
        // C answers the second page and moves to the last; A answers the last page, where the
        // pager stays while the submit dialog opens.
        choose(test, "CA");
        assertEquals(2, pages.getCurrentItem());
        Dialog submit = ShadowDialog.getLatestDialog();
        assertTrue(submit.isShowing());
        assertNotNull(submit.findViewById(R.id.confirm_button));
    }

    @Test
    public void goingBackToATopicChangesOnlyItsAnswer() {
        login("改主意");
        TestActivity test = startQuiz("智商大挑战");
        ViewPager pages = test.findViewById(R.id.testOptionsVp);
        choose(test, "B");
        pages.setCurrentItem(0);
        // Going back and choosing A replaces topic 1's B and moves on to the second page, as a
        // first answer would.
        choose(test, "A");
        assertEquals(1, pages.getCurrentItem());
        choose(test, "CB");
        // Closing the dialog keeps the answers; only topic 1 is changed again below.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_close).performClick();
        pages.setCurrentItem(0);
        // The final answers are B, C, B, all correct, so all three count.
        choose(test, "B");
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        waitFor(() -> shadowOf(test).peekNextStartedActivity() != null);
        assertTrue(text(next(test, TestAnswerActivity.class), R.id.testBrief).startsWith("答对 3/3 题"));
    }

    @Test
    public void submittingGivesTheResultComputedFromTheAnswers() {
        JsonObject user = login("答题人");
        TestAnswerActivity answer = result("智商大挑战", "BCA");
        assertEquals("智商大挑战", text(answer, R.id.paperTitle));
        assertEquals("机智过人", text(answer, R.id.testKeyword));
        // BCA gets the first two right and misses the third, whose answer is B: 2 of 3.
        assertTrue(text(answer, R.id.testBrief).startsWith("答对 2/3 题"));
        assertEquals(View.VISIBLE, answer.findViewById(R.id.testImg).getVisibility());
        // 100 petals before and 90 after: this quiz charges 10.
        assertEquals(90, user.get("petalNum").getAsInt());

        RecyclerView recommended = answer.findViewById(R.id.recommendRv);
        assertEquals(5, recommended.getAdapter().getItemCount());
        // The third recommendation opens the guide of paper 201, and the fifth opens a web paper.
        recommended.getChildAt(2).performClick();
        assertEquals(201, next(answer, TestGuideActivity.class).getIntent().getIntExtra("id", 0));
        recommended.getChildAt(4).performClick();
        WebYxActivity web = next(answer, WebYxActivity.class);
        // The web paper's url is under paper/301.html, not the banner's yx/301.html page.
        assertTrue(web.getIntent().getStringExtra("url").startsWith("https://games.example/paper/301.html?"));
    }

    @Test
    public void submittingNeedsALoginAndEnoughPetals() {
        TestActivity test = startQuiz("智商大挑战");
        choose(test, "BCA");
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        // Logged out, the confirm opens the login screen, and the answers stay on the test screen.
        started(test, LoginActivity.class);

        JsonObject user = login("穷学生");
        user.addProperty("petalNum", 5);
        // A on the last page shows the submit dialog again, now for a user with 5 petals, fewer
        // than the 10 this quiz charges.
        choose(test, "A");
        Dialog submit = ShadowDialog.getLatestDialog();
        submit.findViewById(R.id.confirm_button).performClick();
        // The petal dialog is a new dialog, so the wait also requires it not to be the submit one.
        waitFor(() -> ShadowDialog.getLatestDialog() != submit && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.petal_lack_ok) != null);
        assertNull(shadowOf(test).getNextStartedActivity());
        // Nothing is charged when the submit is refused.
        assertEquals(5, user.get("petalNum").getAsInt());
    }

    @Test
    public void aPersonalityResultFollowsTheMostChosenOptionAndHasNoAnalysis() {
        JsonObject user = login("红蓝");
        // B is chosen twice and A once, so the most chosen option, B, gives 蓝色性格.
        TestAnswerActivity answer = result("性格色彩测试", "BAB");
        assertEquals("蓝色性格", text(answer, R.id.testKeyword));
        assertEquals(View.GONE, answer.findViewById(R.id.btn_report_analysis).getVisibility());
        // This quiz charges 5: 100 petals before, 95 after.
        assertEquals(95, user.get("petalNum").getAsInt());
    }

    @Test
    public void analysisMarksEachAnswerAndRetestGoesBackToTheGuide() {
        JsonObject user = login("复盘");
        TestAnswerActivity answer = result("智商大挑战", "BCA");
        answer.findViewById(R.id.btn_report_analysis).performClick();
        waitFor(() -> shadowOf(answer).peekNextStartedActivity() != null);
        TestAnalysisActivity analysis = next(answer, TestAnalysisActivity.class);
        RecyclerView rows = analysis.findViewById(R.id.testAnalysisVp);
        assertEquals(3, rows.getAdapter().getItemCount());
        // The correct answer and the user's answer for each topic; only the third differs.
        String[][] expected = {{"B", "B"}, {"C", "C"}, {"B", "A"}};
        // A right answer is shown in gray and a wrong one in red.
        int[] colours = {R.color.gray, R.color.gray, R.color.red};
        for (int i = 0; i < 3; i++) {
            View row = rows.getChildAt(i);
            assertEquals("第 " + (i + 1) + " 题解析", text(row, R.id.topicSequence));
            assertEquals(expected[i][0], text(row, R.id.correctAnswer));
            assertEquals(expected[i][1], text(row, R.id.yourAnswer));
            assertEquals(analysis.getColor(colours[i]), ((TextView) row.findViewById(R.id.yourAnswer)).getCurrentTextColor());
        }
        assertEquals("题目里已经说了，是小明的妈妈", text(rows.getChildAt(2), R.id.analysisBrief));

        analysis.findViewById(R.id.btn_retest).performClick();
        // Retest closes the analysis and the result screens but leaves the guide from startQuiz
        // open.
        assertTrue(analysis.isFinishing());
        assertTrue(answer.isFinishing());
        assertFalse(guide.isFinishing());
    }

    @Test
    public void aRecreatedQuizStillShowsItsTopics() {
        guide = Robolectric.buildActivity(TestGuideActivity.class, tapBanner(home(), "智商大挑战")).setup().get();
        guide.findViewById(R.id.testBtn).performClick();
        ActivityController<TestActivity> controller = Robolectric.buildActivity(TestActivity.class,
                started(guide, TestActivity.class)).setup();
        ViewPager before = controller.get().findViewById(R.id.testOptionsVp);
        waitFor(() -> before.getAdapter() != null);
        ViewPager pages = controller.recreate().get().findViewById(R.id.testOptionsVp);
        // The topics must load again after recreation, not only before it.
        waitFor(() -> pages.getAdapter() != null);
        // find looks for the text among the pager's pages, and both topics must come back.
        assertNotNull(find(pages, "1, 1, 2, 3, 5, 8, 下一个数是？"));
        assertNotNull(find(pages, "一个正方形剪去一个角，还剩几个角？"));
    }
}
