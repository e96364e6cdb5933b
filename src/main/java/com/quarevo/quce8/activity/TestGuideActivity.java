/*
 * Shows the intro screen of a single paper. initData copies the extras sent by the recommendation
 * lists into paperBean and loads the background and button images. Tapping the pulsing button
 * passes id, typeId, brief and title on to TestActivity. initView starts the pulse, onPause
 * cancels it and onResume restarts it.
 */
package com.quarevo.quce8.activity;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;

import com.quarevo.quce8.R;
import com.quarevo.quce8.entity.PaperBean;
import com.squareup.picasso.Picasso;

public class TestGuideActivity extends BaseActivity {

    private Button returnBtn;
    private ImageView bgImageView;
    private ImageView testBtn;
    private static final String TAG = "TestMainActivity";
    private ScaleAnimation scaleShown = null;
    /**
     * Created when the activity is constructed and filled in by initData; the test button's
     * listener reads it at tap time, so it sees the values set there.
     */
    private PaperBean paperBean = new PaperBean();

    @Override
    protected void initView() {
        returnBtn = findViewById(R.id.btn_return);
        bgImageView = findViewById(R.id.testMainBg);
        testBtn = findViewById(R.id.testBtn);
        //返回
        returnBtn.setOnClickListener(view -> {
            finish();
        });
        testBtn.setOnClickListener(view -> {
            Bundle bundle = new Bundle();
            // Only four of the stored fields go to TestActivity; the images, isStandard,
            // hasAnalysis and type stay on this screen.
            bundle.putInt("id", paperBean.getId());
            bundle.putInt("typeId", paperBean.getTypeId());
            bundle.putString("brief", paperBean.getBrief());
            bundle.putString("title", paperBean.getTitle());
            navigateToWithBundle(TestActivity.class, bundle);
        });
        //开启缩放动画
        startScaleInAnim(testBtn);
    }

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        String bgImg = bundle.getString("bgImg", "");
        String btnImg = bundle.getString("btnImg", "");
        // Missing extras fall back to 0 or an empty string, and type falls back to 1, so a bundle
        // without some keys still fills every field of the bean.
        Integer id = bundle.getInt("id", 0);
        Integer typeId = bundle.getInt("typeId", 0);
        String brief = bundle.getString("brief", "");
        String title = bundle.getString("title", "");
        Integer isStandard = bundle.getInt("isStandard", 0);
        Integer hasAnalysis = bundle.getInt("hasAnalysis", 0);
        Integer type = bundle.getInt("type", 1);
        paperBean.setId(id);
        paperBean.setTypeId(typeId);
        paperBean.setBrief(brief);
        paperBean.setTitle(title);
        paperBean.setBgImg(bgImg);
        paperBean.setBgBtn(btnImg);
        paperBean.setIsStandard(isStandard);
        paperBean.setHasAnalysis(hasAnalysis);
        paperBean.setType(type);
        // Picasso loads both images asynchronously, so they can appear after the screen is already
        // showing.
        Picasso.get().load(bgImg).into(bgImageView);
        Picasso.get().load(btnImg).into(testBtn);
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_test_guide;
    }

    @Override
    public void onResume() {
        super.onResume();
        // scaleShown is null until startScaleInAnim runs; here onResume restarts the pulse that
        // onPause cancelled.
        if (null != scaleShown) {
            //开启动画
            scaleShown.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != scaleShown) {
            //结束动画
            scaleShown.cancel();
        }
    }

    //缩放动画
    public void startScaleInAnim(View view) {
        // Scales from 100% to 110% on both axes, pivoting at half the view's own size, so the
        // view grows around its centre.
        scaleShown = new ScaleAnimation(1, 1.1f, 1, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleShown.setDuration(1000);
        // fillAfter keeps the last applied scale after the animation stops, for example when
        // onPause cancels it.
        scaleShown.setFillAfter(true);
        // Reversing, with infinite repeats: 1000 ms growing, then 1000 ms shrinking,
        // giving a 2-second pulse.
        scaleShown.setRepeatMode(Animation.REVERSE);
        scaleShown.setRepeatCount(Animation.INFINITE);
        scaleShown.start();
        view.startAnimation(scaleShown);
    }

}
