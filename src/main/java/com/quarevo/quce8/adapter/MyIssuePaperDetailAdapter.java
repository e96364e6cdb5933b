/*
 * Shows the questions of one issued paper, one card per JsonObject, all with the same layout.
 * setList stores the question list together with the paper's step; step 1 shows thumb and collect
 * counts on every card, and any other value hides them. Each card fills its type label, brief and
 * optional image, analysis text and optional image, and a nested MyIssueTopicOptionAdapter built
 * from "opts". The analysis area expands or collapses on tap.
 */
package com.quarevo.quce8.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.quarevo.quce8.R;
import com.quarevo.quce8.util.DigitUtil;
import com.quarevo.quce8.util.StringUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MyIssuePaperDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<JsonObject> dataList;
    private Context mContext;
    /**
     * Paper-level status shared by all rows; 0 until setList, which hides the thumb and collect
     * counts.
     */
    private int step = 0;

    public MyIssuePaperDetailAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Stores the list reference and step without notifying the RecyclerView; the caller refreshes
     * the view.
     */
    public void setList(List<JsonObject> data, int step) {
        dataList = data;
        this.step = step;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Single layout for every row, so the default view type is used.
        View v = LayoutInflater.from(mContext).inflate(R.layout.card_my_issue_paper_detail_topic, parent, false);
        return new ViewHolderTopic(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final ViewHolderTopic vh = (ViewHolderTopic) holder;
        final JsonObject topic = dataList.get(position);

        // Reset because a recycled holder may have hidden the label for an unknown type; types 1
        // to 3 get a label, others hide it.
        vh.topicType.setVisibility(View.VISIBLE);
        int type = topic.get("type").getAsInt();
        if (type == 1) {
            vh.topicType.setText("单选题");
        } else if (type == 2) {
            vh.topicType.setText("多选题");
        } else if (type == 3) {
            vh.topicType.setText("解答题");
        } else {
            vh.topicType.setVisibility(View.GONE);
        }

        vh.brief.setText(topic.get("brief").getAsString());

        String briefImg = topic.get("briefImg").getAsString();
        if (StringUtil.isEmpty(briefImg)) {
            vh.briefImg.setVisibility(View.GONE);
        } else {
            vh.briefImg.setVisibility(View.VISIBLE);
            Picasso.get().load(briefImg).into(vh.briefImg);
        }

        // Reads the item's "open" flag, but the toggle below changes only the views and stores
        // nothing, so a rebound card goes back to what "open" says (collapsed when absent).
        if (topic.has("open") && topic.get("open").getAsBoolean()) {
            vh.analysisDesc.setText("收起(");
            vh.analysisAreaLl.setVisibility(View.VISIBLE);
        } else {
            vh.analysisDesc.setText("解析(");
            vh.analysisAreaLl.setVisibility(View.GONE);
        }
        vh.btnAnswer.setOnClickListener(it -> {
            if (vh.analysisAreaLl.getVisibility() == View.VISIBLE) {
                vh.analysisDesc.setText("解析(");
                vh.analysisAreaLl.setVisibility(View.GONE);
            } else {
                vh.analysisDesc.setText("收起(");
                vh.analysisAreaLl.setVisibility(View.VISIBLE);
            }
        });

        vh.petalNum.setText(topic.get("petalNum").getAsString());

        // Published papers (step 1) show formatted thumb and collect counts for each question; any
        // other step hides both buttons, and the counts are not read.
        if (step == 1) {
            vh.btnThumb.setVisibility(View.VISIBLE);
            vh.btnCollect.setVisibility(View.VISIBLE);
            vh.thumbNum.setText(DigitUtil.formatValue(topic.get("thumbNum").getAsInt()));
            vh.collectNum.setText(DigitUtil.formatValue(topic.get("collectNum").getAsInt()));
        } else {
            vh.btnThumb.setVisibility(View.GONE);
            vh.btnCollect.setVisibility(View.GONE);
        }

        vh.analysisBrief.setText(topic.get("analysis").getAsString());

        // "analysisImg" must be a string; an empty one hides the image instead of loading it.
        if (!StringUtil.isEmpty(topic.get("analysisImg").getAsString())) {
            vh.analysisImg.setVisibility(View.VISIBLE);
            Picasso.get().load(topic.get("analysisImg").getAsString()).into(vh.analysisImg);
        } else {
            vh.analysisImg.setVisibility(View.GONE);
        }

        // A new option adapter is built on each bind; the vertical layout manager is set once in
        // the holder.
        MyIssueTopicOptionAdapter adapter = new MyIssueTopicOptionAdapter(mContext, topic.get("opts").getAsJsonArray());
        vh.optionsRv.setAdapter(adapter);
    }

    @Override
    public int getItemCount() {
        // Returns 0 while no list has been set or it is empty.
        if (null != dataList && dataList.size() > 0) {
            return dataList.size();
        }
        return 0;
    }

    /**
     * 循环列表
     */
    public class ViewHolderTopic extends RecyclerView.ViewHolder {
        private RelativeLayout topicCard;
        private TextView topicType;
        private TextView brief;
        private ImageView briefImg;
        private RecyclerView optionsRv;

        private LinearLayout btnAnswer;
        private TextView petalNum;

        private LinearLayout btnThumb;
        private LinearLayout btnCollect;
        private TextView thumbNum;
        private TextView collectNum;

        private LinearLayout analysisAreaLl;
        private TextView analysisDesc;
        private ImageView analysisImg;
        private TextView analysisBrief;

        public ViewHolderTopic(final View itemView) {
            super(itemView);
            topicCard = itemView.findViewById(R.id.topicCard);
            topicType = itemView.findViewById(R.id.topicType);
            brief = itemView.findViewById(R.id.brief);
            briefImg = itemView.findViewById(R.id.briefImg);
            optionsRv = itemView.findViewById(R.id.optionsRv);

            btnAnswer = itemView.findViewById(R.id.btnAnswer);
            petalNum = itemView.findViewById(R.id.petalNum);

            btnThumb = itemView.findViewById(R.id.btnThumb);
            btnCollect = itemView.findViewById(R.id.btnCollect);
            thumbNum = itemView.findViewById(R.id.thumbNum);
            collectNum = itemView.findViewById(R.id.collectNum);

            analysisAreaLl = itemView.findViewById(R.id.analysisAreaLl);
            analysisDesc = itemView.findViewById(R.id.analysisDesc);
            analysisImg = itemView.findViewById(R.id.analysisImg);
            analysisBrief = itemView.findViewById(R.id.analysisBrief);

            LinearLayoutManager manager = new LinearLayoutManager(mContext);
            manager.setOrientation(LinearLayoutManager.VERTICAL);
            optionsRv.setLayoutManager(manager);
        }
    }

}
