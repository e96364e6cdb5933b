/*
 * Runs the setup every screen shares. onCreate keeps mContext, sets the layout, registers with
 * EventBus when needed, then calls initView and initData in that order, so views exist before data
 * is bound. onDestroy undoes the registration. The helpers cover toasts from any thread,
 * navigation (including a login gate), the shared preference file, and binding Rx calls to the
 * screen's lifecycle.
 */
package com.quarevo.quce8.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.quarevo.quce8.util.UserUtils;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.AutoDisposeConverter;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import java.lang.reflect.Method;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Subclasses supply the layout, view setup and data loading, which onCreate runs in that order.
 * A subclass with @Subscribe methods is registered with EventBus from onCreate to onDestroy.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Assigned at the start of onCreate, so it is null in field initialisers and before onCreate.
     */
    protected Context mContext;

    protected abstract int initLayout();

    protected abstract void initView();

    protected abstract void initData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initView and initData, which use mContext.
        mContext = this;
        // A layout id of 0 means the screen has no layout of its own.
        int layoutId = initLayout();
        if (layoutId != 0) {
            setContentView(layoutId);
        }
        // EventBus throws for a subscriber without @Subscribe methods, so only those register.
        if (hasSubscribeMethod()) {
            EventBus.getDefault().register(this);
        }
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guarded because only screens with @Subscribe methods were registered in onCreate.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private boolean hasSubscribeMethod() {
        // getMethods lists only public methods, including inherited ones, so a non-public
        // @Subscribe method does not trigger registration.
        for (Method method : getClass().getMethods()) {
            if (method.isAnnotationPresent(Subscribe.class)) {
                return true;
            }
        }
        return false;
    }

    public void showToast(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 子线程中弹出Toast
     *
     * 主线程和子线程都可调用，Toast交给主线程显示，调用线程不阻塞
     */
    public void showToastSync(String msg) {
        runOnUiThread(() -> Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show());
    }

    // 跳转
    public void navigateTo(Class clz) {
        // The Intent carries no extras or flags, and the current page stays open.
        startActivity(new Intent(mContext, clz));
    }

    // 携带Bundle跳转
    public void navigateToWithBundle(Class clz, Bundle bundle) {
        Intent intent = new Intent(mContext, clz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    /** 根据登录判断是否跳转拦截 */
    public void navigateToByAuth(Class clz, Bundle bundle) {
        // When not logged in, the target class and bundle are dropped and only the login screen
        // opens.
        if (UserUtils.isLogin()) {
            navigateToWithBundle(clz, bundle);
        } else {
            navigateTo(LoginActivity.class);
        }
    }

    /** 重新打开页面并关闭当前页 */
    public void navigateToNew(Class clz) {
        // CLEAR_TOP closes the pages above an open copy of clz and recreates it, so the screen
        // starts over.
        Intent intent = new Intent(mContext, clz);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // The current page closes after the new start is requested, so back does not return to it.
        finish();
    }

    /** 查询键值对 */
    protected String findByKey(String key) {
        // Same private "sp_gc" file as BaseFragment; a missing key gives "".
        SharedPreferences sp = getSharedPreferences("sp_gc", Context.MODE_PRIVATE);
        return sp.getString(key, "");
    }

    /** Rx绑定生命周期 */
    public <T> AutoDisposeConverter<T> bindRxLifecycle() {
        // AutoDispose ends the subscription at the lifecycle event opposite to the one current
        // when it subscribed, such as onPause for a call made while resumed, or onDestroy for one
        // made in onCreate.
        return AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this));
    }
}
