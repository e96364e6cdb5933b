/*
 * Lists the papers of one category, chosen by a typeId kept in the fragment arguments. initView
 * reads typeId and sets up the layout manager but does not attach the adapter. onResume calls
 * initLoadData, which requests the list only once, after the view is ready. getPaperList parses
 * the reply's JSON string into PaperBean objects, gives them to the adapter with a click listener,
 * and only then attaches the adapter. A tap opens a test guide screen or a web game page,
 * depending on the paper's type.
 */
package com.quarevo.quce8.fragment;

import android.net.Uri;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quarevo.quce8.R;
import com.quarevo.quce8.activity.TestGuideActivity;
import com.quarevo.quce8.activity.WebYxActivity;
import com.quarevo.quce8.adapter.PaperListAdapter;
import com.quarevo.quce8.api.ApiException;
import com.quarevo.quce8.entity.PaperBean;
import com.quarevo.quce8.http.HttpResult;
import com.quarevo.quce8.http.HttpResultSubscriber;
import com.quarevo.quce8.util.RetrofitUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class HomeCategoryFragment extends BaseFragment {
    private static final String TAG = HomeCategoryFragment.class.getSimpleName();

    private int typeId;
    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private PaperListAdapter paperListAdapter;
    private List<PaperBean> list;
    /**
     * Set at the end of initView; initLoadData sends no request until it is true.
     */
    private boolean isViewReady = false;
    /**
     * Cleared as soon as the request is sent, not when it succeeds, so a failed load is not
     * retried on later resumes.
     */
    private boolean isFirst = true;

    /**
     * initView reads typeId from the arguments, so a fragment made with this constructor needs
     * arguments holding typeId before its view is built.
     */
    public HomeCategoryFragment() {
    }

    /**
     * typeId selects the category requested from the server. It is kept in the arguments, so a
     * fragment the system recreates loads the same category.
     */
    public HomeCategoryFragment(int typeId) {
        Bundle args = new Bundle();
        args.putInt("typeId", typeId);
        setArguments(args);
    }

    @Override
    protected int initLayout() {
        return R.layout.fragment_home_category;
    }

    @Override
    protected void initView() {

        typeId = getArguments().getInt("typeId");
        recyclerView = mRootView.findViewById(R.id.recyclerView);

        // The adapter is attached only after the first successful load, so until then the
        // RecyclerView has no adapter and shows nothing.
        paperListAdapter = new PaperListAdapter(getActivity());

        linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        isViewReady = true;
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onResume() {
        super.onResume();

        initLoadData();
    }

    private void initLoadData() {

        if (isViewReady) {
            if (isFirst) {
                getPaperList(typeId);
                isFirst = false;
            }
        }
    }

    public void getPaperList(int typeId) {
        // The category id is sent as a String.
        RetrofitUtils.getApiService().getPaper("" + typeId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindRxLifecycle())
                .subscribe(new HttpResultSubscriber<HttpResult<String>>() {
                    @Override
                    public void onSuccess(HttpResult<String> result) {
                        if (result.isSuccess()) {
                            String json = result.getData();
                            Gson gson = new Gson();
                            // The reply's data is a JSON string rather than parsed objects; the
                            // TypeToken tells Gson to build a List of PaperBean.
                            list = gson.fromJson(json, new TypeToken<List<PaperBean>>() {}.getType());
                            paperListAdapter.setList(list);
                            paperListAdapter.setOnItemClickListener(new PaperListAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(Serializable paperBean) {
                                    PaperBean bean = (PaperBean) paperBean;
                                    // Type 1 opens the test guide with the paper's fields, type 2
                                    // opens the web page, and any other type does nothing. The
                                    // image from getBgBtn is passed under the key "btnImg".
                                    if (bean.getType() == 1) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("bgImg", bean.getBgImg());
                                        bundle.putString("btnImg", bean.getBgBtn());
                                        bundle.putInt("id", bean.getId());
                                        bundle.putInt("typeId", bean.getTypeId());
                                        bundle.putString("brief", bean.getBrief());
                                        bundle.putString("title", bean.getTitle());
                                        bundle.putInt("isStandard", bean.getIsStandard());
                                        bundle.putInt("hasAnalysis", bean.getHasAnalysis());
                                        bundle.putInt("type", bean.getType());
                                        navigateToWithBundle(TestGuideActivity.class, bundle);
                                    } else if (bean.getType() == 2) {
                                        String url = "https://games.example/yx/{{paper}}.html?name={{name}}&paper={{paper}}&bg={{bg}}&btn={{btn}}";
                                        // Values go into the query URL-encoded, a null one as "".
                                        // {{paper}} fills both the path and the query, for example
                                        // id 7 gives "/yx/7.html?...&paper=7".
                                        url = url.replace("{{paper}}", "" + bean.getId()).replace("{{name}}", Uri.encode(Objects.toString(bean.getTitle(), ""))).replace("{{bg}}", Uri.encode(Objects.toString(bean.getBgImg(), ""))).replace("{{btn}}", Uri.encode(Objects.toString(bean.getBgBtn(), "")));
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("paperId", bean.getId());
                                        bundle.putString("url", url);
                                        // The web screen always gets this fixed title, whatever
                                        // the paper's own title.
                                        bundle.putString("title", "周易");
                                        navigateToWithBundle(WebYxActivity.class, bundle);
                                    }
                                }
                            });
                            recyclerView.setAdapter(paperListAdapter);
                        } else {
                            // A failed result shows the same toast as a network failure, and the
                            // list stays empty with no adapter attached.
                            showToast("网络开小差了");
                        }
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        showToast("网络开小差了");
                    }
                });
    }

}
