/*
 * Shows a paged list from the myFollow API in a RecyclerView inside a SmartRefreshLayout.
 * Pull-to-refresh and initData call getMyFollow(true), which drops the cursor and the list first;
 * load-more calls getMyFollow(false), which keeps them. Each non-empty page is appended to list,
 * lastId moves to that page's last id, and the adapter is given the list again. The empty-state
 * view appears only after a refresh that returns no rows.
 */
package com.quarevo.quce8.activity;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quarevo.quce8.R;
import com.quarevo.quce8.adapter.MyFollowAdapter;
import com.quarevo.quce8.api.ApiException;
import com.quarevo.quce8.http.HttpResult;
import com.quarevo.quce8.http.HttpResultSubscriber;
import com.quarevo.quce8.response.MyFollowBody;
import com.quarevo.quce8.util.RetrofitUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class MyFollowActivity extends BaseTitleActivity {
    private TextView noFollow;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView followRv;
    private List<MyFollowBody> list = new ArrayList<>();
    private MyFollowAdapter myFollowAdapter;
    /**
     * Paging cursor: null asks for the first page, otherwise it is the id of the last row
     * received; for example, after a first page whose last id is 57, the next call is myFollow(57,
     * 10).
     */
    private Integer lastId = null;

    @Override
    protected void initView() {
        setTitle("粉丝");
        noFollow = findViewById(R.id.noFollow);
        refreshLayout = findViewById(R.id.refreshLayout);
        followRv = findViewById(R.id.followRv);
        //--修改刷新头
        ClassicsHeader.REFRESH_HEADER_PULLING = "下拉刷新";
        ClassicsHeader.REFRESH_HEADER_RELEASE = "释放立即刷新";
        ClassicsHeader.REFRESH_HEADER_REFRESHING = "正在加载....";
        ClassicsHeader.REFRESH_HEADER_LOADING = "正在加载...";
        ClassicsHeader.REFRESH_HEADER_FINISH = "刷新完成";
        ClassicsHeader.REFRESH_HEADER_FAILED = "刷新完成";
        ClassicsHeader classicsHeader = new ClassicsHeader(this);
        // Hides the header's last-refresh time line.
        classicsHeader.setEnableLastTime(false);
        refreshLayout.setRefreshHeader(classicsHeader);
        refreshLayout.setOnRefreshListener(refreshLayout -> getMyFollow(true));
        refreshLayout.setOnLoadMoreListener(refreshLayout -> getMyFollow(false));

        myFollowAdapter = new MyFollowAdapter(this);
        followRv.setNestedScrollingEnabled(false);
        followRv.setAdapter(myFollowAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        followRv.setLayoutManager(linearLayoutManager);
    }

    @Override
    protected void initData() {
        getMyFollow(true);
    }

    @Override
    public int getContentViewResId() {
        return R.layout.activity_my_follow;
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_my_follow;
    }

    private void getMyFollow(boolean isRefresh) {
        if (isRefresh) {
            // A refresh resets the cursor and empties the list before the request, so the old rows
            // vanish at once and the first page is not appended behind them.
            lastId = null;
            list.clear();
            myFollowAdapter.notifyDataSetChanged();
        }
        // The page size is fixed at 10. The call runs on the io scheduler, and the handlers below
        // run on the main thread, where they touch views.
        RetrofitUtils.getApiService()
                .myFollow(lastId, 10)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindRxLifecycle())
                .subscribe(new HttpResultSubscriber<HttpResult<List<MyFollowBody>>>() {
                    @Override
                    public void onSuccess(HttpResult<List<MyFollowBody>> data) {
                        if (data.isSuccess()) {
                            List<MyFollowBody> myFollowBodyList = data.getData();
                            if (myFollowBodyList != null && myFollowBodyList.size() > 0) {
                                list.addAll(myFollowBodyList);
                                // The cursor comes from the new page's last element, which is also
                                // the list's last element because the page was just appended.
                                lastId = myFollowBodyList.get(myFollowBodyList.size() - 1).getId();
                                // The same list object is handed to the adapter after every page.
                                myFollowAdapter.setList(list);
                                myFollowAdapter.notifyDataSetChanged();
                                if (isRefresh) {
                                    refreshLayout.finishRefresh(true);
                                } else {
                                    refreshLayout.finishLoadMore(true);
                                }
                                // Any non-empty page hides the empty-state view, on load-more as
                                // well as on refresh.
                                noFollow.setVisibility(View.GONE);
                            } else {
                                // An empty page ends a refresh with the empty-state view. During
                                // load-more it marks that there is no more data, so further
                                // load-more is disabled.
                                if (isRefresh) {
                                    refreshLayout.finishRefresh(true);
                                    noFollow.setVisibility(View.VISIBLE);
                                } else {
                                    refreshLayout.finishLoadMoreWithNoMoreData();
                                }
                            }
                        } else {
                            // A response marked unsuccessful leaves the list, the cursor and
                            // visibility as they were and only closes the running indicator.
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
                        // The request kind is not checked here; both finish calls are made so that
                        // the indicator is closed whether a refresh or a load-more was running.
                        refreshLayout.finishRefresh(true);
                        refreshLayout.finishLoadMore(true);
                        showToast("网络开小差了");
                    }
                });
    }
}
