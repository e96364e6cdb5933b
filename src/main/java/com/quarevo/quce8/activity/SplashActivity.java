/*
 * Splash screen that waits for privacy-policy consent before starting the rest of the app. If the
 * "pref_policy_flag" key is stored, a two-second timer leads to the main tab screen when
 * "pref_devid_init" is stored, and to the tag guide otherwise. If it is not stored, the policy
 * dialog is shown; agreeing arrives as an OnAgreePolicyEvent on the main thread. That handler
 * creates a device id, initialises the analytics and share SDKs, and opens the tag guide. Both
 * routes clear the task, so back never returns here.
 */
package com.quarevo.quce8.activity;

import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.DisplayMetrics;

import com.quarevo.quce8.R;
import com.quarevo.quce8.event.OnAgreePolicyEvent;
import com.quarevo.quce8.fragment.PolicyDialogFragment;
import com.quarevo.quce8.util.DensityUtils;
import com.quarevo.quce8.util.PrefUtils;
import com.tencent.tauth.Tencent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;

import java.util.UUID;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * <pre>
 *     desc   : 欢迎页面
 * </pre>
 */
public class SplashActivity extends BaseActivity {

    private static final String TAG = "SplashActivity";

    private CountDownTimer timer;

    @Override
    protected int initLayout() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initView() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels + 4;
        int screenHeight = dm.heightPixels;
        int maxWidth = DensityUtils.pxToDp(this, screenWidth);
        int maxHeight = DensityUtils.dpToPx(this, DensityUtils.pxToDp(this, screenHeight) - 58);

        if (PrefUtils.contains(this, "pref_policy_flag")) {
            // The total is 2000 ms with ticks every 1000 ms; onTick does nothing, so only onFinish
            // matters. The timer is kept in a field so that onDestroy can cancel it.
            timer = new CountDownTimer(2000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    // mContext is used here because inside the anonymous timer, this refers to the
                    // timer and not the activity.
                    if (PrefUtils.contains(mContext, "pref_devid_init")) {
                        toMainActivity();
                    } else {
                        toTagSelectActivity();
                    }
                }
            }.start();
        } else {
            // The dialog is posted 100 ms later through a Handler on the current thread's looper,
            // not shown directly during initView.
            new Handler().postDelayed(() -> {
                PolicyDialogFragment.newInstance().show(getSupportFragmentManager(), "PolicyDialogFragment");
            }, 100);
        }
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the splash before the wait ends opens no next screen.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Stores a new device id made from a random UUID with its hyphens removed, which gives 32 hex
     * characters. It then configures the SDKs, only after consent has been given.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAgreePolicyEvent(OnAgreePolicyEvent event) {
        // 生成设备标识符
        PrefUtils.save("pref_devid", UUID.randomUUID().toString().replace("-", ""));
        // Analytics is initialised for a phone device type with the channel "official" and no push
        // secret.
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY"
                , "official", UMConfigure.DEVICE_TYPE_PHONE, null);
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        //微信 appid appsecret
        PlatformConfig.setWXFileProvider("com.quarevo.quce8.fileprovider");
        //分享需要的是 7.0 适配时候新增的重要分享路径

        Tencent.setIsPermissionGranted(true);//用户隐私权限部分，传true
        // Each share platform gets its keys and the same FileProvider authority, which it needs to
        // share files.
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        PlatformConfig.setQQFileProvider("com.quarevo.quce8.fileprovider");//分享需要的是 7.0 适配时候新增的重要分享路径
        PlatformConfig.setSinaWeibo("YOUR_SINA_APP_KEY", "YOUR_SINA_APP_SECRET", "http://sns.whalecloud.com");
        PlatformConfig.setSinaFileProvider("com.quarevo.quce8.fileprovider");//分享需要的是 7.0 适配时候新增的重要分享路径

        // After consent this always opens the tag guide, whatever "pref_devid_init" holds.
        toTagSelectActivity();
    }

    private void toTagSelectActivity() {
        Intent intent = new Intent(this, GuideTagActivity.class);
        // NEW_TASK together with CLEAR_TASK makes the started activity the root of a fresh task,
        // so no earlier screen stays under it; finish also ends this activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void toMainActivity() {
        Intent intent = new Intent(this, TabLayoutActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Both callbacks are empty, so an instance of this timer only counts down and has no effect.
     */
    class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
        }
    }
}
