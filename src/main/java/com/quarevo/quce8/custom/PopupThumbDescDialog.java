/*
 * Shows a centred popup with the stored user's nickname and either their like count or their petal
 * count, read from UserUtils when the popup is created.
 */
package com.quarevo.quce8.custom;

import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

import com.quarevo.quce8.R;
import com.quarevo.quce8.entity.UserInfoBean;
import com.quarevo.quce8.util.UserUtils;
import com.lxj.xpopup.core.CenterPopupView;

public class PopupThumbDescDialog extends CenterPopupView {

    private TextView authorName;
    private TextView thumbNum;
    private TextView thumbDesc;
    private Button okButton;
    /**
     * 1 selects the like count; any other value selects petals.
     */
    private int type = 1;
    private Context context;

    public PopupThumbDescDialog(Context context, int type) {
        super(context);
        this.context = context;
        this.type = type;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        authorName = findViewById(R.id.authorName);
        thumbNum = findViewById(R.id.thumbNum);
        thumbDesc = findViewById(R.id.thumbDesc);
        okButton = findViewById(R.id.okButton);

        // Read once in onCreate, so counts that change while the popup is open are not refreshed;
        // getUserInfo must not return null here.
        UserInfoBean userInfoBean = UserUtils.getUserInfo();
        authorName.setText(userInfoBean.getNickName());
        if (type == 1) {
            thumbNum.setText(String.valueOf(userInfoBean.getThumbNum()));
            thumbDesc.setText(" 个赞");
        } else {
            // For example, type 2 with a petal count of 30 shows 30 followed by " 花瓣".
            thumbNum.setText(String.valueOf(userInfoBean.getPetalNum()));
            thumbDesc.setText(" 花瓣");
        }

        okButton.setOnClickListener(v -> {
            dismiss();
        });
    }


    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_thumb_desc;
    }
}
