/*
 * Page that shows followed authors in a horizontal list and recommended authors in a vertical
 * list, both filled from one userFollow request. initView builds both adapters once, while
 * onResume reloads the data each time the page is resumed. Tapping a recommended item sends a
 * follow request for its authorId; on success it only shows a toast, without reloading either
 * list.
 */
package com.quarevo.quce8.fragment;

import android.content.Intent;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.quarevo.quce8.R;
import com.quarevo.quce8.activity.SearchUserActivity;
import com.quarevo.quce8.adapter.DiscoveryFocusFollowAdapter;
import com.quarevo.quce8.adapter.DiscoveryFocusRecommendAdapter;
import com.quarevo.quce8.api.ApiException;
import com.quarevo.quce8.form.FollowForm;
import com.quarevo.quce8.http.HttpResult;
import com.quarevo.quce8.http.HttpResultSubscriber;
import com.quarevo.quce8.response.DiscoveryFocusBody;
import com.quarevo.quce8.util.RetrofitUtils;
import com.quarevo.quce8.util.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class DiscoveryFocusFragment extends BaseFragment {

    private static final String TAG = "DiscoveryFocusFragment";

    private boolean isLoad = true;

    private ImageView addFocus;

    private RecyclerView followRv;
    private DiscoveryFocusFollowAdapter followAdapter;
    private RecyclerView recommendRv;
    private DiscoveryFocusRecommendAdapter recommendAdapter;

    @Override
    protected int initLayout() {
        return R.layout.fragment_discovery_focus;
    }

    @Override
    protected void initView() {
        addFocus = mRootView.findViewById(R.id.addFocus);
        followRv = mRootView.findViewById(R.id.followRv);
        recommendRv = mRootView.findViewById(R.id.recommendRv);

        // 跳转页面
        addFocus.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), SearchUserActivity.class);
            getContext().startActivity(intent);
        });

        // followRv
        followAdapter = new DiscoveryFocusFollowAdapter(getActivity());
        followRv.setAdapter(followAdapter);
        LinearLayoutManager followLayoutManager = new LinearLayoutManager(getActivity());
        followLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        // Nested scrolling is turned off for the horizontal list, so its scrolling does not drive
        // an enclosing scrolling parent.
        followRv.setNestedScrollingEnabled(false);
        followRv.setLayoutManager(followLayoutManager);

        // recommendRv
        recommendAdapter = new DiscoveryFocusRecommendAdapter(getActivity());
        recommendAdapter.setOnItemClickListener(new DiscoveryFocusRecommendAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(JsonObject object) {
                // The item must carry a non-null "authorId": get returns null for a missing key,
                // and getAsString would then throw.
                String authorId = object.get("authorId").getAsString();
                follow(new FollowForm(authorId));
            }
        });
        recommendRv.setAdapter(recommendAdapter);
        LinearLayoutManager recommendLayoutManager = new LinearLayoutManager(getActivity());
        recommendLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recommendRv.setLayoutManager(recommendLayoutManager);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Running on every resume rather than in initData means returning from SearchUserActivity
        // triggers a fresh request.
        setData();
    }

    private void setData() {
        // io() moves the call off the main thread, results arrive on the main thread where the
        // adapters can be touched, and bindRxLifecycle drops the response if the fragment is
        // destroyed first.
        RetrofitUtils.getApiService()
                .userFollow()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindRxLifecycle())
                .subscribe(new HttpResultSubscriber<HttpResult<DiscoveryFocusBody>>() {
                    @Override
                    public void onSuccess(HttpResult<DiscoveryFocusBody> result) {
                        // A response flagged unsuccessful is ignored without a message: both lists
                        // keep their previous contents.
                        if (result.isSuccess()) {
                            // Each adapter gets its list replaced and a full notifyDataSetChanged;
                            // getData() is taken as non-null whenever isSuccess() holds.
                            followAdapter.setList(result.getData().getFollowList());
                            followAdapter.notifyDataSetChanged();
                            recommendAdapter.setList(result.getData().getRecmdList());
                            recommendAdapter.notifyDataSetChanged();
                        }
                    }
                    @Override
                    public void onFailure(ApiException e) {
                        showToast("网络开小差了");
                    }
                });
    }

    private void follow(FollowForm followForm) {
        RetrofitUtils.getApiService()
                .follow(followForm)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindRxLifecycle())
                .subscribe(new HttpResultSubscriber<HttpResult<String>>() {
                    @Override
                    public void onSuccess(HttpResult<String> result) {
                        // An unsuccessful result shows nothing, and the recommend list is not
                        // reloaded, so the followed author stays listed until the next resume.
                        if (result.isSuccess()) {
                            ToastUtils.showToastAtCenter("已关注");
                        }
                    }
                    @Override
                    public void onFailure(ApiException e) {
                        showToast("网络开小差了");
                    }
                });
    }
}
