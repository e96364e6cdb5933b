/*
 * Exercises the My and Message tabs of the main screen against the test backend: profile counts
 * and entries, the update check, profile editing with an avatar from the album or the camera,
 * feedback with and without a network, and the message list. Tests add rows to the shared backend
 * or to the static lists of AccountCalls and restore them in finally, so later tests see the same
 * data. Answers arrive on other threads, so each check of a screen change waits through waitFor.
 * Photos come from photo, a noisy image that leaves compression real work before the avatar shows.
 */
package com.quarevo.quce8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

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

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/** The My tab, profile editing, feedback and the Message tab, from the main screen. */
public class MyTabTest extends AppTestBase {

    @Test
    public void myTabShowsTheUserAndOpensItsEntries() {
        JsonObject user = login("小明同学");
        JsonObject fan = backend.addUser(newPhone(), "小明的粉丝");
        // The user published a paper whose topic the fan thumbed, and the fan follows the user.
        JsonObject paper = DiscoveryCalls.publish(backend, user, "",
                DiscoveryCalls.topic(backend, "你最喜欢哪个季节？", "A", 0, "", "春", "秋"));
        // The thumb points at the first topic of the user's published paper, so the user's thumb
        // count should read 1.
        JsonObject thumb = record(fan, "topicId", topic(paper, 0).get("topicId").getAsString());
        // release only builds the newer release row; it joins AccountCalls.releases later, so the
        // first check below finds nothing new.
        JsonObject release = AccountCalls.release(backend, "1.1.0", "更快更稳");
        // A copy of the releases list, put back in finally because the test both adds to the list
        // and clears it.
        List<JsonObject> releases = new ArrayList<>(AccountCalls.releases);
        synchronized (backend) {
            backend.thumbs.add(thumb);
            backend.follows.add(record(fan, "authorId", user.get("id").getAsString()));
        }
        try {
            TabLayoutActivity main = Robolectric.buildActivity(TabLayoutActivity.class).setup().get();
            View my = tab(main, 3);
            assertEquals(View.VISIBLE, my.findViewById(R.id.userInfoRl).getVisibility());
            assertEquals("小明同学", text(my, R.id.nickname));
            // The counts load from the backend after the tab shows; the test waits on the thumb
            // count and then reads the others directly.
            waitFor(() -> "1".equals(text(my, R.id.thumbNum)));
            assertEquals("1", text(my, R.id.issueNum));
            assertEquals("1", text(my, R.id.followNum));
            // 100 is what a fresh login holds, since no petal was spent here.
            assertEquals("100", text(my, R.id.petalNum));

            my.findViewById(R.id.thumbBtn).performClick();
            // Each button opens a dialog that shows its count in a view of id thumbNum: first 1
            // thumb, then 100 petals.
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
            // With no newer release listed, the check answers with a toast only.
            waitFor(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
            AccountCalls.releases.add(release);
            my.findViewById(R.id.my_update).performClick();
            // Once the newer release is listed, the check shows an AlertDialog whose message is
            // the notes given to release.
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
            assertEquals("更快更稳", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));

            // The server holds no release and answers the check with an error and no data.
            AccountCalls.releases.clear();
            // Reset so a toast from the earlier checks cannot satisfy the null assertion below.
            ShadowToast.reset();
            List<Throwable> crashes = new ArrayList<>();
            // Errors RxJava cannot deliver go into this list instead of to the default handler,
            // which would throw; an empty list shows the empty answer was handled.
            RxJavaPlugins.setErrorHandler(crashes::add);
            my.findViewById(R.id.my_update).performClick();
            // Nothing on screen marks the end of this check, so the test lets two seconds of wall
            // time pass for the answer to be handled.
            long answered = System.currentTimeMillis() + 2000;
            waitFor(() -> System.currentTimeMillis() > answered);
            assertEquals(List.of(), crashes);
            // No toast either: an answer without data is dropped quietly.
            assertNull(ShadowToast.getLatestToast());
        } finally {
            // Passing null puts RxJava back to its default error handling for later tests.
            RxJavaPlugins.setErrorHandler(null);
            AccountCalls.releases.clear();
            AccountCalls.releases.addAll(releases);
            synchronized (backend) {
                backend.thumbs.remove(thumb);
                backend.papers.remove(paper);
            }
        }
    }

    @Test
    public void loggedOutTheMyTabOffersLoginAndNoMessagesShow() {
        // No login is made, so the screen starts for an anonymous user.
        TabLayoutActivity main = Robolectric.buildActivity(TabLayoutActivity.class).setup().get();
        View messages = tab(main, 2);
        // Logged out, the Message tab shows its empty notice and no rows.
        assertEquals(View.VISIBLE, messages.findViewById(R.id.noMessage).getVisibility());
        assertEquals(0, ((RecyclerView) messages.findViewById(R.id.messageRv)).getChildCount());
        View my = tab(main, 3);
        assertEquals(View.VISIBLE, my.findViewById(R.id.anonymousRl).getVisibility());
        assertEquals(View.GONE, my.findViewById(R.id.userInfoRl).getVisibility());
        // Every entry that needs an account leads to the login screen instead of its own screen.
        for (int id : new int[]{R.id.anonymousRl, R.id.thumbBtn, R.id.petalBtn, R.id.issueBtn, R.id.followBtn,
                R.id.my_collect, R.id.userInfoEdit}) {
            my.findViewById(id).performClick();
            started(main, LoginActivity.class);
        }
    }

    @Test
    public void editingTheProfileUploadsANewAvatar() throws Exception {
        JsonObject user = login("旧的昵称");
        // No fresh login holds this petal count, so seeing 90 shows the tab read this user's row.
        user.addProperty("petalNum", 90);
        TabLayoutActivity main = Robolectric.buildActivity(TabLayoutActivity.class).setup().get();
        View my = tab(main, 3);
        waitFor(() -> "90".equals(text(my, R.id.petalNum)));
        my.findViewById(R.id.userInfoEdit).performClick();
        MyUserUpdateActivity update = next(main, MyUserUpdateActivity.class);
        assertEquals("旧的昵称", text(update, R.id.nicknameTxt));

        update.findViewById(R.id.nicknameBtn).performClick();
        Dialog nickname = ShadowDialog.getLatestDialog();
        ((EditText) nickname.findViewById(R.id.nicknameTxt)).setText("新的昵称呀");
        // Confirming the nickname dialog changes only the screen; nothing reaches the backend
        // until submit.
        nickname.findViewById(R.id.confirmBtn).performClick();
        ((EditText) update.findViewById(R.id.briefTxt)).setText("爱好各种测试");
        // Signed out by the server meanwhile, the save is refused and says so.
        synchronized (backend) {
            // Removing the user from the backend's users makes the server refuse the session, so
            // the save fails with a login prompt.
            backend.users.remove(user.get("id").getAsString());
        }
        update.findViewById(R.id.submitBtn).performClick();
        waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));

        // A picture from the album, larger than Luban leaves as it is.
        Intent pick = chooseAvatarBy(update, "相册");
        // The album choice asks the picker with ACTION_PICK, and its result carries the picture's
        // URI as data.
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(update).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo(update))));
        waitForCompressed(update);

        // So is the upload's signature, and the loading dialog closes.
        update.findViewById(R.id.submitBtn).performClick();
        // This is the loading dialog shown for the submit. With the user still removed the save
        // fails, the dialog closes and the screen stays open.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
        assertFalse(update.isFinishing());
        synchronized (backend) {
            // With the user put back, the same submit succeeds: it uploads the compressed avatar
            // and finishes the screen.
            backend.users.put(user.get("id").getAsString(), user);
        }
        update.findViewById(R.id.submitBtn).performClick();
        waitFor(update::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("新的昵称呀", user.get("nickName").getAsString());
        assertEquals("爱好各种测试", user.get("brief").getAsString());
        String headUrl = user.get("headUrl").getAsString();
        // The new avatar URL points under the backend's portrait folder.
        assertTrue(headUrl, headUrl.startsWith(backend.url("/files/quce/portrait/")));
        synchronized (backend) {
            // backend.files is keyed by the path after /files/, so the uploaded bytes sit under
            // the URL's tail.
            assertNotNull(backend.files.get(headUrl.substring(backend.url("/files/").length())));
        }
        // The locally stored user is updated too, not only the backend row.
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
        // abc has 3 characters, one fewer than the 4 required, so the dialog stays open and the
        // screen keeps the old name.
        assertEquals("请输入不少于4个字符的昵称", ShadowToast.getTextOfLatestToast());
        assertTrue(nickname.isShowing());
        assertEquals("原来的名字", text(update, R.id.nicknameTxt));
        ((EditText) nickname.findViewById(R.id.nicknameTxt)).setText("a");
        ((EditText) nickname.findViewById(R.id.nicknameTxt)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(nickname.isShowing());
        assertEquals("原来的名字", text(update, R.id.nicknameTxt));

        // The camera writes its photo where the app's FileProvider points it.
        Intent camera = chooseAvatarBy(update, "拍照");
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // EXTRA_OUTPUT is the content URI the app handed the camera; writing the photo through the
        // resolver does what a camera app would.
        try (OutputStream out = update.getContentResolver().openOutputStream(
                camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(Files.readAllBytes(photo(update).toPath()));
        }
        // A camera result carries no data, so the screen must read the photo back from the URI it
        // handed out.
        shadowOf(update).receiveResult(camera, Activity.RESULT_OK, null);
        waitForCompressed(update);

        update.findViewById(R.id.tv_logout).performClick();
        // Cancel leaves the session as it was.
        tapInDialog("取消");
        assertTrue(UserUtils.isLogin());
        update.findViewById(R.id.tv_logout).performClick();
        tapInDialog("确定");
        waitFor(update::isFinishing);
        assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
        assertFalse(UserUtils.isLogin());
        // Logging out clears the stored user as well as the login flag.
        assertNull(UserUtils.getUserInfo());
    }

    @Test
    public void feedbackIsPostedWithItsContact() throws Exception {
        TabLayoutActivity main = Robolectric.buildActivity(TabLayoutActivity.class).setup().get();
        tab(main, 3).findViewById(R.id.my_feedback).performClick();
        MyFeedbackActivity feedback = next(main, MyFeedbackActivity.class);
        // feedbackPosts is a shared static list, so its size is compared before and after rather
        // than counted from zero.
        int posted = AccountCalls.feedbackPosts.size();
        // Empty text is refused on the client, before any post.
        feedback.findViewById(R.id.tv_submit).performClick();
        assertEquals("请填写您的意见或建议", ShadowToast.getTextOfLatestToast());
        assertEquals(posted, AccountCalls.feedbackPosts.size());

        // nanoTime makes the text unique, so this post can be found later among those of other
        // tests.
        String text = "希望多出一些星座测试 " + System.nanoTime();
        ((EditText) feedback.findViewById(R.id.et_text)).setText(text);
        ((EditText) feedback.findViewById(R.id.et_phone)).setText("13500001111");
        // Without a network the screen stays, to send the text again.
        String api = System.getProperty("quce.api.url");
        // Binding to port 0 gets a free loopback port. Closing the socket at the end of this block
        // leaves nothing listening there, so a connection to it is refused.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("quce.api.url", "http://127.0.0.1:" + closed.getLocalPort() + "/gcapi");
        }
        try {
            // The submit must pick up the property when it is clicked; the property is restored in
            // finally so the retry below reaches the test server.
            feedback.findViewById(R.id.tv_submit).performClick();
        } finally {
            System.setProperty("quce.api.url", api);
        }
        waitFor(() -> "网络开小差了".equals(ShadowToast.getTextOfLatestToast()));
        // A failed post keeps the screen open with the text still entered.
        assertFalse(feedback.isFinishing());
        feedback.findViewById(R.id.tv_submit).performClick();
        waitFor(feedback::isFinishing);
        // The HTTP client's thread that brought the answer is free again.
        waitFor(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .noneMatch(frame -> frame.getClassName().startsWith(MyFeedbackActivity.class.getName())));
        JsonObject post = AccountCalls.feedbackPosts.stream()
                .filter(p -> text.equals(p.get("brief").getAsString())).findFirst().get();
        // The number typed into et_phone is posted as the contact, next to the text.
        assertEquals("13500001111", post.get("contact").getAsString());
    }

    @Test
    public void messagesListOnPullAndOpenTheirDetail() throws Exception {
        String userId = login("收信人").get("id").getAsString();
        String welcome = "欢迎来到这里，这里有各种有趣的测试：性格、情感、趣味，还有AI测颜值，快去首页挑一个试试吧！";
        // The createTime from the backend is what the detail screen must show unchanged.
        String sent = AccountCalls.sendMessage(backend, userId, "欢迎", welcome).get("createTime").getAsString();
        TabLayoutActivity main = Robolectric.buildActivity(TabLayoutActivity.class).setup().get();
        View tab = tab(main, 2);
        RecyclerView list = tab.findViewById(R.id.messageRv);
        // Only the welcome message exists for this user at first.
        waitFor(() -> list.getChildCount() == 1);

        AccountCalls.sendMessage(backend, userId, "新功能", "AI测颜值上线了");
        SwipeRefreshLayout swipe = tab.findViewById(R.id.swipeRefreshLayout);
        // SwipeRefreshLayout keeps its listener in the private field mListener, and calling
        // onRefresh on it does what a pull would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitFor(() -> list.getChildCount() == 2);
        assertEquals(View.GONE, tab.findViewById(R.id.noMessage).getVisibility());
        // The newer message comes first.
        assertEquals("新功能", text(list.getChildAt(0), R.id.title));
        // In the list, content is cut to its first 38 characters with ... appended; the welcome
        // text is longer than that.
        assertEquals(welcome.substring(0, 38) + "...", text(list.getChildAt(1), R.id.content));

        list.getChildAt(1).performClick();
        View detail = next(main, MyMessageDetailActivity.class).getWindow().getDecorView();
        assertEquals("欢迎", text(detail, R.id.title));
        assertEquals(welcome, text(detail, R.id.content));
        // 官方 is shown as the author of a message sent this way.
        assertEquals("官方", text(detail, R.id.author));
        assertEquals(sent, text(detail, R.id.createTime));

        // Once the messages are gone, a pull empties the list.
        AccountCalls.messages.removeIf(message -> userId.equals(message.get("userId").getAsString()));
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitFor(() -> list.getChildCount() == 0);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.noMessage).getVisibility());
    }

    /** Taps the avatar, the permissions granted, and picks the sheet's choice; the activity that opens. */
    private static Intent chooseAvatarBy(MyUserUpdateActivity update, String choice) {
        grantPhotoPermissions();
        update.findViewById(R.id.headImg).performClick();
        tapInDialog(choice);
        // This is the request the screen started for the choice, still unanswered; the caller
        // answers it with receiveResult.
        return shadowOf(update).getNextStartedActivity();
    }

    /** Waits until Luban hands the screen its picture and the avatar preview shows it. */
    private static void waitForCompressed(MyUserUpdateActivity update) {
        ImageView avatar = update.findViewById(R.id.headImg);
        waitFor(() -> avatar.getDrawable() != null);
    }

    /**
     * Builds a backend row of the shape thumbs and follows take: a fresh id, the owner's userId,
     * one key naming what it points at, and a fixed createTime.
     */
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
        // 800 × 800 gives 640,000 pixels.
        int[] pixels = new int[800 * 800];
        // A fixed seed gives the same bytes on every run.
        Random random = new Random(5);
        for (int i = 0; i < pixels.length; i++) {
            // Setting alpha to 0xFF keeps every pixel opaque, and 24 random bits fill the colour;
            // noise gives PNG nothing to shrink, so the file stays large.
            pixels[i] = 0xFF000000 | random.nextInt(0x1000000);
        }
        File file = new File(activity.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(pixels, 800, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
