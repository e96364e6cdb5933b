/*
 * Each test opens an AI feature from its cover on the main screen, picks a generated PNG from the
 * gallery, sends it and checks the report screen against what the backend stored. The flow is
 * always open, then pick, then send; share and save then read the report picture back from
 * backend.files and compare bytes. The photo helper draws a chosen number of face ovals, which is
 * how tests steer the face count the backend reports. Code that reads or changes backend.files
 * locks the backend, since network answers are handled on other threads.
 */
package com.quarevo.quce8;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.JsonObject;
import com.quarevo.quce8.activity.AiAgeActivity;
import com.quarevo.quce8.activity.AiAgeReportActivity;
import com.quarevo.quce8.activity.AiBeautyActivity;
import com.quarevo.quce8.activity.AiBeautyReportActivity;
import com.quarevo.quce8.activity.AiMultiBeautyActivity;
import com.quarevo.quce8.activity.AiMultiBeautyReportActivity;
import com.quarevo.quce8.activity.AiPortraitActivity;
import com.quarevo.quce8.activity.AiPortraitReportActivity;
import com.quarevo.quce8.activity.AiStarActivity;
import com.quarevo.quce8.activity.AiStarReportActivity;
import com.quarevo.quce8.activity.LoginActivity;
import com.quarevo.quce8.activity.TabLayoutActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

/** The AI photo tests, each from its cover on the main screen, against the backend stand-in's analyses. */
public class AiTest extends AppTestBase {

    @Before
    public void prepare() {
        // The photo pickers ask for camera and storage permission first; granting them up front
        // lets pick reach the album sheet.
        grantPhotoPermissions();
    }

    @Test
    public void beautyScoreOpensItsReport() throws Exception {
        JsonObject user = login("小颜");
        AiBeautyActivity screen = open(R.id.aiBeauty, AiBeautyActivity.class);
        File photo = photo(1, 0xFF3050A0);
        pick(screen, photo);
        AiBeautyReportActivity report = send(screen, AiBeautyReportActivity.class);
        // The picUrl handed to the report must point at exactly the bytes of the picked file in
        // the file store.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), stored(report.getIntent().getStringExtra("picUrl")));
        assertTrue(text(report, R.id.report_beauty).matches("\\d\\d 分"));
        assertTrue(text(report, R.id.report_age).matches("\\d\\d 岁"));
        assertTrue(text(report, R.id.report_gender).length() > 0);
        // Checks the petal balance the backend holds for this user after one analysis.
        assertEquals(90, user.get("petalNum").getAsInt());
    }

    @Test
    public void beautyReportSharesSavesAndRetests() throws Exception {
        login("小颜");
        AiBeautyActivity screen = open(R.id.aiBeauty, AiBeautyActivity.class);
        pick(screen, photo(1, 0xFF207040));
        AiBeautyReportActivity report = send(screen, AiBeautyReportActivity.class);
        // share returns the uploaded report picture's URL, which save then expects to find copied
        // into the gallery.
        String shared = share(report, R.id.btn_report_share);
        save(report, R.id.btn_report_download, "报告已保存到相册", shared);
        // Retest must start the beauty screen again and close the report.
        report.findViewById(R.id.btn_report_retest).performClick();
        started(report, AiBeautyActivity.class);
        assertTrue(report.isFinishing());
    }

    @Test
    public void beautyRefusesWithoutLoginPetalsOrASingleFace() throws Exception {
        AiBeautyActivity screen = open(R.id.aiBeauty, AiBeautyActivity.class);
        Button button = screen.findViewById(R.id.takePhotoBtn);
        pick(screen, photo(1, 0xFF3050A0));
        // The file count taken before the tap shows that a logged-out send uploaded nothing.
        int files = backend.files.size();
        button.performClick();
        // Without a login the button opens LoginActivity instead of sending.
        started(screen, LoginActivity.class);
        assertEquals(files, backend.files.size());

        JsonObject user = login("没花瓣");
        // With 5 petals the send is refused and the petal dialog appears; the id check tells it
        // apart from other dialogs.
        user.addProperty("petalNum", 5);
        button.performClick();
        // The petal dialog (PopupPetalLackDialog) is the one with petal_lack_ok.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.petal_lack_ok) != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The button is back to its picking label after the refusal.
        assertEquals("选择图片/拍照", button.getText().toString());

        // Petals are topped up so the next refusals can only come from the face count in the
        // photo.
        user.addProperty("petalNum", 100);
        pick(screen, photo(2, 0xFF3050A0));
        button.performClick();
        // Two drawn faces give the two-person toast, and the retest button stays hidden.
        waitFor(() -> "识别到2个人，请上传单人照".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.reTestBtn).getVisibility());
        // A photo with no oval gives the no-face toast.
        pick(screen, photo(0, 0xFF3050A0));
        button.performClick();
        waitFor(() -> "未检测到人脸，请换一张照片".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("选择图片/拍照", button.getText().toString());
        // None of the three refusals opened a report.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void multiBeautyRanksEachFace() throws Exception {
        login("三人行");
        AiMultiBeautyActivity screen = open(R.id.aiMultiBeauty, AiMultiBeautyActivity.class);
        pick(screen, photo(3, 0xFF602080));
        AiMultiBeautyReportActivity report = send(screen, AiMultiBeautyReportActivity.class);
        ImageView picture = report.findViewById(R.id.multi_beauty_report_pic);
        // The report picture loads asynchronously, so the face list is read only after it shows.
        waitFor(() -> picture.getDrawable() != null);
        LinearLayout faces = report.findViewById(R.id.multi_beauty_face_list);
        assertEquals(3, faces.getChildCount());
        // Ranks must not rise: starting from 100, each score, the number before the space, must be
        // at most the one above it; 88, 75, 75 passes, 70 then 80 fails.
        int last = 100;
        for (int i = 0; i < 3; i++) {
            View face = faces.getChildAt(i);
            assertEquals("第 " + (i + 1) + " 名", text(face, R.id.faceRank));
            int score = Integer.parseInt(text(face, R.id.faceScore).split(" ")[0]);
            assertTrue(score <= last);
            last = score;
        }
        String url = share(report, R.id.multi_beauty_btn_share);
        // Removing the shared picture from the file store makes the save below fetch a missing
        // file; the lock keeps network threads from reading the map mid-change.
        synchronized (backend) {
            backend.files.remove(url.substring(backend.url("/files/").length()));
        }
        report.findViewById(R.id.multi_beauty_btn_save).performClick();
        // The save must fail quietly: its dialog closes, nothing is inserted into the media store
        // and no toast appears.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(shadowOf(report.getContentResolver()).getInsertStatements().isEmpty());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void starLookAlikeShowsBothPortraits() throws Exception {
        login("追星");
        AiStarActivity screen = open(R.id.aiStar, AiStarActivity.class);
        pick(screen, photo(1, 0xFF9048C8));
        AiStarReportActivity report = send(screen, AiStarReportActivity.class);
        ImageView mine = report.findViewById(R.id.pic_portrait);
        ImageView star = report.findViewById(R.id.pic_portrait_similar);
        waitFor(() -> mine.getDrawable() != null && star.getDrawable() != null);
        // The star the backend answered with, as the report screen was handed it.
        assertEquals(report.getIntent().getStringExtra("name"), text(report, R.id.tv_name));
        // The similarity is shown as a whole number followed by a percent sign.
        assertTrue(text(report, R.id.tv_similarVal).matches("\\d+%"));
        share(report, R.id.star_btn_share);
    }

    @Test
    public void portraitStyleNeedsAStyleThenShowsSavesAndShares() throws Exception {
        login("画像");
        AiPortraitActivity screen = open(R.id.aiPortrait, AiPortraitActivity.class);
        pick(screen, photo(1, 0xFF3050A0));
        // The count shows that tapping send before choosing a style uploads nothing.
        int files = backend.files.size();
        screen.findViewById(R.id.takePhotoBtn).performClick();
        assertEquals("请选择生成类型", ShadowToast.getTextOfLatestToast());
        assertEquals(files, backend.files.size());
        // Choosing the sketch style lets the same send go through.
        screen.findViewById(R.id.portrait_sketch).performClick();
        AiPortraitReportActivity report = send(screen, AiPortraitReportActivity.class);
        ImageView result = report.findViewById(R.id.portrait_report_pic_url);
        waitFor(() -> result.getDrawable() != null);
        // The gallery copy must match the result picture named in resultUrl.
        save(report, R.id.portrait_btn_save, "已保存到相册", report.getIntent().getStringExtra("resultUrl"));
        share(report, R.id.portrait_btn_share);
    }

    @Test
    public void ageChangeShowsSavesAndShares() throws Exception {
        login("变老");
        AiAgeActivity screen = open(R.id.aiAge, AiAgeActivity.class);
        pick(screen, photo(1, 0xFF3050A0));
        // age_70 picks the target age, which reaches the report as a long extra.
        screen.findViewById(R.id.age_70).performClick();
        AiAgeReportActivity report = send(screen, AiAgeReportActivity.class);
        Intent intent = report.getIntent();
        assertEquals(70L, intent.getLongExtra("age", 0));
        // The original photo must also have been uploaded to the file store.
        assertNotNull(stored(intent.getStringExtra("originUrl")));
        ImageView result = report.findViewById(R.id.age_report_pic_url);
        waitFor(() -> result.getDrawable() != null);
        save(report, R.id.age_btn_save, "已保存到相册", intent.getStringExtra("resultUrl"));
        share(report, R.id.age_btn_share);
    }

    @Test
    public void multiBeautyAndStarOpenTheirSheetOnLollipop() {
        AiMultiBeautyActivity multi = open(R.id.aiMultiBeauty, AiMultiBeautyActivity.class);
        AiStarActivity star = open(R.id.aiStar, AiStarActivity.class);
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a static field read at run time, so setting it makes both pickers behave as
        // on API 21.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP);
        try {
            // Both screens were opened before the change, so only the tap and the picker path run
            // under the lowered level.
            for (Activity screen : new Activity[]{multi, star}) {
                screen.findViewById(R.id.takePhotoBtn).performClick();
                tapInDialog("相册");
                assertEquals(Intent.ACTION_PICK, shadowOf(screen).getNextStartedActivity().getAction());
            }
        } finally {
            // Restored in finally because Robolectric keeps static state across the tests of one
            // run.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void beautyAndPortraitTellAnExpiredSession() throws Exception {
        JsonObject user = login("过期");
        AiBeautyActivity beauty = open(R.id.aiBeauty, AiBeautyActivity.class);
        pick(beauty, photo(1, 0xFF3050A0));
        AiPortraitActivity portrait = open(R.id.aiPortrait, AiPortraitActivity.class);
        pick(portrait, photo(1, 0xFF3050A0));
        portrait.findViewById(R.id.portrait_sketch).performClick();
        // Dropping the user from the backend while the app still holds its token makes the next
        // request come back as a lost session.
        synchronized (backend) {
            backend.users.remove(user.get("id").getAsString());
        }
        for (Activity screen : new Activity[]{beauty, portrait}) {
            // Reset so the toast checked is the one from this screen's tap, not the previous
            // loop's.
            ShadowToast.reset();
            screen.findViewById(R.id.takePhotoBtn).performClick();
            waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
            // Whatever dialog the send opened must be closed again, and no report started.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertNull(shadowOf(screen).getNextStartedActivity());
        }
    }

    @Test
    public void portraitSaveOfAVanishedResultSavesNothing() throws Exception {
        login("画像");
        AiPortraitActivity screen = open(R.id.aiPortrait, AiPortraitActivity.class);
        pick(screen, photo(1, 0xFF3050A0));
        screen.findViewById(R.id.portrait_sketch).performClick();
        AiPortraitReportActivity report = send(screen, AiPortraitReportActivity.class);
        String url = report.getIntent().getStringExtra("resultUrl");
        // Same removal as in the multi-face test, so the save below finds no result file.
        synchronized (backend) {
            backend.files.remove(url.substring(backend.url("/files/").length()));
        }
        // Saving a result the store no longer has must leave the gallery untouched and show no
        // toast.
        report.findViewById(R.id.portrait_btn_save).performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(shadowOf(report.getContentResolver()).getInsertStatements().isEmpty());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /** Opens the AI test behind that cover of the main screen. */
    private static <T extends Activity> T open(int cover, Class<T> type) {
        // Each call builds its own main screen, so two features can be open at once as the
        // Lollipop test needs.
        TabLayoutActivity main = Robolectric.buildActivity(TabLayoutActivity.class).setup().get();
        main.findViewById(cover).performClick();
        return next(main, type);
    }

    /** A PNG in the gallery: the given number of skin-coloured faces on a background of that colour. */
    private static File photo(int faces, int background) throws Exception {
        // 240 by 160 fits up to three ovals: face i spans x from 10 + 75i to 70 + 75i, so the
        // third ends at 220.
        Bitmap bitmap = Bitmap.createBitmap(240, 160, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(background);
        Paint skin = new Paint();
        skin.setColor(0xFFE8B894);
        for (int i = 0; i < faces; i++) {
            canvas.drawOval(10 + i * 75, 40, 70 + i * 75, 120, skin);
        }
        File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM);
        dir.mkdirs();
        // The name holds the face count and colour, e.g. photo_1_ff3050a0.png, so calls with the
        // same pair overwrite one file.
        File file = new File(dir, "photo_" + faces + "_" + Integer.toHexString(background) + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is compressed losslessly, so the quality argument of 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Picks the photo from the album through the sheet the main button opens, and waits until its preview shows it. */
    private static void pick(Activity screen, File photo) {
        Button button = screen.findViewById(R.id.takePhotoBtn);
        // The star screen shows its pick in uploadPortrait; the others use ivPicShow.
        ImageView preview = screen.findViewById(screen instanceof AiStarActivity ? R.id.uploadPortrait : R.id.ivPicShow);
        // Clearing the preview keeps an earlier pick from satisfying the wait below.
        preview.setImageDrawable(null);
        // The label before the tap; the wait needs it to change, which marks the pick as handled.
        CharSequence before = button.getText().toString();
        button.performClick();
        tapInDialog("相册");
        Intent album = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, album.getAction());
        // The album result carries a file URI to the generated PNG, as a gallery pick would return
        // one.
        shadowOf(screen).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitFor(() -> !button.getText().toString().equals(before) && preview.getDrawable() != null);
    }

    /** Sends the picked photo with the main button and builds the report screen it opens. */
    private static <T extends Activity> T send(Activity screen, Class<T> report) {
        screen.findViewById(R.id.takePhotoBtn).performClick();
        // The report starts only after the network answer; peek leaves the intent queued for next
        // to take.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return next(screen, report);
    }

    /** Shares to WeChat through the share board the button opens; the report picture shared is in the file store. */
    private String share(Activity report, int button) {
        report.findViewById(button).performClick();
        // The share board appears asynchronously; the wait is until its WeChat item is laid out.
        waitFor(() -> find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "微信") != null);
        // Clearing the log ensures the single ShareAction entry checked below comes from this tap.
        ShadowLog.clear();
        tapInDialog("微信");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ShareAction");
        assertEquals(1, logs.size());
        // Pulls the report picture URL out of the log message: an http URL ending in
        // /files/quce/ai/report/ and digits plus .png. With no match the whole message remains,
        // stored returns null and the assertion fails showing that message.
        String url = logs.get(0).msg.replaceAll(".*(http://\\S+/files/quce/ai/report/\\d+\\.png).*", "$1");
        assertNotNull(logs.get(0).msg, stored(url));
        return url;
    }

    /** Saves through the button, checks its toast and that the picture at that URL lands in the gallery. */
    private void save(Activity report, int button, String toast, String url) throws Exception {
        report.findViewById(button).performClick();
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        ShadowContentResolver resolver = shadowOf(report.getContentResolver());
        // Saving must only insert into the media store, never delete.
        assertTrue(resolver.getDeletedUris().isEmpty());
        List<ShadowContentResolver.InsertStatement> rows = resolver.getInsertStatements();
        assertEquals(1, rows.size());
        // Exactly one row, under the external images collection.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, rows.get(0).getUri());
        String name = rows.get(0).getContentValues().getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
        // The saved bytes are read from the app's external Pictures directory under the display
        // name the row carries.
        File saved = new File(report.getExternalFilesDir(Environment.DIRECTORY_PICTURES), name);
        assertArrayEquals(stored(url), Files.readAllBytes(saved.toPath()));
    }

    /** The bytes the file store keeps under that URL, or null. */
    private byte[] stored(String url) {
        String prefix = backend.url("/files/");
        synchronized (backend) {
            // URLs outside the file store's prefix give null; the lock keeps network threads from
            // changing files during the read.
            return url.startsWith(prefix) ? backend.files.get(url.substring(prefix.length())) : null;
        }
    }
}
