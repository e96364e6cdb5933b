/*
 * Abstract base fragment that runs a subclass through a fixed order: onCreateView inflates
 * initLayout() and calls initView only while mRootView is still null, ButterKnife binds the root
 * on every creation, and onViewCreated then calls initData. Because mRootView outlives
 * onDestroyView, a recreated view reuses the same inflated tree. It also gives toast helpers,
 * activity navigation with an optional login gate, string storage in one private SharedPreferences
 * file, and an Rx lifecycle converter.
 */
package com.quarevo.quce8.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.quarevo.quce8.activity.LoginActivity;
import com.quarevo.quce8.util.UserUtils;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.AutoDisposeConverter;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

public abstract class BaseFragment extends Fragment {

    protected View mRootView;

    private Unbinder unbinder;

    protected abstract int initLayout();

    protected abstract void initView();

    protected abstract void initData();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // So initView and the listeners it sets run once per fragment instance, even when the view
        // is destroyed and created again.
        if (mRootView == null) {
            mRootView = inflater.inflate(initLayout(), container, false);
            initView();
        }

        // Binding happens on every call, even with a reused view, so each unbind in onDestroyView
        // has a matching bind.
        unbinder = ButterKnife.bind(this, mRootView);

        return mRootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Unlike initView, initData runs on every view creation, so its loading repeats whenever
        // the view is rebuilt.
        initData();
    }

    public void showToast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 弹出Toast，可在子线程中调用
     *
     * The toast is shown on the main thread, so the calling thread needs no looper and is not
     * blocked.
     */
    public void showToastSync(String msg) {
        getActivity().runOnUiThread(() -> Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show());
    }

    // 跳转
    public void navigateTo(Class clz) {
        startActivity(new Intent(getActivity(), clz));
    }

    // 携带Bundle跳转
    public void navigateToWithBundle(Class clz, Bundle bundle) {
        Intent intent = new Intent(getActivity(), clz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    // 携带Flag跳转
    public void navigateToWithFlag(Class clz, int flag) {
        Intent intent = new Intent(getActivity(), clz);
        intent.setFlags(flag);
        startActivity(intent);
    }

    /** 根据登录判断是否跳转拦截 */
    public void navigateToByAuth(Class clz, Bundle bundle) {
        // Without a login the bundle is dropped and the login screen opens instead of clz.
        if (UserUtils.isLogin()) {
            Intent intent = new Intent(getActivity(), clz);
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            startActivity(intent);
        } else {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
        }
    }

    /** 插入键值对 */
    protected void insertVal(String key, String value) {
        // All three key-value helpers share the "sp_gc" file, so a key written here is visible to
        // any fragment that uses them.
        SharedPreferences sp = getActivity().getSharedPreferences("sp_gc", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(key, value);
        // commit writes synchronously on the calling thread and returns a success flag, which is
        // ignored here.
        edit.commit();
    }

    /** 查询键值对 */
    protected String findByKey(String key) {
        SharedPreferences sp = getActivity().getSharedPreferences("sp_gc", Context.MODE_PRIVATE);
        // A missing key yields the empty string rather than null.
        return sp.getString(key, "");
    }

    /** 删除键值对 */
    protected void removeByKey(String key) {
        SharedPreferences sp = getActivity().getSharedPreferences("sp_gc", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.remove(key);
        edit.commit();
    }

    /** Rx绑定生命周期 */
    public <T> AutoDisposeConverter<T> bindRxLifecycle(){
        // Disposal follows this fragment: a request still running when it is destroyed is dropped.
        return AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY));
    }

}
