/*
 * Shows one author's home page. The top is a header with the avatar, counts, nickname, brief and
 * follow button, and below it is a list of that author's papers that grows by pull-up loading.
 * initData takes the author id from the intent, and every onResume restarts paging by asking for
 * page one with an empty cursor. The first page fills the header and replaces the list; later
 * pages are appended and move the cursor to the last paperId received. Taps inside list items come
 * back through the adapter's listener and become answer, like and collect requests, while the
 * follow button drives follow and followCancel, which keep isFocus and the shown follow count in
 * step.
 */
package com.quarevo.quce8.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.quarevo.quce8.R;
import com.quarevo.quce8.adapter.UserPageAdapter;
import com.quarevo.quce8.api.ApiException;
import com.quarevo.quce8.custom.PopupPetalLackDialog;
import com.quarevo.quce8.enums.RecmdTopicOperType;
import com.quarevo.quce8.event.TopicAnswerEvent;
import com.quarevo.quce8.form.FollowForm;
import com.quarevo.quce8.form.TopicAnswerForm;
import com.quarevo.quce8.form.TopicIdForm;
import com.quarevo.quce8.http.HttpResult;
import com.quarevo.quce8.http.HttpResultSubscriber;
import com.quarevo.quce8.response.TopicAnswerBody;
import com.quarevo.quce8.response.UserPageBody;
import com.quarevo.quce8.util.DigitUtil;
import com.quarevo.quce8.util.RetrofitUtils;
import com.quarevo.quce8.util.StringUtil;
import com.quarevo.quce8.util.UserUtils;
import com.quarevo.quce8.view.CircleTransform;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.squareup.picasso.Picasso;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class UserPageActivity extends BaseActivity {

    private Button returnBtn;
    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private UserPageAdapter userPageAdapter;

    /**
     * Rows of the current author page. The first page replaces this reference and it is then
     * handed to the adapter through setList; later pages are added to that same object.
     */
    private List<JsonObject> list = new ArrayList<>(); //分页列表
    /**
     * Sent as the page size with each request. A page with fewer rows does not end the list; only
     * a page with zero rows does.
     */
    private int pageLimit = 5; //每页加载数量
    /**
     * True until a first page with at least one row has been shown. While true, a response
     * rewrites the header and replaces the list instead of appending.
     */
    private boolean paramIsFirst = true; //是否是第一页
    private String paramAuthorId = ""; //作者id
    /**
     * Paging cursor: the paperId of the last row shown so far, passed to the next load-more
     * request. The reset request in onResume passes an empty string instead.
     */
    private String paramLastPaperId = ""; //上一页最后一条id

    private ImageView headImg; //作者头像
    private TextView topicNum; //作者发布数
    private TextView followNum; //作者关注数
    private TextView thumbNum; //作者点赞数
    private Button followBtn; //关注按钮
    private TextView authorNickname; //作者昵称
    private TextView authorBrief; //作者个人简介

    private SmartRefreshLayout refreshLayout; //刷新控件
    private RelativeLayout noData; //无数据缺省

    /**
     * Taken from the server on each first-page load, then flipped locally as soon as a follow or
     * unfollow request is sent, without waiting for the reply, and flipped back if it fails.
     */
    boolean isFocus = false; //是否已关注

    //绑定布局
    @Override
    protected int initLayout() {
        return R.layout.activity_user_page;
    }

    //初始化view
    @Override
    protected void initView() {
        returnBtn = findViewById(R.id.returnBtn);
        headImg = findViewById(R.id.headImg);
        topicNum = findViewById(R.id.topicNum);
        thumbNum = findViewById(R.id.thumbNum);
        followNum = findViewById(R.id.followNum);
        followBtn = findViewById(R.id.followBtn);
        authorNickname = findViewById(R.id.authorNickname);
        authorBrief = findViewById(R.id.authorBrief);
        recyclerView = findViewById(R.id.recyclerView);
        refreshLayout = findViewById(R.id.refreshLayout);
        noData = findViewById(R.id.noData);

        // Only pull-up loading is used here; page one is reloaded from onResume rather than by
        // pulling down.
        refreshLayout.setEnableRefresh(false); //不允许下拉刷新

        //返回按钮
        returnBtn.setOnClickListener(v -> {
            finish();
        });

        //上拉加载事件监听
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Continues from the stored cursor; the response handler uses paramIsFirst to
                // decide whether this page is appended.
                getUserPageList(paramLastPaperId); //加载分页列表
            }
        });

        //recyclerView初始化适配器
        userPageAdapter = new UserPageAdapter(this);
        //列表item子控件点击事件回调
        userPageAdapter.setOnItemClickListener(new UserPageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(JsonObject json, RecmdTopicOperType operType) {

                // Each branch reads its fields from the item's JsonObject by key, so the adapter
                // must supply paperId, topicId, position, yourAnswer or collect for the matching
                // type. A missing key makes json.get return null and the following call fails.
                if (operType == RecmdTopicOperType.DETAIL) { //点击推荐卡片切换到详情页

                    Bundle bundle = new Bundle();
                    bundle.putString("paperId", json.get("paperId").getAsString());
                    navigateToWithBundle(PaperDetailActivity.class, bundle);
                }else if (operType == RecmdTopicOperType.ANSWER) { //点击提交答案

                    // position names the list row and goes back to it in the TopicAnswerEvent that
                    // getAnalysis posts.
                    int position = json.get("position").getAsInt();
                    String topicId = json.get("topicId").getAsString();
                    String yourAnswer = json.get("yourAnswer").getAsString();
                    getAnalysis(position, new TopicAnswerForm(topicId, yourAnswer));
                }else if (operType == RecmdTopicOperType.THUMB) { //点赞

                    String topicId = json.get("topicId").getAsString();
                    thumb(new TopicIdForm(topicId));
                }else if (operType == RecmdTopicOperType.COLLECT) {
                    //收藏 + 取消收藏

                    String topicId = json.get("topicId").getAsString();
                    // The collect flag picks the request: true sends collect, false sends
                    // collectCancel. The row in the list is not changed here.
                    boolean isCollect = json.get("collect").getAsBoolean();
                    if (isCollect) {
                        collect(new TopicIdForm(topicId));
                    }else {
                        collectCancel(new TopicIdForm(topicId));
                    }
                }
            }
        });
        recyclerView.setAdapter(userPageAdapter);
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        followBtn.setOnClickListener(v -> {
            // Without a login the tap opens LoginActivity and sends nothing. Coming back to this
            // page runs onResume, which reloads the follow state from the server.
            if (!UserUtils.isLogin()) {
                Intent intent = new Intent(mContext, LoginActivity.class);
                mContext.startActivity(intent);
                return;
            }

            FollowForm followForm = new FollowForm(paramAuthorId);
            // Unfollowing needs a confirmation dialog, and isFocus is cleared only if the user
            // confirms; following is sent at once.
            if (isFocus) {
                new XPopup.Builder(mContext).asConfirm("提示", "确定不再关注？",
                        new OnConfirmListener() {
                            @Override
                            public void onConfirm() {

                                followCancel(followForm);
                                isFocus = false;
                            }
                        })
                        .show();
            }else {
                follow(followForm);
                isFocus = true;
            }
        });
    }

    //初始化数据
    @Override
    protected void initData() {

        // The intent must carry extras holding authorId; an empty id calls finish.
        String authorId = getIntent().getExtras().getString("authorId", "");
        if (StringUtil.isEmpty(authorId)) {
            finish();
        }
        //记录作者id
        paramAuthorId = authorId;
    }

    //每次进入页面时重新加载第一页
    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, including a return from the detail or login page, so the header
        // counts and follow state are reloaded along with page one, and paging starts over.
        paramIsFirst = true;
        // Clears the no-more-data state left by an earlier end of list, so pull-up works again
        // after the restart.
        refreshLayout.setNoMoreData(false);
        getUserPageList("");
    }

    //获取作者主页列表
    private void getUserPageList(String lastPaperId) {

        // Both the reset and load-more go through this request. Results are observed on the main
        // thread so the callbacks can update views directly.
        RetrofitUtils.getApiService().getUserPage(paramAuthorId, lastPaperId, pageLimit)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindRxLifecycle())
                .subscribe(new HttpResultSubscriber<HttpResult<UserPageBody>>() {
                    @Override
                    public void onSuccess(HttpResult<UserPageBody> result) {

                        //请求成功
                        if (result.isSuccess()) {

                            // The first-page branch also refreshes the whole header, so the counts
                            // and follow state come from the server after each resume.
                            if (paramIsFirst) {
                                UserPageBody.AuthorInfo authorInfo = result.getData().getAuthorInfo();
                                Picasso.get()
                                        .load(authorInfo.getAuthorHeadImg())
                                        .transform(new CircleTransform())
                                        .into(headImg);

                                topicNum.setText(String.valueOf(authorInfo.getIssueNum()));
                                followNum.setText(String.valueOf(authorInfo.getFollowNum()));
                                // The thumb count goes through DigitUtil.formatValue while the
                                // other counts show the raw number. This matters because follow
                                // and followCancel parse followNum back as an integer.
                                thumbNum.setText(DigitUtil.formatValue(authorInfo.getThumbNum()));
                                authorNickname.setText(authorInfo.getAuthorNickname());
                                if (StringUtil.isEmpty(authorInfo.getAuthorBrief())) {
                                    authorBrief.setText("这个家伙很懒，什么都没写~");
                                }else {
                                    authorBrief.setText(authorInfo.getAuthorBrief());
                                }

                                // isFocus and the button's look are set together here; after that,
                                // follow and followCancel update them.
                                isFocus = authorInfo.isFocus();
                                if (isFocus) {
                                    followBtn.setText("已关注");
                                    followBtn.setBackground(getDrawable(R.drawable.shape_recommend_focus_btn_gray));
                                    followBtn.setTextColor(getColor(R.color.gray));
                                }else {
                                    followBtn.setText("关 注");
                                    followBtn.setBackground(getDrawable(R.drawable.shape_recommend_focus_btn));
                                    followBtn.setTextColor(getColor(R.color.white));
                                }

                                list = result.getData().getPaperList();
                                if (list.size()>0) { //判断有没有数据
                                    noData.setVisibility(View.GONE);
                                    // The cursor is taken from the last row. Example: if five rows
                                    // end at paperId 105, the next pull-up asks for the page after
                                    // 105.
                                    paramLastPaperId = list.get(list.size() - 1).get("paperId").getAsString();
                                    userPageAdapter.setList(list);
                                    userPageAdapter.notifyDataSetChanged();
                                    paramIsFirst = false;
                                }else {
                                    noData.setVisibility(View.VISIBLE);
                                    // An empty first page shows the empty view and switches
                                    // pull-up loading off; paramIsFirst stays true.
                                    refreshLayout.setEnableLoadMore(false);
                                }
                            }else {
                                List<JsonObject> appendList = result.getData().getPaperList();
                                if (appendList.size()>0) { //判断有没有数据
                                    paramLastPaperId = appendList.get(appendList.size() - 1).get("paperId").getAsString();
                                    // New rows are added to the list object the adapter was given,
                                    // then the whole adapter is notified rather than just the
                                    // inserted range.
                                    list.addAll(appendList);
                                    userPageAdapter.notifyDataSetChanged();
                                    refreshLayout.finishLoadMore(true);
                                }else { //底部啦
                                    // An empty page marks the end; further pull-ups stay blocked
                                    // until onResume clears the flag.
                                    refreshLayout.finishLoadMoreWithNoMoreData();
                                    showToast("到底了");
                                }
                            }
                        }
                        else {
                            // A rejected response only shows a toast and ends a running load-more;
                            // the list, cursor and header are kept.
                            showToast("数据加载失败"); //表示请求失败
                            refreshLayout.finishLoadMore(false);
                        }
                    }

                    //网络故障
                    @Override
                    public void onFailure(ApiException e) {

                        showToast("网络开小差了");
                        // Ends a running pull-up as failed. The cursor is unchanged, so the next
                        // pull-up asks for the same page again.
                        refreshLayout.finishLoadMore(false);
                    }
                });
    }

    /**
     * Asks the server to judge a submitted answer and reports the outcome to the list through an
     * EventBus TopicAnswerEvent keyed by row position; this activity never edits the row itself.
     * On success the event carries your answer, the analysis text and image, and the correct
     * answer. Any rejection posts an event with success false.
     */
    private void getAnalysis(int position, TopicAnswerForm topicAnswerForm) {

        RetrofitUtils.getApiService().getAnswer(topicAnswerForm)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindRxLifecycle())
                .subscribe(new HttpResultSubscriber<HttpResult<TopicAnswerBody>>() {
                    @Override
                    public void onSuccess(HttpResult<TopicAnswerBody> result) {

                        if (result.isSuccess()) {

                            TopicAnswerBody topicAnswerBody = result.getData();
                            TopicAnswerEvent topicAnswerEvent = new TopicAnswerEvent(position);
                            topicAnswerEvent.setSuccess(true);
                            topicAnswerEvent.setYourAnswer(topicAnswerForm.getYourAnswer());
                            topicAnswerEvent.setAnalysis(topicAnswerBody.getAnalysis());
                            topicAnswerEvent.setAnalysisImg(topicAnswerBody.getAnalysisImg());
                            topicAnswerEvent.setCorrectAnswer(topicAnswerBody.getCorrectAnswer());
                            EventBus.getDefault().post(topicAnswerEvent);
                        }else if("4301".equals(result.getCode())) { //花瓣数不足

                            // Code 4301 shows PopupPetalLackDialog before posting the failure
                            // event; other rejections show the server message instead.
                            new XPopup.Builder(mContext).asCustom(new PopupPetalLackDialog(mContext)).show();
                            TopicAnswerEvent topicAnswerEvent = new TopicAnswerEvent(position);
                            topicAnswerEvent.setSuccess(false);
                            EventBus.getDefault().post(topicAnswerEvent);
                        } else {

                            TopicAnswerEvent topicAnswerEvent = new TopicAnswerEvent(position);
                            topicAnswerEvent.setSuccess(false);
                            EventBus.getDefault().post(topicAnswerEvent);
                            showToast(result.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(ApiException e) {

                        // A network failure posts no event, so the row gets no result for this
                        // answer.
                        showToast("网络开小差了");

                    }
                });
    }

    /**
     * Sends a like for the topic. The response is not shown to the user; a network failure shows a
     * toast.
     */
    private void thumb(TopicIdForm topicIdForm) {

        RetrofitUtils.getApiService().thumb(topicIdForm)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindRxLifecycle())
                .subscribe(new HttpResultSubscriber<HttpResult<String>>() {
                    @Override
                    public void onSuccess(HttpResult<String> result) {

                        if (result.isSuccess()) {
                        }
                    }

                    @Override
                    public void onFailure(ApiException e) {

                        showToast("网络开小差了");
                    }
                });
    }

    /**
     * Works like thumb: the reply is not shown, and only a network failure gives a toast.
     * collectCancel below does the same.
     */
    private void collect(TopicIdForm topicIdForm) {

        RetrofitUtils.getApiService().collect(topicIdForm)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindRxLifecycle())
                .subscribe(new HttpResultSubscriber<HttpResult<String>>() {
                    @Override
                    public void onSuccess(HttpResult<String> result) {

                        if (result.isSuccess()) {
                        }
                    }

                    @Override
                    public void onFailure(ApiException e) {

                        showToast("网络开小差了");
                    }
                });
    }

    private void collectCancel(TopicIdForm topicIdForm) {

        RetrofitUtils.getApiService().collectCancel(topicIdForm)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindRxLifecycle())
                .subscribe(new HttpResultSubscriber<HttpResult<String>>() {
                    @Override
                    public void onSuccess(HttpResult<String> result) {

                        if (result.isSuccess()) {
                        }
                    }

                    @Override
                    public void onFailure(ApiException e) {

                        showToast("网络开小差了");
                    }
                });
    }

    /**
     * Called just before the click handler sets isFocus to true. A rejected response or a network
     * failure sets the flag back to false, so it matches the server again; the button was never
     * changed and still reads as not followed.
     */
    private void follow(FollowForm followForm) {

        RetrofitUtils.getApiService().follow(followForm)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindRxLifecycle())
                .subscribe(new HttpResultSubscriber<HttpResult<String>>() {
                    @Override
                    public void onSuccess(HttpResult<String> result) {

                        // The button and count change only when isSuccess is true. The count
                        // must display as a plain integer for Integer.valueOf: "12" becomes "13".
                        if (result.isSuccess()) {
                            followBtn.setText("已关注");
                            followBtn.setBackground(getDrawable(R.drawable.shape_recommend_focus_btn_gray));
                            followBtn.setTextColor(getColor(R.color.gray));
                            followNum.setText(String.valueOf(Integer.valueOf(followNum.getText().toString()) + 1));
                        } else {
                            isFocus = false;
                            showToast(result.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(ApiException e) {

                        isFocus = false;
                        showToast("网络开小差了");
                    }
                });
    }

    /**
     * Counterpart of follow, called from the confirm dialog just before isFocus is cleared.
     * Failure of either kind sets it back to true, and a rejected response shows no message.
     */
    final void followCancel(FollowForm followForm) {

        RetrofitUtils.getApiService().followCancel(followForm)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindRxLifecycle())
                .subscribe(new HttpResultSubscriber<HttpResult<String>>() {
                    @Override
                    public void onSuccess(HttpResult<String> result) {

                        // As with follow, the button and count change only when isSuccess is
                        // true: "12" becomes "11".
                        if (result.isSuccess()) {
                            followBtn.setText("关 注");
                            followBtn.setBackground(getDrawable(R.drawable.shape_recommend_focus_btn));
                            followBtn.setTextColor(getColor(R.color.white));
                            followNum.setText(String.valueOf(Integer.valueOf(followNum.getText().toString()) - 1));
                        } else {
                            isFocus = true;
                        }
                    }

                    @Override
                    public void onFailure(ApiException e) {

                        isFocus = true;
                        showToast("网络开小差了");
                    }
                });
    }
}
