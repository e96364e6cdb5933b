/*
 * Runs one questionnaire: it reads the paper id, brief and title from the intent extras, fetches
 * the paper's topics as a JSON string, and shows one TopicFragment per topic in a ViewPager.
 * onNextTopic records the chosen option for the current page and moves the pager on. After the
 * last page it stores the answers in answerForm and shows a confirmation dialog. Confirming sends
 * the answers for analysis and opens the result screen with the title, the answers and the result.
 * answerList, topicIndex and answerForm are shared between these steps, and entry i of answerList
 * belongs to page i.
 */
package com.quarevo.quce8.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quarevo.quce8.MyApplication;
import com.quarevo.quce8.R;
import com.quarevo.quce8.adapter.TopicAdapter;
import com.quarevo.quce8.api.ApiException;
import com.quarevo.quce8.custom.PopupPetalLackDialog;
import com.quarevo.quce8.entity.OfficialTopicAnswerBean;
import com.quarevo.quce8.entity.OptionBean;
import com.quarevo.quce8.entity.TopicBean;
import com.quarevo.quce8.form.OfficialTopicAnswerForm;
import com.quarevo.quce8.fragment.TopicFragment;
import com.quarevo.quce8.http.HttpResult;
import com.quarevo.quce8.http.HttpResultSubscriber;
import com.quarevo.quce8.util.LoadDialogUtils;
import com.quarevo.quce8.util.RetrofitUtils;
import com.quarevo.quce8.util.UserUtils;
import com.lxj.xpopup.XPopup;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 *     desc   : 测评页面
 * </pre>
 */
public class TestActivity extends BaseActivity {

    private Button returnBtn;
    private TextView paperBrief;
    private TextView paperTitle;
    private TextView topicSequence;
    private ViewPager viewPager;
    private ViewPager testOptionsVp;

    private TopicAdapter topicAdapter;
    private Dialog loadingDialog;
    private Fragment[] fragments;

    private List<TopicBean> topicList;
    /**
     * Carries the paper id set in initData and, once every page is answered, the answer list sent
     * for analysis.
     */
    private OfficialTopicAnswerForm answerForm = new OfficialTopicAnswerForm();
    private List<OfficialTopicAnswerForm.TopicAnswer> answerList = new ArrayList<>();

    /**
     * topicIndex always equals answerList.size(), because it is only incremented together with an
     * append.
     */
    private int topicIndex = 0; // 当前为第几道题
    /**
     * Becomes true once every topic is answered.
     */
    private boolean isLastTopic = false;

    public static TestActivity newInstance() {
        return new TestActivity();
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_test;
    }

    @Override
    protected void initView() {
        returnBtn = findViewById(R.id.btn_return);
        returnBtn.setOnClickListener(v -> TestActivity.this.finish());
        paperBrief = findViewById(R.id.paperBrief);
        paperTitle = findViewById(R.id.paperTitle);
        topicSequence = findViewById(R.id.topicSequence);
        // Both fields point to the same ViewPager, since both look up R.id.testOptionsVp.
        viewPager = findViewById(R.id.testOptionsVp);
        testOptionsVp = findViewById(R.id.testOptionsVp);
    }

    @Override
    protected void initData() {
        // The activity must be started with extras, or getExtras returns null. Missing keys
        // default to id 0 and empty brief and title.
        Bundle bundle = getIntent().getExtras();
        Integer id = bundle.getInt("id", 0);
        String brief = bundle.getString("brief", "");
        String title = bundle.getString("title", "");
        // The brief is wrapped in hash marks, for example "abc" is shown as "# abc #".
        paperBrief.setText("# " + brief + " #");
        paperTitle.setText(title);
        getTopicList(id);
        answerForm.setPaperId(id);
        MyApplication.addActivity(this);
    }

    private void getTopicList(Integer id) {
        RetrofitUtils.getApiService().getTopicList(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindRxLifecycle())
                .subscribe(new HttpResultSubscriber<HttpResult<String>>() {
                    @Override
                    public void onSuccess(HttpResult<String> result) {
                        if (result.isSuccess()) {
                            // The data is itself a JSON string; the TypeToken keeps the
                            // List<TopicBean> element type that a plain class literal would lose
                            // to erasure.
                            String topics = result.getData();
                            Gson gson = new Gson();
                            topicList = gson.fromJson(topics, new TypeToken<List<TopicBean>>() {
                            }.getType());

                            // One fragment per topic, in server order; an empty array gives zero
                            // pages and a fragments array of length 0.
                            fragments = new Fragment[topicList.size()];
                            // The counter starts at the first page, for example showing 1/10 for
                            // ten topics.
                            topicSequence.setText("\u7b2c " + 1 + "/" + topicList.size() + " \u9898");
                            for (int i = 0; i < topicList.size(); i++) {
                                fragments[i] = new TopicFragment(topicList.get(i));
                            }
                            // With this behaviour only the visible fragment is resumed; the others
                            // are held at most at STARTED.
                            topicAdapter = new TopicAdapter(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, fragments);
                            // A limit equal to the topic count keeps every page's fragment alive,
                            // so pages that are swiped away keep their state.
                            viewPager.setOffscreenPageLimit(topicList.size());
                            viewPager.setAdapter(topicAdapter);
                            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                @Override
                                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                                    // position is 0-based, so adding 1 gives the shown number, for
                                    // example position 2 of 10 shows 3/10; it updates while a page
                                    // is dragged, not only once it settles.
                                    topicSequence.setText("\u7b2c " + (position + 1) + "/" + topicList.size() + " \u9898");
                                }

                                @Override
                                public void onPageSelected(int position) {
                                }

                                @Override
                                public void onPageScrollStateChanged(int state) {

                                }
                            });
                        } else {
                            showToast("\u7f51\u7edc\u5f00\u5c0f\u5dee\u4e86");
                        }
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        showToast("\u7f51\u7edc\u5f00\u5c0f\u5dee\u4e86");
                    }
                });
    }

    // 下一题事件
    public void onNextTopic(OptionBean optionBean) {
        // A page not yet answered appends one answer and moves one page forward. Entry i holds
        // the answer of page i.
        if (viewPager.getCurrentItem() >= answerList.size()) {
            // TopicAnswer is an inner class of the form, so each instance is created through
            // answerForm.
            OfficialTopicAnswerForm.TopicAnswer topicAnswer = answerForm.new TopicAnswer();
            topicAnswer.setTopicId(optionBean.getTopicId());
            topicAnswer.setAnswer(optionBean.getYourAnswer());
            answerList.add(topicAnswer);
            // With three topics, answering pages 0, 1 and 2 raises topicIndex to 1, 2 and 3; at 3,
            // which equals fragments.length, the dialog branch runs.
            topicIndex++;
        } else { // 更新该题答案
            // A page answered before, reached again by swiping back, keeps its entry; the pager
            // then returns to the first page not yet answered.
            answerList.get(viewPager.getCurrentItem()).setAnswer(optionBean.getYourAnswer());
        }
        // While pages remain, the pager jumps to the first unanswered page, even when the answer
        // just given was on an earlier page.
        if (topicIndex < fragments.length) {
            viewPager.setCurrentItem(topicIndex);
        } else {
            // The form receives answerList itself, so later answer changes also show in the form.
            answerForm.setAnswer(answerList);
            isLastTopic = true;
            // 显示结果弹窗
            showAnswerDialog(this, answerForm);
        }

    }

    // 显示答案dialog
    public void showAnswerDialog(Activity activity, OfficialTopicAnswerForm form) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_topic_answer, null);
        // setCancelable(false) stops back presses and outside taps from closing the dialog; only
        // the two buttons below close it.
        Dialog dialog = new AlertDialog.Builder(activity).setCancelable(false).setView(view).create();
        // A fully transparent window background, so only the layout's own background shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ImageView confirmButton = view.findViewById(R.id.confirm_button);
        ImageView closeButton = view.findViewById(R.id.dialog_close);

        // The dialog is dismissed before the request starts, so the loading dialog is the only one
        // shown.
        confirmButton.setOnClickListener(v -> {
            dialog.dismiss();
            getAnswer(form);
        });

        // Closing keeps all answers; answering any page again brings the dialog back.
        closeButton.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    private void getAnswer(OfficialTopicAnswerForm answerForm) {
        // Without a login, the login screen opens and no request is sent; the collected answers
        // remain in the form.
        if (!UserUtils.isLogin()) {
            Intent intent = new Intent(mContext, LoginActivity.class);
            mContext.startActivity(intent);
        } else {
            // The loading dialog is opened before the request and closed first in both callbacks,
            // so it never stays up after a reply.
            loadingDialog = LoadDialogUtils.createLoadingDialog(this, "\u5206\u6790\u4e2d...");
            RetrofitUtils.getApiService().getResult(answerForm)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(bindRxLifecycle())
                    .subscribe(new HttpResultSubscriber<HttpResult<OfficialTopicAnswerBean>>() {
                        @Override
                        public void onSuccess(HttpResult<OfficialTopicAnswerBean> result) {
                            LoadDialogUtils.closeDialog(loadingDialog);
                            if (result.isSuccess()) {
                                OfficialTopicAnswerBean bean = result.getData();
                                Bundle bundle = new Bundle();
                                bundle.putString("paperTitle", paperTitle.getText().toString());
                                // The sent form and the result are passed as JSON strings under
                                // "answerForm" and "data", with the title under "paperTitle".
                                bundle.putString("answerForm", new Gson().toJson(answerForm));
                                bundle.putString("data", new Gson().toJson(bean));
                                navigateToWithBundle(TestAnswerActivity.class, bundle);
                            } else {
                                // The result code "4301" opens the custom popup; any other
                                // unsuccessful code shows the server's own message.
                                if ("4301".equals(result.getCode())) {
                                    new XPopup.Builder(mContext).asCustom(new PopupPetalLackDialog(mContext)).show();
                                } else {
                                    showToast(result.getMessage());
                                }
                            }
                        }

                        @Override
                        public void onFailure(ApiException e) {
                            LoadDialogUtils.closeDialog(loadingDialog);
                            // On a transport failure only a toast is shown; the answers are kept,
                            // so confirming again retries.
                            showToast("\u7f51\u7edc\u5f00\u5c0f\u5dee\u4e86");
                        }
                    });
        }
    }


}
