/*
 * Copies seven views, looked up by id in a view tree, into MyAlertDialog's matching fields, and
 * unbind() sets those same fields back to null.
 */
package com.quarevo.quce8.activity.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarevo.quce8.R;

public class MyAlertDialog_ViewBinding implements Unbinder {
  private MyAlertDialog target;

  public MyAlertDialog_ViewBinding(MyAlertDialog target) {
    // Uses the dialog window's decor view as the lookup root, so the dialog's content must already
    // be in that window.
    this(target, target.getWindow().getDecorView());
  }

  public MyAlertDialog_ViewBinding(MyAlertDialog target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is absent or the view has another type; the quoted
    // field name is used in that error message.
    target.iv_dialog_close = Utils.findRequiredViewAsType(source, R.id.iv_dialog_close, "field 'iv_dialog_close'", ImageView.class);
    target.iv_dialog_image = Utils.findRequiredViewAsType(source, R.id.iv_dialog_image, "field 'iv_dialog_image'", ImageView.class);
    target.tv_dialog_title = Utils.findRequiredViewAsType(source, R.id.tv_dialog_title, "field 'tv_dialog_title'", TextView.class);
    target.tv_dialog_message = Utils.findRequiredViewAsType(source, R.id.tv_dialog_message, "field 'tv_dialog_message'", TextView.class);
    target.mLlDialogBottomContainer = Utils.findRequiredViewAsType(source, R.id.ll_dialog_bottom_container, "field 'mLlDialogBottomContainer'", LinearLayout.class);
    target.tv_dialog_btn_negative = Utils.findRequiredViewAsType(source, R.id.tv_dialog_btn_negative, "field 'tv_dialog_btn_negative'", TextView.class);
    target.tv_dialog_btn_positive = Utils.findRequiredViewAsType(source, R.id.tv_dialog_btn_positive, "field 'tv_dialog_btn_positive'", TextView.class);
  }

  @Override
  public void unbind() {
    MyAlertDialog target = this.target;
    // Clearing target first makes a second unbind() fail here, instead of nulling fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_dialog_close = null;
    target.iv_dialog_image = null;
    target.tv_dialog_title = null;
    target.tv_dialog_message = null;
    target.mLlDialogBottomContainer = null;
    target.tv_dialog_btn_negative = null;
    target.tv_dialog_btn_positive = null;
  }
}
