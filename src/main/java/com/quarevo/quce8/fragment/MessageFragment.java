/*
 * Shows the user's messages in a vertical list with pull-to-refresh. Each resume and each pull
 * calls getMessageList(true), which clears the paging cursor, asks for up to 10 messages and
 * replaces the rows once the answer arrives. list holds the rows received since the last refresh,
 * and lastId holds the id of the last row received, for the next page. Every outcome, including
 * failure, stops the refresh spinner.
 */
package com.quarevo.quce8.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quarevo.quce8.R;
import com.quarevo.quce8.adapter.MyMessageAdapter;
import com.quarevo.quce8.api.ApiException;
import com.quarevo.quce8.http.HttpResult;
import com.quarevo.quce8.http.HttpResultSubscriber;
import com.quarevo.quce8.response.MyMessageBody;
import com.quarevo.quce8.util.RetrofitUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class MessageFragment extends BaseFragment {
    private TextView noMessage;
    private RecyclerView messageRv;
    private SwipeRefreshLayout swipeRefreshLayout;
    private MyMessageAdapter messageAdapter;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Rows received since the last refresh, in the order the pages arrived. It is passed to the
     * adapter whenever a page brings rows.
     */
    private List<MyMessageBody> list = new ArrayList<MyMessageBody>();
    /**
     * Paging cursor: null asks for the first page, and after a non-empty page it holds the id of
     * that page's last row.
     */
    private Integer lastId = null;


    public static MessageFragment newInstance() {
        return new MessageFragment();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int initLayout() {
        return R.layout.fragment_message;
    }

    /**
     * Wires the adapter and a vertical LinearLayoutManager to the list. A pull always starts again
     * from the first page.
     */
    @Override
    protected void initView() {
        noMessage = mRootView.findViewById(R.id.noMessage);
        messageRv = mRootView.findViewById(R.id.messageRv);
        swipeRefreshLayout = mRootView.findViewById(R.id.swipeRefreshLayout);
        messageAdapter = new MyMessageAdapter(getContext());
        messageRv.setNestedScrollingEnabled(false);
        messageRv.setAdapter(messageAdapter);
        linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        messageRv.setLayoutManager(linearLayoutManager);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh() {
                getMessageList(true);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so returning here resets paging and shows fresh messages.
        getMessageList(true);
    }

    /**
     * With isRef true, the cursor is reset before the request and the list replaced by its answer.
     * With false, the next 10 are fetched after lastId and appended.
     */
    private void getMessageList(boolean isRef) {
        if (isRef) {
            lastId = null;
        }
        // lastId is read when the call is built, so the reset above must come first. For example,
        // after a page ending with id 57, a refresh still asks with null, not 57.
        RetrofitUtils.getApiService().myMessage(lastId, 10)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindRxLifecycle())
                .subscribe(new HttpResultSubscriber<HttpResult<List<MyMessageBody>>>() {
                    @Override
                    public void onSuccess(HttpResult<List<MyMessageBody>> result) {
                        if (result.isSuccess()) {
                            List<MyMessageBody> data = result.getData();
                            // The rows are cleared only when the answer arrives. The old rows stay
                            // visible while the request is pending and remain if it fails.
                            if (isRef) {
                                list.clear();
                            }
                            // An empty or null page stops the spinner, and shows noMessage when
                            // the list is left empty.
                            if (data != null && data.size() > 0) {
                                list.addAll(data);
                                // The cursor moves to this page's last row. A page whose last row
                                // has id 81 sets lastId to 81, and the next call with false asks
                                // from there.
                                lastId = data.get(data.size() -1).getId();
                                messageAdapter.setList(list);
                                messageAdapter.notifyDataSetChanged();
                                swipeRefreshLayout.setRefreshing(false);
                                noMessage.setVisibility(View.GONE);
                            } else {
                                messageAdapter.notifyDataSetChanged();
                                if (list.isEmpty()) {
                                    noMessage.setVisibility(View.VISIBLE);
                                }
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        } else {
                            // The spinner is stopped here too, so a non-success answer does not
                            // leave it running.
                            showToast("网络开小差了");
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        swipeRefreshLayout.setRefreshing(false);
                        showToast("网络开小差了");
                    }
                });
    }
}
