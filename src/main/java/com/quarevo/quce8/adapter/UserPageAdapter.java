/*
 * Shows a mixed feed of question cards and paper cards from a list of JSON objects, picking the
 * layout from each item's "paperType" (1 question, 2 paper). Each question card keeps its answer
 * state in its own JSON object: "canClick" true means it can be answered, false without
 * "correctAnswer" means it is waiting for a result, and false with "correctAnswer" means it has
 * been answered. Taps on answer, thumb, collect and paper cards first update the object and the
 * visible views. They then pass a small params object and an operation type to the listener given
 * to setOnItemClickListener. That call also registers the adapter on the default EventBus, so a
 * later TopicAnswerEvent can fill in the waiting card's result, or reopen it on failure, and
 * rebind the list.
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

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quarevo.quce8.R;
import com.quarevo.quce8.activity.LoginActivity;
import com.quarevo.quce8.custom.CustomOperateSimpleDialog;
import com.quarevo.quce8.custom.PopupQuestionTextDialog;
import com.quarevo.quce8.entity.OfficialTopicAnalysisBean;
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

public class UserPageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // 定义一个 List，用于存放所有的列表项数据
    private List<JsonObject> dataList;
    private Context mContext;
    private OnItemClickListener mOnItemClickListener;
    private OfficialTopicAnalysisBean analysisBean;

    /**
     * Only swaps the reference and does not notify the RecyclerView, so the caller must trigger a
     * refresh after setting a new list.
     */
    public void setList(List<JsonObject> list) {
        this.dataList = list;
    }

    public void setAnswer(OfficialTopicAnalysisBean analysisBean) {
        this.analysisBean = analysisBean;
    }
    /**
     * Besides storing the listener, this registers the adapter with the default EventBus so
     * onAnalysisEvent starts receiving answer results; the isRegistered check keeps repeated calls
     * from registering twice. It must run before any card button is tapped, because every click
     * handler calls the listener without a null check.
     */
    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDefaultEvent(BaseEvent event) {
    }

    // 构造方法，传入上下文
    public UserPageAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public int getItemViewType(int position) {
        // Reads "paperType" straight from the item, so every item needs that key;
        // onCreateViewHolder and onBindViewHolder both branch on 1 for a question card and 2 for a
        // paper card.
        return dataList.get(position).get("paperType").getAsInt();
    }

    // 创建 ViewHolder，并为布局文件绑定 View
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // 根据 viewType 来判断需要使用哪个布局文件
        if (viewType == 1) {
            // 试题卡片
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.card_paper_topic, parent, false);
            return new ViewHolderTopic(itemView);
        } else if (viewType == 2) {
            // 试卷卡片
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.card_paper_paper, parent, false);
            return new ViewHolderPaper(itemView);
        }
        return null;
    }

    // 将数据绑定到 ViewHolder 中的 View 上（设置所有的值）
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        int paperType = getItemViewType(position);
        JsonObject obj = dataList.get(position);
        if (paperType == 1) {
            // The first bind adds "canClick" true to items that lack it, so the reads below and in
            // the answer handler can rely on the flag being present.
            if (!obj.has("canClick")) {
                obj.addProperty("canClick", true); // 默认可点击
            }

            ViewHolderTopic viewHolderTopic = (ViewHolderTopic) holder;
            // "paperTitle" must exist as a key; a JSON null or an empty string both hide the title
            // view.
            if (!obj.get("paperTitle").isJsonNull()) {
                String paperTitle = obj.get("paperTitle").getAsString();
                if (StringUtil.isEmpty(paperTitle)) {
                    viewHolderTopic.paperTitle.setVisibility(View.GONE);
                } else {
                    viewHolderTopic.paperTitle.setVisibility(View.VISIBLE);
                    viewHolderTopic.paperTitle.setText(paperTitle);
                }
            } else {
                viewHolderTopic.paperTitle.setVisibility(View.GONE);
            }
            // Types other than 1, 2 or 3 hide the type label instead of showing text.
            int topicType = obj.get("type").getAsInt(); // 1单选 2多选 3解答
            viewHolderTopic.topicTypeTxt.setVisibility(View.VISIBLE);
            if (topicType == 1) {
                viewHolderTopic.topicTypeTxt.setText("单选题");
            } else if (topicType == 2) {
                viewHolderTopic.topicTypeTxt.setText("多选题");
            } else if (topicType == 3) {
                viewHolderTopic.topicTypeTxt.setText("解答题");
            } else {
                viewHolderTopic.topicTypeTxt.setVisibility(View.GONE);
            }

            viewHolderTopic.brief.setText(obj.get("brief").getAsString());
            // "briefImg" must be a string; an empty URL hides the image, otherwise Picasso loads
            // it into the view.
            String briefImgUrl = obj.get("briefImg").getAsString();
            if (StringUtil.isEmpty(briefImgUrl)) {
                viewHolderTopic.briefImg.setVisibility(View.GONE);
            } else {
                viewHolderTopic.briefImg.setVisibility(View.VISIBLE);
                Picasso.get().load(briefImgUrl).into(viewHolderTopic.briefImg);
            }

            viewHolderTopic.petalNum.setText(String.valueOf(obj.get("petalNum").getAsInt()));

            // Thumb and collect counts go through DigitUtil.formatValue, while "petalNum" is
            // printed as a plain number.
            viewHolderTopic.thumbNum.setText(DigitUtil.formatValue(obj.get("thumbNum").getAsInt()));
            viewHolderTopic.collectNum.setText(DigitUtil.formatValue(obj.get("collectNum").getAsInt()));

            // Icons reflect the stored flags at bind time; the thumb and collect handlers below
            // change both the icon and the flag without waiting for a rebind.
            if (obj.get("isThumb").getAsBoolean()) {
                viewHolderTopic.thumbIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.icon_thumb_selected));
            } else {
                viewHolderTopic.thumbIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.icon_thumb));
            }
            if (obj.get("isCollect").getAsBoolean()) {
                viewHolderTopic.collectIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.icon_collect_selected));
            } else {
                viewHolderTopic.collectIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.icon_collect));
            }

            // 提问
            viewHolderTopic.question.setOnClickListener(v -> {
                // Shows a bubble anchored below the question icon; choosing an entry when logged
                // out starts the login screen and leaves the bubble open, otherwise the bubble
                // closes and a question popup opens with the chosen text and the item's "topicId".
                CustomOperateSimpleDialog dialog = new CustomOperateSimpleDialog(mContext);
                dialog.setPosition(BubbleDialog.Position.BOTTOM)
                        .setClickedView(viewHolderTopic.question);
                dialog.setClickListener(text -> {
                    if (!UserUtils.isLogin()) {
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        mContext.startActivity(intent);
                        return;
                    }
                    // 关闭popupWindow
                    dialog.dismiss();
                    // 打开dialog发起问答
                    new XPopup.Builder(mContext).asCustom(new PopupQuestionTextDialog(mContext, text, obj.get("topicId").getAsString())).show();
                });
                dialog.show();
            });

            // A new option adapter is built on every bind from the item's "opts" array, type and
            // current "canClick" flag, so a rebind after submission or after a failed result shows
            // the matching lock state.
            TopicOptionNoAnswerAdapter adapter =
                    new TopicOptionNoAnswerAdapter(
                            mContext,
                            obj.get("opts").getAsJsonArray(),
                            obj.get("type").getAsInt(),
                            obj.get("canClick").getAsBoolean()
                    );

            // The option adapter reports the current selection as "yourAnswer"; storing it on the
            // item lets the answer button read it later, even after the card has been rebound.
            adapter.setOnItemClickListener(new TopicOptionNoAnswerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(JsonObject jsonObject) {
                    String yourAnswer = jsonObject.get("yourAnswer").getAsString();
                    Log.i("yourAnswer", yourAnswer);
                    obj.addProperty("yourAnswer", yourAnswer);
                }
            });

            // Answerable items hide the analysis area, items waiting for their result show the
            // progress bar, and answered items show the stored result. Type 3 has no option
            // answer, so its correct/your answer row stays hidden.
            if (obj.get("canClick").getAsBoolean()) {
                viewHolderTopic.analysisAreaLl.setVisibility(View.GONE);
            } else if (!obj.has("correctAnswer")) {
                viewHolderTopic.answerRl.setVisibility(View.GONE);
                viewHolderTopic.analysisBrief.setVisibility(View.GONE);
                viewHolderTopic.analysisImg.setVisibility(View.GONE);
                viewHolderTopic.analysisProgressBar.setVisibility(View.VISIBLE);
                viewHolderTopic.analysisAreaLl.setVisibility(View.VISIBLE);
            } else {
                // 答题 + 解析
                if (obj.get("type").getAsInt() == 3) {
                    viewHolderTopic.answerRl.setVisibility(View.GONE);
                } else {
                    // 正确答案 + 你的答案
                    viewHolderTopic.answerRl.setVisibility(View.VISIBLE);
                    // The answered branch needs "correctAnswer" from the event and "yourAnswer",
                    // which the answer button stored at submission.
                    viewHolderTopic.correctAnswer.setText(obj.get("correctAnswer").getAsString());
                    viewHolderTopic.yourAnswer.setText(obj.get("yourAnswer").getAsString());
                }
                // 答案解析文本
                viewHolderTopic.analysisBrief.setText(obj.get("analysis").getAsString());
                viewHolderTopic.analysisBrief.setVisibility(View.VISIBLE);
                // 答案解析图片
                if (obj.has("analysisImg") && !StringUtil.isEmpty(obj.get("analysisImg").getAsString())) {
                    Picasso.get().load(obj.get("analysisImg").getAsString()).into(viewHolderTopic.analysisImg);
                    viewHolderTopic.analysisImg.setVisibility(View.VISIBLE);
                } else {
                    viewHolderTopic.analysisImg.setVisibility(View.GONE);
                }
                // 隐藏加载动画
                viewHolderTopic.analysisProgressBar.setVisibility(View.GONE);
                viewHolderTopic.analysisAreaLl.setVisibility(View.VISIBLE);
            }
            // 解析
            viewHolderTopic.btnAnswer.setOnClickListener(v -> {
                // After submission "canClick" is false, so taps do nothing until a failed result
                // sets it back to true.
                if (!obj.get("canClick").getAsBoolean()) {
                    return;
                }
                if (!UserUtils.isLogin()) {
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    mContext.startActivity(intent);
                    return;
                }

                String yourAnswer = "";
                // Type 3 has no options to pick, so it is submitted as "-1", which passes the
                // empty check; choice types need a selection from the option adapter, or the toast
                // asks for one.
                if (obj.get("type").getAsInt() == 3) {
                    yourAnswer = "-1";
                } else {
                    if (obj.has("yourAnswer")) {
                        yourAnswer = obj.get("yourAnswer").getAsString();
                    }
                }
                if (StringUtil.isEmpty(yourAnswer)) {
                    ToastUtils.showToastAtCenter("请先选择答案");
                } else {
                    // Switches the card straight to the waiting state, with the same views as the
                    // waiting branch in binding, before the listener is told.
                    viewHolderTopic.answerRl.setVisibility(View.GONE);
                    viewHolderTopic.analysisBrief.setVisibility(View.GONE);
                    viewHolderTopic.analysisImg.setVisibility(View.GONE);
                    viewHolderTopic.analysisProgressBar.setVisibility(View.VISIBLE);
                    viewHolderTopic.analysisAreaLl.setVisibility(View.VISIBLE);
                    // 设置点击状态
                    obj.addProperty("canClick", false);
                    obj.addProperty("yourAnswer", yourAnswer);
                    // Locks the option adapter already on screen; the stored "canClick" flag
                    // covers adapters built on later binds.
                    adapter.setCanClick(false);
                    // 回调触发请求
                    JsonObject params = new JsonObject();
                    // The list index goes with the request; onAnalysisEvent later looks the item
                    // up in dataList by the event's position.
                    params.addProperty("position", position);
                    params.addProperty("topicId", obj.get("topicId").getAsString());
                    params.addProperty("yourAnswer", yourAnswer.trim());
                    mOnItemClickListener.onItemClick(params, RecmdTopicOperType.ANSWER);
                    // 本地变更试题结构
                    JsonArray oldOpts = obj.getAsJsonArray("opts");
                    // split("") breaks the answer into single characters, so "AC" gives ["A","C"];
                    // each option is then marked selected when its "opName" is one of them, so
                    // options A and C get selected true and B gets false.
                    List<String> yourAnswerList = Arrays.asList(yourAnswer.split(""));
                    for (int i = 0; i < oldOpts.size(); i++) {
                        JsonObject opt = oldOpts.get(i).getAsJsonObject();
                        opt.addProperty("selected", yourAnswerList.contains(opt.get("opName").getAsString()));
                        oldOpts.set(i, opt);
                    }
                    obj.add("opts", oldOpts);
                }
            });

            // 点赞
            viewHolderTopic.btnThumb.setOnClickListener(v -> {
                if (!UserUtils.isLogin()) {
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    mContext.startActivity(intent);
                    return;
                }
                // Thumbs only go one way: the first tap turns the icon on and raises the stored
                // count, for example from 9 to 10, and sends THUMB; later taps only show a toast.
                if (!obj.get("isThumb").getAsBoolean()) {
                    viewHolderTopic.thumbIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.icon_thumb_selected));
                    int thumbNum = obj.get("thumbNum").getAsInt() + 1;
                    viewHolderTopic.thumbNum.setText(DigitUtil.formatValue(thumbNum));
                    obj.addProperty("isThumb", true);
                    obj.addProperty("thumbNum", thumbNum);
                    // 回调触发请求
                    JsonObject params = new JsonObject();
                    params.addProperty("topicId", obj.get("topicId").getAsString());
                    mOnItemClickListener.onItemClick(params, RecmdTopicOperType.THUMB);

                } else {
                    ToastUtils.showToastAtCenter("已点赞");
                }
            });

            // 收藏
            viewHolderTopic.btnCollect.setOnClickListener(v -> {
                if (!UserUtils.isLogin()) {
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    mContext.startActivity(intent);
                    return;
                }
                // Collecting toggles: a tap adds one or takes one away, for example 5 to 6 and
                // back to 5, and the "collect" flag in params tells the listener which way it
                // went.
                if (!obj.get("isCollect").getAsBoolean()) {
                    viewHolderTopic.collectIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.icon_collect_selected));
                    int collectNum = obj.get("collectNum").getAsInt() + 1;
                    viewHolderTopic.collectNum.setText(DigitUtil.formatValue(collectNum));
                    obj.addProperty("isCollect", true);
                    obj.addProperty("collectNum", collectNum);
                    ToastUtils.showToastAtCenter("收藏成功");
                    JsonObject params = new JsonObject();
                    params.addProperty("collect", true);
                    params.addProperty("topicId", obj.get("topicId").getAsString());
                    mOnItemClickListener.onItemClick(params, RecmdTopicOperType.COLLECT);
                } else {
                    viewHolderTopic.collectIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.icon_collect));
                    int collectNum = obj.get("collectNum").getAsInt() - 1;
                    viewHolderTopic.collectNum.setText(DigitUtil.formatValue(collectNum));
                    obj.addProperty("isCollect", false);
                    obj.addProperty("collectNum", collectNum);
                    ToastUtils.showToastAtCenter("取消收藏");
                    JsonObject params = new JsonObject();
                    params.addProperty("collect", false);
                    params.addProperty("topicId", obj.get("topicId").getAsString());
                    mOnItemClickListener.onItemClick(params, RecmdTopicOperType.COLLECT);
                }
            });

            // The option adapter is attached only after its click listener is set.
            viewHolderTopic.optionsRv.setAdapter(adapter);
        } else if (paperType == 2) {
            // 试卷卡片

            ViewHolderPaper viewHolderPaper = (ViewHolderPaper) holder;
            // Paper cards follow the same title rule as question cards: a JSON null or an empty
            // string hides it.
            if (!obj.get("paperTitle").isJsonNull()) {
                String paperTitle = obj.get("paperTitle").getAsString();
                if (StringUtil.isEmpty(paperTitle)) {
                    viewHolderPaper.paperTitle.setVisibility(View.GONE);
                } else {
                    viewHolderPaper.paperTitle.setVisibility(View.VISIBLE);
                    viewHolderPaper.paperTitle.setText(paperTitle);
                }
            } else {
                viewHolderPaper.paperTitle.setVisibility(View.GONE);
            }

            int topicNum = obj.get("topicNum").getAsInt();
            // Shows the question count with the "题" suffix, for example 20 gives "20题".
            viewHolderPaper.topicTypeTxt.setText(topicNum + "题");


            viewHolderPaper.brief.setText(obj.get("brief").getAsString());
            String briefImgUrl = obj.get("briefImg").getAsString();
            if (StringUtil.isEmpty(briefImgUrl)) {
                viewHolderPaper.briefImg.setVisibility(View.GONE);
            } else {
                viewHolderPaper.briefImg.setVisibility(View.VISIBLE);
                Picasso.get().load(briefImgUrl).into(viewHolderPaper.briefImg);
            }
            
            // 提问
            viewHolderPaper.question.setOnClickListener(v -> {
                // The paper bubble also sends the item's "topicId", so paper items need that key
                // before a question can be asked from them.
                CustomOperateSimpleDialog dialog = new CustomOperateSimpleDialog(mContext);
                dialog.setPosition(BubbleDialog.Position.BOTTOM)
                        .setClickedView(viewHolderPaper.question);

                dialog.setClickListener(text -> {
                    if (!UserUtils.isLogin()) {
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        mContext.startActivity(intent);
                        return;
                    }
                    // 关闭popupWindow
                    dialog.dismiss();
                    // 打开dialog发起问答
                    new XPopup.Builder(mContext).asCustom(new PopupQuestionTextDialog(mContext, text, obj.get("topicId").getAsString())).show();
                });

                dialog.show();
            });

            // A tap anywhere on a paper card sends DETAIL with its "paperId"; unlike the question
            // card buttons, there is no login check here.
            viewHolderPaper.itemView.setOnClickListener(v -> {
                // 回调触发请求
                JsonObject params = new JsonObject();
                params.addProperty("paperId", obj.get("paperId").getAsString());
                mOnItemClickListener.onItemClick(params, RecmdTopicOperType.DETAIL);
            });

            // "detailDesc" is optional; when it is absent, the text view is cleared.
            if (obj.has("detailDesc")) {
                viewHolderPaper.detailDesc.setText(obj.get("detailDesc").getAsString());
            } else {
                viewHolderPaper.detailDesc.setText("");
            }
        }
    }

    @Override
    public int getItemCount() {
        // 返回列表项数量
        if (this.dataList != null && this.dataList.size() > 0) {
            return this.dataList.size();
        } else {
            return 0;
        }
    }

    // 定义一个接口，用于处理列表项的点击事件
    public interface OnItemClickListener {
        /**
         * obj carries only the fields each operation needs: position, topicId and yourAnswer for
         * ANSWER; topicId for THUMB; collect and topicId for COLLECT; paperId for DETAIL.
         */
        void onItemClick(JsonObject obj, RecmdTopicOperType operType);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAnalysisEvent(TopicAnswerEvent event) {
        int position = event.getPosition();
        JsonObject obj = dataList.get(position);
        // Every registered adapter gets the event; only a card waiting for its answer takes it.
        if (!obj.has("canClick") || obj.get("canClick").getAsBoolean() || obj.has("correctAnswer")) {
            return;
        }
        // On success the result fields are stored, which moves the card to the answered state when
        // it is rebound. On failure "canClick" goes back to true, which reopens the card so the
        // answer can be sent again.
        if (event.isSuccess()) {
            obj.addProperty("analysis", event.getAnalysis());
            obj.addProperty("analysisImg", event.getAnalysisImg());
            obj.addProperty("correctAnswer", event.getCorrectAnswer());
        } else {
            obj.addProperty("canClick", true);
        }
        // Puts the same object back at its index; notifyDataSetChanged then rebinds every visible
        // card, and binding picks the state from the updated fields.
        dataList.set(position, obj);
        notifyDataSetChanged();
    }

    // 自定义 ViewHolder 类，持有每个列表项的控件实例
    public class ViewHolderTopic extends RecyclerView.ViewHolder {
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

        public ViewHolderTopic(@NonNull View itemView) {
            super(itemView);
            // 绑定子视图
            question = itemView.findViewById(R.id.question);
            topicTypeTxt = itemView.findViewById(R.id.topicTypeTxt);
            paperTitle = itemView.findViewById(R.id.paperTitle);
            brief = itemView.findViewById(R.id.brief);
            briefImg = itemView.findViewById(R.id.briefImg);
            optionsRv = itemView.findViewById(R.id.optionsRv);
            btnAnswer = itemView.findViewById(R.id.btnAnswer);
            btnThumb = itemView.findViewById(R.id.btnThumb);
            btnCollect = itemView.findViewById(R.id.btnCollect);
            thumbIcon = itemView.findViewById(R.id.thumbIcon);
            collectIcon = itemView.findViewById(R.id.collectIcon);
            petalNum = itemView.findViewById(R.id.petalNum);
            thumbNum = itemView.findViewById(R.id.thumbNum);
            collectNum = itemView.findViewById(R.id.collectNum);
            analysisAreaLl = itemView.findViewById(R.id.analysisAreaLl);
            correctAnswer = itemView.findViewById(R.id.correctAnswer);
            yourAnswer = itemView.findViewById(R.id.yourAnswer);
            analysisImg = itemView.findViewById(R.id.analysisImg);
            analysisBrief = itemView.findViewById(R.id.analysisBrief);
            answerRl = itemView.findViewById(R.id.answerRl);
            analysisProgressBar = itemView.findViewById(R.id.analysisProgressBar);

            // Each holder gets its own vertical layout manager once, while the option adapter is
            // replaced on every bind; the inner class uses the outer adapter's mContext to build
            // it.
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            optionsRv.setLayoutManager(layoutManager);
        }
    }


    // 自定义 ViewHolder 类，持有每个列表项的控件实例
    public class ViewHolderPaper extends RecyclerView.ViewHolder {
        private ImageView question;
        private TextView topicTypeTxt;
        private TextView paperTitle;
        private TextView brief;
        private ImageView briefImg;
        private TextView detailDesc;

        public ViewHolderPaper(@NonNull View itemView) {
            super(itemView);
            question = itemView.findViewById(R.id.question);
            topicTypeTxt = itemView.findViewById(R.id.topicTypeTxt);
            paperTitle = itemView.findViewById(R.id.paperTitle);
            brief = itemView.findViewById(R.id.brief);
            briefImg = itemView.findViewById(R.id.briefImg);
            detailDesc = itemView.findViewById(R.id.detailDesc);
        }
    }

}
