/*
 * Lists the per-question analysis after a quiz, one card per OfficialTopicAnalysisBean from the
 * list given at construction. Each card numbers the question from 1, shows the correct answer
 * beside the user's, and colors the user's answer gray on an exact match and red otherwise. An
 * optional picture and the explanation text follow. Nothing on the cards is clickable.
 */
package com.quarevo.quce8.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.quarevo.quce8.R;
import com.quarevo.quce8.entity.OfficialTopicAnalysisBean;
import com.quarevo.quce8.util.StringUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

public class TopicAnalysisAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Not copied; changes made by the caller are seen on the next bind.
     */
    private List<OfficialTopicAnalysisBean> list;

    private Context mContext;

    public TopicAnalysisAdapter(Context context, List<OfficialTopicAnalysisBean> list) {
        this.mContext = context;
        this.list = list;
    }


    public class AnalysisViewHolder extends RecyclerView.ViewHolder {
        private TextView topicSequence;
        private TextView correctAnswer;
        private TextView yourAnswer;
        private ImageView analysisImg;
        private TextView analysisBrief;

        public AnalysisViewHolder(View view) {
            super(view);
            topicSequence = view.findViewById(R.id.topicSequence);
            correctAnswer = view.findViewById(R.id.correctAnswer);
            yourAnswer = view.findViewById(R.id.yourAnswer);
            analysisImg = view.findViewById(R.id.analysisImg);
            analysisBrief = view.findViewById(R.id.analysisBrief);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.card_official_topic_analysis_item, viewGroup, false);
        return new AnalysisViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final OfficialTopicAnalysisBean analysis = list.get(position);
        final AnalysisViewHolder analysisViewHolder = (AnalysisViewHolder) holder;
        // Positions are zero-based, so the first card reads "第 1 题解析".
        analysisViewHolder.topicSequence.setText("第 " + (position + 1) + " 题解析");
        analysisViewHolder.correctAnswer.setText(analysis.getCorrectAnswer());
        analysisViewHolder.yourAnswer.setText(analysis.getYourAnswer());

        // This is an exact string comparison, so "AB" against "BA" counts as a mismatch and shows
        // red. getCorrectAnswer must not return null.
        if (analysis.getCorrectAnswer().equals(analysis.getYourAnswer())) {
            analysisViewHolder.yourAnswer.setTextColor(ContextCompat.getColor(mContext, R.color.gray));
        } else {
            analysisViewHolder.yourAnswer.setTextColor(ContextCompat.getColor(mContext, R.color.red));
        }

        // The picture loads only when the bean reports at least one image and the image URL is
        // non-empty. Otherwise the ImageView is set to GONE, which is never undone. Since each
        // position has its own view type, that hidden view is only reused for the same position.
        if (analysis.getImgCnt() > 0 && !StringUtil.isEmpty(analysis.getImgItem())) {
            Picasso.get().load(analysis.getImgItem()).into(analysisViewHolder.analysisImg);
        } else {
            analysisViewHolder.analysisImg.setVisibility(View.GONE);
        }

        analysisViewHolder.analysisBrief.setText(analysis.getContent());

    }

    @Override
    public int getItemCount() {
        // An empty or null list both yield 0 rows.
        if (list != null && list.size() > 0) {
            return list.size();
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
