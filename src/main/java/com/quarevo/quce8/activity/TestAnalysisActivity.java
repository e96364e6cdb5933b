/*
 * Shows the analysis list that TestAnswerActivity passed as a JSON string under "analysisList",
 * and below it a list of recommended papers fetched from the server. initView finds the views and
 * gives each list its own vertical layout manager. initData needs those views: it parses the extra
 * into the analysis adapter and then starts the recommendation request. A tap on a recommended
 * paper picks the next screen from the paper's typeId, id and type.
 */
package com.quarevo.quce8.activity;

import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quarevo.quce8.MyApplication;
import com.quarevo.quce8.R;
import com.quarevo.quce8.adapter.MorePaperAdapter;
import com.quarevo.quce8.adapter.TopicAnalysisAdapter;
import com.quarevo.quce8.api.ApiException;
import com.quarevo.quce8.entity.OfficialTopicAnalysisBean;
import com.quarevo.quce8.entity.PaperBean;
import com.quarevo.quce8.http.HttpResult;
import com.quarevo.quce8.http.HttpResultSubscriber;
import com.quarevo.quce8.util.RetrofitUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class TestAnalysisActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private RecyclerView recommendRv;
    private Button retestBtn;
    private Button returnBtn;
    private TopicAnalysisAdapter analysisAdapter;
    private MorePaperAdapter morePaperAdapter;

    @Override
    protected void initView() {
        retestBtn = findViewById(R.id.btn_retest);
        returnBtn = findViewById(R.id.btn_return);
        recyclerView = findViewById(R.id.testAnalysisVp);
        // Retest and return both only call MyApplication.clearActivity(); neither button starts a
        // new screen from here.
        retestBtn.setOnClickListener(view -> {
            MyApplication.clearActivity();
        });
        returnBtn.setOnClickListener(view -> {
            MyApplication.clearActivity();
        });

        //分析列表采集
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        //设置排序方向
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        //设置下划排序
        layoutManager.setStackFromEnd(false);
        // The list scrolls vertically from the top because stackFromEnd is false. recommendRv gets
        // a separate manager because one LayoutManager instance can serve only one RecyclerView.
        recyclerView.setLayoutManager(layoutManager);

        returnBtn.setOnClickListener(view -> {
            MyApplication.clearActivity();
        });

        //推荐列表
        recommendRv = findViewById(R.id.recommendRv);
        //排序
        LinearLayoutManager recommendLayoutManager = new LinearLayoutManager(this);
        //设置排序方向
        recommendLayoutManager.setOrientation(RecyclerView.VERTICAL);
        //设置下划排序
        recommendLayoutManager.setStackFromEnd(false);
        recommendRv.setLayoutManager(recommendLayoutManager);
    }

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        // This is a JSON array that TestAnswerActivity.getAnalysis wrote with Gson.toJson, so the
        // same Gson field mapping reads it back.
        final String data = bundle.getString("analysisList");
        // The TypeToken keeps the generic element type, so Gson builds OfficialTopicAnalysisBean
        // items rather than generic maps.
        List<OfficialTopicAnalysisBean> analysisList = new Gson().fromJson(data, new TypeToken<List<OfficialTopicAnalysisBean>>() {
        }.getType());
        //分析适配器
        analysisAdapter = new TopicAnalysisAdapter(this, analysisList);
        // With nested scrolling off, this list no longer passes its scroll deltas to a scrolling
        // parent.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(analysisAdapter);
        // The request is asynchronous, so the recommendation list stays empty until the response
        // arrives.
        getRecommend();

        MyApplication.addActivity(this);
    }

    /**
     * 获取推荐测试
     */
    public void getRecommend() {
        // The call runs on the io scheduler and its result is delivered on the main thread, which
        // the adapter and toast calls in the callbacks need.
        RetrofitUtils.getApiService()
                .recommendPaper()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindRxLifecycle())
                .subscribe(new HttpResultSubscriber<HttpResult<String>>() {
                    @Override
                    public void onSuccess(HttpResult<String> result) {
                        // The data field is itself a JSON string, so it is parsed a second time
                        // into PaperBean items. A response that is not successful shows the same
                        // toast as a network failure.
                        if (result.isSuccess()) {
                            final String content = result.getData();
                            List<PaperBean> paperList = new Gson().fromJson(content, new TypeToken<List<PaperBean>>() {
                            }.getType());
                            morePaperAdapter = new MorePaperAdapter(mContext, paperList);
                            // The branches are tried in order, so the typeId 101 checks win over
                            // type. A paper with typeId 101 and id 10103 opens AiPortraitActivity
                            // whatever its type. One with typeId 101, id 10200 and type 1 falls
                            // through to TestGuideActivity. A paper that matches no branch, such
                            // as type 3, does nothing when tapped.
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
                                    // These keys and value types match what
                                    // TestGuideActivity.initData reads; there, a missing type
                                    // falls back to 1.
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
                                    // String.replace swaps every occurrence, so {{paper}} fills
                                    // both the path and the query. Id 42 gives 42.html and
                                    // paper=42.
                                    String url = "https://games.example/paper/{{paper}}.html?name={{name}}&paper={{paper}}&bg={{bg}}&btn={{btn}}"
                                            .replace("{{paper}}", paperBean.getId() + "");
                                    // Uri.encode percent-encodes the title and image values, so
                                    // spaces, & or = in them cannot split the query string.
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
        return R.layout.activity_test_analysis;
    }
}
