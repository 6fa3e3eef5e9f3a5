/*
 * Base for screen controllers: it holds an observable model, a weak link to the owning activity,
 * and a set of local broadcast actions to listen for. It registers itself for application-wide
 * activity lifecycle callbacks. Because those callbacks fire for every activity, it acts only when
 * the callback's activity is its own. On create, and again on each resume, it registers one local
 * receiver for each stored action, and incoming intents reach onBroadcastReceived only if their
 * action is in the set. Teardown goes through onActivityDestroyed or onFragmentDestroyed, which
 * unregister the callbacks and the receiver; the latter also drops model observers and resets the
 * subclass.
 */
package com.symezo.android.ui.controllers;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;
import android.widget.Toast;

import com.symezo.android.App;
import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.ui.activities.BaseActivity;
import com.symezo.android.ui.models.interfaces.ModelObserver;
import com.symezo.android.ui.models.interfaces.ObservableModel;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public abstract class BaseController implements Application.ActivityLifecycleCallbacks {

    private ObservableModel mModel;

    /**
     * Weak so the controller does not keep a finished activity alive; getActivity can return null
     * after that.
     */
    private WeakReference<BaseActivity> mActivity;

    private BroadcastReceiver mReceiver;

    private final Object LOCK = new Object();
    /**
     * Actions added after the activity was created take effect on its next resume, when the
     * receivers are registered again.
     */
    private Set<String> mBroadcastFilters = new HashSet<>(2);

    public BaseController(BaseActivity activity) {
        mActivity = new WeakReference<>(activity);
        // Subclasses can turn this off by overriding shouldRegisterAppCallback; then no lifecycle
        // callback runs and no receiver is registered through one.
        if (shouldRegisterAppCallback()) {
            activity.getApplication().registerActivityLifecycleCallbacks(this);
        }
    }

    public void setModel(ObservableModel observableModel) {
        mModel = observableModel;
    }

    public ObservableModel getModel() {
        return mModel;
    }

    protected boolean shouldRegisterAppCallback() {
        return true;
    }

    /**
     * Requires a model to have been set through setModel first.
     */
    public void registerObserver(ModelObserver observer) {
        getModel().registerObserver(observer);
    }

    public void unregisterObserver(ModelObserver observer) {
        getModel().unregisterObserver(observer);
    }

    public void addBroadcastFilter(String... strings) {
        // A null array is ignored, and duplicate actions collapse in the set.
        if (strings != null) {
            for (String filter : strings)
                mBroadcastFilters.add(filter);
        }
    }

    /**
     * Throws once the activity is gone instead of binding to nothing.
     */
    public <T> Observable<T> bind(Observable<T> observable) {
        BaseActivity activity = getActivity();
        if (activity == null)
            throw new IllegalStateException("Try to bind to null activity");

        return activity.bind(observable);
    }

    public <T> Observable<T> bindWithProgress(Observable<T> observable, String message) {
        return bindWithProgress(observable, message, true);
    }

    public <T> Observable<T> bindWithProgress(Observable<T> observable, String message, boolean withCancel) {
        BaseActivity activity = getActivity();
        if (activity == null)
            throw new IllegalStateException("Try to bind to null activity");

        return activity.bindWithProgress(observable, message, withCancel);
    }

    public String getString(@StringRes int stringRes) {
        return AppManager.getString(stringRes);
    }

    /**
     * Static, so it can format strings without a controller instance.
     */
    public static String getString(@StringRes int stringRes, Object... formatArgs) {
        return AppManager.getString(stringRes, formatArgs);
    }

    public Context getContext() {
        return App.getContext();
    }

    public void toast(String message) {
        // Delivered on the main thread, so callers on any thread can show a toast.
        Observable.just(message)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        Toast.makeText(getContext(), s, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    public void dialog(CharSequence title, CharSequence message) {
        BaseActivity activity = getActivity();
        // Skipped silently when the activity is gone; the same holds for snackbar.
        if (activity != null) {
            new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(R.string.OK, null)
                    .show();
        }
    }

    public void snackbar(String message) {

        BaseActivity activity = getActivity();
        if (activity != null) {
            Snackbar snackbar = activity.makeSnackbar(message);
            TextView textView = (TextView) snackbar.getView().findViewById(android.support.design.R.id.snackbar_text);
            if (textView != null) {
                // Lets long messages wrap to three lines.
                textView.setMaxLines(3);
            }
            snackbar.show();
        }
    }

    public BaseActivity getActivity() {
        return mActivity.get();
    }

    public BroadcastReceiver getReceiver() {
        // Created once and reused, so unregisterReceiver removes the same object that was
        // registered.
        if (mReceiver == null) {
            synchronized (LOCK) {
                mReceiver = new LocalBroadcastReceiver();
            }
        }
        return mReceiver;
    }

    public void setActivity(BaseActivity activity) {
        // Unregistering first keeps the controller from being registered twice with the
        // application.
        mActivity = new WeakReference<BaseActivity>(activity);
        if (shouldRegisterAppCallback()) {
            activity.getApplication().unregisterActivityLifecycleCallbacks(this);
            activity.getApplication().registerActivityLifecycleCallbacks(this);
        }
    }

    protected class LocalBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Checks the action again because one receiver object is shared by all registered
            // actions.
            if (mBroadcastFilters.contains(intent.getAction())) {
                onBroadcastReceived(context, intent);
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        BaseActivity myActivity = getActivity();
        if (myActivity == activity) {
            for (String action : mBroadcastFilters) {
                LocalBroadcastManager.getInstance(activity)
                        .registerReceiver(getReceiver(), new IntentFilter(action));
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        getActivity();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        BaseActivity myActivity = getActivity();
        if (myActivity == activity) {
            // Unregistering first avoids duplicate registrations when a resume follows create or
            // an earlier resume.
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(getReceiver());
            for (String action : mBroadcastFilters) {
                LocalBroadcastManager.getInstance(activity)
                        .registerReceiver(getReceiver(), new IntentFilter(action));
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onActivityPaused(Activity activity) {
        getActivity();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        getActivity();
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        getActivity();
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        BaseActivity myActivity = getActivity();
        if (myActivity == activity) {
            if (activity != null)
                activity.getApplication().unregisterActivityLifecycleCallbacks(this);

            // Once the owning activity is destroyed, both lifecycle callbacks and broadcast
            // delivery stop.
            LocalBroadcastManager.getInstance(App.getContext()).unregisterReceiver(mReceiver);
        }
    }

    /**
     * Teardown for fragment-hosted controllers: observers are dropped before resetController runs,
     * and then the lifecycle callbacks and the receiver are unregistered.
     */
    public void onFragmentDestroyed() {
        ObservableModel model = getModel();
        if (model != null) {
            model.unregisterAll();
        }
        resetController();

        Activity activity = getActivity();
        if (activity != null)
            activity.getApplication().unregisterActivityLifecycleCallbacks(this);

        LocalBroadcastManager.getInstance(App.getContext()).unregisterReceiver(mReceiver);
    }

    public void onDestroy() {
    }

    public abstract void onBroadcastReceived(Context context, Intent intent);

    public abstract void resetController();
}
