/*
 * Shows a pull-to-refresh feed of recommended items held as Gson JsonObjects and turns taps on its
 * cards into navigation or server requests. initView sets up the refresh header, the adapter's
 * click handler and the refresh and load-more listeners. onResume starts an automatic refresh,
 * which runs getRecommendRefreshList, until a first server reply arrives. That method sends the
 * page counter and first-load flag, then replaces or extends list and hands it to the adapter. An
 * answer goes through getAnalysis, which reports back only by posting a TopicAnswerEvent on the
 * default EventBus; thumb, collect, collectCancel and follow send requests whose replies mostly go
 * unused.
 */
package com.quarevo.quce8.fragment;

import android.net.Uri;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.quarevo.quce8.R;
import com.quarevo.quce8.activity.AiAgeActivity;
import com.quarevo.quce8.activity.AiBeautyActivity;
import com.quarevo.quce8.activity.AiMultiBeautyActivity;
import com.quarevo.quce8.activity.AiPortraitActivity;
import com.quarevo.quce8.activity.AiStarActivity;
import com.quarevo.quce8.activity.PaperDetailActivity;
import com.quarevo.quce8.activity.WebYxActivity;
import com.quarevo.quce8.adapter.DiscoveryRecommendAdapter;
import com.quarevo.quce8.api.ApiException;
import com.quarevo.quce8.custom.PopupPetalLackDialog;
import com.quarevo.quce8.enums.RecmdTopicOperType;
import com.quarevo.quce8.event.TopicAnswerEvent;
import com.quarevo.quce8.form.FollowForm;
import com.quarevo.quce8.form.TopicAnswerForm;
import com.quarevo.quce8.form.TopicIdForm;
import com.quarevo.quce8.http.HttpResult;
import com.quarevo.quce8.http.HttpResultSubscriber;
import com.quarevo.quce8.response.RecommendRefreshBody;
import com.quarevo.quce8.response.TopicAnswerBody;
import com.quarevo.quce8.util.RetrofitUtils;
import com.quarevo.quce8.util.ToastUtils;
import com.lxj.xpopup.XPopup;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DiscoveryRecommendFragment extends BaseFragment {
    private static final String TAG = DiscoveryRecommendFragment.class.getSimpleName();

    private RecyclerView recyclerView;
    private RefreshLayout refreshLayout;
    private LinearLayoutManager linearLayoutManager;
    private DiscoveryRecommendAdapter discoveryRecommendAdapter;
    /**
     * Items currently shown. A refresh replaces this reference with the server's list object, and
     * later load-mores append into that object, so setList is called again after every change to
     * keep the adapter on the same list.
     */
    private List<JsonObject> list = new ArrayList<>();
    /**
     * Stays true until getRecommendRefreshList gets any reply through onSuccess. While true, each
     * onResume starts an automatic refresh and the request tells the server this is a first load.
     */
    private boolean isFirst = true;
    /**
     * Page counter sent with each feed request; it starts at 1 and grows by one on every
     * successful reply, whether refresh or load-more, even when the reply's list is empty.
     */
    private int refreshNum = 1;

    @Override
    protected int initLayout() {
        return R.layout.fragment_discovery_recommend;
    }

    @Override
    protected void initView() {
        recyclerView = mRootView.findViewById(R.id.recyclerView);
        refreshLayout = mRootView.findViewById(R.id.refreshLayout);

        // These are static fields, so the texts apply to every ClassicsHeader created after this
        // point in the process, not only this one; they are set before the header below is built.
        ClassicsHeader.REFRESH_HEADER_PULLING = "下拉获取推荐更新";
        ClassicsHeader.REFRESH_HEADER_REFRESHING = "正在推荐...";
        ClassicsHeader.REFRESH_HEADER_FINISH = "推荐引擎已更新";
        ClassicsHeader classicsHeader = new ClassicsHeader(getActivity());
        classicsHeader.setEnableLastTime(false);
        refreshLayout.setRefreshHeader(classicsHeader);


        discoveryRecommendAdapter = new DiscoveryRecommendAdapter(getActivity());
        // Each branch reads the keys it needs from the item JSON. A missing key makes get return
        // null and the getAs call after it throw, so items must carry every key their operation
        // type uses.
        discoveryRecommendAdapter.setOnItemClickListener(new DiscoveryRecommendAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(JsonObject jsonObject, RecmdTopicOperType recmdTopicOperType) {
                if (recmdTopicOperType == RecmdTopicOperType.NOINTEREST) {
                    // nothing to do
                } else if (recmdTopicOperType == RecmdTopicOperType.DETAIL) {
                    Bundle bundle = new Bundle();
                    // The detail screen receives paperId as a String, while the OFFICIAL branch
                    // reads the same key as an int.
                    bundle.putString("paperId", jsonObject.get("paperId").getAsString());
                    navigateToWithBundle(PaperDetailActivity.class, bundle);
                } else if (recmdTopicOperType == RecmdTopicOperType.OFFICIAL) {
                    int typeId = jsonObject.get("typeId").getAsInt();
                    int paperId = jsonObject.get("paperId").getAsInt();
                    // officialType is read for every OFFICIAL item, even one routed by the typeId
                    // and paperId checks below, so the key must exist on all of them.
                    int officialType = jsonObject.get("officialType").getAsInt();
                    // Fixed typeId and paperId pairs open built-in screens, with 10103 and 10104
                    // sharing one. Other items open the web page only when officialType is 2, and
                    // any other item does nothing.
                    if (typeId == 101 && paperId == 10101) {
                        navigateTo(AiBeautyActivity.class);
                    } else if (typeId == 101 && paperId == 10102) {
                        navigateTo(AiAgeActivity.class);
                    } else if (typeId == 101 && (paperId == 10103 || paperId == 10104)) {
                        navigateTo(AiPortraitActivity.class);
                    } else if (typeId == 101 && paperId == 10105) {
                        navigateTo(AiStarActivity.class);
                    } else if (typeId == 101 && paperId == 10107) {
                        navigateTo(AiMultiBeautyActivity.class);
                    } else if (officialType == 2) {
                        String title = jsonObject.get("title").getAsString();
                        String bgImg = jsonObject.get("bgImg").getAsString();
                        String btn = jsonObject.get("btnImg").getAsString();
                        String url = "https://games.example/yx/{{paper}}.html?name={{name}}&paper={{paper}}&bg={{bg}}&btn={{btn}}";
                        // String.replace swaps every occurrence, so {{paper}} fills both the path
                        // and the query. For example, paperId 7 gives "/yx/7.html?...&paper=7".
                        // The other values go into the query URL-encoded.
                        url = url.replace("{{paper}}", "" + paperId).replace("{{name}}", Uri.encode("" + title)).replace("{{bg}}", Uri.encode("" + bgImg)).replace("{{btn}}", Uri.encode("" + btn));
                        Bundle bundle = new Bundle();
                        // The web screen gets paperId as an int, the built URL and a fixed title.
                        bundle.putInt("paperId", paperId);
                        bundle.putString("url", url);
                        bundle.putString("title", "周易");
                        navigateToWithBundle(WebYxActivity.class, bundle);
                    }
                } else if (recmdTopicOperType == RecmdTopicOperType.ANSWER) {
                    // position and topicId come from the item JSON and return in TopicAnswerEvent,
                    // so the event's listener finds that card. This fragment does not touch the
                    // adapter.
                    int position = jsonObject.get("position").getAsInt();
                    String topicId = jsonObject.get("topicId").getAsString();
                    String answer = jsonObject.get("yourAnswer").getAsString();
                    getAnalysis(position, new TopicAnswerForm(topicId, answer));
                } else if (recmdTopicOperType == RecmdTopicOperType.THUMB) {
                    String topicId = jsonObject.get("topicId").getAsString();
                    TopicIdForm topicIdForm = new TopicIdForm(topicId);
                    thumb(topicIdForm);
                } else if (recmdTopicOperType == RecmdTopicOperType.COLLECT) {
                    String topicId = jsonObject.get("topicId").getAsString();
                    // The item's collect value picks the request: true sends collect, false sends
                    // collectCancel.
                    boolean collect = jsonObject.get("collect").getAsBoolean();
                    if (collect) {
                        collect(new TopicIdForm(topicId));
                    } else {
                        collectCancel(new TopicIdForm(topicId));
                    }
                } else if (recmdTopicOperType == RecmdTopicOperType.FOLLOW) {
                    String authorId = jsonObject.get("authorId").getAsString();
                    FollowForm followForm = new FollowForm(authorId);
                    follow(followForm);
                }
            }
        });
        recyclerView.setAdapter(discoveryRecommendAdapter);

        linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        // 下拉刷新
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A pull-down refresh passes true, so the reply replaces the shown items;
                // load-more passes false, so the reply is appended.
                getRecommendRefreshList(true);
            }
        });

        // 上滑加载
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                getRecommendRefreshList(false);
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onResume() {
        super.onResume();

        // autoRefresh runs the refresh listener, which calls getRecommendRefreshList(true).
        // Because isFirst clears only in onSuccess, a network failure leaves it set and the next
        // resume tries again.
        if (isFirst) {
            refreshLayout.autoRefresh();
        }

    }

    private void getRecommendRefreshList(final boolean isRefresh) {
        // The server receives the current page counter and the first-load flag.
        RetrofitUtils.getApiService().getRecommendRefresh(refreshNum, isFirst)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindRxLifecycle())
                .subscribe(new HttpResultSubscriber<HttpResult<RecommendRefreshBody>>() {
                    @Override
                    public void onSuccess(HttpResult<RecommendRefreshBody> result) {
                        if (result.isSuccess()) {
                            refreshNum++;
                            RecommendRefreshBody recommendRefreshBody = result.getData();
                            // An empty reply leaves the shown items and the adapter untouched;
                            // only the spinner is closed below.
                            if (recommendRefreshBody.getList().size() > 0) {
                                if (isRefresh) {
                                    // clear empties the old list object, which the adapter still
                                    // holds until setList below, before list is pointed at the
                                    // reply's list.
                                    list.clear();
                                    list = recommendRefreshBody.getList();
                                } else {
                                    list.addAll(recommendRefreshBody.getList());
                                    // keep only the newest 20 items
                                    if (list.size() > 20) {
                                        // Trims from the front so the newest items stay. For
                                        // example, 15 shown plus 10 loaded gives 25; excess is 5,
                                        // and five removals at index 0 leave the last 20.
                                        int excess = list.size() - 20;
                                        for (int i = 0; i < excess; i++) {
                                            list.remove(0);
                                        }
                                    }
                                }
                                discoveryRecommendAdapter.setList(list);
                                // notifyDataSetChanged redraws every row, since items may have
                                // been replaced, appended or dropped from the front.
                                discoveryRecommendAdapter.notifyDataSetChanged();
                            }

                            // A refresh always closes as successful. A load-more closes normally
                            // while any items are shown, even if this reply added none, and
                            // reports no more data only when the list is empty.
                            if (isRefresh) {
                                refreshLayout.finishRefresh(true);
                            } else {
                                if (list.size() > 0) {
                                    refreshLayout.finishLoadMore(true);
                                } else {
                                    refreshLayout.finishLoadMoreWithNoMoreData();
                                }
                            }
                        } else {
                            // A reply that is not a success still closes the spinner, marked as
                            // successful, and shows a toast.
                            if (isRefresh) {
                                refreshLayout.finishRefresh(true);
                            } else {
                                refreshLayout.finishLoadMore(true);
                            }
                            showToast("数据加载失败");
                        }

                        // Cleared after a success or failure result alike, but not on onFailure,
                        // so only a network failure leaves the first-load flag set.
                        if (isFirst) {
                            isFirst = false;
                        }
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        // The spinner is closed the same way as for a failed result, then the
                        // network toast appears.
                        if (isRefresh) {
                            refreshLayout.finishRefresh(true);
                        } else {
                            refreshLayout.finishLoadMore(true);
                        }
                        showToast("网络开小差了");
                    }
                });
    }

    /**
     * Sends the chosen answer and posts a TopicAnswerEvent carrying position and topicId for both
     * a successful and a failed result. On success the event also carries the answer, analysis,
     * analysis image and correct answer. On a network failure no event is posted, only a toast.
     */
    private void getAnalysis(final int position, final TopicAnswerForm topicAnswerForm) {
        RetrofitUtils.getApiService().getAnswer(topicAnswerForm)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindRxLifecycle())
                .subscribe(new HttpResultSubscriber<HttpResult<TopicAnswerBody>>() {
                    @Override
                    public void onSuccess(HttpResult<TopicAnswerBody> result) {
                        if (result.isSuccess()) {
                            TopicAnswerBody body = result.getData();
                            TopicAnswerEvent topicAnswerEvent = new TopicAnswerEvent(position);
                            topicAnswerEvent.setTopicId(topicAnswerForm.getTopicId());
                            topicAnswerEvent.setSuccess(true);
                            topicAnswerEvent.setYourAnswer(topicAnswerForm.getYourAnswer());
                            topicAnswerEvent.setAnalysis(body.getAnalysis());
                            topicAnswerEvent.setAnalysisImg(body.getAnalysisImg());
                            topicAnswerEvent.setCorrectAnswer(body.getCorrectAnswer());
                            // Posted from the main thread, since observeOn switches the reply
                            // there.
                            EventBus.getDefault().post(topicAnswerEvent);
                        } else {
                            // For code 4301 a PopupPetalLackDialog is shown through XPopup; any
                            // other failure shows the server's message as a toast.
                            if ("4301".equals(result.getCode())) {
                                TopicAnswerEvent topicAnswerEvent = new TopicAnswerEvent(position);
                                topicAnswerEvent.setTopicId(topicAnswerForm.getTopicId());
                                topicAnswerEvent.setSuccess(false);
                                EventBus.getDefault().post(topicAnswerEvent);
                                new XPopup.Builder(getContext()).asCustom(new PopupPetalLackDialog(getContext())).show();
                            } else {
                                TopicAnswerEvent topicAnswerEvent = new TopicAnswerEvent(position);
                                topicAnswerEvent.setTopicId(topicAnswerForm.getTopicId());
                                topicAnswerEvent.setSuccess(false);
                                EventBus.getDefault().post(topicAnswerEvent);
                                showToast(result.getMessage());
                            }
                        }

                    }

                    @Override
                    public void onFailure(ApiException e) {
                        showToast("网络开小差了");
                    }
                });
    }

    /**
     * Sends a thumb for the topic. A success or failure result leaves the screen unchanged; only a
     * network failure shows a toast.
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
     * Sends a collect request for the topic. The result is not used; only a network failure shows
     * a toast.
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
     * Sends a request to cancel the collect. The result is not used; only a network failure shows
     * a toast.
     */
    private void collectCancel(TopicIdForm topicIdForm) {
        RetrofitUtils.getApiService().collectCancel(topicIdForm)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindRxLifecycle())
                .subscribe(new HttpResultSubscriber<HttpResult<String>>() {
                    @Override
                    public void onSuccess(HttpResult<String> result) {
                        if (result.isSuccess()) {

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
     * Sends a follow for the author. A successful result shows a centered toast through
     * ToastUtils; a failed result shows nothing.
     */
    private void follow(FollowForm followForm) {
        RetrofitUtils.getApiService().follow(followForm)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindRxLifecycle())
                .subscribe(new HttpResultSubscriber<HttpResult<String>>() {
                    @Override
                    public void onSuccess(HttpResult<String> result) {
                        if (result.isSuccess()) {
                            ToastUtils.showToastAtCenter("已关注");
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
