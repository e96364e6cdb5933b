/*
 * Displays one test question. initView reads the TopicBean from the fragment arguments and sets up
 * the views, and initData then fills in the title, an optional image and a vertical list of
 * options. Tapping an option hands it to the host TestActivity's onNextTopic, so the fragment must
 * be attached to a TestActivity. initData uses fields set in initView and must run after it.
 */
package com.quarevo.quce8.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quarevo.quce8.R;
import com.quarevo.quce8.activity.TestActivity;
import com.quarevo.quce8.adapter.TopicOptionHasAnswerAdapter;
import com.quarevo.quce8.entity.OptionBean;
import com.quarevo.quce8.entity.TopicBean;
import com.quarevo.quce8.util.StringUtil;
import com.squareup.picasso.Picasso;

/**
 * 单个题目页面
 */
public class TopicFragment extends BaseFragment {

    private static final String TAG = "TopicFragment";

    private LinearLayoutManager linearLayoutManager;

    private TextView topicTitle;
    private ImageView topicImg;
    private RecyclerView optionRecyclerView;
    private TopicOptionHasAnswerAdapter optionListAdapter;

    private TopicBean topicBean;

    /**
     * Needed for the system to recreate the fragment; the topic then comes back from the saved
     * arguments.
     */
    public TopicFragment() {
    }

    /**
     * topicBean must be non-null; initData dereferences it without a check. It is kept in the
     * arguments, so a fragment the system recreates shows the same topic.
     */
    public TopicFragment(TopicBean topicBean){
        Bundle args = new Bundle();
        args.putSerializable("topicBean", topicBean);
        setArguments(args);
    }

    @Override
    protected void initView() {

        // Read from the arguments rather than kept from the constructor, so a recreated fragment
        // still finds its topic.
        topicBean = (TopicBean) getArguments().getSerializable("topicBean");
        topicTitle = mRootView.findViewById(R.id.topicTitle);
        topicImg = mRootView.findViewById(R.id.topicImg);
        optionRecyclerView = mRootView.findViewById(R.id.optionRecyclerView);
        // Nested scrolling is off, so the option list does not take part in a parent's nested
        // scroll.
        optionRecyclerView.setHasFixedSize(true);
        optionRecyclerView.setNestedScrollingEnabled(false);

        //竖直方向的线性RecyclerView
        linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        optionRecyclerView.setLayoutManager(linearLayoutManager);

    }

    @Override
    protected void initData() {

        topicTitle.setText(topicBean.getTitle());

        // The image is loaded only when the count is positive and the URL is non-empty; otherwise
        // the view is GONE and takes no space.
        if(topicBean.getImgCnt() > 0 && !StringUtil.isEmpty(topicBean.getImgItem())){
            Picasso.get().load(topicBean.getImgItem()).into(topicImg);
        }else{
            topicImg.setVisibility(View.GONE);
        }

        optionListAdapter = new TopicOptionHasAnswerAdapter(getContext(), topicBean.getOptionList());
        optionListAdapter.setOnItemClickListener(new TopicOptionHasAnswerAdapter.OnItemClickListener() {
            // The cast throws ClassCastException if the host is not a TestActivity.
            @Override
            public void onItemClick(OptionBean optionBean) {
                ((TestActivity) getActivity()).onNextTopic(optionBean);
            }
        });
        //给RecycleView设置Adapter
        optionRecyclerView.setAdapter(optionListAdapter);
    }

    @Override
    protected int initLayout() {
        return R.layout.card_official_topic;
    }
}
