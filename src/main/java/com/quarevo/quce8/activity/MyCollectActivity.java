/*
 * Shows the user's collected topics in a paged list with pull-to-refresh and load-more, and sends
 * a cancel request when an item is tapped. getCollectList fetches pages of five, keyed by lastId,
 * the id of the last item received. A refresh resets lastId and empties the list, while load-more
 * appends to it. The adapter is given the same list object after every non-empty page, and the
 * empty-state view is shown or hidden from each page result.
 */
package com.quarevo.quce8.activity;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quarevo.quce8.R;
import com.quarevo.quce8.adapter.MyCollectAdapter;
import com.quarevo.quce8.api.ApiException;
import com.quarevo.quce8.form.TopicIdForm;
import com.quarevo.quce8.http.HttpResult;
import com.quarevo.quce8.http.HttpResultSubscriber;
import com.quarevo.quce8.response.MyCollectBody;
import com.quarevo.quce8.util.RetrofitUtils;
import com.quarevo.quce8.util.ToastUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class MyCollectActivity extends BaseTitleActivity {

    private RecyclerView collectHistoryRv;
    private TextView noCollect;
    private SmartRefreshLayout refreshLayout;
    private MyCollectAdapter myCollectAdapter;
    /**
     * Holds every page loaded since the last refresh, and is passed to the adapter after each
     * non-empty page.
     */
    private List<MyCollectBody> list = new ArrayList<>();
    /**
     * Cursor for the next page: null asks for the first page, and otherwise it holds the id of the
     * last item received.
     */
    private Integer lastId = null;

    @Override
    protected int initLayout() {
        return R.layout.activity_my_collect;
    }

    /**
     * Supplies the same layout as initLayout through the BaseTitleActivity hook.
     */
    @Override
    public int getContentViewResId() {
        return initLayout();
    }

    @Override
    protected void initView() {
        setTitle("收藏");
        noCollect = findViewById(R.id.noCollect);
        refreshLayout = findViewById(R.id.smartRefreshLayout);
        collectHistoryRv = findViewById(R.id.collectHistoryRv);
        //设置 Header 为 经典样式 下拉刷新
        ClassicsHeader.REFRESH_HEADER_PULLING = "下拉刷新";
        // These header texts are static fields, so they change every ClassicsHeader built
        // afterward; they are set before the header below is created so that it picks them up.
        ClassicsHeader.REFRESH_HEADER_RELEASE = "释放立即刷新";
        ClassicsHeader.REFRESH_HEADER_REFRESHING = "正在加载....";
        ClassicsHeader.REFRESH_HEADER_LOADING = "正在加载...";
        ClassicsHeader.REFRESH_HEADER_FINISH = "刷新完成";
        ClassicsHeader.REFRESH_HEADER_FAILED = "刷新完成";
        ClassicsHeader classicsHeader = new ClassicsHeader(this);
        classicsHeader.setEnableLastTime(false);
        refreshLayout.setRefreshHeader(classicsHeader);
        //设置监听事件
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            getCollectList(true);
        });
        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            getCollectList(false);
        });
        //设置适配器
        myCollectAdapter = new MyCollectAdapter(this);
        collectHistoryRv.setNestedScrollingEnabled(false);
        // A tap sends a cancel request for the item's topic id; the list itself is not changed
        // here.
        myCollectAdapter.setOnItemClickListener(new MyCollectAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(MyCollectBody body) {
                //点击取消收藏
                String topicId = body.getTopicId();
                collectCancel(new TopicIdForm(topicId));
            }
        });
        collectHistoryRv.setAdapter(myCollectAdapter);
        //设置布局管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        collectHistoryRv.setLayoutManager(layoutManager);
    }

    @Override
    protected void initData() {
        // Loads the first page on start; the adapter it notifies was built in initView.
        getCollectList(true);
    }

    /**
     * 获取收藏列表
     */
    private void getCollectList(boolean isRefresh) {
        // A refresh clears the cursor and the list and redraws the empty adapter before the
        // request is sent, so a refresh that then fails leaves the list empty.
        if (isRefresh) {
            lastId = null;
            list.clear();
            myCollectAdapter.notifyDataSetChanged();
        }
        RetrofitUtils.getApiService().myCollect(lastId, 5)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindRxLifecycle())
                .subscribe(new HttpResultSubscriber<HttpResult<List<MyCollectBody>>>() {
                    @Override
                    public void onSuccess(HttpResult<List<MyCollectBody>> bean) {
                        if (bean.isSuccess()) {
                            List<MyCollectBody> newList = bean.getData();
                            // Example: if a page holds three items and the last has id 35, all
                            // three are appended and lastId becomes 35, the cursor for the next
                            // load-more.
                            if (newList != null && newList.size() > 0) {
                                //设置RecyclerView
                                list.addAll(newList);
                                lastId = newList.get(newList.size() - 1).getId();
                                myCollectAdapter.setList(list);
                                myCollectAdapter.notifyDataSetChanged();
                                //关闭smartRefreshLayout刷新效果
                                if (isRefresh) {
                                    refreshLayout.finishRefresh(true);
                                } else {
                                    refreshLayout.finishLoadMore(true);
                                }
                                noCollect.setVisibility(View.GONE);
                            } else {
                                // An empty page on load-more marks the end, so the footer stops
                                // offering more. On refresh the earlier items were already
                                // cleared, so the empty-state view shows.
                                if (isRefresh) {
                                    refreshLayout.finishRefresh(true);
                                    noCollect.setVisibility(View.VISIBLE);
                                } else {
                                    refreshLayout.finishLoadMoreWithNoMoreData();
                                }
                            }
                        } else {
                            // An unsuccessful response leaves the loaded items and lastId as they
                            // were, so a later load-more asks for the same page again.
                            showToast("网络开小差了");
                            if (isRefresh) {
                                refreshLayout.finishRefresh(true);
                            } else {
                                refreshLayout.finishLoadMore(true);
                            }
                        }
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        // Ends both the refresh and the load-more indicators, whichever gesture
                        // started the request.
                        refreshLayout.finishRefresh(true);
                        refreshLayout.finishLoadMore(true);
                        showToast("网络开小差了");
                    }
                });
    }

    /**
     * 取消收藏
     */
    private void collectCancel(TopicIdForm topicIdForm) {
        // Only a successful response gives feedback, a centered toast; an unsuccessful one shows
        // nothing, and the displayed list is left unchanged either way.
        RetrofitUtils.getApiService().collectCancel(topicIdForm)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindRxLifecycle())
                .subscribe(new HttpResultSubscriber<HttpResult<String>>() {
                    @Override
                    public void onSuccess(HttpResult<String> bean) {
                        if (bean.isSuccess()) {
                            ToastUtils.showToastAtCenter("取消收藏成功");
                        }
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        showToast("网络开小差了");
                    }
                });
    }
}
