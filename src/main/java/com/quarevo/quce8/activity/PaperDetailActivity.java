/*
 * Shows one paper's author header and its list of topics, and handles the answer, thumb and
 * collect actions raised from each topic row. initData reads the paperId extra and calls
 * getPaperDetail, which fills the header views and hands the topic list to PaperDetailAdapter. Row
 * actions come back from the adapter as a JsonObject bean plus a RecmdTopicOperType, and the
 * listener set in initView sends each one to getAnalysis, thumb, collect or collectCancel. Every
 * request runs on the io scheduler, delivers on the main thread and is bound through
 * bindRxLifecycle. Answer results are not pushed into the adapter here: getAnalysis posts a
 * TopicAnswerEvent with the row position on the default EventBus.
 */
package com.quarevo.quce8.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.quarevo.quce8.R;
import com.quarevo.quce8.adapter.PaperDetailAdapter;
import com.quarevo.quce8.api.ApiException;
import com.quarevo.quce8.enums.RecmdTopicOperType;
import com.quarevo.quce8.event.TopicAnswerEvent;
import com.quarevo.quce8.form.TopicAnswerForm;
import com.quarevo.quce8.form.TopicIdForm;
import com.quarevo.quce8.http.HttpResult;
import com.quarevo.quce8.http.HttpResultSubscriber;
import com.quarevo.quce8.response.PaperDetailNoAnswerBody;
import com.quarevo.quce8.response.TopicAnswerBody;
import com.quarevo.quce8.util.RetrofitUtils;
import com.quarevo.quce8.util.StringUtil;
import com.quarevo.quce8.view.CircleTransform;
import com.squareup.picasso.Picasso;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 用于显示试卷详情
 */
public class PaperDetailActivity extends BaseTitleActivity {

    private ImageView headImg;
    private TextView nickname;
    private TextView authBrief;
    private RecyclerView paperDetailRv;
    private TextView paperTitle;
    private TextView topicNum;
    private PaperDetailAdapter paperDetailAdapter;
    /**
     * Topics of the current paper, replaced as a whole by getPaperDetail with the server's topic
     * list and shared with the adapter.
     */
    private List<JsonObject> list = new ArrayList<>();
    private LinearLayoutManager linearLayoutManager;


    @Override
    protected void initView() {
        setTitle("详情");
        headImg = findViewById(R.id.headImg);
        nickname = findViewById(R.id.nickname);
        authBrief = findViewById(R.id.authBrief);
        paperTitle = findViewById(R.id.paperTitle);
        topicNum = findViewById(R.id.topicNum);
        paperDetailRv = findViewById(R.id.paperDetailRv);
        paperDetailAdapter = new PaperDetailAdapter(this);
        // Each branch reads keys from the bean ("position", "topicId", "yourAnswer", "collect")
        // that the adapter must put there. Gson's get returns null for an absent key, so the
        // following getAs call would throw.
        paperDetailAdapter.setOnItemClickListener((bean, operType) -> {

            if (operType == RecmdTopicOperType.ANSWER) {
                // The row position travels through getAnalysis into the TopicAnswerEvent, so
                // whoever receives the event knows which row to update.
                int position = bean.get("position").getAsInt();
                String topicId = bean.get("topicId").getAsString();
                String yourAnswer = bean.get("yourAnswer").getAsString();
                getAnalysis(position, new TopicAnswerForm(topicId, yourAnswer));
            } else if (operType == RecmdTopicOperType.THUMB) {
                String topicId = bean.get("topicId").getAsString();
                thumb(new TopicIdForm(topicId));
            } else if (operType == RecmdTopicOperType.COLLECT) {
                String topicId = bean.get("topicId").getAsString();
                // A true "collect" flag sends the collect request, and false sends collectCancel.
                if(bean.get("collect").getAsBoolean()){
                    collect(new TopicIdForm(topicId));
                }else {
                    collectCancel(new TopicIdForm(topicId));
                }
            }

        });
        paperDetailRv.setAdapter(paperDetailAdapter);
        // The topics are laid out in a single vertical list.
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        paperDetailRv.setLayoutManager(linearLayoutManager);
    }

    @Override
    protected void initData() {
        // The activity must be started with an extras bundle. A missing "paperId" key falls back
        // to the empty string.
        getPaperDetail(getIntent().getExtras().getString("paperId",""));
    }

    @Override
    public int getContentViewResId() {
        // Returns the same layout resource as initLayout.
        return R.layout.activity_paper_detail;
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_paper_detail;
    }

    /**获取试卷试题
     *
     * @param paperId 试卷id
     */
    private void getPaperDetail(String paperId) {
        // Subscribe on io so the network call leaves the main thread, and observe on the main
        // thread so the callbacks can touch views. The subscription is tied to the activity
        // through bindRxLifecycle.
        RetrofitUtils.getApiService().
                getPaperDetailNoAnswer(paperId).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                as(bindRxLifecycle()).
                subscribe(new HttpResultSubscriber<HttpResult<PaperDetailNoAnswerBody>>() {
                    @Override
                    public void onSuccess(HttpResult<PaperDetailNoAnswerBody> body) {
                        if (body.isSuccess()) {
                            PaperDetailNoAnswerBody paperDetailNoAnswerBody = body.getData();
                            // The avatar is loaded and cropped round only when a URL is present.
                            // With no URL, headImg keeps what the layout gives it.
                            if(!StringUtil.isEmpty(paperDetailNoAnswerBody.getAuthorHeadImg())){
                                Picasso.get().load(paperDetailNoAnswerBody.getAuthorHeadImg()).
                                        transform(new CircleTransform()).into(headImg);
                            }

                            nickname.setText(paperDetailNoAnswerBody.getAuthorNickname());
                            authBrief.setText(paperDetailNoAnswerBody.getAuthorBrief());
                            // An empty title hides the view rather than leaving a blank gap.
                            if(StringUtil.isEmpty(paperDetailNoAnswerBody.getPaperTitle())){
                                paperTitle.setVisibility(View.GONE);
                            }else {
                                paperTitle.setVisibility(View.VISIBLE);
                                paperTitle.setText(paperDetailNoAnswerBody.getPaperTitle());
                            }
                            // The count is followed by "题", so 12 topics show as "12题".
                            topicNum.setText(paperDetailNoAnswerBody.getTopicNum()+"题");

                            list = paperDetailNoAnswerBody.getTopicList();
                            // The adapter gets the new list, and notifyDataSetChanged redraws
                            // every row.
                            paperDetailAdapter.setList(list);
                            paperDetailAdapter.notifyDataSetChanged();
                        } else {
                            // A non-success result leaves all views as they were and only shows a
                            // toast.
                            showToast("数据加载失败");
                        }
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        // A transport failure only shows a toast, so the screen keeps its current
                        // content.
                        showToast("网络开小差了");
                    }
                });
    }

    /**获取解析
     *
     * @param form 答题表单
     */
    private void getAnalysis(int position,TopicAnswerForm form){
        RetrofitUtils.getApiService().getAnswer(form).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                as(bindRxLifecycle()).
                subscribe(new HttpResultSubscriber<HttpResult<TopicAnswerBody>>() {
                    @Override
                    public void onSuccess(HttpResult<TopicAnswerBody> body) {
                        if (body.isSuccess()) {
                            TopicAnswerBody topicAnswerBody = body.getData();
                            // On success, the event carries the submitted answer together with the
                            // server's analysis text, analysis image and correct answer.
                            TopicAnswerEvent topicAnswerEvent = new TopicAnswerEvent(position);
                            topicAnswerEvent.setSuccess(true);
                            topicAnswerEvent.setYourAnswer(form.getYourAnswer());
                            topicAnswerEvent.setAnalysis(topicAnswerBody.getAnalysis());
                            topicAnswerEvent.setAnalysisImg(topicAnswerBody.getAnalysisImg());
                            topicAnswerEvent.setCorrectAnswer(topicAnswerBody.getCorrectAnswer());
                            EventBus.getDefault().post(topicAnswerEvent);
                        } else {
                            // A rejected answer still posts an event, marked unsuccessful, so the
                            // row can react; the server's message is shown as a toast.
                            TopicAnswerEvent topicAnswerEvent = new TopicAnswerEvent(position);
                            topicAnswerEvent.setSuccess(false);
                            EventBus.getDefault().post(topicAnswerEvent);
                            showToast(body.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        // On a transport failure no event is posted, so rows listening for
                        // TopicAnswerEvent receive nothing.
                        showToast("网络开小差了");
                    }
                });
    }

    /**
     * Sends a thumb request for one topic. Both branches of the result are left empty, so only a
     * transport failure produces visible feedback.
     */
    private void thumb(TopicIdForm form) {
        RetrofitUtils.getApiService().thumb(form).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                as(bindRxLifecycle()).
                subscribe(new HttpResultSubscriber<HttpResult<String>>() {
                    @Override
                    public void onSuccess(HttpResult<String> body) {
                        if (body.isSuccess()) {

                        } else {

                        }
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        showToast("网络开小差了");
                    }
                });
    }

    /**
     * Sends a collect request for one topic; the outcome is not shown to the user unless the
     * transport fails.
     */
    private void collect(TopicIdForm form) {
        RetrofitUtils.getApiService().collect(form).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                as(bindRxLifecycle()).
                subscribe(new HttpResultSubscriber<HttpResult<String>>() {
                    @Override
                    public void onSuccess(HttpResult<String> body) {
                        if (body.isSuccess()) {

                        } else {

                        }
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        showToast("网络开小差了");
                    }
                });
    }

    /**
     * Sends a collectCancel request for one topic and handles its result in the same way as
     * collect.
     */
    private void collectCancel(TopicIdForm form) {
        RetrofitUtils.getApiService().collectCancel(form).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                as(bindRxLifecycle()).
                subscribe(new HttpResultSubscriber<HttpResult<String>>() {
                    @Override
                    public void onSuccess(HttpResult<String> body) {
                        if (body.isSuccess()) {

                        } else {

                        }
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        showToast("网络开小差了");
                    }
                });
    }



}
