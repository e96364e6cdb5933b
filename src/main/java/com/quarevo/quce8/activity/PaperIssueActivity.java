/*
 * Builds a paper of several topics, one topic at a time. validateForm copies the title, the
 * optional answer rows, the analysis and the petal count into draftForm. From there the topic is
 * either saved to the server as a draft or, together with every stored topic, sent in paperForm to
 * be published. topicFormList holds the stored topics and currentTopicIndex picks the one on
 * screen: Previous and Next write the fields into that list, and assignTopic loads an entry back
 * into the fields. Each image passes through a permission check, an action sheet, the picker or
 * camera, compression, a signature request and a multipart upload, and only then does its address
 * reach titlePicUrl or analysisPicUrl. When the starting intent has extras, the paper is fetched
 * first and its topics fill the list.
 */
package com.quarevo.quce8.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.guoqi.actionsheet.ActionSheet;
import com.quarevo.quce8.R;
import com.quarevo.quce8.api.ApiException;
import com.quarevo.quce8.entity.OptionDynamicInfo;
import com.quarevo.quce8.entity.TopicOption;
import com.quarevo.quce8.form.PaperForm;
import com.quarevo.quce8.form.PaperTopicDraftForm;
import com.quarevo.quce8.form.TopicForm;
import com.quarevo.quce8.http.HttpResult;
import com.quarevo.quce8.http.HttpResultSubscriber;
import com.quarevo.quce8.response.PaperDetailBody;
import com.quarevo.quce8.util.CropTransformation;
import com.quarevo.quce8.util.DensityUtils;
import com.quarevo.quce8.util.FilePathNewUtil;
import com.quarevo.quce8.util.ImageUtil;
import com.quarevo.quce8.util.LoadDialogUtils;
import com.quarevo.quce8.util.RetrofitUtils;
import com.quarevo.quce8.util.StringUtil;
import com.squareup.picasso.Picasso;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * @Description: 考卷发布 | 编辑页
 */
public class PaperIssueActivity extends BaseTitleActivity implements ActionSheet.OnActionSheetSelected {
    /**
     * 题目标题输入框
     */
    private EditText titleTxt;

    /**
     * 标题字数统计
     */
    private TextView titleLen;

    /**
     * 标题图片添加按钮
     */
    private ImageView titleImgAdd;

    /**
     * 标题图片容器relativelayout
     */
    private RelativeLayout titleImageRl;

    /**
     * 标题图片
     */
    private ImageView titleImgShow;

    /**
     * 标题图片删除按钮
     */
    private ImageView titleImgDelete;

    /**
     * radiogroup
     */
    private RadioGroup radioGroup;

    /**
     * 选择题动态选项容器
     */
    private LinearLayout optionCheckBoxLl;

    /**
     * 创建动态选项按钮
     */
    private LinearLayout addOptionBtn;

    /**
     * 解析内容输入框
     */
    private EditText analysisTxt;

    /**
     * 解析info字数统计
     */
    private TextView analysisLen;

    /**
     * 解析图片添加按钮
     */
    private ImageView analysisImgAdd;

    /**
     * 解析图片relativelayout
     */
    private RelativeLayout analysisImageRl;

    /**
     * 解析图片
     */
    private ImageView analysisImgShow;

    /**
     * 解析图片删除按钮
     */
    private ImageView analysisImgDelete;

    /**
     * 花瓣数量输入框------输入类型number
     */
    private EditText petalTxt;

    /**
     * 保存草稿
     */
    private Button btnDraft;

    /**
     * 发布试卷
     */
    private Button btnIssue;

    /**
     * 上一题
     */
    private Button btnPrevious;

    /**
     * 下一题
     */
    private Button btnNext;

    /**
     * 发布说明 跳转 webView
     */
    private ImageView issueQuestion;

    /**
     * 选项序号与字母 (A-H) 的对应表
     */
    private static Map<Integer, String> optionSequnce = new HashMap<>();

    /**
     * 动态变化的 "选项容器"
     */
    private List<OptionDynamicInfo> optionAddList = Collections.synchronizedList(new LinkedList<OptionDynamicInfo>());

    /**
     * Selects which image slot the next pick fills: 1 is the title image, any other value the
     * analysis image. It is set before the permission check and read when the picker result
     * comes back; compressing and uploading keep the slot it named then.
     */
    private int witchImg = 1;

    /**
     * Upper bound on the number of topics. Next turns gray when the move it makes lands on the
     * last allowed index: at index 6, 6 + 2 >= 8, so the move to index 7 also disables Next.
     */
    private int maxTopicNum = 8;

    /**
     * URI of the title image: either the camera's output target or the URI the album returned.
     * onActivityResult turns it into a file path before compression, and it is not read after
     * that.
     */
    private Uri titlePicUri = null;

    /**
     * Uploaded address of the title image, or empty for none. validateForm copies it into
     * briefImg, the delete button clears it, and assignTopic restores it from a stored topic.
     */
    private String titlePicUrl = "";

    /**
     * Analysis counterpart of titlePicUri; which of the two a pick fills depends on witchImg.
     */
    private Uri analysisPicUri = null;
    /**
     * Uploaded address of the analysis image, or empty for none. validateForm copies it into
     * analysisImg.
     */
    private String analysisPicUrl = "";

    /**
     * The one loading dialog that upload and publish share. setFileUrl closes whatever it holds
     * before making a new one, so only the latest dialog is referenced.
     */
    private Dialog mDialog;

    /**
     * Zero-based position of the on-screen topic in topicFormList. It equals the list size while
     * the topic is new and not yet stored. validateForm stores it plus one as the sequence.
     */
    private int currentTopicIndex = 0;

    /**
     * Form of the on-screen topic. validateForm fills it and draftTopic replaces it with the copy
     * the server returns. nextNewTopic replaces it with a blank form that carries only the paper
     * id.
     */
    PaperTopicDraftForm draftForm = new PaperTopicDraftForm();
    //考卷题目
    private List<TopicForm> topicFormList = new ArrayList<TopicForm>();

    //考卷form
    private PaperForm paperForm = new PaperForm();

    /**
     * Finds every view and wires its listeners. Each image control sets witchImg before it asks
     * for permissions, so the later picker result knows which slot to fill. The navigation buttons
     * treat isClickable as their enabled flag and pair it with a colored or gray background.
     */
    @Override
    protected void initView() {
        titleTxt = findViewById(R.id.titleTxt);
        // Each change to the title refreshes the "n/500" counter through TitleEditChangedListener.
        titleTxt.addTextChangedListener(new TitleEditChangedListener());
        titleLen = findViewById(R.id.titleLen);
        analysisTxt = findViewById(R.id.analysisTxt);
        analysisTxt.addTextChangedListener(new AnalysisEditChangedListener());
        analysisLen = findViewById(R.id.analysisLen);
        petalTxt = findViewById(R.id.petalTxt);
        // The numeric input type only shapes the keyboard. validateForm still parses the text and
        // rejects anything Integer.valueOf cannot read.
        petalTxt.setInputType(InputType.TYPE_CLASS_NUMBER);

        //标题图片相关操作
        titleImgAdd = findViewById(R.id.titleImgAdd);
        // The add icon and the preview both target the title slot, so tapping the preview picks a
        // replacement image.
        titleImgAdd.setOnClickListener(view -> {
            witchImg = 1;
            applyDynamicPermission();
        });
        titleImageRl = findViewById(R.id.titleImageRl);
        titleImgShow = findViewById(R.id.titleImgShow);
        titleImgShow.setOnClickListener(view -> {
            witchImg = 1;
            applyDynamicPermission();
        });
        titleImgDelete = findViewById(R.id.titleImgDelete);
        // Deleting hides the preview, shows the add icon and empties the URL. titlePicUri is left
        // untouched, and the next validateForm stores an empty briefImg.
        titleImgDelete.setOnClickListener(view -> {
            titleImgAdd.setVisibility(View.VISIBLE);
            titleImageRl.setVisibility(View.GONE);
            titlePicUrl = "";
        });

        //解析图片相关操作
        analysisImgAdd = findViewById(R.id.analysisImgAdd);
        analysisImgAdd.setOnClickListener(view -> {
            witchImg = 2;
            applyDynamicPermission();
        });
        analysisImageRl = findViewById(R.id.analysisImageRl);
        analysisImgShow = findViewById(R.id.analysisImgShow);
        analysisImgShow.setOnClickListener(view -> {
            witchImg = 2;
            applyDynamicPermission();
        });
        analysisImgDelete = findViewById(R.id.analysisImgDelete);
        // Same as the title delete: only the visibility and analysisPicUrl change.
        analysisImgDelete.setOnClickListener(view -> {
            analysisImgAdd.setVisibility(View.VISIBLE);
            analysisImageRl.setVisibility(View.GONE);
            analysisPicUrl = "";
        });

        //选项相关操作
        optionCheckBoxLl = findViewById(R.id.optionCheckBoxLl);
        addOptionBtn = findViewById(R.id.addOption);
        addOptionBtn.setOnClickListener(view -> {
            // The letter of the next option comes from the current count. With three options, key
            // 3 in optionSequnce gives "D", so the new row reads "D、" with index 3. The limit of 8
            // matches the eight letters in the table.
            if (optionAddList.size() < 8) {
                String pos = optionSequnce.get(optionAddList.size());
                //更多选项  A、 ---- H、
                addNewOption(new OptionDynamicInfo(optionAddList.size(), pos + "、"));
            } else {
                showToast("最多支持8个选项");
            }
        });

        //下方按钮
        btnDraft = findViewById(R.id.btn_draft);
        btnPrevious = findViewById(R.id.btn_previous);
        // Index 0 has nothing before it, so Previous starts disabled and gray. Its handler checks
        // isClickable itself.
        btnPrevious.setClickable(false);
        btnNext = findViewById(R.id.btn_next);
        btnIssue = findViewById(R.id.btn_issue);

        // A draft save keeps the user on the current topic (isNext is false), so nothing moves
        // after the server replies.
        btnDraft.setOnClickListener(view -> {
            draftTopic(false);
        });
        btnPrevious.setOnClickListener(view -> {
            // isClickable serves as the enabled flag here, matching the gray and colored
            // backgrounds set elsewhere.
            if (btnPrevious.isClickable()) {
                if (currentTopicIndex > 0) {
                    // A topic already in topicFormList keeps its edits, once they pass the checks.
                    if (currentTopicIndex < topicFormList.size()) {
                        if (!validateForm()) {
                            return;
                        }
                        // The Gson round trip builds a new TopicForm from the fields draftForm
                        // shares with it. Later edits to draftForm therefore do not reach the
                        // stored entry.
                        topicFormList.set(currentTopicIndex, new Gson().fromJson(new Gson().toJson(draftForm), TopicForm.class));
                    }
                    // After moving back there is always a topic ahead, so Next is colored and
                    // enabled again.
                    currentTopicIndex -= 1;
                    btnNext.setBackgroundResource(R.drawable.shape_btn_save_report);
                    btnNext.setClickable(true);
                    // Landing on index 0 disables Previous and turns it gray again.
                    if (currentTopicIndex < 1) {
                        btnPrevious.setClickable(false);
                        btnPrevious.setBackgroundResource(R.drawable.shape_btn_gray);
                    }
                    // assignTopic refills draftForm and every field from the stored entry at the
                    // new index.
                    assignTopic();
                }
            }
        });
        btnNext.setOnClickListener(view -> {
            // Validation runs before any button state changes. An incomplete topic blocks the move
            // with a toast, and a complete one leaves draftForm filled for the save or store that
            // follows.
            if (btnNext.isClickable() && validateForm()) {
                btnPrevious.setBackgroundResource(R.drawable.shape_btn_save_report);
                btnPrevious.setClickable(true);
                // Next turns gray here, before the save, when the target index is the last one
                // allowed. draftTopic enables it again if the save is refused or fails.
                if (currentTopicIndex + 2 >= maxTopicNum) {
                    btnNext.setClickable(false);
                    btnNext.setBackgroundResource(R.drawable.shape_btn_gray);
                }
                // If a later topic is already in topicFormList, the current edits are stored in
                // its slot and the later one is loaded without saving. Otherwise the current topic
                // is saved as a draft, and draftTopic advances the index only after the server
                // accepts it.
                if (topicFormList.size() > (currentTopicIndex + 1)) {
                    topicFormList.set(currentTopicIndex, new Gson().fromJson(new Gson().toJson(draftForm), TopicForm.class));
                    currentTopicIndex += 1;
                    assignTopic();
                } else {
                    // Nothing moves yet: the index and the cleared fields wait for a successful
                    // reply in draftTopic.
                    draftTopic(true);
                }
            }
        });
        btnIssue.setOnClickListener(view -> {
            // Publishing first validates the on-screen topic, then asks for a paper title in a
            // dialog.
            issueConfirm();
        });

        //跳转发布说明
        issueQuestion = findViewById(R.id.issueQuestion);
        issueQuestion.setOnClickListener(view -> {
            // WebActivity receives the help page through the "url" and "title" bundle keys.
            Bundle bundle = new Bundle();
            bundle.putString("url", "https://help-site.example/issue_question.html");
            bundle.putString("title", "发布说明");
            navigateToWithBundle(WebActivity.class, bundle);
        });

        // radiogroup 监听
        radioGroup = findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // The checked button controls both whether the option rows show and
                // draftForm.hasOpts, which validateForm reads to decide whether to collect
                // options. Hidden rows stay in the layout and keep their text.
                if (checkedId == R.id.hasOption) {
                    optionCheckBoxLl.setVisibility(View.VISIBLE);
                    addOptionBtn.setVisibility(View.VISIBLE);
                    draftForm.setHasOpts(1);
                } else {
                    optionCheckBoxLl.setVisibility(View.GONE);
                    addOptionBtn.setVisibility(View.GONE);
                    draftForm.setHasOpts(0);
                }
            }
        });
    }


    //初始化数据，默认前三个选项
    @Override
    protected void initData() {
        // Any extras at all mean edit mode. A missing paperId falls back to an empty string, which
        // is passed to getPaperDetail as is.
        Bundle bundle = getIntent().getExtras();
        //有参数时为编辑页
        if (bundle != null) {
            String paperId = bundle.getString("paperId", "");
            setTitle("编辑");
            getPaperDetail(paperId);
        } else {
            setTitle("发布");
            // Checking hasOption fires the listener, which shows the option rows and sets hasOpts
            // to 1 on the initial draftForm.
            radioGroup.check(R.id.hasOption);
            // A new paper starts with three blank options A to C. Their indexes 0 to 2 mean only C
            // gets a delete icon.
            addNewOption(new OptionDynamicInfo(0, "A、"));
            addNewOption(new OptionDynamicInfo(1, "B、"));
            addNewOption(new OptionDynamicInfo(2, "C、"));
        }
    }

    /**
     * 新增一行选项：序号、内容输入框、正确答案勾选框，第三个选项起带删除按钮
     */
    private void addNewOption(OptionDynamicInfo optionInfo) {
        // The info is listed before the row is built. The add button reads this list's size to
        // choose the next letter, and the delete handler removes the same object.
        optionAddList.add(optionInfo);
        RelativeLayout optionItemRl = new RelativeLayout(this);
        RelativeLayout.LayoutParams optionItemRLParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        optionItemRl.setGravity(Gravity.CENTER_VERTICAL);
        // A 6dp top and bottom margin separates the stacked rows inside optionCheckBoxLl.
        optionItemRLParam.setMargins(0, DensityUtils.dpToPx(this, 6), 0, DensityUtils.dpToPx(this, 6));

        // optionTxt A、B、等
        TextView optionTxt = new TextView(this);
        RelativeLayout.LayoutParams optionRlParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        optionRlParams.addRule(RelativeLayout.START_OF);
        optionTxt.setId(View.generateViewId());
        optionTxt.setText(optionInfo.getOption());
        // The label is child 0 of the row. validateForm and the delete handler read children by
        // position, so the order of the addView calls must stay label, content, checkbox.
        optionItemRl.addView(optionTxt, optionRlParams);

        // optionCheckBox 正确答案
        CheckBox optionCheckBox = new CheckBox(this);
        RelativeLayout.LayoutParams optionCheckParams = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(this, 30),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        optionCheckParams.setMargins(0, 0, DensityUtils.dpToPx(this, 25), 0);
        // The checkbox id is generated before the content field is placed because the content
        // field's LEFT_OF rule needs it, even though the checkbox is added last.
        optionCheckBox.setId(View.generateViewId());

        // optionContent A option content EditText
        EditText optionContent = new EditText(this);
        RelativeLayout.LayoutParams optionContentParam = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(this, 30));
        optionContent.setId(View.generateViewId());
        // The content field stretches between the label on its left and the checkbox on its right.
        optionContentParam.addRule(RelativeLayout.RIGHT_OF, optionTxt.getId());
        optionContentParam.addRule(RelativeLayout.LEFT_OF, optionCheckBox.getId());
        optionContent.setTextSize(14);
        optionContent.setHint("选项内容");
        optionContent.setInputType(InputType.TYPE_CLASS_TEXT);
        optionContent.setGravity(Gravity.CENTER_VERTICAL);
        optionContent.setBackgroundResource(R.drawable.shape_edittext);
        optionContent.setLines(1);
        optionContent.setPadding(DensityUtils.dpToPx(this, 4), 0, DensityUtils.dpToPx(this, 4), 0);
        optionContent.setText(optionInfo.getContent());
        // Content is child 1. When assignTopic rebuilds a stored topic, setText restores the saved
        // content.
        optionItemRl.addView(optionContent, optionContentParam);

        optionCheckBox.setGravity(Gravity.CENTER_VERTICAL);
        optionCheckParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // When a stored topic is rebuilt, the stored answer flag is restored; a new option starts
        // unchecked unless its info says otherwise.
        optionCheckBox.setChecked(optionInfo.isCheck());
        // Checkbox is child 2, the position validateForm reads for the answer flag.
        optionItemRl.addView(optionCheckBox, optionCheckParams);

        // Rows created with index 0 or 1 get no delete icon, so the first two options cannot be
        // removed. The index is fixed when the row is made: after deleting C from A to D, the next
        // add uses size 3 and gets a deletable "D、" row.
        if (optionInfo.getIndex() > 1) {
            //delOptionImg
            ImageView delOptionImg = new ImageView(this);
            RelativeLayout.LayoutParams imgParam = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(this, 15), DensityUtils.dpToPx(this, 20));
            imgParam.addRule(RelativeLayout.CENTER_VERTICAL);
            delOptionImg.setId(View.generateViewId());
            delOptionImg.setImageResource(R.drawable.icon_del);
            imgParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // The icon becomes child 3 at the right edge. The checkbox's 25dp right margin leaves
            // room for this 15dp icon.
            optionItemRl.addView(delOptionImg, imgParam);
            delOptionImg.setOnClickListener(optionDelView -> {
                optionCheckBoxLl.removeView(optionItemRl);
                //delete current option
                optionAddList.remove(optionInfo);
                showToast("删除选项成功");
                // The rows left are relabeled by position. Deleting C from A, B, C, D makes the
                // old D read "C、". The OptionDynamicInfo objects keep the index and text they were
                // created with.
                int cnt = optionCheckBoxLl.getChildCount();
                for (int i = 0; i < cnt; i++) {
                    View optionView = optionCheckBoxLl.getChildAt(i);
                    if (optionView instanceof RelativeLayout) {
                        View optionContentView = ((RelativeLayout) optionView).getChildAt(0);
                        if (optionContentView instanceof TextView) {
                            ((TextView) optionContentView).setText(optionSequnce.get(i) + "、");
                        }
                    }
                }
            });
        }

        //动态越加
        optionCheckBoxLl.addView(optionItemRl, optionItemRLParam);

    }

    /**
     * 动态申请权限
     */
    private void applyDynamicPermission() {
        // Above Lollipop the three permissions are checked at run time; older versions open the
        // sheet at once.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            int readStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            int writeStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // The sheet opens directly only
            // when all three permissions are held. Otherwise request code 1 asks for them and
            // onRequestPermissionsResult opens the sheet.
            if (cameraPermission == PackageManager.PERMISSION_GRANTED && readStoragePermission == PackageManager.PERMISSION_GRANTED && writeStoragePermission == PackageManager.PERMISSION_GRANTED) {
                // The activity is passed twice: once as the context and once as the
                // OnActionSheetSelected listener, whose onClick receives the choice.
                ActionSheet.showSheet(this, this, null);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);
            }
        } else {
            ActionSheet.showSheet(this, this, null);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The request code is not inspected, so any permission result is handled here. Each denied
        // entry shows a toast and opens the app's settings page, and any denial keeps the sheet
        // closed. An empty result array leaves isShow true, so the sheet opens.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean isShow = true;
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                // Only the camera permission is named as camera; both storage permissions are
                // named as album.
                showToast("请授予访问 " + (Manifest.permission.CAMERA.equals(permissions[i]) ? "相机" : "相册") + " 权限");
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                this.startActivity(intent);
                isShow = false;
            }
        }
        if (isShow) {
            ActionSheet.showSheet(this, this, null);
        }
    }

    //点击：100 相册，200 相机
    @Override
    public void onClick(int index) {
        // 100 opens the album and 200 opens the camera. Any other value from the sheet does
        // nothing.
        switch (index) {
            case 100:
                choosePic();
                break;
            case 200:
                takePic();
                break;
        }
    }

    private void choosePic() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Request code 1 marks an album pick in onActivityResult, which then reads the URI from
        // the returned intent.
        startActivityForResult(intent, 1);
    }

    private void takePic() {
        Intent takeIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The output file is created before the intent is sent, and its URI is stored in the slot
        // witchImg names, so onActivityResult can find the photo without reading the returned
        // data.
        File photoFile = ImageUtil.createImgFile(this, "age");
        try {
            // Before Nougat a plain file URI is passed. From Nougat on, sharing a file URI with
            // another app throws FileUriExposedException, so a FileProvider content URI under the
            // app's authority is used instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                if (witchImg == 1) {
                    titlePicUri = Uri.fromFile(photoFile);
                } else {
                    analysisPicUri = Uri.fromFile(photoFile);
                }
            } else {
                if (witchImg == 1) {
                    titlePicUri = FileProvider.getUriForFile(this, "com.quarevo.quce8.fileprovider", photoFile);
                } else {
                    analysisPicUri = FileProvider.getUriForFile(this, "com.quarevo.quce8.fileprovider", photoFile);
                }

            }
            // The flag grants the receiving app read access to the content URI given as
            // EXTRA_OUTPUT.
            takeIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            takeIntent.putExtra(MediaStore.EXTRA_OUTPUT, witchImg == 1 ? titlePicUri : analysisPicUri);
            // Request code 2 marks a camera shot in onActivityResult.
            startActivityForResult(takeIntent, 2);

        } catch (Exception err) {
            // If the URI or intent cannot be built, the error is only logged: no toast, and no
            // camera opens.
            Log.i("TakePicInvokeErr", err.toString());
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("onActivityResultTag", requestCode + " " + resultCode);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                //from photo_album
                if (witchImg == 1) {
                    titlePicUri = data.getData();
                    String filePath = FilePathNewUtil.getFileAbsolutePath(mContext, titlePicUri);
                    luBanPress(filePath);
                } else {
                    analysisPicUri = data.getData();
                    String filePath = FilePathNewUtil.getFileAbsolutePath(mContext, analysisPicUri);
                    luBanPress(filePath);
                }
            } else if (requestCode == 2) {
                String filePath;
                if (witchImg == 1) {
                    filePath = FilePathNewUtil.getFileAbsolutePath(mContext, titlePicUri);
                    luBanPress(filePath);
                } else {
                    filePath = FilePathNewUtil.getFileAbsolutePath(mContext, analysisPicUri);
                    luBanPress(filePath);
                }
            } else {
                Log.d("onActivityResultOther", "other invoke");
            }
        }
    }

    /**
     * 图片压缩操作
     */
    private void luBanPress(String filePath) {
        // The slot is copied into a final local so the compression callback and the upload chain
        // use the slot named at this point.
        final int slot = witchImg;
        //文件存储路径
        String targetPath = ContextCompat.getExternalFilesDirs(mContext, Environment.DIRECTORY_DCIM)[0]
                .getAbsolutePath();
        // An empty source path or target directory ends the flow with a toast before any
        // compression starts.
        if (StringUtil.isEmpty(filePath) || StringUtil.isEmpty(targetPath)) {
            showToast("选择图片出错，请重新选择");
            return;
        }
        // ignoreBy(100) sets Luban's size threshold below which a file is left uncompressed.
        // launch runs the work and reports through the listener below.
        Luban.with(mContext)
                .load(filePath)                           //传入要压缩的图片
                .ignoreBy(100)                                  //忽略不压缩图片的大小
                .setTargetDir(targetPath)                        //设置压缩后文件存储位置
                .setCompressListener(new OnCompressListener() {                  //设置回调
                    @Override
                    public void onStart() {
                        // 压缩真正开始时调用
                    }

                    @Override
                    public void onSuccess(File file) {
                        //压缩成功后调用，返回压缩后的图片文件
                        if (slot == 1) {
                            titleImgAdd.setVisibility(View.GONE);
                            titleImageRl.setVisibility(View.VISIBLE);
                            setFileUrl(file, slot);
                            Picasso.get().load(file).transform(
                                    new CropTransformation(
                                            1f,
                                            CropTransformation.GravityHorizontal.CENTER,
                                            CropTransformation.GravityVertical.CENTER)).into(titleImgShow);
                        } else {
                            analysisImgAdd.setVisibility(View.GONE);
                            analysisImageRl.setVisibility(View.VISIBLE);
                            setFileUrl(file, slot);
                            Picasso.get().load(file).transform(
                                    new CropTransformation(
                                            1f,
                                            CropTransformation.GravityHorizontal.CENTER,
                                            CropTransformation.GravityVertical.CENTER)).into(analysisImgShow);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        //鲁班压缩出错
                        Log.e("TAG", "onError: 鲁班压缩出错");
                        // A compression failure leaves the slot's previous preview and URL
                        // unchanged.
                        showToast("加载失败，请检查后重新选择");
                    }
                }).launch();
    }


    /**
     * 将 Edit 输入值验证
     * 并且保存到 topic form
     */
    private boolean validateForm() {
        // 题目 --- 必填 500 -- 描述  不得为空
        String brief = titleTxt.getText().toString();
        // Checks run in order: title, options, analysis, petal. The first failure shows a toast
        // and returns false. Values copied into draftForm before that point stay there, so a
        // failed check can still leave draftForm partly updated.
        if (StringUtil.isEmpty(brief)) {
            showToastSync("请输入题干内容");
            return false;
        }
        draftForm.setBrief(brief);
        // briefImg takes titlePicUrl as it is now: empty when there is no image or its upload has
        // not finished.
        draftForm.setBriefImg(titlePicUrl);

        // 是否有选项
        if (draftForm.getHasOpts() == 1) {
            // Rows are read by position. Each opName comes from the table by row position rather
            // than from the label text, so stored letters are always consecutive from A.
            int cnt = optionCheckBoxLl.getChildCount();
            List<TopicOption> optionList = new ArrayList<TopicOption>(cnt);
            boolean isRightAnswer = false;
            for (int i = 0; i < cnt; i++) {
                View optionView = optionCheckBoxLl.getChildAt(i);
                TopicOption tOpt = new TopicOption();
                // Children that are not RelativeLayout rows are skipped and produce no option.
                if (optionView instanceof RelativeLayout) {
                    View optionContentView = ((RelativeLayout) optionView).getChildAt(0);
                    if (optionContentView instanceof TextView) {
                        tOpt.setOpName(optionSequnce.get(i));
                    }
                    optionContentView = ((RelativeLayout) optionView).getChildAt(1);
                    if (optionContentView instanceof EditText) {
                        String opt = ((EditText) optionContentView).getText().toString();
                        // A single empty option fails the whole form. This check only runs when
                        // hasOpts is 1, so hidden rows never block a topic without options.
                        if (StringUtil.isEmpty(opt)) {
                            showToastSync("请输入选项内容");
                            return false;
                        }
                        tOpt.setOpContent(opt);
                    }
                    optionContentView = ((RelativeLayout) optionView).getChildAt(2);
                    if (optionContentView instanceof CheckBox) {
                        // At least one checked box is required, and more than one is allowed; each
                        // option stores isAnswer as 1 or 0.
                        if (((CheckBox) optionContentView).isChecked()) {
                            isRightAnswer = true;
                        }
                        tOpt.setIsAnswer(((CheckBox) optionContentView).isChecked() ? 1 : 0);
                    }
                    optionList.add(tOpt);
                }
            }
            if (!isRightAnswer) {
                showToastSync("请至少选择一个正确答案");
                return false;
            }
            draftForm.setOpts(optionList);
        } else {
            // A topic without options stores an empty list. The hidden rows and their text are
            // ignored.
            draftForm.setOpts(new ArrayList<TopicOption>());
        }

        // 解析内容 ---- 必填
        String analysis = analysisTxt.getText().toString();
        if (StringUtil.isEmpty(analysis)) {
            showToastSync("请输入解析内容");
            return false;
        }

        draftForm.setAnalysis(analysis);
        draftForm.setAnalysisImg(analysisPicUrl);

        //花瓣数量
        try {
            String petalNum = petalTxt.getText().toString();
            // An empty field leaves draftForm's earlier petal value as it was. Text
            // Integer.valueOf cannot parse, such as a number past the int range like
            // "99999999999", lands in the catch and fails the form.
            if (!StringUtil.isEmpty(petalNum)) {
                Integer petal = Integer.valueOf(petalNum);
                draftForm.setPetal(petal);
            }
        } catch (Exception e) {
            showToastSync("请输入有效花瓣数量");
            return false;
        }

        //题目顺序排序
        draftForm.setSequence(currentTopicIndex + 1);
        // By this point sequence is 1-based: index 0 stores 1, index 2 stores 3.
        return true;
    }


    /**
     * 发布按钮
     */
    private void issueConfirm() {
        // The on-screen topic must pass validation before the title dialog opens, because
        // issuePaper builds its TopicForm from draftForm without checking again.
        if (!validateForm()) {
            return;
        }
        final EditText et = new EditText(this);
        et.setHint("发布多题建议输入标题");
        et.setMaxLines(1);
        LinearLayout container = new LinearLayout(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // These margins are raw pixels, unlike the dp conversions used for the option rows.
        layoutParams.setMargins(60, 10, 60, 10);
        et.setLayoutParams(layoutParams);
        et.setInputType(InputType.TYPE_CLASS_TEXT);
        et.setMaxLines(1);
        // The length filter caps the paper title at 25 characters of input.
        et.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(25)
        });
        // When editing, the dialog starts with the title that getPaperDetail or an earlier publish
        // attempt stored.
        if (!StringUtil.isEmpty(paperForm.getPaperTitle())) {
            et.setText(paperForm.getPaperTitle());
        }
        container.addView(et);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle("完善标题")
                .setView(container)
                .setNegativeButton("取 消", null)
                .setPositiveButton("确定发布", (dialogInterface, which) -> {
                    String title = et.getText().toString();
                    // An empty title keeps whatever paperForm already has, and publishing goes
                    // ahead. Cancel closes the dialog and sends nothing.
                    if (title != null && !title.isEmpty()) {
                        paperForm.setPaperTitle(title);
                    }
                    issuePaper();
                });
        dialogBuilder.show();
    }


    /**
     * 发布试卷
     */
    private void issuePaper() {
        // The loading dialog is stored in mDialog so both callbacks below can close it.
        mDialog = LoadDialogUtils.createLoadingDialog(this, "发布中...");
        //发布时整理topic
        TopicForm topicForm = new TopicForm();
        // Fields are copied one by one from draftForm into a new TopicForm, so the list entry is a
        // separate object from draftForm.
        topicForm.setTopicId(draftForm.getTopicId());
        topicForm.setBrief(draftForm.getBrief());
        topicForm.setBriefImg(draftForm.getBriefImg());
        topicForm.setHasOpts(draftForm.getHasOpts());
        topicForm.setOpts(draftForm.getOpts());
        topicForm.setTag(draftForm.getTag());
        topicForm.setAnalysis(draftForm.getAnalysis());
        topicForm.setAnalysisImg(draftForm.getAnalysisImg());
        topicForm.setPetal(draftForm.getPetal());
        topicForm.setSequence(draftForm.getSequence());

        // Set or append: with size 2, index 1 replaces entry 1 and index 2 appends. The on-screen
        // topic ends up at its own index either way.
        if (topicFormList.size() >= (currentTopicIndex + 1)) {
            topicFormList.set(currentTopicIndex, topicForm);
        } else {
            topicFormList.add(topicForm);
        }

        // The whole list goes out; topics after the current index are sent as they were last
        // stored.
        paperForm.setTopicList(topicFormList);

        RetrofitUtils.getApiService()
                .issue(paperForm)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindRxLifecycle())
                .subscribe(new HttpResultSubscriber<HttpResult<String>>() {
                    @Override
                    public void onSuccess(HttpResult<String> result) {
                        // Only code "1" closes the screen. Any other code just closes the dialog
                        // and leaves the user here, with no message.
                        if ("1".equals(result.getCode())) {
                            finish();
                            showToast("发布成功");
                        }
                        LoadDialogUtils.closeDialog(mDialog);
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        showToastSync("网络开小差了~");
                        LoadDialogUtils.closeDialog(mDialog);
                    }
                });

    }

    /**
     * 草稿题目 整理上传
     */
    private void draftTopic(boolean isNext) {
        if (!validateForm()) {
            return;
        }
        // The draft request sends draftForm as validateForm left it, including any topicId and
        // paperId from earlier saves or from a loaded paper.
        RetrofitUtils.getApiService()
                .draft(draftForm)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindRxLifecycle())
                .subscribe(new HttpResultSubscriber<HttpResult<PaperTopicDraftForm>>() {
                    @Override
                    public void onSuccess(HttpResult<PaperTopicDraftForm> result) {
                        if ("1".equals(result.getCode())) {
                            // The server's copy replaces draftForm, so its topicId and paperId
                            // carry into later saves of this topic. paperForm takes the paper id
                            // for publishing.
                            PaperTopicDraftForm savedDraft = result.getData();
                            draftForm = savedDraft;
                            paperForm.setPaperId(savedDraft.getPaperId());
                            //保存到考卷列表
                            TopicForm topicForm = new TopicForm();
                            topicForm.setTopicId(savedDraft.getTopicId());
                            topicForm.setBrief(savedDraft.getBrief());
                            topicForm.setBriefImg(savedDraft.getBriefImg());
                            topicForm.setHasOpts(savedDraft.getHasOpts());
                            topicForm.setOpts(savedDraft.getOpts());
                            topicForm.setTag(savedDraft.getTag());
                            topicForm.setAnalysis(savedDraft.getAnalysis());
                            topicForm.setAnalysisImg(savedDraft.getAnalysisImg());
                            topicForm.setPetal(savedDraft.getPetal());
                            topicForm.setSequence(savedDraft.getSequence());

                            // Same set-or-append rule as in issuePaper, so a re-saved topic
                            // replaces its entry instead of being added twice.
                            if (topicFormList.size() >= (currentTopicIndex + 1)) {
                                topicFormList.set(currentTopicIndex, topicForm);
                            } else {
                                topicFormList.add(topicForm);
                            }

                            // The index advances only after the topic is stored. nextNewTopic then
                            // clears the fields for a new topic in the same paper.
                            if (isNext) {
                                currentTopicIndex += 1;
                                nextNewTopic();
                            }
                            // The success toast shows for both plain draft saves and Next saves. A
                            // refused plain save shows nothing.
                            showToast("保存草稿成功");
                        } else if (isNext) {
                            // A refused save keeps the user here, so Next works again.
                            btnNext.setClickable(true);
                            btnNext.setBackgroundResource(R.drawable.shape_btn_save_report);
                        }
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        showToastSync("网络开小差了~");
                        // Next may have been grayed for the move; the user stays here.
                        if (isNext) {
                            btnNext.setClickable(true);
                            btnNext.setBackgroundResource(R.drawable.shape_btn_save_report);
                        }
                    }
                });
    }

    /**
     * Needs currentTopicIndex within topicFormList. Every field and the matching draftForm value
     * are replaced from the stored entry. The topic id is copied so the next save targets that
     * topic, and draftForm's paper id is kept.
     */
    private void assignTopic() {
        TopicForm draftTopic = topicFormList.get(currentTopicIndex);
        //下一页  考卷id不变
        draftForm.setTopicId(draftTopic.getTopicId());
        draftForm.setBrief(draftTopic.getBrief());
        titleTxt.setText(draftTopic.getBrief());
        draftForm.setBriefImg(draftTopic.getBriefImg());
        // An empty stored image resets the slot, so the image of the topic shown before does not
        // carry over.
        if (StringUtil.isEmpty(draftTopic.getBriefImg())) {
            titleImgAdd.setVisibility(View.VISIBLE);
            titleImageRl.setVisibility(View.GONE);
            titlePicUrl = "";
        } else {
            titleImgAdd.setVisibility(View.GONE);
            titleImageRl.setVisibility(View.VISIBLE);
            titlePicUrl = draftTopic.getBriefImg();
            // Stored images are loaded from their remote address by Picasso.
            Picasso.get().load(titlePicUrl).transform(
                    new CropTransformation(
                            1f,
                            CropTransformation.GravityHorizontal.CENTER,
                            CropTransformation.GravityVertical.CENTER)).into(titleImgShow);
        }

        draftForm.setHasOpts(draftTopic.getHasOpts());
        // Option rows are rebuilt from the stored list. Each label comes from the stored opName,
        // and the position i decides whether a row gets a delete icon.
        if (draftTopic.getHasOpts() == 1) {
            //有选项
            radioGroup.check(R.id.hasOption);
            optionCheckBoxLl.setVisibility(View.VISIBLE);
            addOptionBtn.setVisibility(View.VISIBLE);
            // The rows are cleared and the list replaced together, so row count and list size stay
            // in step for the add button's letter choice.
            optionCheckBoxLl.removeAllViewsInLayout();
            optionAddList = Collections.synchronizedList(new LinkedList<OptionDynamicInfo>());
            List<TopicOption> opts = draftTopic.getOpts();
            // When hasOpts is 1, the stored opts list is expected to be present, since its size
            // drives the loop.
            for (int i = 0; i < opts.size(); i++) {
                addNewOption(new OptionDynamicInfo(i, opts.get(i).getOpName() + "、",
                        opts.get(i).getOpContent(), opts.get(i).getIsAnswer() > 0));
            }
        } else {
            //无选项
            radioGroup.check(R.id.noOption);
            optionCheckBoxLl.setVisibility(View.GONE);
            addOptionBtn.setVisibility(View.GONE);
            optionCheckBoxLl.removeAllViewsInLayout();
            optionAddList = Collections.synchronizedList(new LinkedList<OptionDynamicInfo>());
            // A topic without options still gets three blank hidden rows, so switching to options
            // starts from A to C.
            addNewOption(new OptionDynamicInfo(0, "A、"));
            addNewOption(new OptionDynamicInfo(1, "B、"));
            addNewOption(new OptionDynamicInfo(2, "C、"));
        }
        draftForm.setAnalysis(draftTopic.getAnalysis());
        analysisTxt.setText(draftTopic.getAnalysis());
        draftForm.setAnalysisImg(draftTopic.getAnalysisImg());
        if (StringUtil.isEmpty(draftTopic.getAnalysisImg())) {
            analysisImgAdd.setVisibility(View.VISIBLE);
            analysisImageRl.setVisibility(View.GONE);
            analysisPicUrl = "";
        } else {
            analysisImgAdd.setVisibility(View.GONE);
            analysisImageRl.setVisibility(View.VISIBLE);
            analysisPicUrl = draftTopic.getAnalysisImg();
            Picasso.get().load(analysisPicUrl).transform(
                    new CropTransformation(
                            1f,
                            CropTransformation.GravityHorizontal.CENTER,
                            CropTransformation.GravityVertical.CENTER)).into(analysisImgShow);
        }
        draftForm.setPetal(draftTopic.getPetal());
        // A null or zero petal shows an empty field, while draftForm keeps the stored value.
        if (draftTopic.getPetal() != null && draftTopic.getPetal() > 0) {
            petalTxt.setText(String.valueOf(draftTopic.getPetal()));
        } else {
            petalTxt.setText("");
        }
    }

    /**
     * 下页初始化数值
     */
    private void nextNewTopic() {
        //同一考卷不同topic
        draftForm = new PaperTopicDraftForm();
        // The new form carries only the paper id, so the next draft is saved into the same paper.
        draftForm.setPaperId(paperForm.getPaperId());
        titleTxt.setText("");
        // Focus moves to the title, the first field validateForm checks.
        titleTxt.requestFocus();
        titleImgAdd.setVisibility(View.VISIBLE);
        titleImageRl.setVisibility(View.GONE);
        // Both image URIs and URLs are cleared, so neither picture of the saved topic leaks into
        // the new one.
        titlePicUri = null;
        titlePicUrl = "";
        optionCheckBoxLl.setVisibility(View.VISIBLE);
        addOptionBtn.setVisibility(View.VISIBLE);
        // The option area is reset to the state initData gives a new paper: visible rows, three
        // blank options A to C.
        radioGroup.check(R.id.hasOption);
        optionCheckBoxLl.removeAllViewsInLayout();
        optionAddList = Collections.synchronizedList(new LinkedList<OptionDynamicInfo>());
        addNewOption(new OptionDynamicInfo(0, "A、"));
        addNewOption(new OptionDynamicInfo(1, "B、"));
        addNewOption(new OptionDynamicInfo(2, "C、"));
        analysisTxt.setText("");
        analysisImgAdd.setVisibility(View.VISIBLE);
        analysisImageRl.setVisibility(View.GONE);
        analysisPicUrl = "";
        analysisPicUri = null;
        petalTxt.setText("");
    }

    /**
     * 获取文件上传的签名
     */
    private void setFileUrl(final File file, final int slot) {
        // Any open dialog is closed before the upload dialog opens, so mDialog never leaves an
        // earlier dialog showing.
        LoadDialogUtils.closeDialog(mDialog);
        mDialog = LoadDialogUtils.createLoadingDialog(this, "上传中...");
        // The signature is requested for a fixed directory prefix. A code "1" reply passes its
        // JSON on to uploadFile, which closes the dialog when the upload finishes.
        RetrofitUtils.getApiService()
                .getFileSignature("quce/topic02/")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindRxLifecycle())
                .subscribe(new HttpResultSubscriber<HttpResult<JsonObject>>() {

                    @Override
                    public void onSuccess(HttpResult<JsonObject> result) {
                        if ("1".equals(result.getCode())) {
                            JsonObject data = result.getData();
                            uploadFile(data, file, slot);
                        } else {
                            LoadDialogUtils.closeDialog(mDialog);
                            showToastSync(result.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        // On failure the slot URL stays unchanged, so validateForm saves whatever
                        // address the slot had before.
                        Log.e("FileSignature", e.getMessage());
                        LoadDialogUtils.closeDialog(mDialog);
                        showToastSync("网络开小差了~");
                    }
                });
    }

    /**
     * Sends the compressed file as a multipart form to the file store, using the fields from the
     * signature reply. On a response, the public address is built from the same dir and filename
     * that went into "key", so the stored URL points at the uploaded object.
     */
    private void uploadFile(JsonObject signData, File file, int slot) {
        // The object name is a random UUID with its dashes removed (32 hex characters) plus
        // ".jpg", so repeated uploads never share a key.
        String filename = UUID.randomUUID().toString().replace("-", "") + ".jpg";
        MediaType mediaType = MediaType.parse("application/octet-stream");
        MultipartBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("name", filename)
                .addFormDataPart("key", signData.get("dir").getAsString() + filename)
                .addFormDataPart("policy", signData.get("policy").getAsString())
                .addFormDataPart("signature", signData.get("signature").getAsString())
                .addFormDataPart("OSSAccessKeyId", signData.get("accessid").getAsString())
                .addFormDataPart("success_action_status", "200")
                .addFormDataPart("file", file.getName(), RequestBody.create(file, mediaType))
                .build();

        RetrofitUtils.getApiService()
                .uploadFile(RetrofitUtils.getFileStoreUrl(), requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindRxLifecycle())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseBody result) {
                        // The slot picked before compressing decides which URL field gets the
                        // new address.
                        if (slot == 1) {
                            // Address = store URL + "/" + dir + filename. For a dir of "d/" and a
                            // name "x.jpg", the result is "<store>/d/x.jpg".
                            titlePicUrl = RetrofitUtils.getFileStoreUrl() + "/" + signData.get("dir").getAsString() + filename;
                        } else {
                            analysisPicUrl = RetrofitUtils.getFileStoreUrl() + "/" + signData.get("dir").getAsString() + filename;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed upload keeps the slot's previous URL even though the new
                        // preview is showing.
                        Log.e("UpLoadFile", e.getMessage());
                        LoadDialogUtils.closeDialog(mDialog);
                        showToastSync("网络开小差了~");
                    }

                    @Override
                    public void onComplete() {
                        // The upload dialog is closed when the stream completes or fails.
                        LoadDialogUtils.closeDialog(mDialog);
                    }
                });

    }

    /**
     * 编辑页考卷详情
     */
    private void getPaperDetail(String paperId) {
        RetrofitUtils.getApiService()
                .getPaperDetail(paperId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindRxLifecycle())
                .subscribe(new HttpResultSubscriber<HttpResult<PaperDetailBody>>() {
                    @Override
                    public void onSuccess(HttpResult<PaperDetailBody> result) {
                        // A non-success reply leaves the screen empty and shows no message.
                        if (result.isSuccess()) {
                            PaperDetailBody paperDetail = result.getData();
                            draftForm.setPaperId(paperDetail.getPaperId());
                            paperForm.setPaperId(paperDetail.getPaperId());
                            paperForm.setPaperTitle(paperDetail.getPaperTitle());
                            // Each topic JSON passes through a Gson round trip into TopicForm. The
                            // petal value is then set separately from the "petalNum" key.
                            for (JsonObject topicJson : paperDetail.getTopicList()) {
                                TopicForm topicForm = new Gson().fromJson((new Gson()).toJson(topicJson), TopicForm.class);
                                topicForm.setPetal(topicJson.get("petalNum").getAsInt());
                                topicFormList.add(topicForm);
                            }

                            // The index is still 0 here, so assignTopic shows the first topic.
                            // This needs the paper to have at least one topic.
                            assignTopic();
                        }
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        // A failed fetch only shows a toast, leaving the form blank in edit mode.
                        showToast("网络开小差了");
                    }
                });
    }

    /**
     * 标题改变监听
     */
    class TitleEditChangedListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The count is String.length(), in UTF-16 units, so "ab" shows "2/500" and an emoji
            // counts as 2.
            int wordCnt = titleTxt.getText().toString().length();
            titleLen.setText(wordCnt + "/500");
        }
    }

    /**
     * 解析改变监听 wordcount
     */

    class AnalysisEditChangedListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            int wordCnt = analysisTxt.getText().toString().length();
            // Same counting as the title, against 999: "abc" shows "3/999".
            analysisLen.setText(wordCnt + "/999");
        }
    }

    @Override
    public int getContentViewResId() {
        return R.layout.activity_paper_issue;
    }

    /**
     * 选项序号 A-H
     */
    static {
        // Keys 0 to 7 map to A to H. Any key past 7 returns null, which the add button's limit of
        // 8 avoids.
        optionSequnce.put(0, "A");
        optionSequnce.put(1, "B");
        optionSequnce.put(2, "C");
        optionSequnce.put(3, "D");
        optionSequnce.put(4, "E");
        optionSequnce.put(5, "F");
        optionSequnce.put(6, "G");
        optionSequnce.put(7, "H");
    }

    @Override
    protected int initLayout() {
        // Both layout hooks return the same layout resource.
        return R.layout.activity_paper_issue;
    }
}
