/*
 * Shows the user's collected questions as cards. Each card has the question type, optional paper
 * title, author, stem text and image, options in a nested list, and an answer analysis panel that
 * collapses. Tapping the author opens that user's page. Cancelling a collection asks for
 * confirmation, then removes the card from the list and passes its MyCollectBody to
 * OnItemClickListener, where the caller can act on the removal. setList and setOnItemClickListener
 * must be called before rows are bound or cancelled, because neither field is null-checked on use.
 */
package com.quarevo.quce8.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quarevo.quce8.R;
import com.quarevo.quce8.activity.UserPageActivity;
import com.quarevo.quce8.response.MyCollectBody;
import com.quarevo.quce8.util.StringUtil;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MyCollectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;

    private List<MyCollectBody> dataList;

    /**
     * Replaces the backing list without notifying the adapter, so the caller has to trigger the
     * refresh.
     */
    public void setList(List<MyCollectBody> list) {
        this.dataList = list;
    }

    public MyCollectAdapter(Context context) {
        this.mContext = context;
    }

    OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(MyCollectAdapter.OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.card_my_collect_topic, parent, false);
        return new ViewHolderTopic(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ViewHolderTopic holderTopic = (ViewHolderTopic) holder;

        MyCollectBody body = dataList.get(position);
        // Type 1 is labelled single-choice (单选题). Every other value, including unexpected ones, is
        // labelled multiple-choice (多选题).
        if (body.getTopicType() == 1) {
            holderTopic.topicType.setText("单选题");
        } else {
            holderTopic.topicType.setText("多选题");
        }

        // The paper title row is shown only when the title is non-empty, and is hidden otherwise.
        if (!StringUtil.isEmpty(body.getPaperTitle())) {
            String paperTitle = body.getPaperTitle();
            if (StringUtil.isEmpty(paperTitle)) {
                holderTopic.paperTitle.setVisibility(View.GONE);
            } else {
                holderTopic.paperTitle.setVisibility(View.VISIBLE);
                holderTopic.paperTitle.setText(paperTitle);
            }
        } else {
            holderTopic.paperTitle.setVisibility(View.GONE);
        }

        holderTopic.authorInfo.setText(body.getAuthorName());
        // The author id goes to UserPageActivity under the extra key "authorId", the same key
        // MyFollowAdapter uses.
        holderTopic.authorInfo.setOnClickListener(view -> {
            String authorId = body.getAuthorId();
            Intent intent = new Intent(mContext, UserPageActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("authorId", authorId);
            intent.putExtras(bundle);
            mContext.startActivity(intent);
        });

        holderTopic.brief.setText(body.getBrief());

        String briefImg = body.getBriefImg();
        if (StringUtil.isEmpty(briefImg)) {
            holderTopic.briefImg.setVisibility(View.GONE);
        } else {
            holderTopic.briefImg.setVisibility(View.VISIBLE);
            Picasso.get().load(briefImg).into(holderTopic.briefImg);
        }

        // Every bind resets the panel to collapsed with the label 解析 (analysis). Without this, a
        // recycled holder would keep another row's expanded state.
        holderTopic.analysisDesc.setText("解析");
        holderTopic.analysisAreaLl.setVisibility(View.GONE);

        // Toggles on the panel's current visibility. Expanding switches the label to 收起
        // (collapse), and collapsing restores 解析.
        holderTopic.btnAnswer.setOnClickListener(view -> {
            if (holderTopic.analysisAreaLl.getVisibility() == View.VISIBLE) {
                holderTopic.analysisDesc.setText("解析");
                holderTopic.analysisAreaLl.setVisibility(View.GONE);
            } else {
                holderTopic.analysisDesc.setText("收起");
                holderTopic.analysisAreaLl.setVisibility(View.VISIBLE);
            }
        });

        holderTopic.analysisBrief.setText(body.getAnalysis());

        if (!StringUtil.isEmpty(body.getAnalysisImg())) {
            holderTopic.analysisImg.setVisibility(View.VISIBLE);
            Picasso.get().load(body.getAnalysisImg()).into(holderTopic.analysisImg);
        } else {
            holderTopic.analysisImg.setVisibility(View.GONE);
        }

        // A new option adapter is built on every bind from the row's options, so recycled holders
        // never show stale options.
        MyIssueTopicOptionAdapter adapter = new MyIssueTopicOptionAdapter(mContext, body.getOpts());
        holderTopic.optionsRv.setAdapter(adapter);

        // Nothing changes until the user confirms the dialog, which asks whether to cancel the
        // collection.
        holderTopic.btnCollectCancel.setOnClickListener(view ->
                new XPopup.Builder(mContext).asConfirm("提示", "确定取消收藏吗", new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // Uses the holder's current layout position, not the bound position,
                        // because earlier removals may have shifted this row since it was bound.
                        removeAt(holder.getLayoutPosition());
                        // Runs after the local removal, so the listener sees the row already gone
                        // from the list.
                        mOnItemClickListener.onItemClick(body);
                    }
                }).show());

    }

    @Override
    public int getItemCount() {
        if (dataList != null && dataList.size() > 0) {
            return dataList.size();
        } else {
            return 0;
        }
    }

    public class ViewHolderTopic extends RecyclerView.ViewHolder {

        private RelativeLayout topicCard;
        private TextView topicType;
        private TextView authorInfo;
        private TextView paperTitle;

        private TextView brief;
        private ImageView briefImg;
        private RecyclerView optionsRv;

        private LinearLayout btnAnswer;
        private LinearLayout analysisAreaLl;
        private TextView analysisDesc;
        private ImageView analysisImg;
        private TextView analysisBrief;

        private LinearLayout btnCollectCancel;

        public ViewHolderTopic(View view) {
            super(view);

            topicCard = view.findViewById(R.id.topicCard);
            topicType = view.findViewById(R.id.topicType);

            authorInfo = view.findViewById(R.id.authorInfo);
            paperTitle = view.findViewById(R.id.paperTitle);

            brief = view.findViewById(R.id.brief);
            briefImg = view.findViewById(R.id.briefImg);
            optionsRv = view.findViewById(R.id.optionsRv);

            btnAnswer = view.findViewById(R.id.btnAnswer);
            analysisAreaLl = view.findViewById(R.id.analysisAreaLl);
            analysisDesc = view.findViewById(R.id.analysisDesc);
            analysisImg = view.findViewById(R.id.analysisImg);
            analysisBrief = view.findViewById(R.id.analysisBrief);

            btnCollectCancel = view.findViewById(R.id.btnCollectCancel);

            // The options list gets its vertical layout manager once per holder. Binding only
            // swaps the adapter.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
            linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
            optionsRv.setLayoutManager(linearLayoutManager);

        }

    }

    /**
     * Removes the item and animates its removal, then asks for rebinding from the removed index
     * onward. For example, removing index 1 of 5 leaves 4 items and requests a change of 4 items
     * starting at 1.
     */
    public void removeAt(int position) {

        dataList.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, dataList.size());

    }

    public interface OnItemClickListener {
        void onItemClick(MyCollectBody data);
    }

}
