/*
 * Shows the users that are followed as rows built from a Gson JsonArray. Each row gets a
 * circle-cropped avatar and a nickname cut to at most eight characters. Tapping a row opens
 * UserPageActivity with that element's "followUserId" as "authorId". setList only swaps the array
 * reference and never notifies RecyclerView, so the caller has to trigger the refresh.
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

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quarevo.quce8.R;
import com.quarevo.quce8.activity.UserPageActivity;
import com.quarevo.quce8.view.CircleTransform;
import com.squareup.picasso.Picasso;

public class DiscoveryFocusFollowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private JsonArray list;

    public DiscoveryFocusFollowAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public void setList(JsonArray list) {
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.card_discovery_focus_follow, viewGroup, false);
        return new FollowViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int itemPosition) {
        // Each element must be an object holding "headUrl", "nickname" and "followUserId" strings.
        // In Gson, a missing key returns null from get(), so getAsString() would then throw.
        JsonObject jsonObject = list.get(itemPosition).getAsJsonObject();
        FollowViewHolder holder = (FollowViewHolder) viewHolder;
        Picasso.get().load(jsonObject.get("headUrl").getAsString()).transform(new CircleTransform()).into(holder.authorPortrait);
        String authorNickname = jsonObject.get("nickname").getAsString();
        // Example: a 10-character nickname shows its first 6 characters plus "..", which is 8
        // characters. Nicknames of 8 characters or fewer are shown whole.
        if (authorNickname.length() > 8) {
            holder.authorNickname.setText(authorNickname.substring(0, 6) + "..");
        } else {
            holder.authorNickname.setText(authorNickname);
        }

        // The lambda captures this bind's element, and each rebind of the holder replaces the
        // listener.
        holder.itemView.setOnClickListener((v) -> {
            Intent intent = new Intent(mContext, UserPageActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("authorId", jsonObject.get("followUserId").getAsString());
            intent.putExtras(bundle);
            mContext.startActivity(intent);
        });

    }

    @Override
    public int getItemCount() {
        // A null or empty array yields 0, so binding is never reached before setList gives an
        // array with items.
        return (list != null && list.size() > 0) ? list.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Using the position as the view type gives every row its own type. RecyclerView therefore
        // reuses a holder only for the same position, and onCreateViewHolder ignores the value.
        return position;
    }


    public class FollowViewHolder extends RecyclerView.ViewHolder {

        private ImageView authorPortrait;
        private TextView authorNickname;

        public FollowViewHolder(final View itemView) {
            super(itemView);
            authorPortrait = itemView.findViewById(R.id.authorPortrait);
            authorNickname = itemView.findViewById(R.id.authorNickname);
        }
    }
}
