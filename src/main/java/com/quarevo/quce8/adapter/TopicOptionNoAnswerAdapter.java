/*
 * Renders a question's options from a Gson JsonArray and reports the user's choice by writing
 * "yourAnswer" into an option's JsonObject and passing that object to the OnItemClickListener. For
 * single choice (topicType 1), a tap stores the row in layoutPosition and rebinds everything, and
 * the bind of that row reports it. For multiple choice (topicType 2), a tap toggles the row in
 * place and collects opNames in the adapter-wide yourAnswer set. canClick turns text-option taps
 * off, while options whose JSON carries "selected": true are highlighted either way.
 */
package com.quarevo.quce8.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quarevo.quce8.R;
import com.squareup.picasso.Picasso;

import java.util.HashSet;
import java.util.Set;

public class TopicOptionNoAnswerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * Must be set before any choice is made while clicks are enabled, because it is called without
     * a null check.
     */
    private OnItemClickListener mOnItemClickListener;

    /**
     * 1 means single choice and 2 multiple choice; with any other value, text taps only move
     * layoutPosition and report nothing.
     */
    private int topicType = 1;
    /**
     * Checked both at bind time and inside the click handler, so setCanClick(false) also silences
     * rows that were bound earlier.
     */
    private boolean canClick = true;
    /**
     * The opNames currently chosen in multiple-choice mode, shared by all rows and never cleared
     * by the adapter.
     */
    private Set<String> yourAnswer = new HashSet<>();

    public interface OnItemClickListener {
        void onItemClick(JsonObject option);
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public void setCanClick(boolean canClick) {
        this.canClick = canClick;
    }

    /**
     * -1 means no single-choice selection yet.
     */
    private int layoutPosition = -1;
    private JsonArray list;

    public TopicOptionNoAnswerAdapter(Context context, JsonArray options, int topicType, boolean canClick) {
        this.mContext = context;
        this.list = options;
        this.topicType = topicType;
        this.canClick = canClick;
    }

    public class OptionViewHolder extends RecyclerView.ViewHolder {
        /**
         * Per-holder toggle for multiple choice. It starts false even for options preset with
         * "selected", so the first tap on such a row adds it to the answer.
         */
        private boolean selected;
        private TextView opContent;
        private ImageView opImg;
        public OptionViewHolder(View view) {
            super(view);
            opContent = view.findViewById(R.id.optionContent);
            opImg = view.findViewById(R.id.optionImg);
            selected = false;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.card_recommend_topic_option, parent, false);
        return new OptionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        JsonObject optionObj = list.get(position).getAsJsonObject();
        final OptionViewHolder optionViewHolder = (OptionViewHolder) holder;

        if (optionObj.get("opType").getAsInt() == 1) {

            // 文字选项
            optionViewHolder.opContent.setText(optionObj.get("opName").getAsString() + "、" + optionObj.get("opContent").getAsString());
            optionViewHolder.opImg.setVisibility(View.GONE);

            // "selected" is optional, and a missing key counts as unselected.
            if (optionObj.has("selected") && optionObj.get("selected").getAsBoolean()) {
                // 选中了
                optionViewHolder.opContent.setBackgroundResource(R.drawable.shape_topic_option_txt_selected_light);
            } else {
                // 未选中
                optionViewHolder.opContent.setBackgroundResource(R.drawable.shape_topic_option_txt);
            }

            // With clicks off, the row keeps its preset highlight and gets no listener; the
            // single-choice highlight below is also skipped.
            if (!canClick) {
                return;
            }

            optionViewHolder.opContent.setOnClickListener(view -> {

                if (!canClick) {
                    return;
                }

                layoutPosition = holder.getLayoutPosition();
                // Single choice leaves the highlight and the report to the rebind, while multiple
                // choice updates this row directly without notifying.
                if (topicType == 1) {
                    // 单选
                    notifyDataSetChanged();
                } else if (topicType == 2) {
                    // 多选
                    if (optionViewHolder.selected) {
                        // 选中转未选中
                        optionViewHolder.opContent.setBackgroundResource(R.drawable.shape_topic_option_txt);
                        optionViewHolder.selected = false;
                        yourAnswer.remove(optionObj.get("opName").getAsString());
                    } else {
                        // 未选中转选中
                        optionViewHolder.opContent.setBackgroundResource(R.drawable.shape_topic_option_txt_selected_light);
                        optionViewHolder.selected = true;
                        yourAnswer.add(optionObj.get("opName").getAsString());
                    }
                    // Joins the set with no separator in HashSet iteration order, not tap order,
                    // so choosing "C" then "A" gives those two letters in whatever order the set
                    // yields. The combined answer is stored on the tapped option, which is then
                    // reported.
                    optionObj.addProperty("yourAnswer", String.join("", yourAnswer));
                    mOnItemClickListener.onItemClick(optionObj);
                }
            });

            // For example, tapping the row at position 1 sets layoutPosition to 1. The rebind then
            // highlights only position 1, sets its yourAnswer to its opName (say "B"), and calls
            // the listener. Any later rebind of that row reports it again.
            if (topicType == 1) {
                // 单选
                if (position == layoutPosition) {
                    // 选中了
                    optionViewHolder.opContent.setBackgroundResource(R.drawable.shape_topic_option_txt_selected_light);
                    optionObj.addProperty("yourAnswer", optionObj.get("opName").getAsString());
                    mOnItemClickListener.onItemClick(optionObj);
                } else {
                    // 未选中
                    optionViewHolder.opContent.setBackgroundResource(R.drawable.shape_topic_option_txt);
                }
            }
        } else {
            // 图片选项
            Picasso.get().load(optionObj.get("opImg").getAsString()).into(optionViewHolder.opImg);
            optionViewHolder.opContent.setVisibility(View.GONE);
            // Image taps only record layoutPosition without notifying and report no answer, so the
            // colorPrimary highlight appears on the next rebind.
            optionViewHolder.opImg.setOnClickListener(view -> layoutPosition = holder.getLayoutPosition());
            if (position == layoutPosition) {
                // 选中了
                optionViewHolder.opImg.setBackgroundResource(R.color.colorPrimary);
            } else {
                // 未选中
                optionViewHolder.opImg.setBackgroundResource(R.color.black);
            }
        }

    }

    @Override
    public int getItemCount() {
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
