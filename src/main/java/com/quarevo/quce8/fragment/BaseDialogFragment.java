/*
 * Base for dialog fragments. It keeps the host Activity from onAttach and offers a helper that
 * starts another screen with optional extras.
 */
package com.quarevo.quce8.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * Subclasses build their view in onCreateDialog. onCreateView is left as inherited and returns
 * null, so DialogFragment does not set a second content view on the dialog.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    protected Activity mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast assumes the host is an Activity; any other Context throws ClassCastException
        // here.
        mActivity = (Activity) context;
    }

    // 携带Bundle跳转
    public void navigateToWithBundle(Class clz, Bundle bundle) {
        // mActivity is set only in onAttach, so call this while the fragment is attached.
        Intent intent = new Intent(mActivity, clz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }
}
