/*
 * Gives every screen a shared lifecycle that holds back the screen's own setup until an
 * authenticated account with a first sync exists, then wires app-wide local broadcasts into
 * dialogs, navigation and permission prompts. onCreate calls addAccountIfNeeded, which either runs
 * onCreateWithAccount at once or starts the account-manager login or FirstSyncActivity; these
 * later reach onCreateWithAccount through MakeAccountCallback or onActivityResult. Broadcast
 * actions collect in mBroadcastFilters during onCreate, each is registered against the one lazily
 * built receiver in onResume, and all are unregistered in onPause. Fragment helpers, the reused
 * progress dialog, snackbars, back-press observers and the permission flow all share this
 * activity's fragment manager and content view.
 */
package com.symezo.android.ui.activities;

import android.Manifest;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.account.SymezoAccount;
import com.symezo.android.managers.AnalyticsManager;
import com.symezo.android.managers.AppInviteManager;
import com.symezo.android.managers.NotifyManager;
import com.symezo.android.managers.PermissionsManager;
import com.symezo.android.managers.RateAppManager;
import com.symezo.android.managers.RemindersManagerImpl;
import com.symezo.android.ui.adapters.interfaces.OnBackPressObserver;
import com.symezo.android.ui.dialogs.PermissionExplanationDialogFragment;
import com.symezo.android.ui.dialogs.PremiumDialog;
import com.symezo.android.ui.dialogs.ProgressDialog;
import com.symezo.android.ui.dialogs.RateAppDialog;
import com.symezo.android.ui.dialogs.WhatsNewDialog;
import com.symezo.android.ui.fragments.BaseFragment;
import com.symezo.android.ui.models.ExplanationViewModel;
import com.symezo.android.ui.models.ReleaseChangeViewModel;
import com.symezo.android.utils.IntentsUtils;
import com.symezo.android.utils.MyObservers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.app.AppObservable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public abstract class BaseActivity extends AppCompatActivity {

    private final static String TAG = BaseActivity.class.getSimpleName();

    /**
     * Actions the receiver listens for. A set, so repeated additions register once. Filters added
     * after onResume take effect only from the next onResume, because registration happens there.
     */
    private Set<String> mBroadcastFilters = new HashSet<>(2);
    /**
     * Created on first use by getReceiver. The same instance must reach both registerReceiver in
     * onResume and unregisterReceiver in onPause, or the old registration would stay alive.
     */
    private BroadcastReceiver mReceiver;
    /**
     * One dialog instance reused by every showProgress call. It is created with the first call's
     * text, and later calls change the text through setText.
     */
    private ProgressDialog mProgressDialog;
    private final Object LOCK = new Object();

    /**
     * Held weakly, so registering does not keep an observer alive. Collected entries are skipped
     * in onBackPressed but stay in the list.
     */
    private List<WeakReference<OnBackPressObserver>> mOnBackPressObservers = new ArrayList<>();

    /**
     * Returns true when it has started an asynchronous step, in which case the caller must not run
     * onCreateWithAccount now; the step calls it later. With no authenticated account, the account
     * manager's add-account flow runs for type "com.symezo", with the intent extras as options,
     * and reports back through MakeAccountCallback. With an account whose inbox id or user id is 0
     * or below, FirstSyncActivity is started instead.
     */
    protected boolean addAccountIfNeeded() {
        SymezoAccount account = AppManager.getInstance().getAccount();
        if (isNeedToCheckAccount() && !account.isAuthenticated()) {
            // Если аккаунта нет, то показываем диалог авторизации
            AccountManager.get(this)
                    .addAccount("com.symezo", null, null,
                            getIntent().getExtras(), this, makeAccountCallback(new WeakReference<>(this)), null);
            return true;
        } else if (isNeedToStartSync() && account.isAuthenticated() &&
                (account.getInboxId() <= 0 || account.getUserId() <= 0)) {
            // Request code 1023 must match the case in onActivityResult, which continues or
            // finishes this screen.
            startActivityForResult(new Intent(getActivity(), FirstSyncActivity.class),
                    1023);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            return true;
        }
        return false;
    }

    /**
     * Keeps only a weak reference, so a pending login does not hold a destroyed activity. After a
     * successful login the check runs again, because the new account may still need a first sync.
     * onCreateWithAccount runs only when that check starts nothing, and it gets null because there
     * is no saved state. When login ends without an account, nothing further is done here.
     */
    private static class MakeAccountCallback implements AccountManagerCallback<Bundle> {

        private WeakReference<BaseActivity> mWeakActivity;

        public MakeAccountCallback(WeakReference<BaseActivity> weakActivity) {
            mWeakActivity = weakActivity;
        }

        @Override
        public void run(AccountManagerFuture<Bundle> future) {
            SymezoAccount account = AppManager.getInstance().getAccount();
            if (account.isAuthenticated()) {
                BaseActivity activity = mWeakActivity.get();
                if (activity != null && !activity.addAccountIfNeeded())
                    activity.onCreateWithAccount(null);
            }
        }
    }

    /**
     * Subclasses return false to skip the login check, so the first branch of addAccountIfNeeded
     * never fires for them.
     */
    protected boolean isNeedToCheckAccount() {
        return true;
    }

    /**
     * Subclasses return false to skip the first-sync redirect for accounts that lack an inbox id
     * or user id.
     */
    protected boolean isNeedToStartSync() {
        return true;
    }

    private AccountManagerCallback<Bundle> makeAccountCallback(WeakReference<BaseActivity> weakActivity) {
        return new MakeAccountCallback(weakActivity);
    }

    /**
     * Holds the screen's real setup. It gets the saved state when called from onCreate, and null
     * when called after login or after a first sync.
     */
    protected abstract void onCreateWithAccount(Bundle bundle);

    public BaseFragment addFragment(BaseFragment fragment, int container, boolean addToBackStack) {
        return addFragment(fragment, container, addToBackStack, null, null);
    }

    /**
     * RateAppManager hears about every opened fragment before the transaction. The exit animation
     * is applied only together with a non-null enter animation. The fragment's transaction tag
     * serves both as its tag and as the back-stack entry name. Plain commit throws if the activity
     * has already saved its state.
     */
    public BaseFragment addFragment(BaseFragment fragment, int container, boolean addToBackStack,
                                    Integer enter, Integer exit) {
        RateAppManager.getInstance().onOpenFragment(fragment);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (enter != null)
            transaction.setCustomAnimations(enter, exit);
        transaction.add(container, fragment, fragment.getTransactionTag());
        if (addToBackStack)
            transaction.addToBackStack(fragment.getTransactionTag());
        transaction.commit();
        return fragment;
    }

    public BaseFragment replaceFragment(BaseFragment fragment, int container, boolean addToBackStack) {
        return replaceFragment(fragment, container, addToBackStack, null, null);
    }

    /**
     * Same flow as addFragment, but replace removes whatever fragments the container held before
     * adding this one.
     */
    public BaseFragment replaceFragment(BaseFragment fragment, int container, boolean addToBackStack,
                                        Integer enter, Integer exit) {
        RateAppManager.getInstance().onOpenFragment(fragment);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (enter != null)
            transaction.setCustomAnimations(enter, exit);
        transaction.replace(container, fragment, fragment.getTransactionTag());
        if (addToBackStack)
            transaction.addToBackStack(fragment.getTransactionTag());
        transaction.commit();
        return fragment;
    }

    /**
     * A null array is ignored, and duplicates collapse into the set.
     */
    public void addBroadcastFilter(String... filters) {
        if (filters != null)
            Collections.addAll(mBroadcastFilters, filters);
    }

    public void showProgress(String text) {
        showProgress(text, true);
    }

    /**
     * Any other fragment tagged "Progress", such as one left from an earlier instance of this
     * activity, is removed first so that two progress dialogs never stack. When mProgressDialog is
     * already visible, neither its text nor its cancelable flag changes. Example:
     * showProgress("A") then showProgress("B", false) while A is still shown leaves "A" on screen
     * and cancelable.
     */
    public void showProgress(String text, boolean cancelable) {
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog.newInstance(text);
        }

        FragmentManager fm = getSupportFragmentManager();
        Fragment prev = fm.findFragmentByTag("Progress");
        if (prev != null && prev != mProgressDialog) {
            fm.beginTransaction().remove(prev).commitAllowingStateLoss();
        }

        if (!mProgressDialog.isVisible()) {
            mProgressDialog.setText(text);
            mProgressDialog.setCancelable(cancelable);
            mProgressDialog.show(fm, "Progress");
        }
    }

    /**
     * The dialog appears when the observable is subscribed, not when it is built. It emits a
     * single null and completes on the main thread, so a save can be chained after the
     * non-cancelable "saving changes" dialog is up.
     */
    public Observable<Void> showProgressObservable() {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                BaseActivity.this.showProgress(BaseActivity.this.getString(R.string.saving_changes), false);
                subscriber.onNext(null);
                subscriber.onCompleted();
            }
        }).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The isRemoving check avoids a second dismiss of a dialog that is already leaving.
     */
    public void hideProgress() {
        DialogFragment dialog = mProgressDialog;
        if (dialog != null && !dialog.isRemoving()) {
            dialog.dismiss();
        }
    }

    /**
     * For use after the activity has saved its state, where a plain dismiss would throw.
     */
    public void hideProgressAllowingStateLoss() {
        DialogFragment dialog = mProgressDialog;
        if (dialog != null && !dialog.isRemoving()) {
            dialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Final, so subclasses place their setup in onCreateWithAccount, which may run here or later.
     * The filters are added after the account check but still before onResume registers them.
     */
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!addAccountIfNeeded()) onCreateWithAccount(savedInstanceState);
        addBroadcastFilter("com.symezo.android.Actions.INVALID_TOKEN");
        addBroadcastFilter("com.symezo.android.Actions.PREMIUM_LIMIT_REACHED");
        addBroadcastFilter("com.symezo.android.Actions.SHOW_RATE_APP");
        addBroadcastFilter("com.symezo.android.Actions.DOWNLOAD_ATTACH");
        addBroadcastFilter("com.symezo.android.Actions.REQUEST_PERMISSION");
        addBroadcastFilter("com.symezo.android.Actions.REQUEST_PERMISSION_SETTINGS");
        addBroadcastFilter("com.symezo.android.Actions.SHOW_WHATS_NEW");
        addBroadcastFilter("com.symezo.android.Actions.PROFILE_LISTS_CHANGED_INTENT");
        AppInviteManager.check(this);
    }

    /**
     * A non-static inner class, so it can call this activity's methods. The first five actions
     * return early and never reach onBroadcastReceived. The last three break out of the switch,
     * and like any action missing from the switch they go on to onBroadcastReceived.
     */
    protected class LocalBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.symezo.android.Actions.INVALID_TOKEN": {
                    Intent intentToken = new Intent(getActivity(), StartProxyActivity.class);
                    intentToken.putExtra("com.symezo.android.INVALID_TOKEN", true);
                    // NEW_TASK together with CLEAR_TASK drops every activity of the current task,
                    // so no screen of the session with the invalid token remains under
                    // StartProxyActivity.
                    intentToken.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intentToken);
                    return;
                }
                case "com.symezo.android.Actions.PREMIUM_LIMIT_REACHED":
                    if (showPremiumLimits()) {
                        final int limitType = intent.getIntExtra("com.symezo.android.Extra.LIMIT_TYPE_EXTRA", -1);
                        final int limit = intent.getIntExtra("com.symezo.android.Extra.LIMIT_EXTRA", 0);

                        // A limit type of 2 skips all analytics and hides the invite button. For
                        // other types a positive limit is reported as a notes popup. Otherwise the
                        // space popup is tracked with action 0. Example: no type extra (-1) and no
                        // limit extra (0) leads to trackSpacePopup(0).
                        if (limitType != 2) {
                            if (limit > 0) {
                                AppManager.getAnalytics().notesPopupShown(limit);
                            } else {
                                trackSpacePopup(0);
                            }
                        }
                        PremiumDialog.confirm(getActivity(),
                                intent.getStringExtra(Intent.EXTRA_TITLE),
                                intent.getStringExtra(Intent.EXTRA_TEXT),
                                getString(R.string.ok_with_price),
                                limitType == 2 ? null : getString(R.string.invite_friends),
                                getString(R.string.no_thanks),
                                new PremiumDialog.OnDialogClickListener() {
                                    @Override
                                    public void onPositive() {
                                        startActivity(new Intent(getContext(), BillingActivity.class));
                                        // Each of the three buttons cancels the same notification
                                        // before going on.
                                        NotifyManager.cancel(1003L);
                                        if (limitType != 2) {
                                            if (limit > 0) {
                                                AppManager.getAnalytics().notesPopupUpgrade(limit);
                                            } else {
                                                trackSpacePopup(1);
                                            }
                                        }
                                        // Subclasses learn true after the upgrade or invite
                                        // buttons and false after "no thanks".
                                        notifyFragmentOnLimitsClicked(true);
                                    }

                                    @Override
                                    public void onNeutral() {
                                        startActivity(new Intent(getContext(), GetFreeSpaceActivity.class));
                                        NotifyManager.cancel(1003L);
                                        if (limit > 0) {
                                            AppManager.getAnalytics().notesPopupReferral(limit);
                                        }
                                        notifyFragmentOnLimitsClicked(true);
                                    }

                                    @Override
                                    public void onNegative() {
                                        NotifyManager.cancel(1003L);
                                        notifyFragmentOnLimitsClicked(false);
                                    }
                                });
                    }
                    return;
                case "com.symezo.android.Actions.SHOW_RATE_APP":
                    // onNext sets the prompt never to show again, and on true it also opens the
                    // store page. onCompleted asks for it to be shown later. Which of these run
                    // depends on what RateAppDialog emits. Errors are ignored.
                    RateAppDialog.confirm(getActivity()).subscribe(new Observer<Boolean>() {
                        @Override
                        public void onCompleted() {
                            RateAppManager.getInstance().showLater();
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onNext(Boolean aBoolean) {
                            if (aBoolean) {
                                IntentsUtils.openUrl(getActivity(), "https://play.google.com/store/apps/details?id=com.symezo.android");
                            }
                            RateAppManager.getInstance().doNotShowAgain();
                        }
                    });
                    return;
                case "com.symezo.android.Actions.DOWNLOAD_ATTACH": {
                    String name = intent.getStringExtra("com.symezo.android.Extra.ATTACH_NAME_EXTRA");
                    // The attachment name from the extra is put into the message, and the OK
                    // action only dismisses this snackbar.
                    final Snackbar snackbar = makeSnackbar(getString(R.string.attachment_was_downloaded, name));
                    if (snackbar != null) {
                        snackbar.setAction(android.R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                snackbar.dismiss();
                            }
                        });
                        snackbar.show();
                    }
                    return;
                }
                case "com.symezo.android.Actions.REQUEST_PERMISSION": {
                    // A missing request code defaults to 0. The explanation may be null, which
                    // selects the branch without an explanation dialog in requestPermission.
                    int reqCode = intent.getIntExtra("com.symezo.androidPERMISSION_REQUEST_CODE", 0);
                    String permName = intent.getStringExtra("com.symezo.androidPERMISSION_NAME");
                    ExplanationViewModel explanation = intent.getParcelableExtra("com.symezo.androidPERMISSION_EXPLANATION");
                    requestPermission(reqCode, permName, explanation);
                    return;
                }
                case "com.symezo.android.Actions.REQUEST_PERMISSION_SETTINGS":
                    showPermissionsSettingsSnackbar(getString(R.string.permission_request_settings_mesage));
                    break;
                case "com.symezo.android.Actions.SHOW_WHATS_NEW": {
                    // Uses break rather than return, so subclasses also get this action in
                    // onBroadcastReceived.
                    List<ReleaseChangeViewModel> changeViewModelList = intent.getParcelableArrayListExtra("com.symezo.android.EXTRA_DATA");
                    WhatsNewDialog.show(getActivity(), changeViewModelList);
                }
                break;
                case "com.symezo.android.Actions.PROFILE_LISTS_CHANGED_INTENT": {
                    // One sent just before a sign-out (a 401) can arrive after it; the lists are gone then.
                    if (AppManager.getInstance().getAccount().isAuthenticated())
                        notifyFragmentOnProfileListsChanged();
                    break;
                }
            }
            // Subclass handling is skipped while the activity is closing.
            if (!isFinishing()) {
                onBroadcastReceived(context, intent);
            }
        }
    }

    /**
     * Subclass hook for broadcasts. Actions added through addBroadcastFilter that the switch does
     * not handle arrive only here.
     */
    public void onBroadcastReceived(Context context, Intent intent) {

    }

    public <T> Observable<T> bind(Observable<T> observable) {
        return AppObservable.bindActivity(this, observable);
    }

    public <T> Observable<T> bindWithProgress(Observable<T> observable, String progressText) {
        return bindWithProgress(observable, progressText, true);
    }

    /**
     * The progress dialog appears as soon as this method is called, not on subscription. Only
     * onCompleted hides it, so on the error path the caller has to hide it.
     */
    public <T> Observable<T> bindWithProgress(Observable<T> observable, String progressText,
                                              boolean cancelable) {
        showProgress(progressText, cancelable);
        return AppObservable.bindActivity(this, observable).doOnCompleted(new Action0() {
            @Override
            public void call() {
                hideProgress();
            }
        });
    }

    public AppCompatActivity getActivity() {
        return this;
    }

    /**
     * Returns the application context, not the activity. Toasts from error and the broadcast
     * registrations use it.
     */
    public Context getContext() {
        return getApplicationContext();
    }

    /**
     * One receiver serves every filter, so a single unregister in onPause removes all of them.
     */
    public BroadcastReceiver getReceiver() {
        if (mReceiver == null) {
            synchronized (LOCK) {
                mReceiver = new LocalBroadcastReceiver();
            }
        }
        return mReceiver;
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter;
        BroadcastReceiver receiver = getReceiver();
        // One IntentFilter per action, all pointing to the same receiver.
        for (String string : mBroadcastFilters) {
            filter = new IntentFilter(string);
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, filter);
        }
    }

    public void registerBackPressListener(OnBackPressObserver onBackPressObserver) {
        mOnBackPressObservers.add(new WeakReference<>(onBackPressObserver));
    }

    /**
     * Every live observer is asked, even after one has answered. An observer that returns false
     * blocks the default back handling. Example: observers answering true and false means
     * super.onBackPressed does not run.
     */
    @Override
    public void onBackPressed() {
        boolean hasListeners = false;
        for (WeakReference<OnBackPressObserver> listener : mOnBackPressObservers) {
            OnBackPressObserver observer = listener.get();
            if (observer != null) {
                if (!observer.onBackPressed()) {
                    hasListeners = true;
                }
            }
        }

        if (!hasListeners) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean success;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Goes up to the declared parent activity when the manifest names one. Otherwise
                // it acts as back, so back-press observers still get a say.
                if (NavUtils.getParentActivityIntent(this) != null) {
                    NavUtils.navigateUpFromSameTask(this);
                } else {
                    onBackPressed();
                }
                success = true;
                break;
            default:
                success = super.onOptionsItemSelected(item);
        }
        return success;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Timber.tag(TAG).d("requestCode - " + requestCode + ", " + "resultCode - "
                + resultCode + ", data - " + data);
        switch (requestCode) {
            // The answer from FirstSyncActivity. RESULT_OK continues into onCreateWithAccount
            // without saved state. Any other result, including a cancel, finishes this activity.
            case 1023: {
                if (resultCode == RESULT_OK) {
                    onCreateWithAccount(null);
                } else {
                    finish();
                }
                break;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Undoes every registration made in onResume, so no broadcast reaches a paused screen.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mReceiver);
    }

    public void setStatusBarColor(int statusBarColor) {
        // только для LOLLIPOP и выше
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // The system-bar background flag is what lets setStatusBarColor take effect. Below
            // Lollipop the method does nothing.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(statusBarColor);
        }
    }

    /**
     * Displays a message
     *
     * @param message message to show to the user
     */
    public void error(final String message) {
        // Can be called from any thread, since observeOn moves the toast onto the main thread.
        Observable.just(message).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
                Toast.makeText(getContext(), s, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Позволяет разным активити отключить обработку оповещений о лимитах
     */
    protected boolean showPremiumLimits() {
        // Subclasses return false to skip the premium-limit dialog. The broadcast still returns
        // early, so onBroadcastReceived does not see it.
        return true;
    }

    /**
     * Позволяет текущему активити сообщить фрагменту, что пользователь нажал на лимит
     */
    protected void notifyFragmentOnLimitsClicked(boolean result) {

    }

    /**
     * Позволяет текущему активити сообщить фрагменту про изменения в листах профиля
     */
    protected void notifyFragmentOnProfileListsChanged() {

    }

    /**
     * Display a Snackbar bottom of the screen
     *
     * @param message message to show
     */
    public Snackbar makeSnackbar(String message) {
        return makeSnackbar(message, Snackbar.LENGTH_SHORT);
    }

    /**
     * Anchored to the content view. OR-ing the gravity keeps the snackbar's existing vertical
     * placement and adds horizontal centering.
     */
    protected Snackbar makeSnackbar(String message, int duration) {

        Snackbar snackbar = Snackbar.make(
                findViewById(android.R.id.content), message, duration);

        // Центрируем
        View view = snackbar.getView();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        params.gravity |= Gravity.CENTER_HORIZONTAL;

        return snackbar;
    }

    /**
     * A rationale is due when the stored preference flag says so or when the system reports one.
     * With an explanation, the dialog's confirm button sends the system request and clears the
     * flag, and its other button reports empty arrays to onRequestPermissionsResult. When no
     * rationale is due, a settings snackbar shows the explanation's message, and request code 10
     * also gets the empty result. Without an explanation, the request goes out directly, or the
     * default settings snackbar is shown.
     */
    protected void requestPermission(final int reqCode, final String name, ExplanationViewModel explanation) {
        if (explanation != null) {
            if (AppManager.getPreferenceManager().shouldShowRequestPermissionRationale(name) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(this, name)) {
                PermissionExplanationDialogFragment.show(getSupportFragmentManager(), explanation, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestPermission(reqCode, name);
                        AppManager.getPreferenceManager().setShouldShowRequestPermissionRationale(name, false);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onRequestPermissionsResult(reqCode, new String[]{}, new int[]{});
                    }
                });
            } else {
                showPermissionsSettingsSnackbar(AppManager.getString(explanation.getMessageResId()));
                if (reqCode == 10) {
                    onRequestPermissionsResult(reqCode, new String[]{}, new int[]{});
                }
            }
        } else if (AppManager.getPreferenceManager().shouldShowRequestPermissionRationale(name) ||
                ActivityCompat.shouldShowRequestPermissionRationale(this, name)) {
            requestPermission(reqCode, name);
            AppManager.getPreferenceManager().setShouldShowRequestPermissionRationale(name, false);
        } else {
            showPermissionsSettingsSnackbar(getString(R.string.permission_request_location_default_rationale));
        }
    }

    /** Calendar access is asked for as the calendar code uses it: reading with writing. */
    protected void requestPermission(final int reqCode, final String name) {
        // Both calendar permissions share one system dialog, and the results come back in
        // onRequestPermissionsResult under reqCode.
        ActivityCompat.requestPermissions(BaseActivity.this, Manifest.permission.WRITE_CALENDAR.equals(name)
                ? new String[]{Manifest.permission.READ_CALENDAR, name} : new String[]{name}, reqCode);
    }

    /**
     * The action opens this package's app-details settings page. The resolveActivity check skips
     * startActivity when no activity can handle that intent, which would otherwise throw.
     */
    protected void showPermissionsSettingsSnackbar(String message) {
        final Snackbar snackbar = makeSnackbar(message, Snackbar.LENGTH_LONG);
        if (snackbar != null) {
            snackbar.setAction(R.string.open_settings, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                    }
                }
            });

            //делаем чтобы не резалось сообщение в диалоге если оно длинное
            TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
            // Up to three lines, so a long settings message is not cut short.
            if (textView != null) textView.setMaxLines(3);

            snackbar.show();
        }
    }

    /**
     * Reads the account off the main thread on the io scheduler, fire-and-forget, with an observer
     * that does nothing. A checkAttachLimits result of 2, 3 or 4 maps to SPACE_50, SPACE_75 or
     * SPACE_100, and any other value sends nothing. Action 0 records the popup as shown and action
     * 1 records the upgrade click; other values record nothing.
     */
    public void trackSpacePopup(final int action) {
        Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                SymezoAccount account = AppManager.getInstance().getAccount();

                AnalyticsManager.Values.Space space = null;

                switch (account.checkAttachLimits()) {
                    case 2:
                        space = AnalyticsManager.Values.Space.SPACE_50;
                        break;
                    case 3:
                        space = AnalyticsManager.Values.Space.SPACE_75;
                        break;
                    case 4:
                        space = AnalyticsManager.Values.Space.SPACE_100;
                        break;
                }

                if (space != null) {
                    AnalyticsManager.Values.Premium premium;
                    if (account.isPremium()) {
                        premium = AnalyticsManager.Values.Premium.TRUE;
                    } else {
                        premium = AnalyticsManager.Values.Premium.FALSE;
                    }

                    if (action == 0) {
                        AppManager.getAnalytics().spacePopupShown(space, premium);
                    } else if (action == 1) {
                        AppManager.getAnalytics().spacePopupUpgradeClicked(space, premium);
                    }
                }

                subscriber.onNext(null);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(MyObservers.<Void>empty());
    }

    /**
     * Uses the activity context, unlike error, and must be called on the main thread.
     */
    public void toast(String message){
        Toast.makeText(this,message,Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the calendar-write request is handled here: once all grants verify, reminders are
        // synced. Subclasses that override this should call super to keep that.
        switch (requestCode) {
            case PermissionsManager.REQUEST_CODE_WRITE_CALENDAR: {
                if (PermissionsManager.verifyPermissions(grantResults)) {
                    RemindersManagerImpl.getInstance().syncReminders(this);
                }
            }
        }
    }
}
