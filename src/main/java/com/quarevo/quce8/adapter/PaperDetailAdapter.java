/*
 * Renders each question card of a paper from a JsonObject and keeps the card's answer, thumb and
 * collect state in that same object, so every rebind redraws from it. Taps on answer, thumb and
 * collect update the card and its views at once, then report to the OnItemClickListener with a
 * RecmdTopicOperType. Submitting an answer puts the card into a waiting state. The result comes
 * back as a TopicAnswerEvent on the EventBus, which setOnItemClickListener subscribes this adapter
 * to. onAnalysisEvent then stores the analysis or reopens the card, and redraws the list. The
 * listener must be set before any tap reaches these handlers.
 */
package com.quarevo.quce8.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quarevo.quce8.R;
import com.quarevo.quce8.activity.LoginActivity;
import com.quarevo.quce8.custom.CustomOperateSimpleDialog;
import com.quarevo.quce8.custom.PopupQuestionTextDialog;
import com.quarevo.quce8.enums.RecmdTopicOperType;
import com.quarevo.quce8.event.BaseEvent;
import com.quarevo.quce8.event.TopicAnswerEvent;
import com.quarevo.quce8.util.DigitUtil;
import com.quarevo.quce8.util.StringUtil;
import com.quarevo.quce8.util.ToastUtils;
import com.quarevo.quce8.util.UserUtils;
import com.lxj.xpopup.XPopup;
import com.squareup.picasso.Picasso;
import com.xujiaji.happybubble.BubbleDialog;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PaperDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;//上下文
    /**
     * Cards are changed in place by bind, by the click handlers and by onAnalysisEvent. type,
     * brief, briefImg, petalNum, thumbNum, collectNum, isThumb, isCollect, topicId and opts must
     * all be present, or bind throws on the missing key.
     */
    private List<JsonObject> dataList;

    private OnItemClickListener mOnItemClickListener;

    /**
     * ANSWER carries position, topicId and the trimmed yourAnswer. THUMB carries topicId. COLLECT
     * carries topicId and the new collect flag.
     */
    public interface OnItemClickListener {
        void onItemClick(JsonObject jsonObject, RecmdTopicOperType type);
    }

    public void setList(List<JsonObject> list) {
        this.dataList = list;
    }

    /**
     * Subscribing here means TopicAnswerEvents are only received once a listener exists to send
     * answers. The isRegistered check stops a second call from registering the same subscriber
     * again, which EventBus rejects.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public PaperDetailAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * The card's type becomes the view type, but onCreateViewHolder inflates the same layout for
     * every type.
     */
    @Override
    public int getItemViewType(int position) {
        return dataList.get(position).get("type").getAsInt();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.card_paper_detail_topic, parent, false);
        return new ViewHolderTopic(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        JsonObject cardData = dataList.get(position);
        // A card seen for the first time is open for answering. The flag is written into the card
        // so that later binds and onAnalysisEvent see the same state.
        if (!cardData.has("canClick")) {
            cardData.addProperty("canClick", true);
        }

        ViewHolderTopic viewHolderTopic = (ViewHolderTopic) holder;

        viewHolderTopic.topicTypeTxt.setVisibility(View.VISIBLE);
        int type = cardData.get("type").getAsInt();
        // Types 1, 2 and 3 get a label. Any other value hides the label, but the rest of the card
        // still binds.
        if (type == 1) {
            viewHolderTopic.topicTypeTxt.setText("单选题");
        }else if (type == 2) {
            viewHolderTopic.topicTypeTxt.setText("多选题");
        } else if (type == 3) {
            viewHolderTopic.topicTypeTxt.setText("解答题");
        } else {
            viewHolderTopic.topicTypeTxt.setVisibility(View.GONE);
        }
        viewHolderTopic.brief.setText(cardData.get("brief").getAsString());

        String briefImg = cardData.get("briefImg").getAsString();
        // When StringUtil reports the image URL empty, the view is hidden instead of loaded, so a
        // recycled holder shows no stale picture.
        if (StringUtil.isEmpty(briefImg)) {
            viewHolderTopic.briefImg.setVisibility(View.GONE);
        } else {
            viewHolderTopic.briefImg.setVisibility(View.VISIBLE);
            Picasso.get().load(briefImg).into(viewHolderTopic.briefImg);
        }

        viewHolderTopic.petalNum.setText(String.valueOf(cardData.get("petalNum").getAsInt()));
        viewHolderTopic.thumbNum.setText(DigitUtil.formatValue(cardData.get("thumbNum").getAsInt()));
        viewHolderTopic.collectNum.setText(DigitUtil.formatValue(cardData.get("collectNum").getAsInt()));

        // Both branches set an icon because holders are recycled and may still show the previous
        // card's state.
        if (cardData.get("isThumb").getAsBoolean()) {
            viewHolderTopic.thumbIcon.setImageDrawable(ContextCompat.getDrawable(this.mContext, R.drawable.icon_thumb_selected));
        } else {
            viewHolderTopic.thumbIcon.setImageDrawable(ContextCompat.getDrawable(this.mContext, R.drawable.icon_thumb));
        }

        if (cardData.get("isCollect").getAsBoolean()) {
            viewHolderTopic.collectIcon.setImageDrawable(ContextCompat.getDrawable(this.mContext, R.drawable.icon_collect_selected));
        } else {
            viewHolderTopic.collectIcon.setImageDrawable(ContextCompat.getDrawable(this.mContext, R.drawable.icon_collect));
        }

        // 我要提问
        viewHolderTopic.question.setOnClickListener(v -> {
            // The bubble menu is anchored below the question icon. The chosen text and the card's
            // topicId go to PopupQuestionTextDialog.
            CustomOperateSimpleDialog customOperateSimpleDialog = new CustomOperateSimpleDialog(this.mContext);
            customOperateSimpleDialog.setPosition(BubbleDialog.Position.BOTTOM)
                    .setClickedView(viewHolderTopic.question);

            customOperateSimpleDialog.setClickListener(text -> {
                // When the user is not logged in, LoginActivity opens and the menu stays up. It is
                // dismissed only on the logged-in path.
                if (!UserUtils.isLogin()) {
                    Intent intent = new Intent(this.mContext, LoginActivity.class);
                    mContext.startActivity(intent);

                    return;
                }

                customOperateSimpleDialog.dismiss();

                // 弹出文本输入框
                new XPopup.Builder(this.mContext)
                        .asCustom(new PopupQuestionTextDialog(this.mContext, text, cardData.get("topicId").getAsString()))
                        .show();
            });

            customOperateSimpleDialog.show();
        });

        // 初始化选项
        TopicOptionNoAnswerAdapter topicOptionAdapter = new TopicOptionNoAnswerAdapter(
                this.mContext,
                cardData.get("opts").getAsJsonArray(),
                cardData.get("type").getAsInt(),
                cardData.get("canClick").getAsBoolean());
        // A new option adapter is built on every bind from opts, type and canClick. Each option
        // tap writes the chosen answer string into the card, and the submit handler reads it from
        // there rather than from the option adapter.
        topicOptionAdapter.setOnItemClickListener(new TopicOptionNoAnswerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(JsonObject jsonObject) {
                String yourAnswer = jsonObject.get("yourAnswer").getAsString();
                Log.i("yourAnswer", yourAnswer);
                cardData.addProperty("yourAnswer", yourAnswer);
            }
        });

        // 题目未作答
        if (cardData.get("canClick").getAsBoolean()) {
            viewHolderTopic.analysisAreaLl.setVisibility(View.GONE);
        } else if (!cardData.has("correctAnswer")) {
            // Submitted and still waiting for its result: only the progress bar shows.
            viewHolderTopic.answerRl.setVisibility(View.GONE);
            viewHolderTopic.analysisBrief.setVisibility(View.GONE);
            viewHolderTopic.analysisImg.setVisibility(View.GONE);
            viewHolderTopic.analysisProgressBar.setVisibility(View.VISIBLE);
            viewHolderTopic.analysisAreaLl.setVisibility(View.VISIBLE);
        } else {
            // 获取图片, 然后 分析区域 显示
            if (cardData.get("type").getAsInt() == 3) {
                // Type 3 skips the correct/your answer row and shows only the analysis.
                viewHolderTopic.answerRl.setVisibility(View.GONE);
            } else { // 单选和多选

                viewHolderTopic.answerRl.setVisibility(View.VISIBLE);
                // correctAnswer and analysis are set by onAnalysisEvent on success.
                viewHolderTopic.correctAnswer.setText(cardData.get("correctAnswer").getAsString());
                // yourAnswer is always present here. The submit handler writes it together with
                // canClick=false, and that is the only place the shown code closes a card.
                viewHolderTopic.yourAnswer.setText(cardData.get("yourAnswer").getAsString());
            }

            viewHolderTopic.analysisBrief.setText(cardData.get("analysis").getAsString());
            viewHolderTopic.analysisBrief.setVisibility(View.VISIBLE);

            // analysisImg may be missing or empty. In either case the image view is hidden.
            if (cardData.has("analysisImg") && !StringUtil.isEmpty(cardData.get("analysisImg").getAsString())) {
                Picasso.get().load(cardData.get("analysisImg").getAsString()).into(viewHolderTopic.analysisImg);
                viewHolderTopic.analysisImg.setVisibility(View.VISIBLE);
            } else {
                viewHolderTopic.analysisImg.setVisibility(View.GONE);
            }

            viewHolderTopic.analysisProgressBar.setVisibility(View.GONE);

            viewHolderTopic.analysisAreaLl.setVisibility(View.VISIBLE);
        }

        // 提交答案
        viewHolderTopic.btnAnswer.setOnClickListener(v -> {
            // Ignored once submitted, so an answer that is waiting for its result is not sent
            // twice.
            if (!cardData.get("canClick").getAsBoolean()) return;

            if (!UserUtils.isLogin()) {
                Intent intent = new Intent(this.mContext, LoginActivity.class);
                mContext.startActivity(intent);

                return;
            }


            String yourAnswer = "";
            // 解答题的答案默认-1
            if (cardData.get("type").getAsInt() == 3) {
                // Type 3 always submits "-1". Types 1 and 2 need a choice stored by the option
                // adapter, and without one only the toast appears.
                yourAnswer = "-1";
            } else {
                if (cardData.has("yourAnswer")) {
                    yourAnswer = cardData.get("yourAnswer").getAsString();
                }
            }

            if (StringUtil.isEmpty(yourAnswer)) {
                ToastUtils.showToastAtCenter("请先选择答案");
            } else {
                // The views switch to the waiting layout at once, matching bind's middle branch,
                // so a later rebind shows the same thing.
                viewHolderTopic.answerRl.setVisibility(View.GONE);
                viewHolderTopic.analysisBrief.setVisibility(View.GONE);
                viewHolderTopic.analysisImg.setVisibility(View.GONE);
                viewHolderTopic.analysisProgressBar.setVisibility(View.VISIBLE);
                viewHolderTopic.analysisAreaLl.setVisibility(View.VISIBLE);

                // canClick=false with no correctAnswer is exactly the state onAnalysisEvent
                // accepts. The option adapter is locked as well, so the choice can no longer
                // change.
                cardData.addProperty("canClick", false);
                cardData.addProperty("yourAnswer", yourAnswer);
                topicOptionAdapter.setCanClick(false); // 不可选择

                JsonObject jsonObject = new JsonObject();
                // This is the adapter position captured at bind. onAnalysisEvent finds the card by
                // the position the TopicAnswerEvent carries.
                jsonObject.addProperty("position", position);
                jsonObject.addProperty("topicId", cardData.get("topicId").getAsString());
                jsonObject.addProperty("yourAnswer", yourAnswer.trim());
                this.mOnItemClickListener.onItemClick(jsonObject, RecmdTopicOperType.ANSWER);

                // Marks the options whose opName occurs as a single character of the answer.
                // split("") turns "AC" into "A" and "C", so options A and C get selected=true and
                // B gets false.
                JsonArray optJsonArray = cardData.getAsJsonArray("opts");
                List<String> yourAnswerList = Arrays.asList(yourAnswer.split(""));
                for (int j = 0; j < optJsonArray.size(); j++) {
                    JsonObject optJsonObject = optJsonArray.get(j).getAsJsonObject();
                    optJsonObject.addProperty("selected", yourAnswerList.contains(optJsonObject.get("opName").getAsString()));
                    optJsonArray.set(j, optJsonObject);
                }

                cardData.add("opts", optJsonArray);
            }
        });


        // 已点赞, 不能再点
        viewHolderTopic.btnThumb.setOnClickListener(v -> {
            if (!UserUtils.isLogin()) {
                Intent intent = new Intent(this.mContext, LoginActivity.class);
                mContext.startActivity(intent);

                return;
            }

            // Thumbing only goes one way. The first tap raises the count and reports THUMB, and
            // later taps only show a toast.
            if (!cardData.get("isThumb").getAsBoolean()) {
                viewHolderTopic.thumbIcon.setImageDrawable(ContextCompat.getDrawable(this.mContext, R.drawable.icon_thumb_selected));

                // The new count goes into the card as well as the view, so 9 becomes 10 and a
                // rebind keeps showing 10.
                int thumbNum = 1 + cardData.get("thumbNum").getAsInt();
                viewHolderTopic.thumbNum.setText(DigitUtil.formatValue(thumbNum));
                cardData.addProperty("isThumb", true);
                cardData.addProperty("thumbNum", thumbNum);

                // 更新点赞
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("topicId", cardData.get("topicId").getAsString());
                mOnItemClickListener.onItemClick(jsonObject, RecmdTopicOperType.THUMB);
            } else {
                ToastUtils.showToastAtCenter("已点赞");
            }
        });


        viewHolderTopic.btnCollect.setOnClickListener(v -> {
            if (!UserUtils.isLogin()) {
                Intent intent = new Intent(this.mContext, LoginActivity.class);
                mContext.startActivity(intent);

                return;
            }

            // Collect toggles: each tap flips isCollect, moves collectNum by one (5 to 6, then
            // back to 5) and reports COLLECT with the new flag.
            if (!cardData.get("isCollect").getAsBoolean()) {
                viewHolderTopic.collectIcon.setImageDrawable(ContextCompat.getDrawable(this.mContext, R.drawable.icon_collect_selected));

                int collectNum = 1 + cardData.get("collectNum").getAsInt();
                viewHolderTopic.collectNum.setText(DigitUtil.formatValue(collectNum));
                cardData.addProperty("isCollect", true);
                cardData.addProperty("collectNum", collectNum);

                ToastUtils.showToastAtCenter("收藏成功");

                // 更新收藏
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("collect", true);
                jsonObject.addProperty("topicId", cardData.get("topicId").getAsString());
                mOnItemClickListener.onItemClick(jsonObject, RecmdTopicOperType.COLLECT);
            } else {
                // 图标
                viewHolderTopic.collectIcon.setImageDrawable(ContextCompat.getDrawable(this.mContext, R.drawable.icon_collect));

                int collectNum = -1 + cardData.get("collectNum").getAsInt();
                viewHolderTopic.collectNum.setText(DigitUtil.formatValue(collectNum));
                cardData.addProperty("isCollect", false);
                cardData.addProperty("collectNum", collectNum);

                ToastUtils.showToastAtCenter("取消收藏");

                // 更新收藏
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("collect", false);
                jsonObject.addProperty("topicId", cardData.get("topicId").getAsString());
                mOnItemClickListener.onItemClick(jsonObject, RecmdTopicOperType.COLLECT);
            }
        });

        viewHolderTopic.optionsRv.setAdapter(topicOptionAdapter);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDefaultEvent(BaseEvent baseEvent) {

    }

    /**
     * Runs on the main thread because it ends in notifyDataSetChanged. The position must be a
     * valid index into dataList, or get throws before any check runs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAnalysisEvent(TopicAnswerEvent topicAnswerEvent) {
        int position = topicAnswerEvent.getPosition();

        JsonObject jsonObject = dataList.get(position);
        // Every registered adapter gets the event; only a card waiting for its answer takes it.
        if (!jsonObject.has("canClick") || jsonObject.get("canClick").getAsBoolean() || jsonObject.has("correctAnswer")) {
            return;
        }

        // Success fills the three keys that bind's answered branch reads. Failure sets canClick
        // back to true, so the card reopens with its stored yourAnswer and can be submitted again.
        if (topicAnswerEvent.isSuccess()) {
            jsonObject.addProperty("analysis", topicAnswerEvent.getAnalysis());
            jsonObject.addProperty("analysisImg", topicAnswerEvent.getAnalysisImg());
            jsonObject.addProperty("correctAnswer", topicAnswerEvent.getCorrectAnswer());
        } else {
            // 可再次提交
            jsonObject.addProperty("canClick", true);
        }
        dataList.set(position, jsonObject);
        // Redraws every card, not only the one at this position.
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return dataList != null && dataList.size() > 0 ? dataList.size() : 0;
    }

    /**
     * The holder is an inner class so its constructor can use the adapter's mContext for the
     * options layout manager.
     */
    public class ViewHolderTopic extends RecyclerView.ViewHolder {
        private TextView topicTypeTxt; // 题目类型, 单选, 多选
        private TextView brief; // 简介
        private ImageView briefImg; // 图片
        private RecyclerView optionsRv; // 选项
        private ImageView question; // 我要提问

        private RelativeLayout answerRl;
        private TextView correctAnswer;
        private TextView yourAnswer;

        private LinearLayout analysisAreaLl;
        private ProgressBar analysisProgressBar;
        private ImageView analysisImg;
        private TextView analysisBrief;

        private LinearLayout btnAnswer;

        private LinearLayout btnThumb;
        private LinearLayout btnCollect;

        private ImageView thumbIcon;
        private ImageView collectIcon;

        private TextView petalNum;
        private TextView thumbNum;
        private TextView collectNum;

        public ViewHolderTopic(View itemView) {
            super(itemView);
            this.question = itemView.findViewById(R.id.question);
            this.topicTypeTxt = itemView.findViewById(R.id.topicTypeTxt);
            this.brief = itemView.findViewById(R.id.brief);
            this.briefImg = itemView.findViewById(R.id.briefImg);
            this.optionsRv = itemView.findViewById(R.id.optionsRv);
            this.btnAnswer = itemView.findViewById(R.id.btnAnswer);

            this.btnThumb = itemView.findViewById(R.id.btnThumb);
            this.btnCollect = itemView.findViewById(R.id.btnCollect);

            this.thumbIcon = itemView.findViewById(R.id.thumbIcon);
            this.collectIcon = itemView.findViewById(R.id.collectIcon);

            this.petalNum = itemView.findViewById(R.id.petalNum);
            this.thumbNum = itemView.findViewById(R.id.thumbNum);
            this.collectNum = itemView.findViewById(R.id.collectNum);

            this.analysisAreaLl = itemView.findViewById(R.id.analysisAreaLl);
            this.correctAnswer = itemView.findViewById(R.id.correctAnswer);
            this.yourAnswer = itemView.findViewById(R.id.yourAnswer);
            this.analysisImg = itemView.findViewById(R.id.analysisImg);
            this.analysisBrief = itemView.findViewById(R.id.analysisBrief);
            this.answerRl = itemView.findViewById(R.id.answerRl);
            this.analysisProgressBar = itemView.findViewById(R.id.analysisProgressBar);

            // The options stack vertically inside the card. This layout manager is made once per
            // holder, while the option adapter is replaced on every bind.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            optionsRv.setLayoutManager(linearLayoutManager);
        }
    }
}
