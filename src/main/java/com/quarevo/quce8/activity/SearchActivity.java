/*
 * Search screen with a text box, a row of preset tag chips, a result list and a recommendation
 * list. A search can start from the keyboard's search action, from the search button or from a tag
 * tap, and each of these ends in getSearch with a keyword. getRecommend runs once from initData
 * and fills the recommendation list. Both lists build a fresh adapter for each response and route
 * item taps with the same branching on typeId, id and type to an Ai activity, TestGuideActivity or
 * WebYxActivity. Requests go through RetrofitUtils on the io scheduler, deliver on the main thread
 * and are bound through bindRxLifecycle.
 */
package com.quarevo.quce8.activity;

import android.net.Uri;
import android.os.Bundle;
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
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quarevo.quce8.R;
import com.quarevo.quce8.adapter.MorePaperAdapter;
import com.quarevo.quce8.adapter.SearchPaperAdapter;
import com.quarevo.quce8.api.ApiException;
import com.quarevo.quce8.entity.PaperBean;
import com.quarevo.quce8.form.SearchForm;
import com.quarevo.quce8.http.HttpResult;
import com.quarevo.quce8.http.HttpResultSubscriber;
import com.quarevo.quce8.util.RetrofitUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * 搜索界面
 */
public class SearchActivity extends BaseActivity {

    private Button btnReturn;
    private TagLayout searchTagLayout;
    private EditText etSearch;
    private Button btnSearch;
    private TextView searchNothing;
    private RecyclerView searchRv;
    private SearchPaperAdapter searchPaperAdapter;
    private RecyclerView recommendRv;
    private MorePaperAdapter morePaperAdapter;

    @Override
    protected void initView() {
        btnReturn = findViewById(R.id.btn_return);
        // The return button simply closes this screen.
        btnReturn.setOnClickListener(view -> finish());
        searchTagLayout = findViewById(R.id.search_tag_layout);

        etSearch = findViewById(R.id.et_search);

        // The search IME action makes the keyboard show a search key. Single-line plain-text input
        // stops Enter from inserting a newline, so Enter reaches the listener below instead.
        etSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        etSearch.setInputType(InputType.TYPE_CLASS_TEXT);
        etSearch.setSingleLine(true);
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // keyEvent is null when the keyboard sends the search action itself. The Enter
                // check covers hardware keys, whose key down searches; returning true consumes
                // both the key down and the key up.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    if (keyEvent == null || keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        getSearch(etSearch.getText().toString());
                    }
                    return true;
                }
                return false;
            }
        });

        btnSearch = findViewById(R.id.btn_search);
        searchNothing = findViewById(R.id.searchNothing);

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button sends whatever is in the box, including an empty string, since
                // nothing here checks the text.
                getSearch(etSearch.getText().toString());
            }
        });

        searchRv = findViewById(R.id.searchRv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        // With stack-from-end off, the results fill from the top of the list.
        layoutManager.setStackFromEnd(false);
        searchRv.setLayoutManager(layoutManager);

        recommendRv = findViewById(R.id.recommendRv);

        LinearLayoutManager recommendLayoutManager = new LinearLayoutManager(this);
        recommendLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recommendLayoutManager.setStackFromEnd(false);
        recommendRv.setLayoutManager(recommendLayoutManager);

    }

    @Override
    protected void initData() {

        // Focusing the box on open lets the user type straight away.
        etSearch.requestFocus();

        // The tag chips are a fixed local list and are not loaded from the server.
        String[] tags = new String[]{"测颜值", "对象", "智商", "脑筋急转弯", "LOL", "王者", "星座", "测未来", "职业"};
        searchTagLayout.addTags(tags);

        searchTagLayout.setTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagClick(int position, String text, int viewType) {
                // The tag text is written into the box before searching, so the box always shows
                // the query that produced the results.
                etSearch.setText(text);
                getSearch(text);
            }
        });

        // Recommendations load once per initData and do not depend on any search.
        getRecommend();
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_search;
    }

    /**搜索
     *
     * @param word 关键词
     * */
    private void getSearch(String word) {
        // The keyword is sent as typed, with no trimming.
        SearchForm searchForm = new SearchForm();
        searchForm.setWord(word);
        RetrofitUtils.getApiService().getSearch(searchForm).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                as(bindRxLifecycle()).
                subscribe(new HttpResultSubscriber<HttpResult<List<PaperBean>>>() {
                    @Override
                    public void onSuccess(HttpResult<List<PaperBean>> body) {
                        if (body.isSuccess()) {
                            List<PaperBean> paperBeanList = body.getData();

                            // A null or empty result list shows searchNothing and hides the result
                            // list. A non-empty list does the reverse, so exactly one of the two
                            // is visible after each search.
                            if (paperBeanList != null && paperBeanList.size() > 0) {
                                searchRv.setVisibility(View.VISIBLE);
                                searchNothing.setVisibility(View.GONE);
                                // A new adapter and listener are built for every search, replacing
                                // the previous results entirely.
                                searchPaperAdapter = new SearchPaperAdapter(mContext, paperBeanList);
                                searchPaperAdapter.setOnItemClickListener(( paper) -> {
                                    PaperBean paperBean = (PaperBean) paper;
                                    // These id checks come before the type checks, so a paper with
                                    // typeId 101 and id 10101 to 10105 always opens its Ai screen
                                    // whatever its type. Ids 10103 and 10104 both lead to
                                    // AiPortraitActivity.
                                    if(paperBean.getTypeId()==101&&paperBean.getId()==10101){
                                        navigateTo(AiBeautyActivity.class);
                                    }else if(paperBean.getTypeId()==101&&paperBean.getId()==10102){
                                        navigateTo(AiAgeActivity.class);
                                    }else if(paperBean.getTypeId()==101&&(paperBean.getId()==10103||paperBean.getId()==10104)){
                                        navigateTo(AiPortraitActivity.class);
                                    }else if(paperBean.getTypeId()==101&&paperBean.getId()==10105){
                                        navigateTo(AiStarActivity.class);
                                    }else if(paperBean.getType()==1){
                                        // Type 1 papers open TestGuideActivity with the paper's
                                        // fields as extras. Note that the value of getBgBtn is
                                        // stored under the key "btnImg".
                                        Bundle bundle=new Bundle();
                                        bundle.putString("bgImg",paperBean.getBgImg());
                                        bundle.putString("btnImg",paperBean.getBgBtn());
                                        bundle.putInt("id",paperBean.getId());
                                        bundle.putInt("typeId",paperBean.getTypeId());
                                        bundle.putString("brief",paperBean.getBrief());
                                        bundle.putString("title",paperBean.getTitle());
                                        bundle.putInt("isStandard",paperBean.getIsStandard());
                                        bundle.putInt("hasAnalysis",paperBean.getHasAnalysis());
                                        bundle.putInt("type",paperBean.getType());

                                        navigateToWithBundle(TestGuideActivity.class,bundle);
                                    }else if (paperBean.getType()==2){

                                        // For type 2, the placeholders in this template are filled
                                        // in below. String.replace swaps every occurrence, so both
                                        // {{paper}} slots receive the id.
                                        String url = "https://h5game.example/yx/{{paper}}.html?name={{name}}&paper={{paper}}&bg={{bg}}&btn={{btn}}";
                                        url=url.replace("{{paper}}", paperBean.getId() + "");
                                        // Title and image values are Uri-encoded so that spaces or
                                        // & cannot break the query string. For example, a title "a
                                        // b" becomes name=a%20b. The numeric id needs no encoding.
                                        url=url.replace("{{name}}",Uri.encode(paperBean.getTitle()));
                                        url=url.replace("{{bg}}",Uri.encode(paperBean.getBgImg()));
                                        url=url.replace("{{btn}}",Uri.encode(paperBean.getBgBtn()));

                                        Bundle bundle=new Bundle();
                                        bundle.putInt("paperId",paperBean.getId());
                                        bundle.putString("url",url);
                                        // The page title passed to WebYxActivity is fixed and does
                                        // not use the paper's own title.
                                        bundle.putString("title","周易");
                                        navigateToWithBundle(WebYxActivity.class,bundle);
                                    }

                                });
                                // Papers whose type matches none of the branches above do nothing
                                // when tapped.
                                searchRv.setAdapter(searchPaperAdapter);

                            }else {
                                searchNothing.setVisibility(View.VISIBLE);
                                searchRv.setVisibility(View.GONE);
                            }
                        } else {
                            // A non-success result shows the same message as a network failure and
                            // leaves any earlier results on screen.
                            showToast("网络开小差了");
                        }
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        showToast("网络开小差了");
                    }
                });
    }

    /**
     * Loads the recommended papers once and installs a new MorePaperAdapter. The data arrives as a
     * JSON string rather than a typed list.
     */
    public void getRecommend() {
        RetrofitUtils.getApiService().recommendPaper().
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                as(bindRxLifecycle()).
                subscribe(new HttpResultSubscriber<HttpResult<String>>() {
                    @Override
                    public void onSuccess(HttpResult<String> body) {
                        if (body.isSuccess()) {
                            // The TypeToken keeps the generic element type, so Gson builds a List
                            // of PaperBean instead of generic maps.
                            List<PaperBean> paperBeanList=new Gson().fromJson(body.getData(), new TypeToken<List<PaperBean>>(){}.getType());

                            morePaperAdapter = new MorePaperAdapter(mContext, paperBeanList);
                            // This routing repeats the branching in getSearch step for step, so
                            // any change to where a paper leads has to be made in both places.
                            morePaperAdapter.setOnItemClickListener((paper) -> {
                                PaperBean paperBean = (PaperBean) paper;
                                if(paperBean.getTypeId()==101&&paperBean.getId()==10101){
                                    navigateTo(AiBeautyActivity.class);
                                }else if(paperBean.getTypeId()==101&&paperBean.getId()==10102){
                                    navigateTo(AiAgeActivity.class);
                                }else if(paperBean.getTypeId()==101&&(paperBean.getId()==10103||paperBean.getId()==10104)){
                                    navigateTo(AiPortraitActivity.class);
                                }else if(paperBean.getTypeId()==101&&paperBean.getId()==10105){
                                    navigateTo(AiStarActivity.class);
                                }else if(paperBean.getType()==1){
                                    Bundle bundle=new Bundle();
                                    bundle.putString("bgImg",paperBean.getBgImg());
                                    bundle.putString("btnImg",paperBean.getBgBtn());
                                    bundle.putInt("id",paperBean.getId());
                                    bundle.putInt("typeId",paperBean.getTypeId());
                                    bundle.putString("brief",paperBean.getBrief());
                                    bundle.putString("title",paperBean.getTitle());
                                    bundle.putInt("isStandard",paperBean.getIsStandard());
                                    bundle.putInt("hasAnalysis",paperBean.getHasAnalysis());
                                    bundle.putInt("type",paperBean.getType());

                                    navigateToWithBundle(TestGuideActivity.class,bundle);
                                }else if (paperBean.getType()==2){

                                    // The template is filled in the same way as in getSearch:
                                    // every {{paper}} gets the id, and title and images are
                                    // Uri-encoded.
                                    String url = "https://h5game.example/yx/{{paper}}.html?name={{name}}&paper={{paper}}&bg={{bg}}&btn={{btn}}";
                                    url=url.replace("{{paper}}", paperBean.getId() + "");
                                    url=url.replace("{{name}}",Uri.encode(paperBean.getTitle()));
                                    url=url.replace("{{bg}}",Uri.encode(paperBean.getBgImg()));
                                    url=url.replace("{{btn}}",Uri.encode(paperBean.getBgBtn()));

                                    Bundle bundle=new Bundle();
                                    bundle.putInt("paperId",paperBean.getId());
                                    bundle.putString("url",url);
                                    bundle.putString("title","周易");
                                    navigateToWithBundle(WebYxActivity.class,bundle);
                                }
                            });

                            // The recommendation list is set only after a successful parse. On
                            // failure it stays empty and only a toast is shown.
                            recommendRv.setAdapter(morePaperAdapter);
                        } else {
                            showToast("网络开小差了");
                        }
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        // A transport failure leaves the recommendation list empty and only shows
                        // a toast.
                        showToast("网络开小差了");
                    }
                });
    }


}
