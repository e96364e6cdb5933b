/*
 * Shows the user's messages as cards in a RecyclerView and opens a detail screen for the tapped
 * one. setList hands over the messages, each bind fills in the title, the time and a shortened
 * preview of the content, and a tap packs the message's fields into extras for
 * MyMessageDetailActivity.
 */
package com.quarevo.quce8.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quarevo.quce8.R;
import com.quarevo.quce8.activity.MyMessageDetailActivity;
import com.quarevo.quce8.response.MyMessageBody;

import java.util.List;

public class MyMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;//上下文
    /**
     * Held by reference from setList. It stays null until then, and getItemCount treats that as an
     * empty list.
     */
    private List<MyMessageBody> dataList;

    public MyMessageAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Only swaps the reference. Nothing here notifies the RecyclerView, so the caller has to
     * trigger the refresh.
     */
    public void setList(List<MyMessageBody> list) {
        this.dataList = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.card_my_message, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        MyMessageBody body = dataList.get(position);
        viewHolder.title.setText(body.getTitle());
        viewHolder.createTime.setText(body.getCreateTime());

        // Content longer than 40 characters is cut to its first 38 plus "...", so a 41-character
        // text shows 38 characters and the ellipsis, while 40 or fewer show whole. getContent must
        // not be null, because length() is called on it.
        if (body.getContent().length() > 40) {
            viewHolder.content.setText(body.getContent().substring(0, 38)+"...");
        } else {
            viewHolder.content.setText(body.getContent());
        }

        // The extras carry the full content rather than the shortened preview, together with the
        // id, title, author and creation time.
        holder.itemView.setOnClickListener(view -> {
            // 点击跳转消息详情页
            Intent intent = new Intent(mContext, MyMessageDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("messageId", body.getId());
            bundle.putString("title", body.getTitle());
            bundle.putString("content", body.getContent());
            bundle.putString("author", body.getAuthor());
            bundle.putString("createTime", body.getCreateTime());

            intent.putExtras(bundle);

            mContext.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives 0 rows.
        return dataList != null && dataList.size() > 0 ? dataList.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView content;
        private TextView createTime;

        public ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            content = itemView.findViewById(R.id.content);
            createTime = itemView.findViewById(R.id.createTime);
        }
    }
}
