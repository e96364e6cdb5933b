/*
 * Shows paper cover cards with a use count and hands the tapped PaperBean to the
 * OnItemClickListener. Each holder keeps the bean last bound to it. Its single click listener is
 * set once, when the holder is built, and reads that field at tap time, so a recycled holder
 * reports the paper it currently shows.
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

public class PaperListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;//上下文
    /**
     * Held by reference from setList. A null list gives 0 rows.
     */
    private List<PaperBean> list;

    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(Serializable paperBean);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    /**
     * Only swaps the reference, so the caller must notify the RecyclerView itself.
     */
    public void setList(List<PaperBean> list) {
        this.list = list;
    }

    public PaperListAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * The bean's type becomes the view type, though every type inflates the same layout.
     */
    @Override
    public int getItemViewType(int position) {
        return list.get(position).getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.card_official_category_paper_item, parent, false);

        return new PaperViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PaperBean paperBean = list.get(position);
        PaperViewHolder paperViewHolder = (PaperViewHolder) holder;
        // The count is appended unchanged, so 3 shows as "3 万人已测试".
        paperViewHolder.userCnt.setText(paperBean.getShowUseCnt() + " 万人已测试");

        // The cover is drawn with rounded TOP corners.
        Picasso.get().load(paperBean.getCoverImg())
                .transform(new RoundedCornersTransformation(10, 0, RoundedCornersTransformation.CornerType.TOP))
                .into(paperViewHolder.coverImg);

        // Read by the click listener built in the constructor, so each rebind must refresh it.
        paperViewHolder.paperBean = paperBean;
    }

    @Override
    public int getItemCount() {
        return list != null && list.size() > 0 ? list.size() : 0;
    }

    public class PaperViewHolder extends RecyclerView.ViewHolder {
        private ImageView coverImg;
        private TextView userCnt;
        private PaperBean paperBean;

        public PaperViewHolder(View itemView) {
            super(itemView);

            this.coverImg = itemView.findViewById(R.id.coverImg);
            this.userCnt = itemView.findViewById(R.id.tip0);

            // Set once per holder rather than per bind. mOnItemClickListener must be set before
            // the first tap, because it is called directly.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onItemClick(paperBean);
                }
            });
        }
    }

}
