/*
 * Builds the home screen: initView binds the search box and five AI entry images to activity
 * launches, and the first onResume loads rounded entry covers and starts two independent requests,
 * one for the auto-playing banner and one for the category tabs. Both requests run on the io
 * scheduler, deliver on the main thread and are bound to the fragment lifecycle through
 * bindRxLifecycle. Because of isLoad, this loading happens once per fragment instance, and later
 * resumes leave the banner and tabs as they are. A banner tap is routed by the PaperBean's typeId,
 * id and type to a native screen, a test guide or a web page.
 */
package com.quarevo.quce8.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.flyco.tablayout.SlidingTabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quarevo.quce8.R;
import com.quarevo.quce8.activity.AiAgeActivity;
import com.quarevo.quce8.activity.AiBeautyActivity;
import com.quarevo.quce8.activity.AiMultiBeautyActivity;
import com.quarevo.quce8.activity.AiPortraitActivity;
import com.quarevo.quce8.activity.AiStarActivity;
import com.quarevo.quce8.activity.SearchActivity;
import com.quarevo.quce8.activity.TestGuideActivity;
import com.quarevo.quce8.activity.WebYxActivity;
import com.quarevo.quce8.adapter.HomeCategoryFragmentAdapter;
import com.quarevo.quce8.api.ApiException;
import com.quarevo.quce8.entity.CategoryBean;
import com.quarevo.quce8.entity.PaperBean;
import com.quarevo.quce8.http.HttpResult;
import com.quarevo.quce8.http.HttpResultSubscriber;
import com.quarevo.quce8.util.RetrofitUtils;
import com.quarevo.quce8.util.RoundedCornersTransformation;
import com.quarevo.quce8.viewpager.AutoFitViewPager;
import com.squareup.picasso.Picasso;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.listener.OnBannerListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 首页
 */

public class HomeFragment extends BaseFragment {
    private static final String TAG = "HomeFragment";

    /**
     * Created in getTabs from fragments and nameList, and stays null until a category answer
     * succeeds.
     */
    private HomeCategoryFragmentAdapter adapter;
    private Banner banner;
    private TextView etSearch;
    /**
     * nameList and fragments are parallel arrays sized to the category list, so index i holds the
     * tab title and the page for the same CategoryBean.
     */
    private String[] nameList;
    private Fragment[] fragments;
    private ImageView aiBeauty;
    private ImageView aiMultiBeauty;
    private ImageView aiAge;
    private ImageView aiPortrait;
    private ImageView aiStar;
    /**
     * Linked to viewPager in getTabs after the pager has its adapter, using nameList as the tab
     * titles.
     */
    SlidingTabLayout tabLayout;
    AutoFitViewPager viewPager;
    //只运行一次，onResume会导致多次请求
    private boolean isLoad = false;

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int initLayout() {
        return R.layout.fragment_home;
    }

    /**
     * Only looks up views and sets click handlers; onResume later loads images into aiBeauty and
     * the other entry views, so these fields must be set before it runs.
     */
    @Override
    protected void initView() {
        etSearch = mRootView.findViewById(R.id.et_search);
        // The search box is not edited here; a tap only opens SearchActivity.
        etSearch.setOnClickListener(view -> navigateTo(SearchActivity.class));
        banner = mRootView.findViewById(R.id.banner);
        tabLayout = mRootView.findViewById(R.id.slidingTabLayout);
        viewPager = mRootView.findViewById(R.id.vp);
        aiBeauty = mRootView.findViewById(R.id.aiBeauty);
        aiMultiBeauty = mRootView.findViewById(R.id.aiMultiBeauty);
        aiAge = mRootView.findViewById(R.id.aiAge);
        aiPortrait = mRootView.findViewById(R.id.aiPortrait);
        aiStar = mRootView.findViewById(R.id.aiStar);
        // Each entry image opens its own activity; the banner click handler below reuses four of
        // these targets, all except AiMultiBeautyActivity.
        aiBeauty.setOnClickListener(view -> navigateTo(AiBeautyActivity.class));
        aiMultiBeauty.setOnClickListener(view -> navigateTo(AiMultiBeautyActivity.class));
        aiAge.setOnClickListener(view -> navigateTo(AiAgeActivity.class));
        aiPortrait.setOnClickListener(view -> navigateTo(AiPortraitActivity.class));
        aiStar.setOnClickListener(view -> navigateTo(AiStarActivity.class));
    }

    /**
     * onResume runs on every resume, but the guarded block runs once, because isLoad is set as
     * soon as both requests have started, not when they answer. A request that fails is therefore
     * not sent again on a later resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!isLoad) {
            // The covers are local drawables, each given the same rounded-corner transform through
            // Picasso.
            Picasso.get().load(R.drawable.cover_beauty)
                    .transform(new RoundedCornersTransformation(20, 0)).into(aiBeauty);
            Picasso.get().load(R.drawable.cover_multi_beauty)
                    .transform(new RoundedCornersTransformation(20, 0)).into(aiMultiBeauty);
            Picasso.get().load(R.drawable.cover_age)
                    .transform(new RoundedCornersTransformation(20, 0)).into(aiAge);
            Picasso.get().load(R.drawable.cover_portrait)
                    .transform(new RoundedCornersTransformation(20, 0)).into(aiPortrait);
            Picasso.get().load(R.drawable.cover_star)
                    .transform(new RoundedCornersTransformation(20, 0)).into(aiStar);
            // The two requests do not depend on each other, and either may answer first.
            getBanners();
            getTabs();
            isLoad = true;
        }
    }

    /**
     * Fetches recommended papers as a JSON string wrapped in HttpResult, parses it with Gson into
     * PaperBean items, and gives them to a new BannerImageAdapter that draws each cover with
     * rounded corners. The same PaperBean then comes back in the click callback as its data.
     */
    private void getBanners() {
        // Declared as a raw List. It receives every parsed PaperBean and becomes the adapter's
        // data.
        List imgList = new ArrayList<PaperBean>();
        RetrofitUtils.getApiService().recommendPaper()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindRxLifecycle())
                .subscribe(new HttpResultSubscriber<HttpResult<String>>() {
                    @Override
                    public void onSuccess(HttpResult<String> result) {
                        if (result.isSuccess()) {
                            String data = result.getData();
                            Gson gson = new Gson();
                            // The data field holds JSON array text. The TypeToken keeps the
                            // generic type List<PaperBean> at runtime, so Gson builds PaperBean
                            // objects instead of generic maps.
                            List<PaperBean> paperList = gson.fromJson(data, new TypeToken<List<PaperBean>>() {
                            }.getType());
                            for (PaperBean item : paperList) {
                                imgList.add(item);
                            }
                            BannerImageAdapter imageAdapter = new BannerImageAdapter<PaperBean>(imgList) {
                                @Override
                                public void onBindView(BannerImageHolder holder, PaperBean data, int position, int size) {
                                    // Called for each page as it is bound. It loads that paper's
                                    // cover URL through Picasso into the holder's image view.
                                    Picasso.get().load(data.getCoverImg())
                                            .transform(new RoundedCornersTransformation(10, 12, RoundedCornersTransformation.CornerType.ALL)).into(holder.imageView);
                                }
                            };

                            // setLoopTime(2000) moves to the next page every 2000 ms.
                            // addBannerLifecycleObserver ties auto-play to the host activity's
                            // lifecycle, and setBannerGalleryMZ switches to the library's gallery
                            // layout.
                            banner.setAdapter(imageAdapter)
                                    .setIndicator(new CircleIndicator(getContext()))
                                    .setLoopTime(2000)
                                    .addBannerLifecycleObserver(getActivity())
                                    .setBannerGalleryMZ(15, 0.88f)
                                    .setOnBannerListener(new OnBannerListener() {
                                        @Override
                                        public void OnBannerClick(Object data, int position) {
                                            // Holds because the adapter's data is the PaperBean
                                            // list, so each page's data is a PaperBean.
                                            PaperBean paper = (PaperBean) data;
                                            // The checks run top down and the first match wins.
                                            // typeId 101 with id 10101, 10102, 10103 or 10104, or
                                            // 10105 opens a native screen. Any other item is
                                            // routed by type: 1 to the test guide, 2 to a web
                                            // page, and any other type does nothing. For example,
                                            // typeId 101 with id 10106 and type 2 falls through to
                                            // the web branch.
                                            if (paper.getTypeId() == 101 && paper.getId() == 10101) { //皮肤检测
                                                navigateTo(AiBeautyActivity.class);
                                            } else if(paper.getTypeId() == 101 && paper.getId() == 10102) { //眼睑监测
                                                navigateTo(AiAgeActivity.class);
                                            } else if(paper.getTypeId() == 101 && (paper.getId() == 10103 || paper.getId() == 10104)) { //画像 印象
                                                navigateTo(AiPortraitActivity.class);
                                            }else if(paper.getTypeId() == 101 && paper.getId() == 10105) { //明星脸
                                                navigateTo(AiStarActivity.class);
                                            } else if(paper.getType() == 1) {
                                                // Passes the paper's images, ids, texts and flags to
                                                // the guide screen. The key btnImg carries the value
                                                // of getBgBtn.
                                                Bundle bundle = new Bundle();
                                                bundle.putString("bgImg", paper.getBgImg());
                                                bundle.putString("btnImg", paper.getBgBtn());
                                                bundle.putInt("id", paper.getId());
                                                bundle.putInt("typeId", paper.getTypeId());
                                                bundle.putString("brief", paper.getBrief());
                                                bundle.putString("title", paper.getTitle());
                                                bundle.putInt("isStandard", paper.getIsStandard());
                                                bundle.putInt("hasAnalysis", paper.getHasAnalysis());
                                                bundle.putInt("type", paper.getType());
                                                navigateToWithBundle(TestGuideActivity.class, bundle);
                                            } else if(paper.getType() == 2) {
                                                // String.replace replaces every match, so {{paper}}
                                                // fills both the path and the query. For example, id
                                                // 42 gives ".../yx/42.html?...&paper=42". Values go
                                                // in URL-encoded, a null title, bgImg or bgBtn as "".
                                                String tempUrl = "https://games.example/yx/{{paper}}.html" +
                                                        "?name={{name}}&paper={{paper}}&bg={{bg}}&btn={{btn}}";
                                                tempUrl = tempUrl.replace("{{paper}}", paper.getId() + "");
                                                tempUrl = tempUrl.replace("{{name}}", Uri.encode(Objects.toString(paper.getTitle(), "")));
                                                tempUrl = tempUrl.replace("{{bg}}", Uri.encode(Objects.toString(paper.getBgImg(), "")));
                                                tempUrl = tempUrl.replace("{{btn}}", Uri.encode(Objects.toString(paper.getBgBtn(), "")));
                                                // The web screen gets the paper id, the built URL
                                                // and a fixed title, not the paper's own title.
                                                Bundle bundle = new Bundle();
                                                bundle.putInt("paperId", paper.getId());
                                                bundle.putString("url", tempUrl);
                                                bundle.putString("title", "周易");
                                                navigateToWithBundle(WebYxActivity.class, bundle);
                                            }
                                        }
                                    });
                        } else {
                            // A non-success answer leaves the banner without an adapter, so it
                            // shows no pages.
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
     * Loads the "official" category list, parses its JSON with Gson, and builds one tab per
     * CategoryBean, using its label as the title and its value to create a HomeCategoryFragment.
     * An empty list gives empty arrays and no tabs.
     */
    private void getTabs() {
        RetrofitUtils.getApiService().getCategory("official")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindRxLifecycle())
                .subscribe(new HttpResultSubscriber<HttpResult<String>>() {
                    @Override
                    public void onSuccess(HttpResult<String> result) {
                        if (result.isSuccess()) {
                            String data = result.getData();
                            Gson gson = new Gson();
                            List<CategoryBean> list = gson.fromJson(data, new TypeToken<List<CategoryBean>>() {
                            }.getType());
                            nameList = new String[list.size()];
                            fragments = new Fragment[list.size()];
                            for (int i = 0; i < list.size(); i++) {
                                nameList[i] = list.get(i).getLabel();
                                fragments[i] = new HomeCategoryFragment(list.get(i).getValue());
                            }
                            // Pages are held by the child fragment manager, so they belong to this
                            // fragment. BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the
                            // selected page reach the resumed state.
                            adapter = new HomeCategoryFragmentAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, fragments, nameList);
                            // The offscreen limit equals the tab count, so once pages are created
                            // none are destroyed while the user swipes. For example, with 5
                            // categories all 5 pages stay alive.
                            viewPager.setOffscreenPageLimit(list.size());
                            viewPager.setAdapter(adapter);
                            // Called after setAdapter, so the pager already has its pages when the
                            // tab strip is paired with it and the titles.
                            tabLayout.setViewPager(viewPager, nameList);
                        } else {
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
