/*
 * Shows user search results as cards with an avatar, nickname, shortened bio and follow button,
 * and opens a user's page when a card is tapped. The list comes in through setList and is read
 * directly by getItemCount and onBindViewHolder, so callers must notify the adapter after
 * replacing it. When a logged-in user taps follow, the adapter passes a JSON object holding
 * "authorId" to the OnItemClickListener, then switches the button and the bound UserSearchBody to
 * the followed state locally. Logged-out users are sent to LoginActivity instead.
 */
package com.quarevo.quce8.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.quarevo.quce8.R;
import com.quarevo.quce8.activity.LoginActivity;
import com.quarevo.quce8.activity.UserPageActivity;
import com.quarevo.quce8.response.UserSearchBody;
import com.quarevo.quce8.util.UserUtils;
import com.quarevo.quce8.view.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SearchUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Null until setList is called; getItemCount then reports 0.
     */
    private List<UserSearchBody> list;

    private Context mContext;
    private OnItemClickListener onItemClickListener;

    /**
     * Receives {"authorId": id} for each follow request.
     */
    public interface OnItemClickListener {
        void onItemClick(JsonObject params);
    }

    /**
     * Stores the reference without copying it and without notifying the adapter, so call
     * notifyDataSetChanged afterwards.
     */
    public void setList(List<UserSearchBody> list) {
        this.list = list;
    }

    /**
     * Must be set before a logged-in user taps an unfollowed button, because the click handler
     * calls the listener without a null check.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public SearchUserAdapter(Context context) {
        this.mContext = context;
    }

    public class UserViewHolder extends RecyclerView.ViewHolder {
        private ImageView headImg;
        private TextView nickname;
        private TextView brief;
        private Button followBtn;

        public UserViewHolder(View view) {
            super(view);
            headImg = view.findViewById(R.id.headImg);
            nickname = view.findViewById(R.id.nickname);
            brief = view.findViewById(R.id.brief);
            followBtn = view.findViewById(R.id.followBtn);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.card_discovery_focus_recommend, viewGroup, false);
        return new UserViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final UserSearchBody user = list.get(position);
        final UserViewHolder userViewHolder = (UserViewHolder) holder;
        Picasso.get().load(user.getHeadImg()).transform(new CircleTransform()).into(userViewHolder.headImg);
        userViewHolder.nickname.setText(user.getNickname());
        // Bios longer than 24 characters are cut to their first 24 plus "...", so a 30-character
        // bio shows 27 characters. getBrief must not return null.
        if (user.getBrief().length() > 24) {
            userViewHolder.brief.setText(user.getBrief().substring(0,24) + "...");
        } else {
            userViewHolder.brief.setText(user.getBrief());
        }

        // A followed user gets the gray "已关注" (followed) style at text size 11, and an unfollowed
        // user gets the white-on-colored "关注" (follow) style.
        if (user.isFocus()) {
            userViewHolder.followBtn.setText("已关注");
            userViewHolder.followBtn.setTextSize(11);
            userViewHolder.followBtn.setBackground(mContext.getDrawable(R.drawable.shape_recommend_focus_btn_gray));
            userViewHolder.followBtn.setTextColor(mContext.getColor(R.color.gray));
        } else {
            userViewHolder.followBtn.setText("关注");
            userViewHolder.followBtn.setBackground(mContext.getDrawable(R.drawable.shape_recommend_focus_btn));
            userViewHolder.followBtn.setTextColor(mContext.getColor(R.color.white));
        }

        userViewHolder.followBtn.setOnClickListener(view -> {

            // Taps on an already-followed user are ignored, so a second tap sends no repeat
            // request.
            if (user.isFocus()) {
                return;
            }

            if (!UserUtils.isLogin()) {
                // 未登录，引导至登录页面
                Intent intent = new Intent(mContext, LoginActivity.class);
                mContext.startActivity(intent);
            } else {
                JsonObject params = new JsonObject();
                params.addProperty("authorId", user.getId());
                onItemClickListener.onItemClick(params);

                // The button and model switch to followed right after the listener call, without
                // waiting for any result. Because the bean is updated too, a later rebind keeps
                // the followed look.
                userViewHolder.followBtn.setText("已关注");
                userViewHolder.followBtn.setTextSize(11);
                userViewHolder.followBtn.setBackground(mContext.getDrawable(R.drawable.shape_recommend_focus_btn_gray));
                userViewHolder.followBtn.setTextColor(mContext.getColor(R.color.gray));
                user.setFocus(true);
            }
        });

        // Tapping elsewhere on the card opens UserPageActivity with the user id under the
        // "authorId" extra.
        userViewHolder.itemView.setOnClickListener(view -> {
            Intent intent = new Intent(mContext, UserPageActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("authorId", user.getId());
            intent.putExtras(bundle);
            mContext.startActivity(intent);
        });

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
