/*
 * Lists the user's published papers page by page from getIssueHistory and routes row actions to
 * detail, edit or delete. Rows are Gson JsonObjects whose "paperId" serves both as the paging
 * cursor and as the argument for every action. Reloads from the first page come from initData,
 * pull-to-refresh, onResume after isRefreshList was set, and a RefreshEvent. The two entry views
 * paperIssue and noPaperIssue both open PaperIssueActivity without a bundle. Which of the two is
 * shown depends on whether the last refresh found rows.
 */
package com.quarevo.quce8.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.quarevo.quce8.R;
import com.quarevo.quce8.adapter.MyIssueHistoryAdapter;
import com.quarevo.quce8.api.ApiException;
import com.quarevo.quce8.enums.MyIssueOperType;
import com.quarevo.quce8.event.RefreshEvent;
import com.quarevo.quce8.form.PaperIdForm;
import com.quarevo.quce8.http.HttpResult;
import com.quarevo.quce8.http.HttpResultSubscriber;
import com.quarevo.quce8.response.IssueHistoryBody;
import com.quarevo.quce8.util.RetrofitUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyIssueActivity extends BaseTitleActivity {

    private SmartRefreshLayout refreshLayout;
    private LinearLayout noPaperIssue;
    private LinearLayout paperIssue;
    private RecyclerView issueHistoryRv;
    private MyIssueHistoryAdapter myIssueHistoryAdapter;

    /**
     * Paging cursor: an empty string asks for the first page, otherwise it holds the paperId of
     * the last row held.
     */
    private String lastPaperId = "";
    private List<JsonObject> list = new ArrayList<>();
    /**
     * Set before leaving for PaperIssueActivity and cleared before opening a detail, so onResume
     * reloads only after the first kind of trip. Nothing else clears it, so once it is set, every
     * later resume reloads until a detail click.
     */
    private boolean isRefreshList = false;

    @Override
    protected void initView() {
        setTitle("我的发布");

        refreshLayout = findViewById(R.id.smartRefreshLayout);

        paperIssue = findViewById(R.id.paperIssue);
        // Stays hidden until a non-empty page arrives. After that it is shown and the empty-state
        // view is hidden, until a refresh brings an empty page.
        paperIssue.setVisibility(View.GONE);
        paperIssue.setOnClickListener((view) -> {
            isRefreshList = true;
            navigateToByAuth(PaperIssueActivity.class, null);
        });
        noPaperIssue = findViewById(R.id.noPaperIssue);
        // The empty-state view is a second entry to the same screen and is shown in place of
        // paperIssue.
        noPaperIssue.setOnClickListener((view) -> {
            isRefreshList = true;
            navigateToByAuth(PaperIssueActivity.class, null);
        });
        issueHistoryRv = findViewById(R.id.issueHistoryRv);

        //--修改刷新头
        ClassicsHeader.REFRESH_HEADER_PULLING = "下拉刷新";
        ClassicsHeader.REFRESH_HEADER_RELEASE = "释放立即刷新";
        ClassicsHeader.REFRESH_HEADER_REFRESHING = "正在加载....";
        ClassicsHeader.REFRESH_HEADER_LOADING = "正在加载...";
        ClassicsHeader.REFRESH_HEADER_FINISH = "刷新完成";
        ClassicsHeader.REFRESH_HEADER_FAILED = "刷新完成";

        ClassicsHeader classicsHeader = new ClassicsHeader(this);
        classicsHeader.setEnableLastTime(false);
        refreshLayout.setRefreshHeader(classicsHeader);

        //刷新
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            getIssueHistoryList(true);
        });

        //加载更多
        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            getIssueHistoryList(false);
        });

        myIssueHistoryAdapter = new MyIssueHistoryAdapter(this);
        issueHistoryRv.setNestedScrollingEnabled(false);

        myIssueHistoryAdapter.setOnItemClickListener(new MyIssueHistoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(JsonObject data, MyIssueOperType issueType) {
                if (issueType == MyIssueOperType.DETAIL) {
                    isRefreshList = false;
                    // Each row must carry a paperId; the detail screen receives it in a bundle
                    // under the same key.
                    String paperId = data.get("paperId").getAsString();
                    Bundle bundle = new Bundle();
                    bundle.putString("paperId", paperId);
                    navigateToByAuth(MyIssuePaperDetailActivity.class, bundle);
                } else if (issueType == MyIssueOperType.DELETE) {
                    // Deleting neither sets isRefreshList nor touches the list here; see
                    // deleteIssuePaper.
                    String paperId = data.get("paperId").getAsString();
                    deleteIssuePaper(paperId);
                } else if (issueType == MyIssueOperType.EDIT) {
                    // Edit opens the same screen as the two entry views, but passes the paperId in
                    // the bundle and marks the list for a reload on return.
                    isRefreshList = true;
                    String paperId = data.get("paperId").getAsString();
                    Bundle bundle = new Bundle();
                    bundle.putString("paperId", paperId);
                    navigateToByAuth(PaperIssueActivity.class, bundle);
                }
            }
        });

        issueHistoryRv.setAdapter(myIssueHistoryAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        issueHistoryRv.setLayoutManager(linearLayoutManager);
    }

    @Override
    protected void initData() {
        getIssueHistoryList(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A resume reloads from the first page only after one of the clicks above has set the
        // flag.
        if (isRefreshList) {
            getIssueHistoryList(true);
        }
    }

    @Override
    public int getContentViewResId() {
        return R.layout.activity_my_issue;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_my_issue;
    }

    private void getIssueHistoryList(boolean isRefresh) {
        if (isRefresh) {
            // A refresh empties the cursor and the list first, so the reloaded first page replaces
            // the old rows instead of following them.
            lastPaperId = "";
            list.clear();
            myIssueHistoryAdapter.notifyDataSetChanged();
        }

        // The page size is 5. The request runs on the io scheduler, and the handlers below run on
        // the main thread.
        RetrofitUtils.getApiService()
                .getIssueHistory(lastPaperId, 5)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindRxLifecycle())
                .subscribe(new HttpResultSubscriber<HttpResult<IssueHistoryBody>>() {
                    @Override
                    public void onSuccess(HttpResult<IssueHistoryBody> data) {
                        if (data.isSuccess()) {
                            IssueHistoryBody issueHistoryBody = data.getData();
                            if (issueHistoryBody.getList() != null && issueHistoryBody.getList().size() > 0) {
                                list.addAll(issueHistoryBody.getList());
                                // The cursor is read from the list's last row, which after addAll
                                // is the new page's last row; for example, after two pages of 5 it
                                // is the paperId of the tenth row.
                                lastPaperId = list.get(list.size() - 1).get("paperId").getAsString();
                                myIssueHistoryAdapter.setList(list);
                                myIssueHistoryAdapter.notifyDataSetChanged();
                                if (isRefresh) {
                                    refreshLayout.finishRefresh(true);
                                } else {
                                    refreshLayout.finishLoadMore(true);
                                }
                                // Any non-empty page, on refresh or load-more, swaps the
                                // empty-state view for paperIssue.
                                paperIssue.setVisibility(View.VISIBLE);
                                noPaperIssue.setVisibility(View.GONE);
                            } else {
                                if (isRefresh) {
                                    refreshLayout.finishRefresh(true);
                                    paperIssue.setVisibility(View.GONE);
                                    noPaperIssue.setVisibility(View.VISIBLE);
                                } else {
                                    // An empty load-more page marks that there is no more data.
                                    refreshLayout.finishLoadMoreWithNoMoreData();
                                }
                            }
                        } else {
                            // An unsuccessful response keeps the list, the cursor and the views as
                            // they were and only closes the running indicator.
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
                        // Both finish calls are made because the request kind is not checked here;
                        // the toast matches the one for an unsuccessful response.
                        refreshLayout.finishRefresh(true);
                        refreshLayout.finishLoadMore(true);
                        showToast("网络开小差了");
                    }
                });
    }

    private void deleteIssuePaper(String paperId) {
        // The paperId goes, wrapped in a PaperIdForm, as the request body of issueDelete.
        PaperIdForm form = new PaperIdForm(paperId);
        RetrofitUtils.getApiService()
                .issueDelete(form)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindRxLifecycle())
                .subscribe(new HttpResultSubscriber<HttpResult<String>>() {
                    @Override
                    public void onSuccess(HttpResult<String> data) {
                        // Success only shows a toast, and the row stays in the list until the next
                        // reload; an unsuccessful response shows nothing.
                        if (data.isSuccess()) {
                            showToast("删除成功");
                        }
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        showToast("网络开小差了");
                    }
                });
    }

    /**
     * EventBus delivers this on the main thread because of ThreadMode.MAIN; an event whose
     * isRefresh is false is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(RefreshEvent event) {
        if (event.isRefresh()) {
            getIssueHistoryList(true);
        }
    }
}
