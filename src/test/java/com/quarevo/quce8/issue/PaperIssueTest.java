/*
 * Fills in PaperIssueActivity as a user would, through its text fields, option rows, picture slots
 * and buttons, then checks what reached the backend by reading the stored papers. Picture slots go
 * through a permission request, a chooser dialog, the album intent and an upload whose loading
 * dialog must close. Topics move through 保存草稿, 下一题, 上一题 and 发布. Each option row is read by child
 * index: 0 is the letter label, 1 the text, 2 the answer check box and 3 the delete button. Most
 * checks wait on a toast or on the form clearing, because a save completes after the click
 * returns.
 */
package com.quarevo.quce8.issue;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.quarevo.quce8.R;
import com.quarevo.quce8.activity.MyIssueActivity;
import com.quarevo.quce8.activity.MyIssuePaperDetailActivity;
import com.quarevo.quce8.activity.PaperIssueActivity;
import com.quarevo.quce8.activity.UserPageActivity;
import com.quarevo.quce8.activity.WebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/** Writing topics in PaperIssueActivity: pictures, options, drafts, topics, publishing, editing and the form's checks. */
public class PaperIssueTest extends IssueTestBase {

    /**
     * setText fires the field's text watchers as typing would, which is what updates counters such
     * as titleLen.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Rows are the children of optionCheckBoxLl in screen order, so i is 0 for A.
     */
    static ViewGroup option(Activity activity, int i) {
        return (ViewGroup) ((LinearLayout) activity.findViewById(R.id.optionCheckBoxLl)).getChildAt(i);
    }

    /** A whole topic: the stem, every option's text, A ticked, the analysis and 2 petals. */
    static void fill(Activity activity, String stem) {
        type(activity, R.id.titleTxt, stem);
        // Covers however many option rows exist, three on a new topic; the texts are the stem plus
        // the index, so 题1 gives 题10, 题11 and 题12.
        for (int i = 0; i < ((ViewGroup) activity.findViewById(R.id.optionCheckBoxLl)).getChildCount(); i++) {
            ((EditText) option(activity, i).getChildAt(1)).setText(stem + i);
        }
        ((CheckBox) option(activity, 0).getChildAt(2)).setChecked(true);
        type(activity, R.id.analysisTxt, "解析" + stem);
        // A petal count of 2 passes the form's petal check.
        type(activity, R.id.petalTxt, "2");
    }

    /** Picks the picture for the slot of that button from the album, and waits for its upload. */
    static void pick(Activity activity, int button, File picture) {
        // The button opens a chooser dialog, and its album entry is tapped next.
        activity.findViewById(button).performClick();
        tapInDialog("相册");
        // The album is started for a result; its intent is handed back with the file's URI, as if
        // the user had chosen that picture.
        Intent album = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, album.getAction());
        shadowOf(activity).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Done when the latest dialog is the loading one, known by its loading_text, and it has
        // been dismissed, whether the upload worked or failed.
        waitFor(() -> {
            Dialog loading = ShadowDialog.getLatestDialog();
            return loading.findViewById(R.id.loading_text) != null && !loading.isShowing();
        });
    }

    /** 保存草稿, waiting until the app has the saved copy. */
    static void saveDraft(Activity activity) {
        // Clearing old toasts keeps a previous save's message from ending the wait early.
        ShadowToast.reset();
        activity.findViewById(R.id.btn_draft).performClick();
        waitFor(() -> "保存草稿成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void writingATopic() throws Exception {
        JsonObject user = login("出题人");
        PaperIssueActivity issue = fromBubble(R.id.issueBtn, PaperIssueActivity.class);
        assertEquals("发布", text(issue, R.id.title_bar_text));
        type(issue, R.id.titleTxt, "哪些是暖色？");
        // The counter reads 6 for the six-character stem against a limit of 500.
        assertEquals("6/500", text(issue, R.id.titleLen));

        // Refused permissions lead to the app's settings instead of the album.
        issue.findViewById(R.id.titleImgAdd).performClick();
        // The picture button first asks for permissions with request code 1, before any chooser
        // appears.
        assertEquals(1, shadowOf(issue).getLastRequestedPermission().requestCode);
        // The first permission is refused (-1) and the others granted; that one refusal already
        // leads to the settings screen and a toast.
        issue.onRequestPermissionsResult(1, PHOTO_PERMISSIONS, new int[]{-1, 0, 0});
        assertEquals("请授予访问 相机 权限", ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(issue).getNextStartedActivity().getAction());
        // From here on, pick meets the chooser directly, with no permission step.
        grantPhotoPermissions();

        File stemPicture = picture(Color.RED);
        pick(issue, R.id.titleImgAdd, stemPicture);
        assertEquals(View.VISIBLE, issue.findViewById(R.id.titleImageRl).getVisibility());
        // A picked stem picture replaces the add button with the image area.
        assertEquals(View.GONE, issue.findViewById(R.id.titleImgAdd).getVisibility());
        pick(issue, R.id.analysisImgAdd, picture(Color.BLUE));
        assertEquals(View.VISIBLE, issue.findViewById(R.id.analysisImageRl).getVisibility());
        issue.findViewById(R.id.analysisImgDelete).performClick();
        assertEquals(View.GONE, issue.findViewById(R.id.analysisImageRl).getVisibility());
        assertEquals(View.VISIBLE, issue.findViewById(R.id.analysisImgAdd).getVisibility());

        // Options: A to C, more up to H, the third deleted and the rest lettered again.
        LinearLayout options = issue.findViewById(R.id.optionCheckBoxLl);
        // Starting from three rows, six taps try to reach nine; the sixth is refused with a toast,
        // which leaves eight rows, A to H.
        for (int i = 0; i < 6; i++) {
            issue.findViewById(R.id.addOption).performClick();
        }
        assertEquals("最多支持8个选项", ShadowToast.getTextOfLatestToast());
        assertEquals(8, options.getChildCount());
        assertEquals("H、", ((TextView) option(issue, 7).getChildAt(0)).getText().toString());
        // Child 3 deletes row C, and the rows after it are lettered again, so the seven rows end
        // at G.
        option(issue, 2).getChildAt(3).performClick();
        assertEquals(7, options.getChildCount());
        assertEquals("G、", ((TextView) option(issue, 6).getChildAt(0)).getText().toString());
        for (int i = 0; i < 7; i++) {
            ((EditText) option(issue, i).getChildAt(1)).setText("色" + i);
        }
        ((CheckBox) option(issue, 1).getChildAt(2)).setChecked(true);
        ((CheckBox) option(issue, 3).getChildAt(2)).setChecked(true);
        type(issue, R.id.analysisTxt, "红和橙是暖色");
        // The counter reads 6 characters against a limit of 999.
        assertEquals("6/999", text(issue, R.id.analysisLen));
        type(issue, R.id.petalTxt, "3");

        issue.findViewById(R.id.issueQuestion).performClick();
        assertEquals("https://help-site.example/issue_question.html", started(issue, WebActivity.class).getStringExtra("url"));

        saveDraft(issue);
        // The first draft save creates the user's only paper, so get(0) is it.
        JsonObject topic = topic(papersOf(user).get(0), 0);
        assertEquals("哪些是暖色？", topic.get("brief").getAsString());
        StringBuilder names = new StringBuilder();
        StringBuilder answers = new StringBuilder();
        topic.getAsJsonArray("opts").forEach(o -> {
            names.append(o.getAsJsonObject().get("opName").getAsString());
            answers.append(o.getAsJsonObject().get("isAnswer").getAsInt());
        });
        // Letters follow the row order after the deletion; ticking rows 1 and 3 (B and D) gives
        // the answers 0101000.
        assertEquals("ABCDEFG", names.toString());
        assertEquals("0101000", answers.toString());
        assertEquals(2, topic.get("type").getAsInt());
        assertEquals(3, topic.get("petal").getAsInt());
        // The removed analysis picture is stored as an empty string, not as a missing field, since
        // getAsString would fail on a missing one.
        assertEquals("", topic.get("analysisImg").getAsString());
        // The stem picture is served back by the address the topic keeps.
        try (InputStream in = new URL(topic.get("briefImg").getAsString()).openStream()) {
            // Equal bytes show the upload stored the JPEG unchanged.
            assertArrayEquals(Files.readAllBytes(stemPicture.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void aFailedUploadClosesItsDialog() throws Exception {
        JsonObject user = login("断网人");
        grantPhotoPermissions();
        PaperIssueActivity issue = fromBubble(R.id.issueBtn, PaperIssueActivity.class);
        // The upload address is read from this property; pointing it at a path the backend does
        // not serve makes the upload fail, and the finally block restores it for later uploads.
        String store = System.getProperty("quce.files.url");
        System.setProperty("quce.files.url", backend.url("/nowhere"));
        try {
            pick(issue, R.id.titleImgAdd, picture(Color.RED));
        } finally {
            System.setProperty("quce.files.url", store);
        }
        // The failure still closes the loading dialog, as pick waited for, and leaves a network
        // error toast.
        assertEquals("网络开小差了~", ShadowToast.getTextOfLatestToast());

        // The session ended on the server: the signature is refused.
        synchronized (backend) {
            // With the user gone from the backend, the next upload is refused, and the app asks to
            // log in.
            backend.users.remove(user.get("id").getAsString());
        }
        pick(issue, R.id.titleImgAdd, picture(Color.RED));
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void draftsAndTopics() {
        JsonObject user = login("草稿人");
        PaperIssueActivity issue = fromBubble(R.id.issueBtn, PaperIssueActivity.class);
        fill(issue, "题1");
        saveDraft(issue);
        JsonObject draft = papersOf(user).get(0);
        // A draft save stores the paper with step 2.
        assertEquals(2, draft.get("step").getAsInt());

        // Saved again, the same topic is updated.
        type(issue, R.id.titleTxt, "题1改");
        saveDraft(issue);
        assertEquals("题1改", topic(papersOf(user).get(0), 0).get("brief").getAsString());
        assertEquals(1, papersOf(user).get(0).getAsJsonArray("topicList").size());
        // The unchanged topicId shows that the second save updated the topic instead of adding
        // one.
        assertEquals(topic(draft, 0).get("topicId"), topic(papersOf(user).get(0), 0).get("topicId"));

        // 下一题 saves the topic and starts an empty one, up to the eighth.
        for (int i = 2; i <= 8; i++) {
            issue.findViewById(R.id.btn_next).performClick();
            // The form clears only once the current topic is saved; each new topic starts with
            // three option rows.
            waitFor(() -> text(issue, R.id.titleTxt).isEmpty());
            assertEquals(3, ((ViewGroup) issue.findViewById(R.id.optionCheckBoxLl)).getChildCount());
            fill(issue, "题" + i);
        }
        // At the eighth topic 下一题 stops being clickable; seven topics are stored until 保存草稿 stores
        // the eighth.
        assertFalse(issue.findViewById(R.id.btn_next).isClickable());
        assertEquals(7, papersOf(user).get(0).getAsJsonArray("topicList").size());
        saveDraft(issue);
        assertEquals(8, papersOf(user).get(0).getAsJsonArray("topicList").size());
        // All the saves went to one paper.
        assertEquals(1, papersOf(user).size());

        // Going back from the eighth topic shows the seventh and makes 下一题 clickable again.
        issue.findViewById(R.id.btn_previous).performClick();
        assertEquals("题7", text(issue, R.id.titleTxt));
        assertTrue(issue.findViewById(R.id.btn_next).isClickable());
    }

    @Test
    public void publishingShowsThePaperOnTheAuthorsPage() {
        JsonObject user = login("发布人");
        PaperIssueActivity issue = fromBubble(R.id.issueBtn, PaperIssueActivity.class);
        fill(issue, "甲");
        issue.findViewById(R.id.btn_next).performClick();
        waitFor(() -> text(issue, R.id.titleTxt).isEmpty());
        fill(issue, "乙");
        // 发布 opens a dialog asking for the paper's title; its positive button sends the paper.
        issue.findViewById(R.id.btn_issue).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) find(dialog.getWindow().getDecorView(), v -> v instanceof EditText)).setText("两道题");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(issue::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, papersOf(user).size());
        JsonObject paper = papersOf(user).get(0);
        // A published paper is stored with step 1.
        assertEquals(1, paper.get("step").getAsInt());
        assertEquals("两道题", paper.get("paperTitle").getAsString());
        assertEquals("甲", topic(paper, 0).get("brief").getAsString());
        assertEquals("乙", topic(paper, 1).get("brief").getAsString());

        Intent page = new Intent().putExtra("authorId", user.get("id").getAsString());
        UserPageActivity author = Robolectric.buildActivity(UserPageActivity.class, page).setup().get();
        RecyclerView papers = author.findViewById(R.id.recyclerView);
        // The adapter can still be null when the wait starts, so it is checked before its count.
        waitFor(() -> papers.getAdapter() != null && papers.getAdapter().getItemCount() == 1);
    }

    @Test
    public void editingUpdatesThePaper() {
        JsonObject user = login("改卷人");
        // A two-topic draft, the only row in My issues, which is opened and then edited.
        JsonObject paper = paper(user, 2, "旧卷", "甲", "乙");
        MyIssueActivity mine = fromMy(R.id.issueBtn, MyIssueActivity.class);
        RecyclerView rows = mine.findViewById(R.id.issueHistoryRv);
        waitFor(() -> rows.getChildCount() == 1);
        rows.getChildAt(0).performClick();
        MyIssuePaperDetailActivity detail = next(mine, MyIssuePaperDetailActivity.class);
        detail.findViewById(R.id.btnEdit).performClick();
        PaperIssueActivity issue = next(detail, PaperIssueActivity.class);
        assertEquals("编辑", text(issue, R.id.title_bar_text));
        // The form loads the paper after opening, so the first topic's stem is waited for.
        waitFor(() -> text(issue, R.id.titleTxt).equals("甲"));
        // The seeded topics have two options each, with A as the answer, so two rows show and the
        // first is ticked.
        assertEquals(2, ((ViewGroup) issue.findViewById(R.id.optionCheckBoxLl)).getChildCount());
        assertTrue(((CheckBox) option(issue, 0).getChildAt(2)).isChecked());

        // Edits go with the topic when moving to another loaded one.
        type(issue, R.id.titleTxt, "甲改");
        issue.findViewById(R.id.btn_next).performClick();
        // Moving to a topic that is already loaded shows it at once, with no wait.
        assertEquals("乙", text(issue, R.id.titleTxt));
        type(issue, R.id.titleTxt, "乙改");
        issue.findViewById(R.id.btn_previous).performClick();
        assertEquals("甲改", text(issue, R.id.titleTxt));
        issue.findViewById(R.id.btn_issue).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText title = (EditText) find(dialog.getWindow().getDecorView(), v -> v instanceof EditText);
        // The title dialog starts filled with the paper's current title.
        assertEquals("旧卷", title.getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(issue::isFinishing);
        JsonObject edited = papersOf(user).get(0);
        assertEquals(1, papersOf(user).size());
        // Publishing the edited draft turns the same paper to step 1; no second paper is made.
        assertEquals(1, edited.get("step").getAsInt());
        assertEquals("甲改", topic(edited, 0).get("brief").getAsString());
        assertEquals("乙改", topic(edited, 1).get("brief").getAsString());
        // The second topic keeps its id, so the edit updated it instead of replacing it.
        assertEquals(topic(paper, 1).get("topicId"), topic(edited, 1).get("topicId"));
    }

    @Test
    public void aRefusedFormIsNotSent() {
        JsonObject user = login("粗心人");
        PaperIssueActivity issue = fromBubble(R.id.issueBtn, PaperIssueActivity.class);
        // Each missing part is refused by 保存草稿, 下一题 and 发布 alike; then that part is filled in.
        String[] refusals = {"请输入题干内容", "请输入选项内容", "请至少选择一个正确答案", "请输入解析内容", "请输入有效花瓣数量"};
        // fixes[i] fills exactly the part that refusals[i] names, so each round moves the first
        // failing check one step further along.
        Runnable[] fixes = {
                () -> type(issue, R.id.titleTxt, "题干"),
                () -> {
                    for (int i = 0; i < 3; i++) {
                        ((EditText) option(issue, i).getChildAt(1)).setText("选项" + i);
                    }
                },
                () -> ((CheckBox) option(issue, 0).getChildAt(2)).setChecked(true),
                () -> {
                    type(issue, R.id.analysisTxt, "解析");
                    // Eleven nines are beyond the range of an int, and the form answers with the
                    // invalid petal count message in the next round.
                    type(issue, R.id.petalTxt, "99999999999");
                },
                () -> type(issue, R.id.petalTxt, "1"),
        };
        for (int step = 0; step < refusals.length; step++) {
            // Each refusal must come the same from all three buttons.
            for (int button : new int[]{R.id.btn_draft, R.id.btn_next, R.id.btn_issue}) {
                ShadowToast.reset();
                issue.findViewById(button).performClick();
                // The refusal shows after the main looper is only idled, with no wait for later
                // work.
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals(refusals[step], ShadowToast.getTextOfLatestToast());
            }
            fixes[step].run();
        }
        // No check let 发布 reach its title dialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);

        // Without options the option rows are not checked; this form goes out.
        ((EditText) option(issue, 0).getChildAt(1)).setText("");
        // noOption switches the topic to one without options, so the option text emptied just
        // above is not checked.
        issue.findViewById(R.id.noOption).performClick();
        saveDraft(issue);
        JsonObject topic = topic(papersOf(user).get(0), 0);
        // A topic without options is stored with type 3 and an empty opts array.
        assertEquals(3, topic.get("type").getAsInt());
        assertEquals(0, topic.getAsJsonArray("opts").size());
        assertEquals(1, papersOf(user).size());
    }
}
