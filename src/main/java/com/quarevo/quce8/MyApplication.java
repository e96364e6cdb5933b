/*
 * Tracks the running application object and two static lists of open screens, so that any screen
 * can close either the test-flow pages or every page at once. The lifecycle callbacks registered
 * in onCreate keep activityList equal to the live activities. addActivity fills testActivityList,
 * and destruction empties both lists. The Picasso singleton is installed once at start-up so that
 * image loads elsewhere can call Picasso.get(). Both lists are plain ArrayLists with no locking,
 * and the callbacks that change them run on the main thread.
 */
package com.quarevo.quce8;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * <b>Func:</b> 应用入口 <br/>
 */
public class MyApplication extends Application {

    /**
     * Set in onCreate, so getInstance returns null until the application has been created.
     */
    private static MyApplication instance;

    /**
     * 测试流程中打开的页面，由addActivity加入，clearActivity一并关闭
     */
    private static final List<Activity> testActivityList = new ArrayList<>();

    /**
     * 当前存活的全部页面，exitClient时关闭
     */
    private static final List<Activity> activityList = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // No PicassoProvider is merged into the manifest, so Picasso.get() has no context of its
        // own; the singleton is set here. It already exists when the application is created again
        // in the same process, and the first one is kept then.
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(this).build());
        } catch (IllegalStateException ignored) {
        }

        // Every activity enters activityList on creation and leaves it on destruction, so the list
        // holds exactly the pages still alive.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activityList.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activityList.remove(activity);
                // A test page that is closed some other way, such as with the back key, also
                // leaves testActivityList here, so clearActivity never finishes a destroyed page.
                testActivityList.remove(activity);
            }
        });
    }

    /**
     * Null until onCreate has run.
     */
    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * 加入测试流程页面
     */
    public static void addActivity(Activity activity) {
        // Nothing checks for duplicates. A page added twice appears twice, and remove() on destroy
        // drops only the first copy.
        testActivityList.add(activity);
    }

    /**
     * 关闭测试流程中打开的全部页面
     */
    public static void clearActivity() {
        // A copy is walked, because a finished page leaves the list when it is destroyed.
        for (Activity activity : new ArrayList<>(testActivityList)) {
            activity.finish();
        }
        // finish() only schedules destruction, so the list is emptied here rather than waiting for
        // each onActivityDestroyed.
        testActivityList.clear();
    }

    /**
     * 退出应用：关闭全部页面，进程不结束
     */
    public static void exitClient() {
        for (Activity activity : new ArrayList<>(activityList)) {
            activity.finish();
        }
        // Cleared right away for the same reason as in clearActivity, since the destroy callbacks
        // arrive later.
        activityList.clear();
        // Every test page is also in activityList, so it has just been finished too.
        testActivityList.clear();
    }
}
