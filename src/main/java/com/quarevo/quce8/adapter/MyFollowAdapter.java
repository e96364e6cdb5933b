/*
 * Lists the users the current user follows, showing each one's avatar cropped by CircleTransform,
 * nickname, follow time and short bio. Tapping a row opens that user's page in UserPageActivity.
 * setList must supply data before the list is shown, because binding reads the list directly.
 */
package com.quarevo.quce8.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quarevo.quce8.R;
import com.quarevo.quce8.activity.UserPageActivity;
import com.quarevo.quce8.response.MyFollowBody;
import com.quarevo.quce8.view.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MyFollowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;

    private List<MyFollowBody> dataList;

    public MyFollowAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Replaces the backing list without notifying the adapter, so the caller has to request the
     * redraw.
     */
    public void setList(List<MyFollowBody> list){
        this.dataList = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.card_my_follow, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ViewHolder vh = (ViewHolder) holder;
        MyFollowBody body = dataList.get(position);
        // The avatar loads asynchronously and is drawn through CircleTransform, so the image
        // appears circular.
        Picasso.get().load(body.getHeadImg()).transform(new CircleTransform()).into(vh.headImg);
        vh.nickname.setText(body.getNickName());
        // The follow time is the record's createTime string, shown as-is with no formatting.
        vh.followTime.setText(body.getCreateTime());
        vh.brief.setText(body.getBrief());

        // The user id is sent under the extra key "authorId", the same key MyCollectAdapter uses
        // for authors, because UserPageActivity reads it under that name.
        vh.itemView.setOnClickListener(view -> {
            String userId = body.getUserId();
            Intent intent = new Intent(mContext, UserPageActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("authorId",userId);
            intent.putExtras(bundle);
            mContext.startActivity(intent);
        });

    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both give zero rows, so binding is never reached before
        // setList.
        if(dataList!=null && dataList.size()>0){
            return dataList.size();
        }else{
            return 0;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView headImg;
        private TextView nickname;
        private TextView followTime;
        private TextView brief;

        public ViewHolder(View view) {
            super(view);

            headImg = view.findViewById(R.id.headImg);
            nickname = view.findViewById(R.id.nickname);
            followTime = view.findViewById(R.id.followTime);
            brief = view.findViewById(R.id.brief);

        }

    }

}
