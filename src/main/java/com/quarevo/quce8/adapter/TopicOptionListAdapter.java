/*
 * Adapter that shows a list of OptionBean answer choices and reports the chosen one. Each choice
 * appears as text when opType is 1, or otherwise as an image whose URL is taken from opContent.
 * Tapping a row stores its position in layoutPosition and calls notifyDataSetChanged. When that
 * row is bound again, the adapter records the answer on the bean with setYourAnswer and, 250 ms
 * later, passes the bean to the listener. setOnItemClickListener must be called before the first
 * tap, because the delayed call uses mOnItemClickListener without a null check.
 */
package com.quarevo.quce8.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quarevo.quce8.R;
import com.quarevo.quce8.entity.OptionBean;
import com.squareup.picasso.Picasso;

import java.util.List;

public class TopicOptionListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private List<OptionBean> list;
    private Context mContext;
    private OnItemClickListener mOnItemClickListener;
    public interface OnItemClickListener{
        public void onItemClick(OptionBean optionBean);
    }
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }
    /**
     * Index of the selected row; -1 means nothing is selected yet, so no bind triggers the
     * listener.
     */
    private int layoutPosition = -1;
    public TopicOptionListAdapter(Context context, List<OptionBean> items){
        this.mContext = context;
        this.list = items;
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.fragment_topic_option_item,parent,false);

        return new OptionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {

        final OptionBean optionBean = list.get(position);
        OptionViewHolder optionHolder = (OptionViewHolder) holder;
        if (optionBean.getOpType() == 1) {
            // Shown as label, enumeration comma, then content; for example, "B" and "Blue" become
            // "B、Blue".
            optionHolder.opContent.setText(optionBean.getOpName() + "、" + optionBean.getOpContent());
            optionHolder.opImg.setVisibility(View.GONE);

            optionHolder.opContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLayoutPosition gives the holder's position at tap time rather than the
                    // position captured when the row was bound.
                    layoutPosition = holder.getLayoutPosition();

                    notifyDataSetChanged();
                }
            });

            if (position == layoutPosition) {
                optionHolder.opContent.setBackgroundResource(R.drawable.shape_topic_option_txt_selected);
                // The answer is written during binding, so every bind of the selected row sets it
                // and schedules another listener call, not only the first bind after a tap.
                optionBean.setYourAnswer(optionBean.getOpName());
                // The Handler uses the binding thread's looper; the listener runs 250 ms after the
                // highlighted background has been set.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mOnItemClickListener.onItemClick(optionBean);
                    }
                }, 250);
            } else {
                optionHolder.opContent.setBackgroundResource(R.drawable.shape_topic_option_txt );
            }
        } else {
            // Image options use opContent as the image URL, while the text path shows it as text.
            Picasso.get().load(optionBean.getOpContent()).into(optionHolder.opImg);

            optionHolder.opContent.setVisibility(View.GONE);

            optionHolder.opImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    layoutPosition = holder.getLayoutPosition();
                    notifyDataSetChanged();
                }
            });


            if (position == layoutPosition) {
                optionHolder.opImg.setBackgroundResource(R.color.colorPrimary);
                // Image options also store opName as the answer, the same as text options.
                optionBean.setYourAnswer(optionBean.getOpName());
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mOnItemClickListener.onItemClick(optionBean);
                    }
                }, 250);
            } else {
                optionHolder.opImg.setBackgroundResource(R.color.black);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 for a null list as well as an empty one.
        return list != null && list.size() > 0 ? list.size():0;
    }

    @Override
    public int getItemViewType(int position) {
        // A distinct view type per position keeps each holder tied to one row, so the GONE
        // visibility set during binding never carries over to another row.
        return position;
    }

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
