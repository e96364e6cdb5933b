/*
 * Shows one row per tag category, with the category name as its title and that category's tags in
 * a TagLayout. A tap flips a tag's selected state and sends the tag text to the
 * OnTagClickListener, with toAdd true when the tag is now selected and false when it was
 * deselected.
 */
package com.quarevo.quce8.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dl7.tag.TagLayout;
import com.dl7.tag.TagView;
import com.quarevo.quce8.R;
import com.quarevo.quce8.entity.GuideTagBean;

import java.util.List;

public class GuideTagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnTagClickListener {
        void click(String tag, boolean toAdd);
    }

    /**
     * Must be set before any tag is tapped, because the click handler calls it with no null check.
     */
    private OnTagClickListener tagClickListener;

    public void setOnTagClickListener(OnTagClickListener tagClickListener) {
        this.tagClickListener = tagClickListener;
    }

    private Context mContext;

    private List<GuideTagBean> list;

    public GuideTagAdapter(Context context, List<GuideTagBean> list) {
        this.mContext = context;
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.fragment_guide_tag_select, parent, false);
        return new GuideTagViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        GuideTagBean guideTagBean = list.get(position);
        GuideTagViewHolder vh = (GuideTagViewHolder) holder;
        vh.cateName.setText(guideTagBean.getCateName());
        // A holder serves only its own row, so its tags are added once and keep their selection
        // when the row is bound again.
        if (vh.tagLayout.getChildCount() == 0) {
            vh.tagLayout.addTags(guideTagBean.getTags());
        }

        // Set again on each bind. The position passed in is the tag's index inside the TagLayout,
        // not the adapter row. Selection is flipped before it is read, so tapping one tag twice
        // reports toAdd true and then false.
        vh.tagLayout.setTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagClick(int position, String name, int id) {

                vh.tagLayout.getChildAt(position).setSelected(!vh.tagLayout.getChildAt(position).isSelected());
                if (vh.tagLayout.getChildAt(position).isSelected()) {
                    tagClickListener.click(name, true);
                } else {
                    tagClickListener.click(name, false);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both give zero rows.
        if (list != null && list.size() > 0) {
            return list.size();
        } else {
            return 0;
        }
    }

    /**
     * Each position is its own view type, so the pool never hands one row's holder to another row.
     * The one-time addTags call per holder depends on this.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public class GuideTagViewHolder extends RecyclerView.ViewHolder {

        private TextView cateName;
        private TagLayout tagLayout;

        public GuideTagViewHolder(View view) {
            super(view);

            cateName = view.findViewById(R.id.cateName);
            tagLayout = view.findViewById(R.id.guideTagLayout);
        }

    }

}
