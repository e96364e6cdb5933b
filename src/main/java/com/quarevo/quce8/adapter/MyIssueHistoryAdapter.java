/*
 * Shows a user's issued items in a RecyclerView, picking one of two card layouts from each
 * JsonObject's "paperType": 1 gives a single-question card and any other value a paper card.
 * setList must supply the list, and setOnItemClickListener must be called before any delete, edit
 * or paper tap, because those handlers call the listener directly. Question cards show their
 * options through a nested MyIssueTopicOptionAdapter and an analysis area that can be expanded or
 * collapsed. The open state is written back into the item's "open" property, so it survives
 * rebinding. Delete and edit buttons appear according to "step"; delete removes the row through
 * removeAt and then reports DELETE, while edit and paper taps report a new object holding only
 * "paperId".
 */
package com.quarevo.quce8.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.quarevo.quce8.R;
import com.quarevo.quce8.enums.MyIssueOperType;
import com.quarevo.quce8.util.DigitUtil;
import com.quarevo.quce8.util.StringUtil;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MyIssueHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Same list object the caller passed to setList; removeAt removes entries from it, so the
     * caller's list shrinks too.
     */
    private List<JsonObject> dataList;
    private Context mContext;

    //声明接口变量
    OnItemClickListener mOnItemClickListener;

    //item点击接口
    public interface OnItemClickListener {
        void onItemClick(JsonObject paperMap, MyIssueOperType operType);
    }

    //设置点击事件
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    /**
     * Only stores the reference and does not notify the RecyclerView, so a replaced list shows
     * only after the caller triggers a refresh or the adapter is first attached.
     */
    public void setList(List<JsonObject> data) {
        dataList = data;
    }

    public MyIssueHistoryAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public int getItemViewType(int position) {
        // Every item must carry a numeric "paperType"; that value becomes the row's view type as
        // is.
        JsonObject item = dataList.get(position);
        return item.get("paperType").getAsInt();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only 1 selects the question layout; 2 and any other value inflate the paper layout.
        if (viewType == 1) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.card_my_issue_topic, parent, false);
            return new ViewHolderTopic(v);
        } else {
            View v = LayoutInflater.from(mContext).inflate(R.layout.card_my_issue_paper, parent, false);
            return new ViewHolderPaper(v);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Taken from the data again rather than from the holder, but both come from
        // getItemViewType, so they agree. A paperType other than 1 or 2 gets a paper card that
        // neither branch below binds.
        final int viewType = this.getItemViewType(position);
        final JsonObject item = dataList.get(position);
        if (viewType == 1) {
            final ViewHolderTopic vh = (ViewHolderTopic) holder;
            // Reset first because a recycled holder may still have this label hidden from an item
            // of unknown type.
            vh.topicType.setVisibility(View.VISIBLE);
            // Type 1, 2 or 3 gets a label (single-choice, multiple-choice, free-answer); any other
            // value hides the label.
            int type = item.get("type").getAsInt();
            if (type == 1) {
                vh.topicType.setText("单选题");
            } else if (type == 2) {
                vh.topicType.setText("多选题");
            } else if (type == 3) {
                vh.topicType.setText("解答题");
            } else {
                vh.topicType.setVisibility(View.GONE);
            }

            // "paperTitle" may be JSON null, and getAsString cannot be used on a JSON null, so the
            // null check comes first; a null or empty title hides the view.
            if (!item.get("paperTitle").isJsonNull()) {
                String paperTitle = item.get("paperTitle").getAsString();
                if (StringUtil.isEmpty(paperTitle)) {
                    vh.paperTitle.setVisibility(View.GONE);
                } else {
                    vh.paperTitle.setVisibility(View.VISIBLE);
                    vh.paperTitle.setText(paperTitle);
                }
            } else {
                vh.paperTitle.setVisibility(View.GONE);
            }

            vh.brief.setText(item.get("brief").getAsString());

            String briefImg = item.get("briefImg").getAsString();
            if (StringUtil.isEmpty(briefImg)) {
                vh.briefImg.setVisibility(View.GONE);
            } else {
                vh.briefImg.setVisibility(View.VISIBLE);
                Picasso.get().load(briefImg).into(vh.briefImg);
            }

            // "open" is a client-side flag kept inside the item; when it is absent the area stays
            // collapsed. Example: first bind, no "open" → collapsed; after a tap, open=true is
            // stored, so when the row scrolls back in it binds expanded.
            if (item.has("open") && item.get("open").getAsBoolean()) {
                vh.analysisDesc.setText("收起[");
                vh.analysisAreaLl.setVisibility(View.VISIBLE);
            } else {
                vh.analysisDesc.setText("解析[");
                vh.analysisAreaLl.setVisibility(View.GONE);
            }
            // Decides by the area's current visibility, not by the flag, then stores the new state
            // in the item so later binds match it.
            vh.btnAnswer.setOnClickListener(it -> {
                if (vh.analysisAreaLl.getVisibility() == View.VISIBLE) {
                    vh.analysisDesc.setText("解析[");
                    vh.analysisAreaLl.setVisibility(View.GONE);
                    item.addProperty("open", false);
                } else {
                    vh.analysisDesc.setText("收起[");
                    vh.analysisAreaLl.setVisibility(View.VISIBLE);
                    item.addProperty("open", true);
                }
            });

            vh.petalNum.setText(item.get("petalNum").getAsString());

            vh.analysisBrief.setText(item.get("analysis").getAsString());

            if (!StringUtil.isEmpty(item.get("analysisImg").getAsString())) {
                vh.analysisImg.setVisibility(View.VISIBLE);
                Picasso.get().load(item.get("analysisImg").getAsString()).into(vh.analysisImg);
            } else {
                vh.analysisImg.setVisibility(View.GONE);
            }

            // Step 1 (published) shows thumb, collect and delete; 2 (draft) and 4 (review failed)
            // show delete and edit; 3 (under review) shows no buttons. Any other value leaves the
            // label empty and keeps whatever visibility and color the recycled holder had.
            int step = item.get("step").getAsInt();
            String stepTxt = "";
            if (step == 1) {
                vh.btnThumb.setVisibility(View.VISIBLE);
                vh.btnCollect.setVisibility(View.VISIBLE);
                // Counts are read only for published items and formatted through
                // DigitUtil.formatValue.
                vh.thumbNum.setText(DigitUtil.formatValue(item.get("thumbNum").getAsInt()));
                vh.collectNum.setText(DigitUtil.formatValue(item.get("collectNum").getAsInt()));
                vh.btnDelete.setVisibility(View.VISIBLE);
                vh.btnEdit.setVisibility(View.GONE);
                vh.step.setTextColor(ContextCompat.getColor(mContext, R.color.step_published));
                stepTxt = "已发布";
            } else if (step == 2) {
                vh.btnThumb.setVisibility(View.GONE);
                vh.btnCollect.setVisibility(View.GONE);
                vh.btnDelete.setVisibility(View.VISIBLE);
                vh.btnEdit.setVisibility(View.VISIBLE);
                vh.step.setTextColor(ContextCompat.getColor(mContext, R.color.gray));
                stepTxt = "草稿";
            } else if (step == 3) {
                vh.btnThumb.setVisibility(View.GONE);
                vh.btnCollect.setVisibility(View.GONE);
                vh.btnEdit.setVisibility(View.GONE);
                vh.btnDelete.setVisibility(View.GONE);
                vh.step.setTextColor(ContextCompat.getColor(mContext, R.color.yellow));
                stepTxt = "审核中";
            } else if (step == 4) {
                vh.btnThumb.setVisibility(View.GONE);
                vh.btnCollect.setVisibility(View.GONE);
                vh.btnDelete.setVisibility(View.VISIBLE);
                vh.btnEdit.setVisibility(View.VISIBLE);
                vh.step.setTextColor(ContextCompat.getColor(mContext, R.color.red));
                stepTxt = "审核失败";
            }
            // Shows the status label, a space, then the raw "createTime" string; an unknown step
            // leaves only a leading space before the time.
            vh.step.setText(stepTxt + " " + item.get("createTime").getAsString());

            // A new option adapter is built on every bind from the item's "opts" array; the layout
            // manager was set once in the holder.
            MyIssueTopicOptionAdapter adapter = new MyIssueTopicOptionAdapter(mContext, item.get("opts").getAsJsonArray());
            vh.optionsRv.setAdapter(adapter);

            // Listeners are attached only while the button is visible, after the step branch above
            // has decided its visibility.
            if (vh.btnDelete.getVisibility() == View.VISIBLE) {
                vh.btnDelete.setOnClickListener(it -> {
                    new XPopup.Builder(mContext).asConfirm("提示", "删除后无法恢复，确定删除吗", new OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            // Uses the holder's position at click time rather than the bound
                            // position, because earlier deletions shift rows. The row is removed
                            // before the listener runs, and the listener receives the full removed
                            // item.
                            removeAt(holder.getLayoutPosition());
                            mOnItemClickListener.onItemClick(item, MyIssueOperType.DELETE);
                        }
                    }).show();
                });
            }

            if (vh.btnEdit.getVisibility() == View.VISIBLE) {
                vh.btnEdit.setOnClickListener(it -> {
                    // Edit passes a new object with only "paperId", not the whole item.
                    JsonObject param = new JsonObject();
                    param.addProperty("paperId", item.get("paperId").getAsString());
                    mOnItemClickListener.onItemClick(param, MyIssueOperType.EDIT);
                });
            }

        } else if (viewType == 2) {
            final ViewHolderPaper vh = (ViewHolderPaper) holder;
            // Paper cards show a question count instead of a type, e.g. topicNum 5 → "5 题".
            vh.topicType.setText(item.get("topicNum").getAsInt() + " 题");
            if (!item.get("paperTitle").isJsonNull()) {
                String paperTitle = item.get("paperTitle").getAsString();
                if (StringUtil.isEmpty(paperTitle)) {
                    vh.paperTitle.setVisibility(View.GONE);
                } else {
                    vh.paperTitle.setVisibility(View.VISIBLE);
                    vh.paperTitle.setText(paperTitle);
                }
            } else {
                vh.paperTitle.setVisibility(View.GONE);
            }

            vh.brief.setText(item.get("brief").getAsString());

            String briefImg = item.get("briefImg").getAsString();
            if (StringUtil.isEmpty(briefImg)) {
                vh.briefImg.setVisibility(View.GONE);
            } else {
                vh.briefImg.setVisibility(View.VISIBLE);
                Picasso.get().load(briefImg).into(vh.briefImg);
            }

            // Same status labels and colors as question cards, but paper cards have no action
            // buttons.
            int step = item.get("step").getAsInt();
            String stepTxt = "";
            if (step == 1) {
                vh.step.setTextColor(ContextCompat.getColor(mContext, R.color.step_published));
                stepTxt = "已发布";
            } else if (step == 2) {
                vh.step.setTextColor(ContextCompat.getColor(mContext, R.color.gray));
                stepTxt = "草稿";
            } else if (step == 3) {
                vh.step.setTextColor(ContextCompat.getColor(mContext, R.color.yellow));
                stepTxt = "审核中";
            } else if (step == 4) {
                vh.step.setTextColor(ContextCompat.getColor(mContext, R.color.red));
                stepTxt = "审核失败";
            }
            vh.step.setText(stepTxt + " " + item.get("createTime").getAsString());

            // Tapping anywhere on a paper card reports DETAIL with only the paper's "paperId".
            vh.itemView.setOnClickListener(it -> {
                JsonObject param = new JsonObject();
                param.addProperty("paperId", item.get("paperId").getAsString());
                mOnItemClickListener.onItemClick(param, MyIssueOperType.DETAIL);
            });
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 while setList has not been called or the list is empty, so an unset list never
        // reaches get().
        if (null != dataList && dataList.size() > 0) {
            return dataList.size();
        }
        return 0;
    }


    /**
     * Removes the entry from the shared list, animates the removal, then rebinds rows from the
     * removed position on (count taken as the new size) so their bound data and positions refresh.
     * Example: 5 rows, remove 1 → 4 left, rebind range starts at 1.
     */
    public void removeAt(int position) {
        dataList.remove(position);
        //通知数据与界面重新绑定
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, dataList.size());
    }

    /**
     * 循环列表
     */
    public class ViewHolderPaper extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView topicType;
        private TextView paperTitle;
        private TextView brief;
        private ImageView briefImg;
        private TextView step;
        private TextView paperDetail;

        public ViewHolderPaper(final View itemView) {
            super(itemView);

            topicType = itemView.findViewById(R.id.topicType);
            paperTitle = itemView.findViewById(R.id.paperTitle);
            brief = itemView.findViewById(R.id.brief);
            briefImg = itemView.findViewById(R.id.briefImg);
            step = itemView.findViewById(R.id.step);
            paperDetail = itemView.findViewById(R.id.paperDetail);
        }


        @Override
        public void onClick(View v) {//监听事件
        }
    }

    /**
     * 循环列表
     */
    public class ViewHolderTopic extends RecyclerView.ViewHolder  {
        private RelativeLayout topicCard;
        private TextView topicType;
        private TextView paperTitle;
        private TextView brief;
        private ImageView briefImg;
        private RecyclerView optionsRv;

        private LinearLayout btnAnswer;
        private TextView petalNum;

        private LinearLayout btnThumb;
        private LinearLayout btnCollect;
        private TextView thumbNum;
        private TextView collectNum;

        private LinearLayout analysisAreaLl;
        private TextView analysisDesc;
        private ImageView analysisImg;
        private TextView analysisBrief;

        private LinearLayout btnDelete;
        private LinearLayout btnEdit;

        private TextView step;

        public ViewHolderTopic(final View itemView) {
            super(itemView);
            topicCard = itemView.findViewById(R.id.topicCard);
            topicType = itemView.findViewById(R.id.topicType);
            paperTitle = itemView.findViewById(R.id.paperTitle);
            brief = itemView.findViewById(R.id.brief);
            briefImg = itemView.findViewById(R.id.briefImg);
            optionsRv = itemView.findViewById(R.id.optionsRv);

            btnAnswer = itemView.findViewById(R.id.btnAnswer);
            petalNum = itemView.findViewById(R.id.petalNum);

            btnThumb = itemView.findViewById(R.id.btnThumb);
            btnCollect = itemView.findViewById(R.id.btnCollect);
            thumbNum = itemView.findViewById(R.id.thumbNum);
            collectNum = itemView.findViewById(R.id.collectNum);

            analysisAreaLl = itemView.findViewById(R.id.analysisAreaLl);
            analysisDesc = itemView.findViewById(R.id.analysisDesc);
            analysisImg = itemView.findViewById(R.id.analysisImg);
            analysisBrief = itemView.findViewById(R.id.analysisBrief);

            btnDelete = itemView.findViewById(R.id.btnDelete);
            btnEdit = itemView.findViewById(R.id.btnEdit);

            step = itemView.findViewById(R.id.step);

            // Gives the nested option list a vertical layout once per holder; each bind only swaps
            // in a new adapter.
            LinearLayoutManager manager = new LinearLayoutManager(mContext);
            manager.setOrientation(LinearLayoutManager.VERTICAL);
            optionsRv.setLayoutManager(manager);
        }
    }


}
