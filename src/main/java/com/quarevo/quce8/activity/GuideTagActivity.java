/*
 * Onboarding screen that loads tag categories from the server, shows them in a vertical list, and
 * gathers the tags the user checks. When the user continues, it saves those tags and opens the
 * main tab screen. The adapter's click listener keeps selectedTagSet in step with the checkboxes.
 * updateTags joins the set into one comma-separated string. The continue button stays hidden until
 * at least one category arrives, and a successful save stores "pref_devid_init" as "1".
 */
package com.quarevo.quce8.activity;

import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quarevo.quce8.R;
import com.quarevo.quce8.adapter.GuideTagAdapter;
import com.quarevo.quce8.api.ApiException;
import com.quarevo.quce8.entity.GuideTagBean;
import com.quarevo.quce8.form.TagForm;
import com.quarevo.quce8.http.HttpResult;
import com.quarevo.quce8.http.HttpResultSubscriber;
import com.quarevo.quce8.util.PrefUtils;
import com.quarevo.quce8.util.RetrofitUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 标签引导页
 */

public class GuideTagActivity extends BaseActivity {
    private RecyclerView tagsRv;
    private Button toMainBtn;
    private GuideTagAdapter guideTagAdapter;
    // 选中标签
    private Set<String> selectedTagSet = new HashSet<>();
    @Override
    protected int initLayout() {
        return R.layout.activity_guide_tag;
    }

    @Override
    protected void initView() {
        tagsRv = findViewById(R.id.tagsRv);
        LinearLayoutManager myLinearLayoutManager = new LinearLayoutManager(this);
        myLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        tagsRv.setLayoutManager(myLinearLayoutManager);
        toMainBtn = findViewById(R.id.btn_toMain);
        toMainBtn.setOnClickListener(v -> {
            updateTags();
        });
        // Hidden until categories load, so the user cannot continue before any tags are shown.
        toMainBtn.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void initData() {
        getTagsList();
    }

    /*
    * 初始化标签
    * */
    private void initTagList(List<GuideTagBean> tagsList) {
        // A new adapter is made on each call and replaces the previous one on the list.
        guideTagAdapter = new GuideTagAdapter(this,tagsList);

        GuideTagAdapter.OnTagClickListener onTagClickListener = new GuideTagAdapter.OnTagClickListener() {
            @Override
            public void click(String tagName, boolean isChecked) {
                // Checking adds the tag and unchecking removes it; removing a tag that is not in
                // the set has no effect.
                if (isChecked) {
                    selectedTagSet.add(tagName);
                } else {
                    selectedTagSet.remove(tagName);
                }
                Log.i("TagSet", Arrays.toString(selectedTagSet.toArray()));
            }
        };
        guideTagAdapter.setOnTagClickListener(onTagClickListener);
        tagsRv.setAdapter(guideTagAdapter);
    }

    /**
     * 获取标签列表
     */
    private void getTagsList() {
        // Built up across the loop so each pass holds every category read so far.
        final List<GuideTagBean> tagsList = new ArrayList<>();
        RetrofitUtils.getApiService().getTags()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindRxLifecycle())
                .subscribe(
                        new HttpResultSubscriber<HttpResult<Map<String, Object>>>() {

                            @Override
                            public void onSuccess(HttpResult<Map<String, Object>> result) {
                                Map<String, Object> data = result.getData();
                                // 拿到列表
                                List<Map> tagsMapList = (List<Map>) data.get("tagsList");
                                // 循环获取到的标签列表，将有的标签添加成子节点，没有的话不生成任何东西
                                for (Map tagMap: tagsMapList) {
                                    GuideTagBean tagBean = new GuideTagBean();
                                    tagBean.setCateName(tagMap.get("cateName").toString());
                                    // Tags are split on a literal '|', which is escaped because
                                    // split takes a regex: "a|b|c" gives [a, b, c], and a string
                                    // with no '|' gives a one-element list.
                                    tagBean.setTags(Arrays.asList(tagMap.get("tags").toString().split("\\|")));
                                    tagsList.add(tagBean);
                                    // Each pass shows the list built so far and reveals the
                                    // button; with an empty tagsList neither happens and the
                                    // button stays hidden.
                                    initTagList(tagsList);
                                    toMainBtn.setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public void onFailure(ApiException e) {
                                // On failure the button stays hidden and nothing retries.
                                showToast("网络开小差了");
                            }
                        }
                );
    }

    /**
     * 更新用户标签
     */
    private void updateTags() {
        TagForm tagForm = new TagForm();
        // Each tag gets a leading comma and the first is cut off: {x, y} becomes ",x,y" and then
        // "x,y". An empty set leaves the builder empty, so setTags is never called.
        StringBuilder tags = new StringBuilder();
        for (String item : selectedTagSet) {
            tags.append("," + item);
        }
        if (tags.toString().startsWith(",")) {
            tagForm.setTags(tags.substring(1));
        }
        // Sent even when no tag is selected.
        RetrofitUtils.getApiService().updateTag(tagForm)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindRxLifecycle())
                .subscribe(
                        new HttpResultSubscriber<HttpResult<Map<String, Object>>>() {

                            @Override
                            public void onSuccess(HttpResult<Map<String, Object>> result) {
                                // 记录设备已初始化
                                PrefUtils.save("pref_devid_init", "1");
                                navigateTo(TabLayoutActivity.class);
                            }

                            @Override
                            public void onFailure(ApiException e) {
                                showToast("网络开小差了");
                            }
                        }
                );
    }
}
