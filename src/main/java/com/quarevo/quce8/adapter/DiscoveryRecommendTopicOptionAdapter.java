/*
 * RecyclerView adapter that shows each object of a Gson JsonArray as one answer option, either as
 * text when opType is 1 or as an image loaded by Picasso otherwise. onBindViewHolder reads opType,
 * opName, opContent and opImg from the object and hides whichever view that option does not use. A
 * single index, layoutPosition, tracks the highlighted row. Tapping an image option stores that
 * row's position and rebinds every row, so the highlighted background follows the tap.
 */
package com.quarevo.quce8.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quarevo.quce8.R;
import com.quarevo.quce8.entity.OptionBean;
import com.squareup.picasso.Picasso;

public class DiscoveryRecommendTopicOptionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private JsonArray list;
    private Context mContext;
    private TopicOptionListAdapter.OnItemClickListener mOnItemClickListener;
    public interface OnItemClickListener{
        public void onItemClick(OptionBean optionBean);
    }
    public void setOnItemClickListener(TopicOptionListAdapter.OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }
    /**
     * Index of the highlighted row; -1 means none, since no adapter position equals -1.
     */
    private int layoutPosition = -1;
    public DiscoveryRecommendTopicOptionAdapter(Context context, JsonArray items){
        this.mContext = context;
        this.list = items;
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.fragment_recommend_topic_option,parent,false);

        return new OptionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {

        // Each element must be a JSON object with an integer opType; a non-object element or a
        // missing key makes this chain throw.
        final JsonObject option = list.get(position).getAsJsonObject();
        OptionViewHolder optionHolder = (OptionViewHolder) holder;
        if (option.get("opType").getAsInt() == 1) {
            // Text options read as label, enumeration comma, then content; for example, opName "A"
            // and opContent "Yes" give "A、Yes".
            optionHolder.opContent.setText(option.get("opName").getAsString() + "、" + option.get("opContent").getAsString());
            optionHolder.opImg.setVisibility(View.GONE);

            // Taps on text options do nothing here, so only image options move the highlight.
            optionHolder.opContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            if (position == layoutPosition) {
                optionHolder.opContent.setBackgroundResource(R.drawable.shape_topic_option_txt_selected);
            } else {
                optionHolder.opContent.setBackgroundResource(R.drawable.shape_topic_option_txt );
            }
        } else {
            // Image options load the URL stored under opImg; opContent is not read on this path.
            Picasso.get().load(option.get("opImg").getAsString()).into(optionHolder.opImg);
            optionHolder.opContent.setVisibility(View.GONE);

            optionHolder.opImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The rows are rebound so the highlight moves to the tapped option.
                    layoutPosition = holder.getLayoutPosition();
                    notifyDataSetChanged();
                }
            });


            // The selected image gets the primary colour behind it and the others get black, which
            // is why the whole list is rebound after a tap.
            if (position == layoutPosition) {
                optionHolder.opImg.setBackgroundResource(R.color.colorPrimary);
            } else {
                optionHolder.opImg.setBackgroundResource(R.color.black);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 for a null list as well as an empty one, so an adapter built with null shows
        // no rows.
        return list != null && list.size() > 0 ? list.size():0;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a holder is only reused for the same row, and a
        // view hidden with GONE stays correct for that row.
        return position;
    }

    /**
     * Holds both the text and image views, because each row uses one and hides the other.
     */
    public class OptionViewHolder extends RecyclerView.ViewHolder {
        private TextView opContent;
        private ImageView opImg;

        public OptionViewHolder(View view){
            super(view);
            opContent = view.findViewById(R.id.optionContent);
            opImg = view.findViewById(R.id.optionImg);
        }
    }
}
