/*
 * Displays a result passed from WebYxActivity: it parses the fateResult JSON extra back into a
 * FateBean, shows its title, and turns each content string into one row of YxResultAdapter.
 */
package com.quarevo.quce8.activity;

import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.quarevo.quce8.R;
import com.quarevo.quce8.adapter.YxResultAdapter;
import com.quarevo.quce8.entity.FateBean;
import com.quarevo.quce8.entity.OfficialYxResultBean;

import java.util.ArrayList;
import java.util.List;

public class YxResultActivity extends BaseActivity {

    private TextView title;

    private RecyclerView yxResultRv;

    private YxResultAdapter yxResultAdapter;

    private Button returnBtn;

    //绑定布局
    @Override
    protected int initLayout() {
        return R.layout.activity_yx_result;
    }

    //初始化view
    @Override
    protected void initView() {

        returnBtn = findViewById(R.id.btn_return);
        returnBtn.setOnClickListener(v -> {
            finish();
        });

        title = findViewById(R.id.title);
        yxResultRv = findViewById(R.id.yxResultRv);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        yxResultRv.setLayoutManager(manager);
    }

    //初始化数据
    @Override
    protected void initData() {

        // An absent key gives an empty string, but the extras themselves must exist.
        String fateResultJson = getIntent().getExtras().getString("fateResult", "");
        FateBean fateBean = new Gson().fromJson(fateResultJson, FateBean.class);

        title.setText(fateBean.getTitle());

        List<OfficialYxResultBean> datalist = new ArrayList<>();
        for (String s : fateBean.getContent()) {

            // Each entry holds a title and a brief separated by $$, with line breaks written as a
            // literal backslash-n. Example: Title$$line1\nline2 becomes title Title and brief
            // line1, newline, line2.
            String[] items = s.replace("\\n","\n").split("\\$\\$");
            OfficialYxResultBean officialYxResultBean = new OfficialYxResultBean();
            officialYxResultBean.setYxTitle(items[0]);
            // With no $$ only the title is set, and any parts after a second $$ are dropped.
            if (items.length>1) {
                officialYxResultBean.setYxBrief(items[1]);
            }

            datalist.add(officialYxResultBean);
        }

        yxResultAdapter = new YxResultAdapter(this, datalist);
        yxResultRv.setAdapter(yxResultAdapter);
    }
}
