/*
 * Shows the result of a finished test and offers two follow-ups: a detailed analysis and a list of
 * recommended papers. initData reads three extras: the paper title, the result as
 * OfficialTopicAnswerBean JSON, and the submitted answers as OfficialTopicAnswerForm JSON, which
 * it keeps in answerForm. Tapping the analysis button sends that form to the server and opens
 * TestAnalysisActivity with the returned list. getRecommend fills the recommendation list the same
 * way TestAnalysisActivity does. The views found in initView must exist before initData writes to
 * them.
 */
package com.quarevo.quce8.activity;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quarevo.quce8.MyApplication;
import com.quarevo.quce8.R;
import com.quarevo.quce8.adapter.MorePaperAdapter;
import com.quarevo.quce8.api.ApiException;
import com.quarevo.quce8.entity.OfficialTopicAnalysisBean;
import com.quarevo.quce8.entity.OfficialTopicAnswerBean;
import com.quarevo.quce8.entity.PaperBean;
import com.quarevo.quce8.form.OfficialTopicAnswerForm;
import com.quarevo.quce8.http.HttpResult;
import com.quarevo.quce8.http.HttpResultSubscriber;
import com.quarevo.quce8.util.LoadDialogUtils;
import com.quarevo.quce8.util.RetrofitUtils;
import com.quarevo.quce8.util.StringUtil;
import com.squareup.picasso.Picasso;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class TestAnswerActivity extends BaseActivity {

    private TextView paperTitle;
    private TextView testKeyword;
    private ImageView testImg;
    private TextView testBrief;
    private Button retestBtn;
    private Button returnBtn;
    private Button analysisBtn;
    private RecyclerView recommendRv;
    private MorePaperAdapter morePaperAdapter;
    private LinearLayout tagLayout;
    private Dialog loadingDialog;
    /**
     * Parsed once in initData and reused unchanged by every getAnalysis call, so repeated taps
     * send the same answers.
     */
    private OfficialTopicAnswerForm answerForm;

    @Override
    protected void initView() {
        returnBtn = findViewById(R.id.btn_return);
        tagLayout = findViewById(R.id.tagLayout);
        retestBtn = findViewById(R.id.btn_report_retest);
        analysisBtn = findViewById(R.id.btn_report_analysis);
        // Return and retest both only call MyApplication.clearActivity(); only the analysis button
        // leads to another screen.
        returnBtn.setOnClickListener(view -> {
            MyApplication.clearActivity();
        });
        retestBtn.setOnClickListener(view -> {
            MyApplication.clearActivity();
        });
        analysisBtn.setOnClickListener(view -> {
            getAnalysis();
        });
        paperTitle = findViewById(R.id.paperTitle);
        testKeyword = findViewById(R.id.testKeyword);
        testImg = findViewById(R.id.testImg);
        testBrief = findViewById(R.id.testBrief);

        recommendRv = findViewById(R.id.recommendRv);
        //排序
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        //设置排序方向
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        //设置下划排序
        layoutManager.setStackFromEnd(false);
        // The recommendation list is vertical and filled from the top, and it gets its adapter
        // only when getRecommend's response arrives.
        recommendRv.setLayoutManager(layoutManager);
    }

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        String title = bundle.getString("paperTitle");
        // Both data and answerFormStr are JSON strings, parsed below with one Gson instance into
        // the answer bean and the form.
        String data = bundle.getString("data");
        String answerFormStr = bundle.getString("answerForm");
        Gson gson = new Gson();
        OfficialTopicAnswerBean answerBean = gson.fromJson(data, OfficialTopicAnswerBean.class);
        answerForm = gson.fromJson(answerFormStr, OfficialTopicAnswerForm.class);
        paperTitle.setText(title);
        // An empty or missing answerUrl sets the image to GONE, so it takes no space, instead of
        // leaving a blank ImageView.
        if (!StringUtil.isEmpty(answerBean.getAnswerUrl())) {
            Picasso.get().load(answerBean.getAnswerUrl()).into(testImg);
        } else {
            testImg.setVisibility(View.GONE);
        }
        testBrief.setText(answerBean.getAnswerDesc());
        // Only a hasAnalysis of exactly 0 hides the analysis button; any other value, such as 1,
        // leaves it visible.
        if (answerBean.getHasAnalysis() == 0) {
            analysisBtn.setVisibility(View.GONE);
        }
        // Without a tag, the whole tagLayout container is hidden, not just the keyword text.
        if (!StringUtil.isEmpty(answerBean.getTag())) {
            testKeyword.setText(answerBean.getTag());
        } else {
            tagLayout.setVisibility(View.GONE);
        }
        // Registers this screen through MyApplication.addActivity, as TestAnalysisActivity does,
        // before the recommendation request is sent.
        MyApplication.addActivity(this);
        getRecommend();
    }

    /**
     * 获取分析
     */
    private void getAnalysis() {
        // Each tap creates a new loading dialog and stores it in loadingDialog; both callbacks
        // close it before doing anything else.
        loadingDialog = LoadDialogUtils.createLoadingDialog(this, "载入中...");
        RetrofitUtils.getApiService()
                .getAnalysis(answerForm)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindRxLifecycle())
                .subscribe(new HttpResultSubscriber<HttpResult<List<OfficialTopicAnalysisBean>>>() {
                    @Override
                    public void onSuccess(HttpResult<List<OfficialTopicAnalysisBean>> result) {
                        // Closing the dialog first means it goes away whether the request
                        // succeeded or the server refused it; onFailure closes it too.
                        LoadDialogUtils.closeDialog(loadingDialog);
                        if (result.isSuccess()) {
                            List<OfficialTopicAnalysisBean> analysisList = result.getData();
                            Bundle bundle = new Bundle();
                            // The list is turned back into JSON under "analysisList", the key that
                            // TestAnalysisActivity.initData reads and parses into the same bean
                            // type.
                            bundle.putString("analysisList", new Gson().toJson(analysisList));
                            navigateToWithBundle(TestAnalysisActivity.class, bundle);
                        } else {
                            showToast("网络开小差了");
                        }
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        LoadDialogUtils.closeDialog(loadingDialog);
                        showToast("网络开小差了");
                    }
                });
    }


    /**
     * 获取推荐测试
     */
    public void getRecommend() {
        // This is the same request and tap routing as TestAnalysisActivity.getRecommend, so a
        // change to the routing rules has to be made in both places.
        RetrofitUtils.getApiService()
                .recommendPaper()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindRxLifecycle())
                .subscribe(new HttpResultSubscriber<HttpResult<String>>() {
                    @Override
                    public void onSuccess(HttpResult<String> result) {
                        if (result.isSuccess()) {
                            final String content = result.getData();
                            // The server returns the paper list as a JSON string inside data, so
                            // it is parsed again here with a TypeToken for the element type.
                            List<PaperBean> paperList = new Gson().fromJson(content, new TypeToken<List<PaperBean>>() {
                            }.getType());
                            morePaperAdapter = new MorePaperAdapter(mContext, paperList);
                            // The checks run top to bottom. Papers with typeId 101 and id 10101,
                            // 10102, 10103, 10104 or 10105 open the AI screens first. Other papers
                            // are routed by type: 1 goes to TestGuideActivity, 2 goes to
                            // WebYxActivity, and any other value is ignored.
                            morePaperAdapter.setOnItemClickListener(data -> {
                                PaperBean paperBean = (PaperBean) data;
                                //判断是否是ai占卜测试
                                if (paperBean.getTypeId() == 101 && paperBean.getId() == 10101) {
                                    navigateTo(AiBeautyActivity.class);
                                } else if (paperBean.getTypeId() == 101 && paperBean.getId() == 10102) {
                                    navigateTo(AiAgeActivity.class);
                                } else if (paperBean.getTypeId() == 101 && (paperBean.getId() == 10103 || paperBean.getId() == 10104)) {
                                    navigateTo(AiPortraitActivity.class);
                                } else if (paperBean.getTypeId() == 101 && paperBean.getId() == 10105) {
                                    navigateTo(AiStarActivity.class);
                                } else if (paperBean.getType() == 1) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("bgImg", paperBean.getBgImg());
                                    bundle.putString("btnImg", paperBean.getBgBtn());
                                    bundle.putInt("id", paperBean.getId());
                                    bundle.putInt("typeId", paperBean.getTypeId());
                                    bundle.putString("brief", paperBean.getBrief());
                                    bundle.putString("title", paperBean.getTitle());
                                    bundle.putInt("isStandard", paperBean.getIsStandard());
                                    bundle.putInt("hasAnalysis", paperBean.getHasAnalysis());
                                    bundle.putInt("type", paperBean.getType());
                                    navigateToWithBundle(TestGuideActivity.class, bundle);
                                } else if (paperBean.getType() == 2) {
                                    // {{paper}} appears twice and replace covers both, so id 7
                                    // gives 7.html and paper=7. The title and image values are
                                    // passed through Uri.encode before they are inserted.
                                    String url = "https://games.example/paper/{{paper}}.html?name={{name}}&paper={{paper}}&bg={{bg}}&btn={{btn}}"
                                            .replace("{{paper}}", paperBean.getId() + "");
                                    url = url.replace("{{name}}", Uri.encode(paperBean.getTitle()));
                                    url = url.replace("{{bg}}", Uri.encode(paperBean.getBgImg()));
                                    url = url.replace("{{btn}}", Uri.encode(paperBean.getBgBtn()));
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("paperId",paperBean.getId());
                                    bundle.putString("url", url);
                                    bundle.putString("title", "周易");
                                    navigateToWithBundle(WebYxActivity.class, bundle);
                                }
                            });
                            recommendRv.setAdapter(morePaperAdapter);
                        } else {
                            showToast("网络开小差了");
                        }
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        showToast("网络开小差了");
                    }
                });
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_test_answer;
    }
}
