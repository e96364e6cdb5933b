/*
 * Lists the options of one question inside a nested RecyclerView, reading each JsonArray element
 * as an object. An "opType" of 1 makes a text option shown as "opName、opContent"; any other value
 * makes a picture option loaded by Picasso from "opImg". An "isAnswer" of 1 gives the correct
 * option a highlighted background.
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

public class MyIssueTopicOptionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;

    private JsonArray list;

    /**
     * Keeps the caller's array as is; the parent adapters build a new instance on every bind.
     */
    public MyIssueTopicOptionAdapter(Context context, JsonArray options) {
        this.mContext = context;
        this.list = options;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.card_recommend_topic_option, parent, false);
        return new OptionViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        JsonObject option = list.get(position).getAsJsonObject();
        OptionViewHolder vh = (OptionViewHolder) holder;
        // Text options join name and content, e.g. opName "A", opContent "2" → "A、2", and hide the
        // image view.
        if (option.get("opType").getAsInt() == 1) {
            vh.opContent.setText(option.get("opName").getAsString() + "、" + option.get("opContent").getAsString());
            vh.opImg.setVisibility(View.GONE);
            if (option.get("isAnswer").getAsInt() == 1) {
                vh.opContent.setBackgroundResource(R.drawable.shape_topic_option_txt_selected_light);
            } else {
                vh.opContent.setBackgroundResource(R.drawable.shape_topic_option_txt);
            }
        } else {
            // Picture options hide the text view; correct answers get a colorPrimary background
            // behind the image, others black.
            Picasso.get().load(option.get("opImg").getAsString()).into(vh.opImg);
            vh.opContent.setVisibility(View.GONE);
            if (option.get("isAnswer").getAsInt() == 1) {
                vh.opImg.setBackgroundResource(R.color.colorPrimary);
            } else {
                vh.opImg.setBackgroundResource(R.color.black);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null or empty options array yields no rows.
        if (null != list && list.size() > 0) {
            return list.size();
        }
        return 0;
    }

    // Each position gets its own view type
    @Override
    public int getItemViewType(int position) {
        // Binding hides one of the two views and never shows it again, so a distinct type per
        // position keeps such a holder from being reused for an option of the other kind.
        return position;
    }

    public class OptionViewHolder extends RecyclerView.ViewHolder {
        private TextView opContent;
        private ImageView opImg;

        public OptionViewHolder(final View itemView) {
            super(itemView);
            opContent = itemView.findViewById(R.id.optionContent);
            opImg = itemView.findViewById(R.id.optionImg);
        }
    }
}
