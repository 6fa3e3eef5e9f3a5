/*
 * Sets up the process at startup and keeps the application context reachable from static code. The
 * constructor stores the instance, and onCreate does the setup unless the process is LeakCanary's
 * heap-analysis process. Setup installs leak detection, initializes AppManager and UpgradeManager,
 * and makes the rate-app prompt skip the sign-in screens. It then registers callbacks that report
 * activity create, start and stop to analytics, and that run the post-upgrade step once, on the
 * first resumed activity that is not StartProxyActivity.
 */
package com.symezo.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import com.symezo.android.managers.RateAppManager;
import com.symezo.android.managers.UpgradeManager;
import com.symezo.android.ui.activities.AuthActivity;
import com.symezo.android.ui.activities.BaseActivity;
import com.symezo.android.ui.activities.StartProxyActivity;
import com.squareup.leakcanary.LeakCanary;

import java.util.Arrays;

public class App extends Application {

    private static App sInstance;

    private Context mContext;

    /**
     * Runs before onCreate, so sInstance is set early, but getContext returns null until onCreate
     * assigns mContext.
     */
    public App() {
        sInstance = this;
    }

    public static Context getContext() {
        return sInstance.mContext;
    }

    public static Resources getRes() {
        return getContext().getResources();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The analyzer process only analyzes heap dumps, so returning here skips all app setup,
        // and mContext stays null in that process.
        if (LeakCanary.isInAnalyzerProcess(this)) {
            return;
        }
        LeakCanary.install(this);
        mContext = getApplicationContext();
        // AppManager.init also sets up analytics, which the lifecycle callbacks registered below
        // call for every activity.
        AppManager.getInstance().init(mContext);
        UpgradeManager.getInstance().init(mContext);
        // These authentication fragments are excluded from the rate-app prompt.
        Class[] ignore = {
                AuthActivity.SelectAuthTypeFragment.class,
                AuthActivity.SignInFragment.class,
                AuthActivity.SignUpFragment.class,
                AuthActivity.WebViewFragment.class,
                AuthActivity.EmailFragment.class,
        };
        RateAppManager.getInstance().init(this).ignoreScreens(Arrays.asList(ignore));
        registerActivityLifecycleCallbacks(new AppCallbacks());
    }

    private static class AppCallbacks implements ActivityLifecycleCallbacks {

        /**
         * One-shot flag. Only one AppCallbacks instance is registered, so the upgrade check runs
         * at most once per process.
         */
        private boolean mCheckedForUpgrade;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            AppManager.getAnalytics().activityCreate(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            AppManager.getAnalytics().activityStart(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // The cast requires that the first resumed activity other than StartProxyActivity
            // extends BaseActivity; otherwise it throws ClassCastException.
            if (!mCheckedForUpgrade && !(activity instanceof StartProxyActivity)) {
                mCheckedForUpgrade = true;
                UpgradeManager.getInstance().onPostUpgrade((BaseActivity)activity);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            AppManager.getAnalytics().activityStop(activity);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

}
