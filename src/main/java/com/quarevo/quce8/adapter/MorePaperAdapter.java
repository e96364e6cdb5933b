/*
 * Lists papers as cards, each with a cover image rounded at its top corners and a usage count, and
 * reports the tapped card's PaperBean to a PaperListAdapter.OnItemClickListener. The click handler
 * is attached once, when the holder is created. It reads the bean stored in the holder at bind
 * time, so a recycled holder reports the row it currently shows.
 */
package com.quarevo.quce8.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quarevo.quce8.R;
import com.quarevo.quce8.entity.PaperBean;
import com.quarevo.quce8.util.RoundedCornersTransformation;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.List;

public class MorePaperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;

    private List<PaperBean> list;

    /**
     * Used by every card's click handler with no null check, so it must be set before cards can be
     * tapped.
     */
    private PaperListAdapter.OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(PaperListAdapter.OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public MorePaperAdapter(Context context, List<PaperBean> list) {
        this.mContext = context;
        this.list = list;
    }

    /**
     * The bean's type becomes the view type. onCreateViewHolder ignores it and always inflates the
     * same card, so the type only splits the recycling pools.
     */
    @Override
    public int getItemViewType(int position) {
        return list.get(position).getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.card_more_paper_item, parent, false);
        return new PaperViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        PaperBean paperBean = list.get(position);
        PaperViewHolder vh = (PaperViewHolder) holder;
        // The count is shown in units of ten thousand (万), so a value of 3 becomes "3 万人已测试".
        vh.userCnt.setText(paperBean.getShowUseCnt() + " 万人已测试");
        Picasso.get().load(paperBean.getCoverImg()).transform(new RoundedCornersTransformation(10, 0, RoundedCornersTransformation.CornerType.TOP)).into(vh.coverImg);
        // Must be refreshed on every bind, or a reused holder would report the bean of the row it
        // showed before.
        vh.paperBean = paperBean;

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

    public class PaperViewHolder extends RecyclerView.ViewHolder {

        private ImageView coverImg;
        private TextView userCnt;

        private PaperBean paperBean;

        public PaperViewHolder(View view) {
            super(view);

            coverImg = view.findViewById(R.id.coverImg);
            userCnt = view.findViewById(R.id.tip0);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mOnItemClickListener.onItemClick(paperBean);
                }
            });

        }

    }

    public interface OnItemClickListener {
        void onItemClick(Serializable data);
    }

}
