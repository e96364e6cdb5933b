/*
 * Lets the user search for users by free text, shows matches in a vertical list or an empty-state
 * view, and sends a follow request when a result item is clicked. initView looks up the widgets
 * and routes the keyboard search action and the search button to getSearch. initData then adds
 * fixed suggestion tags that also call getSearch, and builds the adapter whose item clicks call
 * follow. initData must run after initView, since it uses fields that initView assigns. Both
 * requests run on the io scheduler and deliver their callbacks on the main thread, where the views
 * are changed.
 */
package com.quarevo.quce8.activity;

import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dl7.tag.TagLayout;
import com.dl7.tag.TagView;
import com.google.gson.JsonObject;
import com.quarevo.quce8.R;
import com.quarevo.quce8.adapter.SearchUserAdapter;
import com.quarevo.quce8.api.ApiException;
import com.quarevo.quce8.form.FollowForm;
import com.quarevo.quce8.http.HttpResult;
import com.quarevo.quce8.http.HttpResultSubscriber;
import com.quarevo.quce8.response.UserSearchBody;
import com.quarevo.quce8.util.RetrofitUtils;
import com.quarevo.quce8.util.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * <pre>
 *     desc   : 搜索页面
 * </pre>
 */
public class SearchUserActivity extends BaseActivity {

    private Button btnReturn;
    private TagLayout searchTagLayout;
    private EditText etSearch;
    private Button btnSearch;
    private RecyclerView searchRv;
    private TextView searchNothing;

    private SearchUserAdapter searchUserAdapter;

    @Override
    protected void initView() {
        //点击返回
        btnReturn = findViewById(R.id.btn_return);
        // finish only closes this screen, so the user returns to whichever activity sits beneath
        // it in the back stack.
        btnReturn.setOnClickListener(v -> SearchUserActivity.this.finish());
        //标签文本展示
        searchTagLayout = findViewById(R.id.search_tag_layout);
        //搜索
        etSearch = findViewById(R.id.et_search);
        //搜索框回车
        etSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // A single-line plain-text field makes Enter raise an editor action instead of inserting a
        // newline, so the listener below receives it.
        etSearch.setInputType(InputType.TYPE_CLASS_TEXT);
        etSearch.setSingleLine(true);
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Covers both the soft keyboard's search key and a hardware Enter; event is null
                // for soft-keyboard actions, hence the null check before getKeyCode. Returning
                // true consumes the action, while false leaves other actions to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                ) {
                    // The raw field text is passed untrimmed, and no empty check is made here, so
                    // an empty string is sent as the query.
                    getSearch(etSearch.getText().toString());
                    return true;
                }
                return false;
            }
        });
        btnSearch = findViewById(R.id.btn_search);
        searchNothing = findViewById(R.id.searchNothing);
        //按钮获取内容
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSearch(etSearch.getText().toString());
            }
        });
        searchRv = findViewById(R.id.searchRv);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        //竖向
        manager.setOrientation(RecyclerView.VERTICAL);
        // With stackFromEnd false the list fills from the top, so the first result appears first.
        manager.setStackFromEnd(false);
        searchRv.setLayoutManager(manager);
    }

    @Override
    protected void initData() {
        etSearch.requestFocus();
        // Five fixed suggestion tags, each of which runs a search when tapped.
        searchTagLayout.addTags("\u67ef\u5357\u7834\u6848", "\u6700\u5f3a\u5927\u8111", "\u661f\u5ea7\u7269\u8bed",
                "\u9762\u8bd5\u90a3\u4e9b\u4e8b\u513f", "\u804c\u4e1a\u6d4b\u8bc4");
        searchTagLayout.setTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagClick(int position, String text, int viewType) {
                // The tag text is written into the field first, so the field shows the query that
                // is sent.
                etSearch.setText(text);
                getSearch(text);
            }
        });

        // The adapter is created once here but only attached to the RecyclerView when the first
        // non-empty result arrives.
        searchUserAdapter = new SearchUserAdapter(mContext);
        searchUserAdapter.setOnItemClickListener(new SearchUserAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(JsonObject data) {
                // Each clicked item's JSON must carry an authorId key; get returns null for a
                // missing key, and getAsString on it then throws.
                String authorId = data.get("authorId").getAsString();
                follow(new FollowForm(authorId));
            }
        });
    }

    private void getSearch(String text) {
        RetrofitUtils.getApiService().getUserSearch(text)
                .subscribeOn(Schedulers.io())//请求在新的县城执行
                .observeOn(AndroidSchedulers.mainThread()) //请求完成在主线程执行
                .as(bindRxLifecycle())
                .subscribe(new HttpResultSubscriber<HttpResult<List<UserSearchBody>>>() {
                    @Override
                    public void onSuccess(HttpResult<List<UserSearchBody>> result) {
                        // There are three outcomes: a successful non-empty list shows the results
                        // and hides the empty view, a successful null or empty list swaps the two,
                        // and an unsuccessful result or a failure only shows a toast and leaves
                        // both views as they were.
                        if (result.isSuccess()) {
                            List<UserSearchBody> userList = result.getData();
                            if (userList != null && userList.size() > 0) {
                                searchRv.setVisibility(View.VISIBLE);
                                searchNothing.setVisibility(View.GONE);
                                // The new list replaces the adapter's data, and setAdapter
                                // attaches the same adapter again, so each search redraws the
                                // whole list.
                                searchUserAdapter.setList(userList);
                                searchRv.setAdapter(searchUserAdapter);
                            } else {
                                searchNothing.setVisibility(View.VISIBLE);
                                searchRv.setVisibility(View.GONE);
                            }
                        } else {
                            showToast("\u7f51\u7edc\u5f00\u5c0f\u5dee\u4e86");
                        }
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        showToast("\u7f51\u7edc\u5f00\u5c0f\u5dee\u4e86");
                    }
                });
    }

    /**
     * Only a successful result gives feedback, a centred toast; an unsuccessful result is ignored
     * silently, and only a transport failure shows the error toast.
     */
    private void follow(FollowForm form) {
        RetrofitUtils.getApiService().follow(form)
                .subscribeOn(Schedulers.io())//请求在新的县城执行
                .observeOn(AndroidSchedulers.mainThread()) //请求完成在主线程执行
                .as(bindRxLifecycle())
                .subscribe(new HttpResultSubscriber<HttpResult<String>>() {
                    @Override
                    public void onSuccess(HttpResult<String> result) {
                        if (result.isSuccess()) {
                            ToastUtils.showToastAtCenter("\u5df2\u5173\u6ce8");
                        }
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        showToast("\u7f51\u7edc\u5f00\u5c0f\u5dee\u4e86");
                    }
                });
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_search_user;
    }
}
