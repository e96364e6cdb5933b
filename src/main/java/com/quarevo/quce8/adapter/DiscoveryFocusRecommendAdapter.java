/*
 * Lists recommended authors from a Gson JsonArray, each with an avatar, a nickname, a brief and a
 * follow button. Tapping follow while logged out opens LoginActivity. Tapping it while logged in,
 * on an author not yet followed, passes {"authorId": id} to the listener. It then switches the
 * button to the followed look and writes "isFocus": true into that array element, so later binds
 * show it as followed. Tapping the row opens UserPageActivity for the element's "id".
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

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quarevo.quce8.R;
import com.quarevo.quce8.activity.LoginActivity;
import com.quarevo.quce8.activity.UserPageActivity;
import com.quarevo.quce8.util.StringUtil;
import com.quarevo.quce8.util.UserUtils;
import com.quarevo.quce8.view.CircleTransform;
import com.squareup.picasso.Picasso;

public class DiscoveryFocusRecommendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private JsonArray list;
    /**
     * Called without a null check when a logged-in user follows, so it must be set before such a
     * tap can happen.
     */
    private OnItemClickListener onItemClickListener;

    public DiscoveryFocusRecommendAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Swaps the reference only; no notify call is made here.
     */
    public void setList(JsonArray data) {
        this.list = data;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.card_discovery_focus_recommend, viewGroup, false);
        return new RecommendViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int itemPosition) {
        JsonObject jsonObject = list.get(itemPosition).getAsJsonObject();
        RecommendViewHolder holder = (RecommendViewHolder) viewHolder;

        // This list uses the "headImg" key for the avatar URL, while the followed-users adapter
        // uses "headUrl".
        Picasso.get().load(jsonObject.get("headImg").getAsString()).transform(new CircleTransform()).into(holder.headImg);
        holder.nickname.setText(jsonObject.get("nickname").getAsString());
        // "brief" must be present as a string. Example: a 30-character brief shows its first 24
        // characters plus "...". A brief of 25 characters or fewer is shown whole.
        if (!StringUtil.isEmpty(jsonObject.get("brief").getAsString())) {
            if (jsonObject.get("brief").getAsString().length() > 25) {
                holder.brief.setText(jsonObject.get("brief").getAsString().substring(0, 24) + "...");
            } else {
                holder.brief.setText(jsonObject.get("brief").getAsString());
            }
        } else {
            holder.brief.setText("这家伙很懒，什么都没写~");
        }

        // A missing "isFocus" counts as not followed.
        if (jsonObject.has("isFocus") && jsonObject.get("isFocus").getAsBoolean()) {
            holder.followBtn.setText("已关注");
            holder.followBtn.setTextSize(11);
            holder.followBtn.setBackground(mContext.getDrawable(R.drawable.shape_recommend_focus_btn_gray));
            holder.followBtn.setTextColor(mContext.getColor(R.color.gray));
        } else {
            holder.followBtn.setText("关注");
            holder.followBtn.setBackground(mContext.getDrawable(R.drawable.shape_recommend_focus_btn));
            holder.followBtn.setTextColor(mContext.getColor(R.color.white));
        }

        holder.followBtn.setOnClickListener(v -> {
            // A tap on an already-followed author does nothing; this button never unfollows.
            if (jsonObject.has("isFocus") && jsonObject.get("isFocus").getAsBoolean()) {
                return;
            } else {
                if (!UserUtils.isLogin()) {
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    mContext.startActivity(intent);
                    return;
                }

                JsonObject params = new JsonObject();
                params.addProperty("authorId", jsonObject.get("id").getAsString());
                // The listener is called before the button changes, and nothing waits for a
                // result, so the followed look is applied right away.
                onItemClickListener.onItemClick(params);

                holder.followBtn.setText("已关注");
                holder.followBtn.setTextSize(11);
                holder.followBtn.setBackground(mContext.getDrawable(R.drawable.shape_recommend_focus_btn_gray));
                holder.followBtn.setTextColor(mContext.getColor(R.color.gray));
                // Writes into the element shared with the array, so the followed state survives
                // rebinds and is seen by anyone holding the same JsonArray.
                jsonObject.addProperty("isFocus", true);
            }
        });

        holder.itemView.setOnClickListener((v) -> {
            Intent intent = new Intent(mContext, UserPageActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("authorId", jsonObject.get("id").getAsString());
            intent.putExtras(bundle);
            mContext.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        // Null or empty array gives 0 rows.
        return (list != null && list.size() > 0) ? list.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // One view type per position, so holders are reused only at the same position.
        return position;
    }

    public class RecommendViewHolder extends RecyclerView.ViewHolder {
        private ImageView headImg;
        private TextView nickname;
        private TextView brief;
        private Button followBtn;


        public RecommendViewHolder(final View itemView) {
            super(itemView);
            headImg = itemView.findViewById(R.id.headImg);
            nickname = itemView.findViewById(R.id.nickname);
            brief = itemView.findViewById(R.id.brief);
            followBtn = itemView.findViewById(R.id.followBtn);
        }
    }

    /**
     * The object passed holds a single "authorId" property.
     */
    public interface OnItemClickListener {
        void onItemClick(JsonObject jsonObject);
    }

}
