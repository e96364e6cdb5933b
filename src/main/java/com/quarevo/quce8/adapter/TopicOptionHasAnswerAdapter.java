/*
 * Shows a question's options as text or image rows and turns a tap into an answer. A tap stores
 * the tapped row in layoutPosition and rebinds the whole list. During that rebind the matching row
 * is highlighted, writes its opName into the bean's yourAnswer, and hands the bean to the
 * OnItemClickListener 250 ms later. Selection lives only in layoutPosition, so at most one option
 * is highlighted at a time.
 */
package com.quarevo.quce8.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quarevo.quce8.R;
import com.quarevo.quce8.entity.OptionBean;
import com.squareup.picasso.Picasso;

import java.util.List;

public class TopicOptionHasAnswerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Layout position of the chosen option; -1 means none is chosen, which matches no row.
     */
    private int layoutPosition = -1;
    private List<OptionBean> list;

    private Context mContext;

    /**
     * Must be set before any option is selected, because the delayed callback calls it without a
     * null check.
     */
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(OptionBean optionBean);
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public TopicOptionHasAnswerAdapter(Context context, List<OptionBean> list) {
        this.mContext = context;
        this.list = list;
    }


    public class OptionViewHolder extends RecyclerView.ViewHolder {
        private TextView opContent;
        private ImageView opImg;

        public OptionViewHolder(View view) {
            super(view);
            opContent = view.findViewById(R.id.optionContent);
            opImg = view.findViewById(R.id.optionImg);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.card_topic_option_item, viewGroup, false);
        return new OptionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final OptionBean optionBean = list.get(position);
        final OptionViewHolder optionViewHolder = (OptionViewHolder) holder;

        // opType 1 is a text option shown as "opName、opContent"; any other value is treated as an
        // image whose URL is in opContent.
        if (optionBean.getOpType() == 1) {
            // 文字选项
            optionViewHolder.opContent.setText(optionBean.getOpName() + "、" + optionBean.getOpContent());
            optionViewHolder.opImg.setVisibility(View.GONE);
            optionViewHolder.opContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Takes the holder's position at tap time rather than the position captured at
                    // bind time.
                    layoutPosition = holder.getLayoutPosition();
                    notifyDataSetChanged();
                }
            });
            // For example, tapping the third row sets layoutPosition to 2. The rebind of position
            // 2 highlights it, records its opName (say "C") as yourAnswer, and schedules the
            // callback.
            if (position == layoutPosition) {
                // 选中了
                optionViewHolder.opContent.setBackgroundResource(R.drawable.shape_topic_option_txt_selected);
                optionBean.setYourAnswer(optionBean.getOpName());
                // Runs the listener 250 ms later on the binding thread's Looper. Each rebind of
                // the selected row posts one more callback.
                new Handler().postDelayed(new Runnable(){
                    public void run() {
                        mOnItemClickListener.onItemClick(optionBean);
                    }
                }, 250);
            } else {
                // 未选中
                optionViewHolder.opContent.setBackgroundResource(R.drawable.shape_topic_option_txt);
            }
        } else {
            // 图片选项
            Picasso.get().load(optionBean.getOpContent()).into(optionViewHolder.opImg);
            optionViewHolder.opContent.setVisibility(View.GONE);
            optionViewHolder.opImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    layoutPosition = holder.getLayoutPosition();
                    notifyDataSetChanged();
                }
            });
            // Image options follow the same flow, marking the choice with a colorPrimary
            // background instead of black.
            if (position == layoutPosition) {
                // 选中了
                optionViewHolder.opImg.setBackgroundResource(R.color.colorPrimary);
                optionBean.setYourAnswer(optionBean.getOpName());
                new Handler().postDelayed(new Runnable(){
                    public void run() {
                        mOnItemClickListener.onItemClick(optionBean);
                    }
                }, 250);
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
