/*
 * Builds the profile screen. initView finds the views and wires the login, edit, thumb, petal,
 * follow and collect actions, and initData wires feedback, the two policy pages and the version
 * check. initData uses views that initView finds, so it needs initView to have run first. Each
 * onResume switches between the logged-in and anonymous headers and fills the profile from the
 * cached UserInfoBean in UserUtils. When logged in, it also refreshes the counts from the server
 * and stores the answer back in UserUtils.
 */
package com.quarevo.quce8.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarevo.quce8.R;
import com.quarevo.quce8.activity.LoginActivity;
import com.quarevo.quce8.activity.MyCollectActivity;
import com.quarevo.quce8.activity.MyFeedbackActivity;
import com.quarevo.quce8.activity.MyFollowActivity;
import com.quarevo.quce8.activity.MyIssueActivity;
import com.quarevo.quce8.activity.MyUserUpdateActivity;
import com.quarevo.quce8.activity.WebActivity;
import com.quarevo.quce8.api.ApiException;
import com.quarevo.quce8.custom.PopupThumbDescDialog;
import com.quarevo.quce8.entity.UpgradeInfo;
import com.quarevo.quce8.entity.UserInfoBean;
import com.quarevo.quce8.http.HttpResult;
import com.quarevo.quce8.http.HttpResultSubscriber;
import com.quarevo.quce8.util.RetrofitUtils;
import com.quarevo.quce8.util.StringUtil;
import com.quarevo.quce8.util.UpgradeDialogUtil;
import com.quarevo.quce8.util.UserUtils;
import com.quarevo.quce8.view.CircleTransform;
import com.lxj.xpopup.XPopup;
import com.squareup.picasso.Picasso;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 我的
 */
public class MyFragment extends BaseFragment {
    private ImageView headImg;
    private TextView nickname;
    private TextView brief;
    private RelativeLayout myUpdate;
    private RelativeLayout myFeedback;
    private RelativeLayout myPrivacyPolicy;
    private RelativeLayout myUserProtocol;
    private RelativeLayout anonymousRl;
    private RelativeLayout userInfoRl;

    /**
     * Each ...Btn below is a tap target, and each ...Num shows the matching count from
     * UserInfoBean.
     */
    private ImageView userInfoEdit;
    private LinearLayout issueBtn;
    private TextView issueNum;
    private LinearLayout thumbBtn;
    private TextView thumbNum;
    private LinearLayout followBtn;
    private TextView followNum;
    private LinearLayout petalBtn;
    private TextView petalNum;
    private RelativeLayout collectBtn;

    public static MyFragment newInstance() {
        return new MyFragment();
    }

    /**
     * Sets handlers on rows found in initView, so it cannot run before initView without a null
     * view.
     */
    @Override
    protected void initData() {
        myFeedback.setOnClickListener(view -> {
            Bundle bundle = new Bundle();
            bundle.putString("title", "意见反馈");
            navigateToWithBundle(MyFeedbackActivity.class, bundle);
        });
        // The privacy and user agreement rows open the same WebActivity, each with its own url and
        // title.
        myPrivacyPolicy.setOnClickListener(view -> {
            Bundle bundle = new Bundle();
            bundle.putString("url", "https://site.example/privacy.html");
            bundle.putString("title", "隐私政策");
            navigateToWithBundle(WebActivity.class, bundle);
        });
        myUserProtocol.setOnClickListener(view -> {
            Bundle bundle = new Bundle();
            bundle.putString("url", "https://site.example/user.html");
            bundle.putString("title", "用户协议");
            navigateToWithBundle(WebActivity.class, bundle);
        });
        // Each tap on the update row sends a new version check.
        myUpdate.setOnClickListener(view -> {
            checkVersion();
        });
    }

    @Override
    protected int initLayout() {
        return R.layout.fragment_my;
    }

    @Override
    protected void initView() {
        headImg = mRootView.findViewById(R.id.img_header);
        nickname = mRootView.findViewById(R.id.nickname);
        brief = mRootView.findViewById(R.id.brief);
        myUpdate = mRootView.findViewById(R.id.my_update);
        myFeedback = mRootView.findViewById(R.id.my_feedback);
        myPrivacyPolicy = mRootView.findViewById(R.id.my_privacy_policy);
        myUserProtocol = mRootView.findViewById(R.id.my_user_protocol);
        anonymousRl = mRootView.findViewById(R.id.anonymousRl);
        userInfoRl = mRootView.findViewById(R.id.userInfoRl);
        // The anonymous header, shown only when logged out, leads to the login screen.
        anonymousRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateTo(LoginActivity.class);
            }
        });

        userInfoEdit = mRootView.findViewById(R.id.userInfoEdit);
        userInfoEdit.setOnClickListener(view -> {
            // Opens the edit screen through navigateToByAuth with no extras.
            navigateToByAuth(MyUserUpdateActivity.class, null);
        });

        issueBtn = mRootView.findViewById(R.id.issueBtn);
        issueNum = mRootView.findViewById(R.id.issueNum);
        thumbBtn = mRootView.findViewById(R.id.thumbBtn);
        thumbNum = mRootView.findViewById(R.id.thumbNum);
        followBtn = mRootView.findViewById(R.id.followBtn);
        followNum = mRootView.findViewById(R.id.followNum);
        petalBtn = mRootView.findViewById(R.id.petalBtn);
        petalNum = mRootView.findViewById(R.id.petalNum);
        collectBtn = mRootView.findViewById(R.id.my_collect);
        // The follow and collect rows go through navigateToByAuth. The thumb and petal buttons
        // instead test UserUtils.isLogin here and start LoginActivity themselves when logged out.
        // Otherwise they show PopupThumbDescDialog, built with 1 for thumbs and 2 for petals.
        thumbBtn.setOnClickListener(view -> {
            if (!UserUtils.isLogin()) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            } else {
                new XPopup.Builder(getContext())
                        .asCustom(new PopupThumbDescDialog(getContext(), 1))
                        .show();
            }
        });
        petalBtn.setOnClickListener(view -> {
            if (!UserUtils.isLogin()) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            } else {
                new XPopup.Builder(getContext())
                        .asCustom(new PopupThumbDescDialog(getContext(), 2))
                        .show();
            }
        });
        followBtn.setOnClickListener(view -> {
            navigateToByAuth(MyFollowActivity.class, null);
        });
        collectBtn.setOnClickListener(view -> {
            navigateToByAuth(MyCollectActivity.class, null);
        });
    }

    /**
     * The cached user is read before getUserInfo starts, so the header and counts first show the
     * stored values. getUserInfo later overwrites only the four counts.
     */
    @Override
    public void onResume() {
        super.onResume();
        UserInfoBean userInfoBean = UserUtils.getUserInfo();
        // Which header is shown depends only on the login state. The profile fill below depends
        // only on whether a cached user exists.
        if (UserUtils.isLogin()) {
            userInfoRl.setVisibility(View.VISIBLE);
            anonymousRl.setVisibility(View.GONE);
            getUserInfo();
        } else {
            anonymousRl.setVisibility(View.VISIBLE);
            userInfoRl.setVisibility(View.GONE);
        }
        if (userInfoBean != null) {
            Picasso.get().load(userInfoBean.getHeadUrl()).transform(new CircleTransform()).into(headImg);
            nickname.setText(userInfoBean.getNickName());
            // An empty brief is replaced by a fixed placeholder text.
            if (!StringUtil.isEmpty(userInfoBean.getBrief())) {
                brief.setText(userInfoBean.getBrief());
            } else {
                brief.setText("这个家伙很懒，什么都没写~");
            }
            issueNum.setText(String.valueOf(userInfoBean.getIssueNum()));
            thumbNum.setText(String.valueOf(userInfoBean.getThumbNum()));
            followNum.setText(String.valueOf(userInfoBean.getFollowNum()));
            petalNum.setText(String.valueOf(userInfoBean.getPetalNum()));
        } else {
            // With no cached user, all four counts show 0.
            issueNum.setText("0");
            thumbNum.setText("0");
            followNum.setText("0");
            petalNum.setText("0");
        }
        // The listener is set again on each resume and captures that resume's cached user. Its
        // issueNum is passed to MyIssueActivity, and with no user, no bundle is sent.
        issueBtn.setOnClickListener(view -> {
            Bundle bundle = new Bundle();
            if (userInfoBean != null) {
                bundle.putInt("issueNum", userInfoBean.getIssueNum());
                navigateToByAuth(MyIssueActivity.class, bundle);
            } else {
                navigateToByAuth(MyIssueActivity.class, null);
            }
        });
    }

    /**
     * Asks the server about an upgrade for the app name and version passed here. A dialog appears
     * only when upgrade is true and newInfo's isEnable is 1; every other success answer shows the
     * up-to-date toast.
     */
    private void checkVersion() {
        RetrofitUtils.getApiService().checkVersion("quce8", "1.0.0")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindRxLifecycle())
                .subscribe(new HttpResultSubscriber<HttpResult<UpgradeInfo>>() {
                    @Override
                    public void onSuccess(HttpResult<UpgradeInfo> result) {
                        // An answer other than success carries no upgrade info and, like a failed
                        // check, shows nothing.
                        if (!result.isSuccess()) {
                            return;
                        }
                        UpgradeInfo upgradeInfo = result.getData();
                        if (upgradeInfo.getUpgrade()) {
                            UpgradeInfo.NewInfo newInfo = upgradeInfo.getNewInfo();
                            if (newInfo.getIsEnable() == 1) {
                                UpgradeDialogUtil.showNewVersionDialog(getActivity(), newInfo);
                            } else {
                                showToast("已经是最新版本");
                            }
                        } else {
                            showToast("已经是最新版本");
                        }
                    }

                    @Override
                    public void onFailure(ApiException e) {

                    }
                });
    }

    /**
     * Replaces the cached user in UserUtils with the server copy and then updates the four count
     * labels. The head image, nickname and brief keep the values filled from the cache until the
     * next resume.
     */
    private void getUserInfo() {
        RetrofitUtils.getApiService().getUserInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindRxLifecycle())
                .subscribe(new HttpResultSubscriber<HttpResult<UserInfoBean>>() {
                    @Override
                    public void onSuccess(HttpResult<UserInfoBean> result) {
                        if (result.isSuccess()) {
                            UserInfoBean data = result.getData();
                            UserUtils.setUserInfo(data);
                            issueNum.setText(String.valueOf(data.getIssueNum()));
                            thumbNum.setText(String.valueOf(data.getThumbNum()));
                            followNum.setText(String.valueOf(data.getFollowNum()));
                            petalNum.setText(String.valueOf(data.getPetalNum()));
                        }
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        // The counts keep their cached values when this request fails.
                        showToast("网络开小差了");
                    }
                });
    }
}
