/*
 * Shows a list of result beans as simple cards, each with the bean's title and brief text in two
 * text views.
 */
package com.quarevo.quce8.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quarevo.quce8.R;
import com.quarevo.quce8.entity.OfficialYxResultBean;

import java.util.List;

public class YxResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<OfficialYxResultBean> list;
    
    
    public YxResultAdapter(Context context, List<OfficialYxResultBean> list) {
        this.mContext = context;
        // The list reference is kept as passed and there is no setter, so later changes to it need
        // a notify call from outside.
        this.list = list;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.card_yx_result_item, parent, false);
        return new YxResultViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        OfficialYxResultBean bean = list.get(position);
        YxResultViewHolder viewHolder = (YxResultViewHolder) holder;
        viewHolder.ylTitle.setText(bean.getYxTitle());
        viewHolder.ylBrief.setText(bean.getYxBrief());
    }

    @Override
    public int getItemCount() {
        // 返回列表项数量
        if (this.list != null && this.list.size() > 0) {
            return this.list.size();
        } else {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes every row its own view type, so RecyclerView reuses a
        // holder only for the same position; onCreateViewHolder ignores viewType and always
        // inflates the same card layout.
        return position;
    }

    public class YxResultViewHolder extends RecyclerView.ViewHolder {
        private TextView ylTitle;
        private TextView ylBrief;

        public YxResultViewHolder(@NonNull View itemView) {
            super(itemView);
            ylTitle = itemView.findViewById(R.id.ylTitle);
            ylBrief = itemView.findViewById(R.id.ylBrief);
        }
    }

}
