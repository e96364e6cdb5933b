/*
 * Lists search results as paper cards with cover, title, brief and use count, and passes the
 * tapped PaperBean to the OnItemClickListener. The list is given in the constructor and kept by
 * reference, with no setter. Each holder keeps the bean last bound to it, and the click listener
 * made once in its constructor reads that field at tap time, so a recycled holder reports the
 * paper it currently shows.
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

public class SearchPaperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;//上下文
    /**
     * The caller's list, not a copy. Changes the caller makes appear once the RecyclerView is
     * notified, and null gives 0 rows.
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
     * No notify happens here. The list is in place before the adapter is attached, so the first
     * layout already sees it.
     */
    public SearchPaperAdapter(Context context, List<PaperBean> list) {
        this.mContext = context;
        this.list = list;
    }

    @Override
    public int getItemViewType(int position) {
        // The bean's type becomes the view type, though every type inflates the same layout.
        return list.get(position).getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.card_search_item, parent, false);

        return new PaperViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PaperBean paperBean = list.get(position);
        PaperViewHolder paperViewHolder = (PaperViewHolder) holder;

        // The cover is drawn with rounded TOP corners.
        Picasso.get().load(paperBean.getCoverImg())
                .transform(new RoundedCornersTransformation(10, 0, RoundedCornersTransformation.CornerType.TOP))
                .into(paperViewHolder.coverImg);

        paperViewHolder.title.setText(paperBean.getTitle());
        paperViewHolder.brief.setText(paperBean.getBrief());
        // The count is appended unchanged, with no unit, so 1200 shows as "1200 人已测试".
        paperViewHolder.userCnt.setText(paperBean.getShowUseCnt() + " 人已测试");

        // Read by the click listener built in the constructor, so each rebind must refresh it.
        paperViewHolder.paperBean = paperBean;
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives 0 rows.
        return list != null && list.size() > 0 ? list.size() : 0;
    }

    public class PaperViewHolder extends RecyclerView.ViewHolder {
        private ImageView coverImg;
        private TextView title;
        private TextView brief;
        private TextView userCnt;
        private PaperBean paperBean;

        public PaperViewHolder(View itemView) {
            super(itemView);

            this.coverImg = itemView.findViewById(R.id.coverImg);
            this.title = itemView.findViewById(R.id.title);
            this.brief = itemView.findViewById(R.id.brief);
            this.userCnt = itemView.findViewById(R.id.userCnt);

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
