package com.quarevo.quce8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonObject;
import com.quarevo.quce8.activity.LoginActivity;
import com.quarevo.quce8.activity.MyCollectActivity;
import com.quarevo.quce8.activity.MyFeedbackActivity;
import com.quarevo.quce8.activity.MyFollowActivity;
import com.quarevo.quce8.activity.MyIssueActivity;
import com.quarevo.quce8.activity.MyMessageDetailActivity;
import com.quarevo.quce8.activity.MyUserUpdateActivity;
import com.quarevo.quce8.activity.TabLayoutActivity;
import com.quarevo.quce8.activity.WebActivity;
import com.quarevo.quce8.backend.AccountCalls;
import com.quarevo.quce8.backend.DiscoveryCalls;
import com.quarevo.quce8.util.UserUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Random;

/** The My tab, profile editing, feedback and the Message tab, from the main screen. */
public class MyTabTest extends AppTestBase {

    @Test
    public void myTabShowsTheUserAndOpensItsEntries() {
        JsonObject user = login("小明同学");
        JsonObject fan = backend.addUser(AccountTest.newPhone(), "小明的粉丝");
        // The user published a paper whose topic the fan thumbed, and follows the fan.
        JsonObject paper = DiscoveryCalls.publish(backend, user, "",
                DiscoveryCalls.topic(backend, "你最喜欢哪个季节？", "A", 0, "", "春", "秋"));
        JsonObject thumb = record(fan, "topicId",
                paper.getAsJsonArray("topicList").get(0).getAsJsonObject().get("topicId").getAsString());
        JsonObject release = AccountCalls.release(backend, "1.1.0", "更快更稳");
        backend.thumbs.add(thumb);
        backend.follows.add(record(user, "authorId", fan.get("id").getAsString()));
        try {
            TabLayoutActivity main = Robolectric.buildActivity(TabLayoutActivity.class).setup().get();
            View my = openTab(main, 3);
            assertEquals(View.VISIBLE, my.findViewById(R.id.userInfoRl).getVisibility());
            assertEquals("小明同学", text(my, R.id.nickname));
            waitFor(() -> "1".equals(text(my, R.id.thumbNum)));
            assertEquals("1", text(my, R.id.issueNum));
            assertEquals("1", text(my, R.id.followNum));
            assertEquals("100", text(my, R.id.petalNum));

            my.findViewById(R.id.thumbBtn).performClick();
            assertEquals("1", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.thumbNum));
            my.findViewById(R.id.petalBtn).performClick();
            assertEquals("100", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.thumbNum));

            my.findViewById(R.id.my_privacy_policy).performClick();
            assertEquals("https://site.example/privacy.html", started(main, WebActivity.class).getStringExtra("url"));
            my.findViewById(R.id.my_user_protocol).performClick();
            assertEquals("https://site.example/user.html", started(main, WebActivity.class).getStringExtra("url"));
            my.findViewById(R.id.my_feedback).performClick();
            started(main, MyFeedbackActivity.class);
            my.findViewById(R.id.my_collect).performClick();
            started(main, MyCollectActivity.class);
            my.findViewById(R.id.followBtn).performClick();
            started(main, MyFollowActivity.class);
            my.findViewById(R.id.issueBtn).performClick();
            started(main, MyIssueActivity.class);

            my.findViewById(R.id.my_update).performClick();
            waitFor(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
            AccountCalls.releases.add(release);
            my.findViewById(R.id.my_update).performClick();
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
            assertEquals("更快更稳", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
        } finally {
            AccountCalls.releases.remove(release);
            backend.thumbs.remove(thumb);
            backend.papers.remove(paper);
        }
    }

    @Test
    public void loggedOutTheMyTabOffersLoginAndNoMessagesShow() {
        TabLayoutActivity main = Robolectric.buildActivity(TabLayoutActivity.class).setup().get();
        View messages = openTab(main, 2);
        assertEquals(View.VISIBLE, messages.findViewById(R.id.noMessage).getVisibility());
        assertEquals(0, ((RecyclerView) messages.findViewById(R.id.messageRv)).getChildCount());
        View my = openTab(main, 3);
        assertEquals(View.VISIBLE, my.findViewById(R.id.anonymousRl).getVisibility());
        assertEquals(View.GONE, my.findViewById(R.id.userInfoRl).getVisibility());
        for (int id : new int[]{R.id.anonymousRl, R.id.thumbBtn, R.id.petalBtn, R.id.issueBtn, R.id.followBtn,
                R.id.my_collect, R.id.userInfoEdit}) {
            my.findViewById(id).performClick();
            started(main, LoginActivity.class);
        }
    }

    @Test
    public void editingTheProfileUploadsANewAvatar() throws Exception {
        JsonObject user = login("旧的昵称");
        user.addProperty("petalNum", 90);
        TabLayoutActivity main = Robolectric.buildActivity(TabLayoutActivity.class).setup().get();
        View my = openTab(main, 3);
        waitFor(() -> "90".equals(text(my, R.id.petalNum)));
        my.findViewById(R.id.userInfoEdit).performClick();
        MyUserUpdateActivity update = next(main, MyUserUpdateActivity.class);
        assertEquals("旧的昵称", text(update.getWindow().getDecorView(), R.id.nicknameTxt));

        update.findViewById(R.id.nicknameBtn).performClick();
        Dialog nickname = ShadowDialog.getLatestDialog();
        ((EditText) nickname.findViewById(R.id.nicknameTxt)).setText("新的昵称呀");
        nickname.findViewById(R.id.confirmBtn).performClick();
        ((EditText) update.findViewById(R.id.briefTxt)).setText("爱好各种测试");

        // A picture from the album, larger than Luban leaves as it is.
        Intent pick = chooseAvatarBy(update, "相册");
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = photo(update);
        shadowOf(update).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitForCompressed(update);

        update.findViewById(R.id.submitBtn).performClick();
        waitFor(update::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("新的昵称呀", user.get("nickName").getAsString());
        assertEquals("爱好各种测试", user.get("brief").getAsString());
        String headUrl = user.get("headUrl").getAsString();
        assertTrue(headUrl, headUrl.startsWith(backend.url("/files/quce/portrait/")));
        byte[] stored = backend.files.get(headUrl.substring(backend.url("/files/").length()));
        // Luban's JPEG, smaller than the picture chosen.
        assertEquals((byte) 0xFF, stored[0]);
        assertEquals((byte) 0xD8, stored[1]);
        assertTrue(stored.length < photo.length());
        assertEquals(headUrl, UserUtils.getUserInfo().getHeadUrl());
        assertEquals("新的昵称呀", UserUtils.getUserInfo().getNickName());
    }

    @Test
    public void aShortNicknameIsRefusedTheCameraGivesAnAvatarAndLogoutNeedsItsConfirm() throws Exception {
        login("原来的名字");
        MyUserUpdateActivity update = Robolectric.buildActivity(MyUserUpdateActivity.class).setup().get();
        update.findViewById(R.id.nicknameBtn).performClick();
        Dialog nickname = ShadowDialog.getLatestDialog();
        ((EditText) nickname.findViewById(R.id.nicknameTxt)).setText("abc");
        nickname.findViewById(R.id.confirmBtn).performClick();
        assertEquals("请输入不少于4个字符的昵称", ShadowToast.getTextOfLatestToast());
        assertTrue(nickname.isShowing());
        assertEquals("原来的名字", text(update.getWindow().getDecorView(), R.id.nicknameTxt));

        // The camera writes its photo where the app's FileProvider points it.
        Intent camera = chooseAvatarBy(update, "拍照");
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        try (OutputStream out = update.getContentResolver().openOutputStream(
                camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(Files.readAllBytes(photo(update).toPath()));
        }
        shadowOf(update).receiveResult(camera, Activity.RESULT_OK, null);
        waitForCompressed(update);

        update.findViewById(R.id.tv_logout).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "取消");
        assertTrue(UserUtils.isLogin());
        update.findViewById(R.id.tv_logout).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        waitFor(update::isFinishing);
        assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
        assertFalse(UserUtils.isLogin());
        assertNull(UserUtils.getUserInfo());
    }

    @Test
    public void feedbackIsPostedWithItsContact() {
        TabLayoutActivity main = Robolectric.buildActivity(TabLayoutActivity.class).setup().get();
        openTab(main, 3).findViewById(R.id.my_feedback).performClick();
        MyFeedbackActivity feedback = next(main, MyFeedbackActivity.class);
        int posted = AccountCalls.feedbackPosts.size();
        feedback.findViewById(R.id.tv_submit).performClick();
        assertEquals("请填写您的意见或建议", ShadowToast.getTextOfLatestToast());
        assertEquals(posted, AccountCalls.feedbackPosts.size());

        String text = "希望多出一些星座测试 " + System.nanoTime();
        ((EditText) feedback.findViewById(R.id.et_text)).setText(text);
        ((EditText) feedback.findViewById(R.id.et_phone)).setText("13500001111");
        feedback.findViewById(R.id.tv_submit).performClick();
        waitFor(feedback::isFinishing);
        JsonObject post = AccountCalls.feedbackPosts.stream()
                .filter(p -> text.equals(p.get("brief").getAsString())).findFirst().get();
        assertEquals("13500001111", post.get("contact").getAsString());
    }

    @Test
    public void messagesListOnPullAndOpenTheirDetail() throws Exception {
        String userId = login("收信人").get("id").getAsString();
        String welcome = "欢迎来到这里，这里有各种有趣的测试：性格、情感、趣味，还有AI测颜值，快去首页挑一个试试吧！";
        String sent = AccountCalls.sendMessage(backend, userId, "欢迎", welcome).get("createTime").getAsString();
        TabLayoutActivity main = Robolectric.buildActivity(TabLayoutActivity.class).setup().get();
        View tab = openTab(main, 2);
        RecyclerView list = tab.findViewById(R.id.messageRv);
        waitFor(() -> list.getChildCount() == 1);

        AccountCalls.sendMessage(backend, userId, "新功能", "AI测颜值上线了");
        SwipeRefreshLayout swipe = tab.findViewById(R.id.swipeRefreshLayout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitFor(() -> list.getChildCount() == 2);
        assertEquals(View.GONE, tab.findViewById(R.id.noMessage).getVisibility());
        assertEquals("新功能", text(list.getChildAt(0), R.id.title));
        assertEquals(welcome.substring(0, 38) + "...", text(list.getChildAt(1), R.id.content));

        list.getChildAt(1).performClick();
        View detail = next(main, MyMessageDetailActivity.class).getWindow().getDecorView();
        assertEquals("欢迎", text(detail, R.id.title));
        assertEquals(welcome, text(detail, R.id.content));
        assertEquals("官方", text(detail, R.id.author));
        assertEquals(sent, text(detail, R.id.createTime));
    }

    /** Clicks the main screen's tab and returns its page. */
    static View openTab(TabLayoutActivity main, int index) {
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.mainTabLayout)).getChildAt(0);
        tabs.getChildAt(index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.mainViewPager + ":" + index).getView();
    }

    private static Intent started(Activity from, Class<?> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps the avatar, the permissions granted, and picks the sheet's choice; the activity that opens. */
    private static Intent chooseAvatarBy(MyUserUpdateActivity update, String choice) {
        shadowOf(update.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        update.findViewById(R.id.headImg).performClick();
        assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), choice));
        return shadowOf(update).getNextStartedActivity();
    }

    /** Waits until Luban hands the screen its picture (Picasso's preview of it may not draw here). */
    private static void waitForCompressed(MyUserUpdateActivity update) throws Exception {
        Field pressFile = MyUserUpdateActivity.class.getDeclaredField("pressFile");
        pressFile.setAccessible(true);
        waitFor(() -> {
            try {
                return pressFile.get(update) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
    }

    private static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private JsonObject record(JsonObject user, String key, String value) {
        JsonObject record = new JsonObject();
        record.addProperty("id", backend.newId());
        record.addProperty("userId", user.get("id").getAsString());
        record.addProperty(key, value);
        record.addProperty("createTime", "2024-05-01 10:00:00");
        return record;
    }

    /** A photo of noise, 800 px square, as a PNG of some MB. */
    private static File photo(Activity activity) throws Exception {
        int[] pixels = new int[800 * 800];
        Random random = new Random(5);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0xFF000000 | random.nextInt(0x1000000);
        }
        File file = new File(activity.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(pixels, 800, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
