/*
 * Shows recommended authors to follow from a JsonArray supplied at construction. Each row has an
 * avatar, a shortened nickname and brief, a follow button and a dismiss button. Dismiss removes
 * the element from that same array and notifies RecyclerView. Follow opens LoginActivity when
 * logged out. When logged in, it marks an unfollowed element as followed and then reports it to
 * the listener with true. Tapping the row opens UserPageActivity with the element's "id".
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

public class DiscoveryRecommendFocusAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private JsonArray list;
    /**
     * Used without a null check on a logged-in follow tap, so it must be set before one.
     */
    private OnItemClickListener onItemClickListener;

    /**
     * The array is kept by reference: removeAt changes the caller's JsonArray too.
     */
    public DiscoveryRecommendFocusAdapter(Context mContext, JsonArray data) {
        this.mContext = mContext;
        this.list = data;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.card_recommend_focus_item, viewGroup, false);
        return new FocusViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int itemPosition) {
        JsonObject jsonObject = list.get(itemPosition).getAsJsonObject();
        FocusViewHolder holder = (FocusViewHolder) viewHolder;
        Picasso.get().load(jsonObject.get("headImg").getAsString()).transform(new CircleTransform()).into(holder.authorPortrait);
        String authorNickname = jsonObject.get("nickname").getAsString();
        // Example: a 12-character nickname shows its first 7 characters plus "...", 10 in all.
        // Nicknames of 9 or fewer are shown whole.
        if (authorNickname.length() > 9) {
            holder.authorNickname.setText(authorNickname.substring(0, 7) + "...");
        } else {
            holder.authorNickname.setText(authorNickname);
        }

        String authorBrief = jsonObject.get("brief").getAsString();
        if (!StringUtil.isEmpty(authorBrief)) {
            // Example: a 20-character brief shows its first 16 characters plus "...". Briefs of up
            // to 18 characters are shown whole.
            if (authorBrief.length() > 18) {
                holder.authorBrief.setText(authorBrief.substring(0, 16) + "...");
            } else {
                holder.authorBrief.setText(authorBrief);
            }
        } else {
            holder.authorBrief.setText("这家伙很懒，什么都没写~");
        }

        // A missing "isFocus" counts as not followed.
        if (jsonObject.has("isFocus") && jsonObject.get("isFocus").getAsBoolean()) {
            holder.focusBtn.setText("已关注");
            holder.focusBtn.setBackground(mContext.getDrawable(R.drawable.shape_recommend_focus_btn_gray));
            holder.focusBtn.setTextColor(mContext.getColor(R.color.gray));
        } else {
            holder.focusBtn.setText("关 注");
            holder.focusBtn.setBackground(mContext.getDrawable(R.drawable.shape_recommend_focus_btn));
            holder.focusBtn.setTextColor(mContext.getColor(R.color.white));
        }

        // The position is read at the tap, as rows may have moved since the bind; a row removed a
        // moment ago has none and is left alone.
        holder.notFocusBtn.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                removeAt(position);
            }
        });

        holder.focusBtn.setOnClickListener(v -> {
            // The login check comes first, so a logged-out tap never changes the element or calls
            // the listener.
            if (!UserUtils.isLogin()) {
                Intent intent = new Intent(mContext, LoginActivity.class);
                mContext.startActivity(intent);
            } else {
                // Sends the request only while the item is not followed. The flag is written before
                // the callback, so a second tap sends nothing.
                if (!(jsonObject.has("isFocus") && jsonObject.get("isFocus").getAsBoolean())) {
                    holder.focusBtn.setText("已关注");
                    holder.focusBtn.setBackground(mContext.getDrawable(R.drawable.shape_recommend_focus_btn_gray));
                    holder.focusBtn.setTextColor(mContext.getColor(R.color.gray));
                    jsonObject.addProperty("isFocus", true);

                    JsonObject params = new JsonObject();
                    params.addProperty("authorId", jsonObject.get("id").getAsString());
                    // The second argument is true on every call from this adapter.
                    onItemClickListener.onItemClick(params, true);
                }
            }
        });

        // The row tap sends the element's "id" as "authorId", the same key the follow request
        // uses.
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
        return (list != null && list.size() > 0) ? list.size() : 0;
    }

    /**
     * position must be within the list. After the removal, rows from that position on are rebound.
     */
    public void removeAt(int position) {
        // Removing from the array before notifying makes getItemCount report the reduced size by
        // the time RecyclerView reacts.
        list.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, list.size());
    }

    @Override
    public int getItemViewType(int position) {
        // One view type per position, so holders are reused only at the same position.
        return position;
    }


    public class FocusViewHolder extends RecyclerView.ViewHolder {

        private ImageView notFocusBtn;
        private ImageView authorPortrait;
        private TextView authorNickname;
        private TextView authorBrief;
        private Button focusBtn;

        public FocusViewHolder(final View itemView) {
            super(itemView);
            notFocusBtn = itemView.findViewById(R.id.notFocusBtn);
            authorPortrait = itemView.findViewById(R.id.authorPortrait);
            authorNickname = itemView.findViewById(R.id.authorNickname);
            authorBrief = itemView.findViewById(R.id.authorBrief);
            focusBtn = itemView.findViewById(R.id.focusBtn);
        }
    }

    /**
     * followStatus is always true when called from this adapter.
     */
    public interface OnItemClickListener {
        void onItemClick(JsonObject jsonObject, boolean followStatus);
    }

}
