/*
 * Renders a mixed feed of JSON cards in a RecyclerView, choosing one of four card layouts from
 * each card's integer "type" field and binding that card's fields into it. Every click handler
 * captures the card's own JsonObject and writes state back into it (chosen answer, lock flag, like
 * and collect counts), so a later rebind of the same card redraws that state. User actions are not
 * carried out here; they are packed into a small JsonObject and handed to the single
 * OnItemClickListener with a RecmdTopicOperType. Answer results come back through EventBus as
 * TopicAnswerEvent, and only after setOnItemClickListener has registered the adapter. setList and
 * setOnItemClickListener must both be called before rows are bound or clicked.
 */
package com.quarevo.quce8.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quarevo.quce8.R;
import com.quarevo.quce8.activity.LoginActivity;
import com.quarevo.quce8.activity.SearchUserActivity;
import com.quarevo.quce8.activity.UserPageActivity;
import com.quarevo.quce8.custom.CustomOperateDialog;
import com.quarevo.quce8.custom.PopupQuestionTextDialog;
import com.quarevo.quce8.entity.OfficialTopicAnalysisBean;
import com.quarevo.quce8.enums.RecmdTopicOperType;
import com.quarevo.quce8.event.BaseEvent;
import com.quarevo.quce8.event.TopicAnswerEvent;
import com.quarevo.quce8.util.DigitUtil;
import com.quarevo.quce8.util.StringUtil;
import com.quarevo.quce8.util.ToastUtils;
import com.quarevo.quce8.util.UserUtils;
import com.quarevo.quce8.view.CircleTransform;
import com.lxj.xpopup.XPopup;
import com.squareup.picasso.Picasso;
import com.xujiaji.happybubble.BubbleDialog;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Adapter whose rows all come from dataList; the shared JsonObjects in that list hold per-card
 * state that outlives view recycling.
 */
public class DiscoveryRecommendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Receives every user action from all card types; the click handlers call it directly, so it
     * must be set before any card is tapped.
     */
    private OnItemClickListener mOnItemClickListener;
    private DiscoveryRecommendFocusAdapter.OnItemClickListener focusOnItemClickListener;

    /**
     * Keeps the caller's list itself rather than a copy, so this adapter's in-place card edits and
     * removeAt changes show up in the caller's list too; no notify call is made here.
     */
    public void setList(List<JsonObject> dataList) {
        this.dataList = dataList;
    }
    private List<JsonObject> dataList;

    public void setAnswer(OfficialTopicAnalysisBean analysisBean) {
        this.analysisBean = analysisBean;
    }
    private OfficialTopicAnalysisBean analysisBean;


    /**
     * The only place the adapter joins EventBus, so onAnalysisEvent receives nothing until a
     * listener is set; the isRegistered check stops a second call from registering twice, which
     * EventBus rejects with an exception.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Used to inflate layouts, load drawables, show toasts, build the nested list layout managers
     * and start activities.
     */
    private Context mContext;
    public DiscoveryRecommendAdapter(
            Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Reads the card's "type" as an int; any value other than 1, 2 or 3 falls through to the focus
     * layout in onCreateViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        //1：题目  2：试卷  3：官方维护
        return dataList.get(position).get("type").getAsInt();
    }

    /**
     * Only 1, 2 and 3 are matched explicitly; 4 and every other type value inflate the focus card.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        if (viewType == 1) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.card_recommend_topic, parent, false);
            return new ViewHolderTopic(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.card_recommend_paper, parent, false);
            return new ViewHolderPaper(view);
        } else if (viewType == 3) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.card_recommend_official, parent, false);
            return new ViewHolderOfficial(view);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.card_recommend_focus, parent, false);
            return new ViewHolderFocus(view);
        }
    }

    /**
     * Each branch reads fields with get(...).getAsX, so a key missing from a card throws during
     * binding; listeners close over cardData, not over the holder's contents.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        //判断view类型
        int viewType = getItemViewType(position);
        JsonObject cardData = dataList.get(position);

        if (viewType == 1) {
            // Defaults a fresh topic card to answerable; the later getAsBoolean reads need the
            // key, and once answering sets it to false the value persists across rebinds.
            if (!cardData.has("canClick")) {
                cardData.addProperty("canClick", Boolean.TRUE);
            }

            final ViewHolderTopic topic = (ViewHolderTopic) holder;

            topic.nickname.setText(cardData.get("nickname").getAsString());
            topic.authBrief.setText(cardData.get("authorBrief").getAsString());
            Picasso.get().load(cardData.get("headImg").getAsString())
                    .transform(new CircleTransform())
                    .into(topic.headImg);

            // A JSON null title must be caught before getAsString, which throws on JsonNull; null
            // and empty titles both hide the view.
            if (!cardData.get("paperTitle").isJsonNull()) {
                String paperTitle = cardData.get("paperTitle").getAsString();
                if (StringUtil.isEmpty(paperTitle)) {
                    topic.paperTitle.setVisibility(View.GONE);
                } else {
                    topic.paperTitle.setVisibility(View.VISIBLE);
                    topic.paperTitle.setText(paperTitle);
                }
            } else {
                topic.paperTitle.setVisibility(View.GONE);
            }

            // Type 1 is labelled single choice, 2 multiple choice, 3 open answer; any other number
            // hides the label, so the VISIBLE above resets a recycled view that was hidden.
            int topicNo = cardData.get("topicType").getAsInt();
            topic.topicTypeTxt.setVisibility(View.VISIBLE);
            if (topicNo == 1) {
                topic.topicTypeTxt.setText("单选题");
            } else if (topicNo == 2) {
                topic.topicTypeTxt.setText("多选题");
            } else if (topicNo == 3) {
                topic.topicTypeTxt.setText("解答题");
            } else {
                topic.topicTypeTxt.setVisibility(View.GONE);
            }

            topic.brief.setText(cardData.get("brief").getAsString());

            // briefImg must be present and a string; an empty value hides the image so a recycled
            // view does not keep an old picture.
            String briefImg = cardData.get("briefImg").getAsString();
            if (StringUtil.isEmpty(briefImg)) {
                topic.briefImg.setVisibility(View.GONE);
            } else {
                topic.briefImg.setVisibility(View.VISIBLE);
                Picasso.get().load(briefImg).into(topic.briefImg);
            }

            // The petal count is shown as a plain number, while thumb and collect counts go
            // through DigitUtil.formatValue.
            topic.petalNum.setText(String.valueOf(cardData.get("petalNum").getAsInt()));
            topic.thumbNum.setText(DigitUtil.formatValue(cardData.get("thumbNum").getAsInt()));
            topic.collectNum.setText(DigitUtil.formatValue(cardData.get("collectNum").getAsInt()));

            // Both branches set an icon because the holder may be recycled from a card with the
            // opposite state.
            if (cardData.get("isThumb").getAsBoolean()) {
                topic.thumbIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.icon_thumb_selected));
            } else {
                topic.thumbIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.icon_thumb));
            }
            if (cardData.get("isCollect").getAsBoolean()) {
                topic.collectIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.icon_collect_selected));
            } else {
                topic.collectIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.icon_collect));
            }

            // The bubble menu opens below the question icon; its item text decides between
            // dropping the card and opening a text popup tied to the card's paperId.
            topic.question.setOnClickListener(view -> {
                CustomOperateDialog dialog = new CustomOperateDialog(mContext).setPosition(BubbleDialog.Position.BOTTOM)
                        .setClickedView(topic.question);
                dialog.setClickListener(item -> {
                    if("不感兴趣".equals(item)) {
                        Toast.makeText(mContext, "将减少推荐类似内容", Toast.LENGTH_SHORT).show();
                        //移掉该项
                        removeAt(holder.getLayoutPosition());

                        JsonObject param = new JsonObject();
                        param.addProperty("paperId", cardData.get("paperId").getAsString());
                        // The card is already gone locally before the listener is told, whatever
                        // the listener then does.
                        mOnItemClickListener.onItemClick(param, RecmdTopicOperType.NOINTEREST);

                        dialog.dismiss();

                    } else {
                        // The login check runs before dismiss, so the menu is left open while the
                        // login screen starts.
                        if (!UserUtils.isLogin()) {
                            Intent intentLogin = new Intent(mContext, LoginActivity.class);
                            mContext.startActivity(intentLogin);
                            return;
                        }
                        dialog.dismiss();
                        new XPopup.Builder(mContext).asCustom(
                                new PopupQuestionTextDialog(mContext,item, cardData.get("paperId").getAsString())).show();
                    }
                });
                dialog.show();
            });

            // A new option adapter is built on every bind from the card's own opts array, topic
            // type and lock flag, so a submitted card comes back with its options locked.
            final TopicOptionNoAnswerAdapter optionAdapter = new TopicOptionNoAnswerAdapter(mContext, cardData.get("opts").getAsJsonArray(),
                    cardData.get("topicType").getAsInt(), cardData.get("canClick").getAsBoolean());
            // Copies the option adapter's current selection into the card, where the answer button
            // later reads it; each pick overwrites the previous one.
            optionAdapter.setOnItemClickListener(new TopicOptionNoAnswerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(JsonObject itemData) {
                    String yourAnswer = itemData.get("yourAnswer").getAsString();
                    Log.i("yourAnswer", yourAnswer);
                    cardData.addProperty("yourAnswer", yourAnswer);
                }
            });

            // The card's fields choose one of three states: answerable (canClick true) hides the
            // analysis area, locked without correctAnswer shows the waiting state, and locked with
            // correctAnswer shows the result.
            if (cardData.get("canClick").getAsBoolean()) {
                topic.analysisAreaLl.setVisibility(View.GONE);
            } else if (!cardData.has("correctAnswer")) {
                // Sent and still waiting for its result: only the progress bar shows.
                topic.answerRl.setVisibility(View.GONE);
                topic.analysisBrief.setVisibility(View.GONE);
                topic.analysisImg.setVisibility(View.GONE);
                topic.analysisProgressBar.setVisibility(View.VISIBLE);
                topic.analysisAreaLl.setVisibility(View.VISIBLE);
            } else {
                // Open-answer topics submit the placeholder "-1", so their answer row is hidden
                // and only the analysis is shown.
                if (cardData.get("topicType").getAsInt() == 3) {
                    topic.answerRl.setVisibility(View.GONE);
                } else {
                    topic.answerRl.setVisibility(View.VISIBLE);
                    topic.correctAnswer.setText(cardData.get("correctAnswer").getAsString());
                    // yourAnswer is present here because submission writes it before canClick
                    // becomes false.
                    topic.yourAnswer.setText(cardData.get("yourAnswer").getAsString());
                }
                topic.analysisBrief.setText(cardData.get("analysis").getAsString());
                topic.analysisBrief.setVisibility(View.VISIBLE);
                // analysisImg is optional; a missing key or empty string hides the image view.
                if (cardData.has("analysisImg") &&
                    !StringUtil.isEmpty(cardData.get("analysisImg").getAsString())) {
                    Picasso.get().load(cardData.get("analysisImg").getAsString()).into(topic.analysisImg);
                    topic.analysisImg.setVisibility(View.VISIBLE);
                } else {
                    topic.analysisImg.setVisibility(View.GONE);
                }
                topic.analysisProgressBar.setVisibility(View.GONE);
                topic.analysisAreaLl.setVisibility(View.VISIBLE);
            }

            // The canClick check stops a second submission while the first is waiting or after it
            // has succeeded.
            topic.btnAnswer.setOnClickListener(view -> {
                if (!cardData.get("canClick").getAsBoolean()) {
                    return;
                }

                if (!UserUtils.isLogin()) {
                    Intent intentLogin = new Intent(mContext, LoginActivity.class);
                    mContext.startActivity(intentLogin);
                    return;
                }

                // Open-answer topics need no selection and always send "-1"; other types use the
                // stored selection, and an empty one shows a toast and sends nothing.
                String selectedAnswer = "";
                if (cardData.get("topicType").getAsInt() == 3) {
                    selectedAnswer = "-1";
                } else {
                    if (cardData.has("yourAnswer")) {
                        selectedAnswer = cardData.get("yourAnswer").getAsString();
                    }
                }
                if (StringUtil.isEmpty(selectedAnswer)) {
                    ToastUtils.showToastAtCenter("请先选择答案");
                } else {
                    // The waiting state is applied straight to the views instead of through a
                    // rebind; it matches the locked-without-correctAnswer branch of the bind.
                    topic.answerRl.setVisibility(View.GONE);
                    topic.analysisBrief.setVisibility(View.GONE);
                    topic.analysisImg.setVisibility(View.GONE);
                    topic.analysisProgressBar.setVisibility(View.VISIBLE);
                    topic.analysisAreaLl.setVisibility(View.VISIBLE);
                    cardData.addProperty("canClick", false);
                    cardData.addProperty("yourAnswer", selectedAnswer);
                    optionAdapter.setCanClick(false);

                    JsonObject param = new JsonObject();
                    // This is the bind-time position, which removeAt refreshes by rebinding the
                    // rows after a removal; the answer result itself is matched by topicId.
                    param.addProperty("position", position);
                    param.addProperty("topicId", cardData.get("topicId").getAsString());
                    param.addProperty("yourAnswer", selectedAnswer.trim());
                    mOnItemClickListener.onItemClick(param, RecmdTopicOperType.ANSWER);

                    // Marks each option with whether its opName is one character of the answer,
                    // since split("") cuts the string into single characters: an answer "AC" over
                    // options A, B, C gives true, false, true. An opName longer than one character
                    // never matches.
                    JsonArray opts = cardData.getAsJsonArray("opts");
                    List<String> selectedArr = Arrays.asList(selectedAnswer.split(""));
                    for (int i = 0; i < opts.size(); i++) {
                        JsonObject curObj = opts.get(i).getAsJsonObject();
                        boolean selected = selectedArr.contains(curObj.get("opName").getAsString());
                        curObj.addProperty("selected", selected);
                        opts.set(i, curObj);
                    }
                    cardData.add("opts", opts);
                }
            });
            // Liking only goes one way: the icon, count and flag change at once, before the
            // listener is told, and a second tap only shows a toast.
            topic.btnThumb.setOnClickListener(view -> {
                if (!UserUtils.isLogin()) {
                    Intent intentLogin = new Intent(mContext, LoginActivity.class);
                    mContext.startActivity(intentLogin);
                    return;
                }

                if (!cardData.get("isThumb").getAsBoolean()) {
                    topic.thumbIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.icon_thumb_selected));
                    int thumbNum = cardData.get("thumbNum").getAsInt() + 1;
                    topic.thumbNum.setText(DigitUtil.formatValue(thumbNum));
                    cardData.addProperty("isThumb", true);
                    cardData.addProperty("thumbNum", thumbNum);

                    JsonObject param = new JsonObject();
                    param.addProperty("topicId", cardData.get("topicId").getAsString());
                    mOnItemClickListener.onItemClick(param, RecmdTopicOperType.THUMB);

                } else {
                    ToastUtils.showToastAtCenter("已点赞");
                }
            });

            // Collecting toggles: each tap flips the icon, moves the count by one (5 becomes 6,
            // then back to 5) and reports the new state in "collect".
            topic.btnCollect.setOnClickListener(view -> {
                if (!UserUtils.isLogin()) {
                    Intent intentLogin = new Intent(mContext, LoginActivity.class);
                    mContext.startActivity(intentLogin);
                    return;
                }

                if (!cardData.get("isCollect").getAsBoolean()) {
                    topic.collectIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.icon_collect_selected));
                    int collectNum = cardData.get("collectNum").getAsInt() + 1;
                    topic.collectNum.setText(DigitUtil.formatValue(collectNum));
                    cardData.addProperty("isCollect", true);
                    cardData.addProperty("collectNum", collectNum);

                    ToastUtils.showToastAtCenter("收藏成功");
                    JsonObject param = new JsonObject();
                    param.addProperty("collect", true);
                    param.addProperty("topicId", cardData.get("topicId").getAsString());
                    mOnItemClickListener.onItemClick(param, RecmdTopicOperType.COLLECT);
                } else {
                    topic.collectIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.icon_collect));
                    int collectNum = cardData.get("collectNum").getAsInt() - 1;
                    topic.collectNum.setText(DigitUtil.formatValue(collectNum));
                    cardData.addProperty("isCollect", false);
                    cardData.addProperty("collectNum", collectNum);

                    ToastUtils.showToastAtCenter("取消收藏");
                    JsonObject param = new JsonObject();
                    param.addProperty("collect", false);
                    param.addProperty("topicId", cardData.get("topicId").getAsString());
                    mOnItemClickListener.onItemClick(param, RecmdTopicOperType.COLLECT);
                }

            });

            // Attached after its listener is set, so the first selection is already recorded into
            // the card.
            topic.optionsRv.setAdapter(optionAdapter);

            // Opens the author's page with authorId in the extras; no login is required for this.
            topic.headImg.setOnClickListener(view ->{
                Intent intent = new Intent(mContext, UserPageActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("authorId", cardData.get("authorId").getAsString());
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            });

        } else if (viewType == 2) {
            // Paper cards share the topic card's header fields and title rules but have no
            // options, answer or like controls.
            final ViewHolderPaper paper = (ViewHolderPaper) holder;

            paper.nickname.setText(cardData.get("nickname").getAsString());
            paper.authBrief.setText(cardData.get("authorBrief").getAsString());
            Picasso.get().load(cardData.get("headImg").getAsString())
                    .transform(new CircleTransform())
                    .into(paper.headImg);

            if (!cardData.get("paperTitle").isJsonNull()) {
                String paperTitle = cardData.get("paperTitle").getAsString();
                if (StringUtil.isEmpty(paperTitle)) {
                    paper.paperTitle.setVisibility(View.GONE);
                } else {
                    paper.paperTitle.setVisibility(View.VISIBLE);
                    paper.paperTitle.setText(paperTitle);
                }
            } else {
                paper.paperTitle.setVisibility(View.GONE);
            }

            // topicTypeTxt is reused here for the question count, e.g. a topicNum of 12 shows
            // "12题".
            paper.topicTypeTxt.setText(cardData.get("topicNum").getAsInt() + "题");

            paper.brief.setText(cardData.get("brief").getAsString());

            String briefImg = cardData.get("briefImg").getAsString();
            if (StringUtil.isEmpty(briefImg)) {
                paper.briefImg.setVisibility(View.GONE);
            } else {
                paper.briefImg.setVisibility(View.VISIBLE);
                Picasso.get().load(briefImg).into(paper.briefImg);
            }

            // Same menu logic as on topic cards, including removal by the holder's current layout
            // position.
            paper.question.setOnClickListener(view -> {
                CustomOperateDialog dialog = new CustomOperateDialog(mContext)
                        .setPosition(BubbleDialog.Position.BOTTOM)
                        .setClickedView(paper.question);
                        dialog.setClickListener(item -> {
                            if ("不感兴趣".equals(item)) {
                                Toast.makeText(mContext, "将减少推荐类似内容", Toast.LENGTH_SHORT).show();
                                //移掉该项
                                removeAt(holder.getLayoutPosition());

                                JsonObject param = new JsonObject();
                                param.addProperty("paperId", cardData.get("paperId").getAsString());
                                mOnItemClickListener.onItemClick(param, RecmdTopicOperType.NOINTEREST);

                                dialog.dismiss();

                            } else {
                                if (!UserUtils.isLogin()) {
                                    Intent intentLogin = new Intent(mContext, LoginActivity.class);
                                    mContext.startActivity(intentLogin);
                                    return;
                                }
                                dialog.dismiss();
                                new XPopup.Builder(mContext).asCustom(
                                        new PopupQuestionTextDialog(mContext,item, cardData.get("paperId").getAsString())).show();
                            }
                        });
                dialog.show();
            });

            // Tapping anywhere else on the card only reports DETAIL with the paperId; opening the
            // paper is left to the listener.
            paper.itemView.setOnClickListener(view -> {
                JsonObject param = new JsonObject();
                param.addProperty("paperId", cardData.get("paperId").getAsString());
                mOnItemClickListener.onItemClick(param, RecmdTopicOperType.DETAIL);
            });

            paper.headImg.setOnClickListener(view ->{
                Intent intent = new Intent(mContext, UserPageActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("authorId", cardData.get("authorId").getAsString());
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            });

            // detailDesc is required; a missing key throws here.
            paper.detailDesc.setText(cardData.get("detailDesc").getAsString());

        } else if (viewType == 3) {
            // Official cards are display-only apart from the whole-card tap.
            final ViewHolderOfficial official = (ViewHolderOfficial) holder;
            Picasso.get().load(cardData.get("coverImg").getAsString()).into(official.coverImg);
            official.title.setText(cardData.get("title").getAsString());
            official.brief.setText(cardData.get("brief").getAsString());
            // useNum is read as a string and suffixed, e.g. 320 becomes "320 已测".
            official.userCnt.setText(cardData.get("useNum").getAsString() + " 已测");

            official.itemView.setOnClickListener(view -> {
                // Passes the live card object itself, not a copy, so the listener sees every field
                // of the card.
                mOnItemClickListener.onItemClick(cardData, RecmdTopicOperType.OFFICIAL);
            });
        } else if (viewType == 4) {
            // The card's "list" array fills a nested horizontal user list; only the tapped item
            // goes up as FOLLOW, and the willFollow flag is not passed on.
            final ViewHolderFocus focus = (ViewHolderFocus) holder;

            final DiscoveryRecommendFocusAdapter focusAdapter =
                    new DiscoveryRecommendFocusAdapter(mContext, cardData.get("list").getAsJsonArray());
            focusAdapter.setOnItemClickListener(new DiscoveryRecommendFocusAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(JsonObject itemData, boolean willFollow) {
                    mOnItemClickListener.onItemClick(itemData, RecmdTopicOperType.FOLLOW);
                }
            });
            focus.focusRv.setAdapter(focusAdapter);

        }
    }

    /**
     * Returns 0 while dataList is null, so the view can be attached before setList is called.
     */
    @Override
    public int getItemCount() {
        if (dataList != null && dataList.size() > 0) {
            return dataList.size();
        }
        return 0;
    }

    /**
     * jsonObject depends on operType: paperId for NOINTEREST and DETAIL, position, topicId and
     * yourAnswer for ANSWER, topicId for THUMB, collect and topicId for COLLECT, the whole card
     * for OFFICIAL and the focus item for FOLLOW.
     */
    public interface OnItemClickListener {
        void onItemClick(JsonObject jsonObject, RecmdTopicOperType operType);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDefaultEvent(BaseEvent event) {
    }

    /**
     * Result of an ANSWER request. Cards removed or trimmed since the request may have moved the
     * card, so it is found by the event's topicId, not by its position. On success canClick stays
     * false, so the rebind shows the analysis text, image and correct answer. On failure the card
     * becomes answerable again. notifyDataSetChanged rebinds every row.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAnalysisEvent(TopicAnswerEvent event) {
        // Every registered adapter gets the event; only a card waiting for its answer takes it.
        int position = -1;
        // The canClick and correctAnswer tests run before topicId is read, so paper, official,
        // focus and never-bound cards are skipped without reading a field they may lack; if two
        // waiting cards share a topicId, the later one wins.
        for (int i = 0; i < dataList.size(); i++) {
            JsonObject card = dataList.get(i);
            if (card.has("canClick") && !card.get("canClick").getAsBoolean() && !card.has("correctAnswer")
                    && card.get("topicId").getAsString().equals(event.getTopicId())) {
                position = i;
            }
        }
        // No waiting card matched, for example because the card was removed or the event belongs
        // to another adapter's list.
        if (position < 0) {
            return;
        }
        JsonObject itemData = dataList.get(position);

        // Adding correctAnswer is what switches the bind to the result state; on failure the
        // stored answer and option flags stay, and only the lock is lifted.
        if (event.isSuccess()) {
            itemData.addProperty("analysis", event.getAnalysis());
            itemData.addProperty("analysisImg", event.getAnalysisImg());
            itemData.addProperty("correctAnswer", event.getCorrectAnswer());
        } else {
            itemData.addProperty("canClick", true);
        }
        dataList.set(position, itemData);
        notifyDataSetChanged();
    }

    /**
     * Non-static so its constructor can use the adapter's context for the nested options list.
     */
    public class ViewHolderTopic extends RecyclerView.ViewHolder {
        private TextView nickname;
        private TextView authBrief;
        private ImageView headImg;
        private ImageView question;
        private TextView topicTypeTxt;
        private TextView paperTitle;
        private TextView brief;
        private ImageView briefImg;
        private RecyclerView optionsRv;
        private LinearLayout btnAnswer;
        private LinearLayout btnThumb;
        private LinearLayout btnCollect;
        private ImageView thumbIcon;
        private ImageView collectIcon;
        private TextView petalNum;
        private TextView thumbNum;
        private TextView collectNum;
        private LinearLayout analysisAreaLl;
        private TextView correctAnswer;
        private TextView yourAnswer;
        private ImageView analysisImg;
        private TextView analysisBrief;
        private RelativeLayout answerRl;
        private ProgressBar analysisProgressBar;

        public ViewHolderTopic(@NonNull View topicView) {
            super(topicView);
            nickname = topicView.findViewById(R.id.nickname);
            authBrief = topicView.findViewById(R.id.authBrief);
            headImg = topicView.findViewById(R.id.headImg);
            question = topicView.findViewById(R.id.question);
            topicTypeTxt = topicView.findViewById(R.id.topicTypeTxt);
            paperTitle = topicView.findViewById(R.id.paperTitle);
            brief = topicView.findViewById(R.id.brief);
            briefImg = topicView.findViewById(R.id.briefImg);
            optionsRv = topicView.findViewById(R.id.optionsRv);
            btnAnswer = topicView.findViewById(R.id.btnAnswer);
            btnThumb = topicView.findViewById(R.id.btnThumb);
            btnCollect = topicView.findViewById(R.id.btnCollect);
            thumbIcon = topicView.findViewById(R.id.thumbIcon);
            collectIcon = topicView.findViewById(R.id.collectIcon);
            petalNum = topicView.findViewById(R.id.petalNum);
            thumbNum = topicView.findViewById(R.id.thumbNum);
            collectNum = topicView.findViewById(R.id.collectNum);
            analysisAreaLl = topicView.findViewById(R.id.analysisAreaLl);
            correctAnswer = topicView.findViewById(R.id.correctAnswer);
            yourAnswer = topicView.findViewById(R.id.yourAnswer);
            analysisImg = topicView.findViewById(R.id.analysisImg);
            analysisBrief = topicView.findViewById(R.id.analysisBrief);
            answerRl = topicView.findViewById(R.id.answerRl);
            analysisProgressBar = topicView.findViewById(R.id.analysisProgressBar);

            // Options stack vertically; the manager is set once per holder while the adapter is
            // replaced on every bind.
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            optionsRv.setLayoutManager(layoutManager);
        }
    }

    /**
     * Has no option, answer or count views; its topicTypeTxt shows a question count instead of a
     * type label.
     */
    public class ViewHolderPaper extends RecyclerView.ViewHolder {
        private TextView nickname;
        private TextView authBrief;
        private ImageView headImg;
        private ImageView question;
        private TextView topicTypeTxt;
        private TextView paperTitle;
        private TextView brief;
        private ImageView briefImg;
        private TextView detailDesc;

        public ViewHolderPaper(@NonNull View paperView) {
            super(paperView);
            nickname = paperView.findViewById(R.id.nickname);
            authBrief = paperView.findViewById(R.id.authBrief);
            headImg = paperView.findViewById(R.id.headImg);
            question = paperView.findViewById(R.id.question);
            topicTypeTxt = paperView.findViewById(R.id.topicTypeTxt);
            paperTitle = paperView.findViewById(R.id.paperTitle);
            brief = paperView.findViewById(R.id.brief);
            briefImg = paperView.findViewById(R.id.briefImg);
            detailDesc = paperView.findViewById(R.id.detailDesc);
        }
    }

    /**
     * Holds the four views of an official card; its click handler is attached during binding.
     */
    public class ViewHolderOfficial extends RecyclerView.ViewHolder {
        private ImageView coverImg;
        private TextView title;
        private TextView brief;
        private TextView userCnt;

        public ViewHolderOfficial(@NonNull View officialView) {
            super(officialView);
            coverImg = officialView.findViewById(R.id.coverImg);
            title = officialView.findViewById(R.id.title);
            brief = officialView.findViewById(R.id.brief);
            userCnt = officialView.findViewById(R.id.userCnt);
        }
    }

    /**
     * The "more" button needs no card data, so its listener is attached once here rather than on
     * each bind.
     */
    public class ViewHolderFocus extends RecyclerView.ViewHolder {

        private TextView recommendMoreBtn;
        private RecyclerView focusRv;

        public ViewHolderFocus(@NonNull View focusView) {
            super(focusView);
            recommendMoreBtn = focusView.findViewById(R.id.recommendMoreBtn);
            focusRv = focusView.findViewById(R.id.focusRv);

            // Users in the nested list scroll sideways.
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            focusRv.setLayoutManager(layoutManager);

            recommendMoreBtn.setOnClickListener(view -> {
                Intent intent = new Intent(mContext, SearchUserActivity.class);
                mContext.startActivity(intent);
            });
        }
    }

    /**
     * Removes from the shared list, then marks rows from position onward as changed so they rebind
     * and their listeners pick up the shifted positions; for example, removing index 2 from five
     * cards leaves four, and the rows from index 2 onward are rebound.
     */
    public void removeAt(int position) {
        dataList.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, dataList.size());
    }
}
