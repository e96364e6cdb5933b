/*
 * Shows one issued paper, looked up by the id passed in the launching intent, with its status
 * line, title and topic list, and offers edit and delete actions depending on the paper's status.
 * initData reads paperId. Each onResume clears the list and refetches through getPaperDetail. That
 * method's success handler calls setStep to pick the visible buttons, then hands the topics and
 * step to the adapter. Deleting goes through a confirm popup to deleteIssuePaper, which on success
 * posts a RefreshEvent and closes the screen.
 */
package com.quarevo.quce8.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.quarevo.quce8.R;
import com.quarevo.quce8.adapter.MyIssuePaperDetailAdapter;
import com.quarevo.quce8.api.ApiException;
import com.quarevo.quce8.event.RefreshEvent;
import com.quarevo.quce8.form.PaperIdForm;
import com.quarevo.quce8.http.HttpResult;
import com.quarevo.quce8.http.HttpResultSubscriber;
import com.quarevo.quce8.response.PaperDetailBody;
import com.quarevo.quce8.util.RetrofitUtils;
import com.quarevo.quce8.util.StringUtil;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MyIssuePaperDetailActivity extends BaseTitleActivity {

    private RecyclerView paperDetailRv;
    private MyIssuePaperDetailAdapter myIssuePaperDetailAdapter;
    /**
     * Topic rows backing the adapter; onResume clears it before each fetch so repeated resumes do
     * not append duplicate rows.
     */
    private List<JsonObject> list = new ArrayList<>();
    private TextView stepView;
    private TextView paperTitle;
    private LinearLayout btnEdit;
    private LinearLayout btnDelete;
    /**
     * Empty until initData copies it from the extras; onResume skips the fetch while it is empty,
     * and the edit and delete actions read it when tapped.
     */
    String paperId = "";

    @Override
    protected void initView() {
        setTitle("详情");
        paperDetailRv = findViewById(R.id.paperDetailRv);
        stepView = findViewById(R.id.step);
        paperTitle = findViewById(R.id.paperTitle);
        btnEdit = findViewById(R.id.btnEdit);
        btnDelete = findViewById(R.id.btnDelete);
        btnEdit.setOnClickListener(view -> {

        });
        if (btnDelete.getVisibility() == View.VISIBLE) {
            // Deletion only runs after the user confirms the popup warning that it cannot be
            // undone.
            btnDelete.setOnClickListener(view -> {
                new XPopup.Builder(mContext)
                        .asConfirm("提示", "删除后无法恢复，确定删除吗",
                                new OnConfirmListener() {
                                    @Override
                                    public void onConfirm() {
                                        deleteIssuePaper(paperId);

                                    }
                                }).show();
            });
        }

        if(btnEdit.getVisibility()== View.VISIBLE){
            // Edit reopens the paper in PaperIssueActivity under the same "paperId" key, going
            // through navigateToByAuth rather than a plain activity start.
            btnEdit.setOnClickListener(v -> {
                Bundle bundle = new Bundle();
                bundle.putString("paperId", paperId);
                navigateToByAuth(PaperIssueActivity.class, bundle);
            });
        }

        myIssuePaperDetailAdapter = new MyIssuePaperDetailAdapter(this);
        paperDetailRv.setNestedScrollingEnabled(false);
        paperDetailRv.setAdapter(myIssuePaperDetailAdapter);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        paperDetailRv.setLayoutManager(manager);


    }

    @Override
    protected void initData() {
        // Extras are null when the activity is started without a bundle; paperId then stays empty
        // and onResume never fetches.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            paperId = extras.getString("paperId", "");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than once in initData reloads the paper every time the screen comes
        // back to the front, such as after returning from the edit screen.
        if (!StringUtil.isEmpty(paperId)) {
            list.clear();
            getPaperDetail(paperId);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    private void getPaperDetail(String paperId) {

        // Runs the request on an IO thread, delivers on the main thread and ties the subscription
        // to the activity lifecycle via bindRxLifecycle; a response whose isSuccess is false is
        // ignored with no message, while onFailure shows a toast.
        RetrofitUtils.getApiService().getPaperDetail(paperId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindRxLifecycle())
                .subscribe(new HttpResultSubscriber<HttpResult<PaperDetailBody>>() {
                    @Override
                    public void onSuccess(HttpResult<PaperDetailBody> paperDetailBodyHttpResult) {
                        if (paperDetailBodyHttpResult.isSuccess()) {
                            PaperDetailBody paperDetailBody = paperDetailBodyHttpResult.getData();
                            // setStep runs before the topics are added so the buttons and status
                            // text already match the step when the list renders.
                            setStep(paperDetailBody.getStep(), paperDetailBody.getCreateTime());
                            String title = paperDetailBody.getPaperTitle();
                            if (!StringUtil.isEmpty(title)) {
                                if (StringUtil.isEmpty(title)) {
                                    paperTitle.setVisibility(View.GONE);
                                } else {
                                    paperTitle.setVisibility(View.VISIBLE);
                                    paperTitle.setText(title);
                                }
                            } else {
                                paperTitle.setVisibility(View.GONE);
                            }
                            list.addAll(paperDetailBody.getTopicList());
                            // The step is handed to the adapter along with the rows so it can
                            // render topics according to the paper's status.
                            myIssuePaperDetailAdapter.setList(list, paperDetailBody.getStep());
                            myIssuePaperDetailAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(ApiException apiException) {
                        showToast("网络开小差了");
                    }
                });
    }

    /**
     * Wraps the id in a PaperIdForm for the request. On success it posts RefreshEvent(true) on the
     * default EventBus so subscribers can reload, then finishes this screen. A result whose
     * isSuccess is false leaves the screen open without a message.
     */
    final void deleteIssuePaper(String paperId) {
        PaperIdForm paperIdForm = new PaperIdForm(paperId);
        RetrofitUtils.getApiService().issueDelete(paperIdForm)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindRxLifecycle())
                .subscribe(new HttpResultSubscriber<HttpResult<String>>() {
                    @Override
                    public void onSuccess(HttpResult<String> result) {
                        if (result.isSuccess()) {
                            showToast("删除成功");
                            //删除后刷新界面，发送通知
                            EventBus.getDefault().post(new RefreshEvent(true));
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(ApiException apiException) {
                        showToast("网络开小差了");
                    }
                });

    }

    /**
     * Maps the numeric step to a label, button visibility and text colour. 1 is published (delete
     * only, colour unchanged), 2 is draft (edit and delete, gray), 3 is under review (no buttons,
     * yellow) and 4 is review failed (edit and delete, red). Any other value leaves the buttons
     * and colour as they were, so for example step 5 shows only a space followed by createTime.
     */
    private void setStep(int step, String createTime) {
        String stepString = "";
        if (step == 1) {
            btnEdit.setVisibility(View.GONE);
            btnDelete.setVisibility(View.VISIBLE);
            stepString = "已发布";
        } else if (step == 2) {
            btnEdit.setVisibility(View.VISIBLE);
            btnDelete.setVisibility(View.VISIBLE);
            stepView.setTextColor(ContextCompat.getColor(mContext, R.color.gray));
            stepString = "草稿";
        } else if (step == 3) {
            btnEdit.setVisibility(View.GONE);
            btnDelete.setVisibility(View.GONE);
            stepView.setTextColor(ContextCompat.getColor(mContext, R.color.yellow));
            stepString = "审核中";
        } else if (step == 4) {
            btnEdit.setVisibility(View.VISIBLE);
            btnDelete.setVisibility(View.VISIBLE);
            stepView.setTextColor(ContextCompat.getColor(mContext, R.color.red));
            stepString = "审核失败";
        }
        stepView.setText(stepString + " " + createTime);
    }

    @Override
    public int getContentViewResId() {
        return R.layout.activity_my_issue_paper_detail;
    }

    /**
     * Returns the same layout as getContentViewResId, so whichever hook the base class uses
     * inflates the same screen.
     */
    @Override
    protected int initLayout() {
        return R.layout.activity_my_issue_paper_detail;
    }
}
