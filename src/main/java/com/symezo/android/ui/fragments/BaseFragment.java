/*
 * Base for the app's support fragments, adding view reset, Rx lifecycle binding, a shared progress
 * dialog, toolbar setup and back-press registration. On attach it registers with a BaseActivity
 * host as a back-press observer. Once the view exists, an optional toolbar becomes the support
 * action bar, and bound views are cleared on view destruction unless shouldResetViews says
 * otherwise. showProgress and hideProgress manage one ProgressDialog, which bindWithProgress and
 * startActivityForResult also drive.
 */
package com.symezo.android.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.symezo.android.App;
import com.symezo.android.AppManager;
import com.symezo.android.ui.activities.BaseActivity;
import com.symezo.android.ui.adapters.interfaces.OnBackPressObserver;
import com.symezo.android.ui.dialogs.ProgressDialog;
import com.symezo.android.utils.Colors;

import rx.Observable;
import rx.android.app.AppObservable;
import rx.functions.Action0;

@SuppressWarnings({"ConstantConditions", "unchecked"})
public abstract class BaseFragment extends Fragment implements OnBackPressObserver {

    public Toolbar toolbarView;

    public ProgressDialog mProgressDialog;

    public BaseFragment() {
        // Starting with an empty bundle means getArguments is non-null and subclasses can add to
        // it.
        setArguments(new Bundle());
    }

    protected boolean shouldResetViews() {
        return true;
    }

    public <T> Observable<T> bind(Observable<T> observable) {
        // AppObservable.bindFragment ties the observable's delivery to this fragment's lifecycle.
        return AppObservable.bindFragment(this, observable);
    }

    public <T> Observable<T> bindWithProgress(Observable<T> observable, String message) {
        // The dialog appears as soon as the observable is wrapped, before anyone subscribes;
        // finallyDo hides it after completion or error.
        showProgress(message);
        return AppObservable.bindFragment(this, observable).finallyDo(new Action0() {
            @Override
            public void call() {
                hideProgress();
            }
        });
    }

    public Context getContext() {
        // Returns the application context, not the host activity, so it is available even while
        // the fragment is detached.
        return App.getContext();
    }

    protected Drawable getDrawable(int resourceId) {
        return AppManager.getDrawable(resourceId);
    }

    public String getTransactionTag () {
        return getTag();
    }

    public void toast(String text) {
        Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
    }

    public void setStatusBarColor(int color) {
        // The host must be a BaseActivity, and the color is darkened before it is applied.
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).setStatusBarColor(Colors.darker(color));
        }
    }

    public void showProgress(String message) {
        // An existing dialog is reused, so a new message is ignored until hideProgress clears the
        // field.
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog.newInstance(message);
        }

        // Both checks keep a repeated call from showing the dialog twice.
        if (!mProgressDialog.isVisible() && !mProgressDialog.isAdded()) {
            mProgressDialog.show(getFragmentManager(), "Progress");
        }
    }

    public void hideProgress() {
        if (mProgressDialog != null && mProgressDialog.isAdded()) {
            // dismissAllowingStateLoss lets this run after the host has saved its state. The field
            // is cleared either way, so the next show builds a fresh dialog.
            mProgressDialog.dismissAllowingStateLoss();
        }
        mProgressDialog = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof BaseActivity) {
            ((BaseActivity)context).registerBackPressListener(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);

        // Posting to the main handler hides any progress dialog after the current message
        // finishes, once the launch has been requested.
        AppManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                hideProgress();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        Activity activity = getActivity();
        if (activity != null) {
            activity.invalidateOptionsMenu();
        }
    }

    @Override
    @CallSuper
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The toolbar is optional in layouts; when it is present, the host must be an
        // AppCompatActivity.
        if (toolbarView != null) {
            ((AppCompatActivity)getActivity()).setSupportActionBar(toolbarView);
        }
    }

    public ActionBar getActionBar() {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // Null while the fragment is detached.
        return activity == null ? null : activity.getSupportActionBar();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Subclasses return false from shouldResetViews to keep their bound views after the view
        // is destroyed.
        if (shouldResetViews()) {
            ButterKnife.reset(this);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Default answer to the back-press observer; subclasses override it to change the result.
        return true;
    }
}
