/*
 * Main screen that picks which list section to show from the launching intent, using its item
 * extras first and its data URI second. It then tells the base drawer activity, through
 * initRootItemFragment, to add the root item fragment only when neither was given. While in the
 * foreground, for an authenticated account whose last sync time is not positive, it listens to
 * system sync status to show or hide a progress view. When that sync is over it stops listening
 * and may ask once for calendar write permission if reminders exist. Up navigation, snackbars,
 * profile list and limit changes, and permission results are forwarded to the current list
 * fragment.
 */
package com.symezo.android.ui.activities;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SyncStatusObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Pair;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.account.SymezoAccount;
import com.symezo.android.db.rows.ItemRow;
import com.symezo.android.managers.ItemManager;
import com.symezo.android.managers.PermissionsManager;
import com.symezo.android.managers.PingManager;
import com.symezo.android.managers.ReleasesManager;
import com.symezo.android.managers.RequestSyncManager;
import com.symezo.android.service.AddToAccountService;
import com.symezo.android.service.ForegroundSyncService;
import com.symezo.android.ui.fragments.HomeScreenItemListFragment;
import com.symezo.android.ui.fragments.ItemListFragment;
import com.symezo.android.ui.fragments.NavigationHelper;
import com.symezo.android.ui.interfaces.OnPermissionResultListener;
import com.symezo.android.utils.MyObservers;
import com.symezo.android.utils.Views;

import java.util.Collections;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

import timber.log.Timber;

/**
 * Main activity holding the navigation drawer and the item list fragments.
 */
public class MainActivity extends BaseDrawerActivity {

    public static final String TAG = MainActivity.class.getSimpleName();

    // Sync handling, injected by MainActivity$$ViewInjector
    public View mViewSyncProgress;

    /**
     * Set only in onResume while the account has never synced and cleared by removeStatusChanges;
     * the drawer-closed listener calls it only while it is non-null.
     */
    private SyncStatusObserver mSyncObserver;
    /**
     * Handle returned by ContentResolver.addStatusChangeListener, kept so the listener can be
     * removed; it is nulled after removal so a second removal is skipped.
     */
    private Object mSyncHandle;

    /**
     * Written by detectExtraOrDataFromIntent: true only when the intent has neither the item id
     * extra nor a data URI; the settings, billing and add-to-account paths leave it unchanged.
     */
    private boolean mInitRootItemFragment;

    /**
     * Makes the calendar permission request go out at most once per activity instance, however
     * many times the progress view is hidden.
     */
    private boolean mRequestCalendarPermissions = true;

    /**
     * Packs the item fields under the same extra keys that detectExtraOrDataFromIntent reads back,
     * so a key renamed on one side breaks the other. The protected and only-priorities flags read
     * there are not set here and so read as false.
     */
    public static Intent createIntent(Context context, long parentItemId, long itemId,
                                      String itemTitle, int itemType, int itemColor, long rootParentId) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("com.symezo.android.Extra.ITEM_ID_EXTRA", itemId);
        intent.putExtra("com.symezo.android.Extra.ITEM_PARENT_ID_EXTRA", parentItemId);
        intent.putExtra("com.symezo.android.Extra.ITEM_TITLE_EXTRA", itemTitle);
        intent.putExtra("com.symezo.android.Extra.ITEM_TYPE_EXTRA", itemType);
        intent.putExtra("com.symezo.android.Extra.ITEM_COLOR_EXTRA", itemColor);
        intent.putExtra("com.symezo.android.Extra.ITEM_ROOT_PARENT_ID_EXTRA", rootParentId);
        return intent;
    }

    /**
     * A shared-element transition is used only when a view is passed and the device runs Jelly
     * Bean or later; otherwise the activity starts with no options bundle.
     */
    public static void open(Activity from, View transitionView, long parentItemId, long itemId,
                            String itemTitle, int itemType, int itemColor, long rootParentId) {
        Intent intent = createIntent(from, parentItemId, itemId, itemTitle, itemType, itemColor, rootParentId);
        if(transitionView == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            from.startActivity(intent);
        } else {
            ActivityOptionsCompat options = ActivityOptionsCompat.
                    makeSceneTransitionAnimation(from, transitionView, ViewCompat.getTransitionName(transitionView));
            from.startActivity(intent, options.toBundle());
        }
    }

    /**
     * Passes a null view, so this form always takes the plain startActivity path.
     */
    public static void open(Activity from, long parentId, long itemId,
                            String itemTitle, int itemType, int itemColor, long rootParentId) {
        open(from, null, parentId, itemId, itemTitle, itemType, itemColor, rootParentId);
    }

    /**
     * Detect the extras passed inside intent and set the parent item fragment accordingly.
     * @param intent received through onCreate or onNewIntent
     */
    private void detectExtraOrDataFromIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        Uri data = intent.getData();
        // Check for extras
        if(extras != null && extras.containsKey("com.symezo.android.Extra.ITEM_ID_EXTRA")) {
            // Absent keys read back as 0, false or null, so only the item id is known to be
            // present in this branch.
            final long itemId = extras.getLong("com.symezo.android.Extra.ITEM_ID_EXTRA");
            final long parentId = extras.getLong("com.symezo.android.Extra.ITEM_PARENT_ID_EXTRA");
            final int type = extras.getInt("com.symezo.android.Extra.ITEM_TYPE_EXTRA");
            final int color = extras.getInt("com.symezo.android.Extra.ITEM_COLOR_EXTRA");
            final String itemName = extras.getString("com.symezo.android.Extra.ITEM_TITLE_EXTRA");
            final long rootParentId = extras.getLong("com.symezo.android.Extra.ITEM_ROOT_PARENT_ID_EXTRA");
            boolean isProtected = extras.getBoolean("com.symezo.android.Extra.ITEM_PROTECTED_EXTRA");
            boolean onlyPrioritized = extras.getBoolean("com.symezo.android.Extra.ONLY_PRIORITIES_EXTRA");
            // Every intent with an item id clears this, so the base class does not add the root
            // item fragment on top of the section chosen here.
            mInitRootItemFragment = false;
            // Special ids are tested before the widget check: the account's trash id opens the
            // trash, -10 forces a sync and opens the priorities, and -103 opens the templates.
            if(itemId == AppManager.getInstance().getAccount().getTrashId()) {
                NavigationHelper.openTrash(this, R.id.navigation_fragment_container);
            } else if(itemId == -10L) {
                // Priorities requested, force sync
                RequestSyncManager.getInstance().requestSync(0L).subscribe(MyObservers.empty());
                NavigationHelper.openPriorities(this, R.id.navigation_fragment_container);
            } else if(itemId == -103L) {
                NavigationHelper.openTemplates(this, R.id.navigation_fragment_container);
            } else if(extras.containsKey(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
                // User clicked on widget (comes from a widget action)
                if(onlyPrioritized) {
                    // User clicked on priority, open the priority list but no specific item
                    NavigationHelper.openPriorities(this, R.id.navigation_fragment_container);
                } else if(parentId == AppManager.getInstance().getAccount().getInboxId()) {
                    // Reached from a widget click only when the only-priorities flag is false and
                    // the parent is the inbox; a widget click with any other parent opens no list
                    // here.
                    NavigationHelper.openInbox(this, R.id.navigation_fragment_container);
                }
                // Then open item activity
                Observable<Pair<Boolean, String>> openObservable;
                // Protected items go through the password check; unprotected ones get an immediate
                // (true, null) pair, so both paths share the open step below.
                if(isProtected)
                    openObservable = ItemManager.checkPasswordObservable(this, itemId);
                else
                    openObservable = Observable.just(new Pair<Boolean, String>(true, null));
                // The item activity opens only when the pair's first value is true, and the pair's
                // second value is handed to ItemActivity.open with the item fields.
                openObservable.doOnNext(new Action1<Pair<Boolean, String>>() {
                    @Override
                    public void call(Pair<Boolean, String> authRequest) {
                        if(authRequest.first)
                            ItemActivity.open(MainActivity.this, parentId, itemId,
                                    itemName, type, color, authRequest.second, rootParentId);
                    }
                }).subscribe(MyObservers.<Pair<Boolean, String>>empty());
            } else {
                // The item list opens only when no fragment carries the list tag, so routing again
                // from onNewIntent does not add a second list while one exists.
                Fragment mainFragment = getSupportFragmentManager().findFragmentByTag(ItemListFragment.TAG);
                if(mainFragment == null)
                    NavigationHelper.openItem(this, R.id.navigation_fragment_container, parentId, itemId, itemName,
                            type, color, false, rootParentId);

            }
        } else {
            if(data != null) {
                // Each path is compared whole against a string resource; the inbox, gdl and lists
                // paths also force a sync, while the company path does not.
                if(getString(R.string.intent_uri_path_user).equals(data.getPath())) {
                    // Default
                    RequestSyncManager.getInstance().requestSync(0L).subscribe(MyObservers.empty());
                    NavigationHelper.openInbox(this, R.id.navigation_fragment_container);
                    mInitRootItemFragment = false;
                } else if(getString(R.string.intent_uri_path_gdl).equals(data.getPath())) {
                    // GDL
                    RequestSyncManager.getInstance().requestSync(0L).subscribe(MyObservers.empty());
                    NavigationHelper.openGdl(this, R.id.navigation_fragment_container);
                    mInitRootItemFragment = false;
                } else if(getString(R.string.intent_uri_path_company).equals(data.getPath())) {
                    // Company
                    NavigationHelper.openCompany(this, R.id.navigation_fragment_container);
                    mInitRootItemFragment = false;
                } else if(getString(R.string.intent_uri_path_lists).equals(data.getPath())) {
                    // Lists
                    RequestSyncManager.getInstance().requestSync(0L).subscribe(MyObservers.empty());
                    NavigationHelper.openLists(this, R.id.navigation_fragment_container);
                    mInitRootItemFragment = false;
                } else if(getString(R.string.intent_uri_path_settings).equals(data.getPath())) {
                    // Settings
                    startActivity(new Intent(this, SettingsActivity.class));
                    // Settings, billing and add-to-account hand off to another component and
                    // finish this activity without touching mInitRootItemFragment.
                    finish();
                } else if(getString(R.string.intent_uri_path_billing).equals(data.getPath())) {
                    // Billing
                    startActivity(new Intent(this, BillingActivity.class));
                    finish();
                } else if(getString(R.string.intent_uri_path_add_to_account).equals(data.getPath())) {
                    // Add to account
                    Intent service = new Intent("com.symezo.android.Actions.ADD_TO_ACCOUNT");
                    service.setClass(MainActivity.this, AddToAccountService.class);
                    // The service gets the whole URI as its data to work from, and this activity
                    // finishes right after starting it.
                    service.setData(data);
                    startService(service);
                    finish();
                } else {
                    // Unlike the exact path checks above, the item redirect marker is searched for
                    // anywhere in the full URI string, including the query.
                    if(data.toString().contains(getString(R.string.intent_uri_path_item_redirect))) {
                        handleItemRedirect(data);
                    } else {
                        // Any other URI falls back to a sync followed by the inbox.
                        RequestSyncManager.getInstance().requestSync(0L).subscribe(MyObservers.empty());
                        // For the moment just open the Inbox
                        NavigationHelper.openInbox(this, R.id.navigation_fragment_container);
                        mInitRootItemFragment = false;
                    }
                }
            } else {
                // A plain launch with no item extras and no data leaves the section to the base
                // class's root item fragment.
                mInitRootItemFragment = true;
            }
        }
    }

    /**
     * Reads the item_id query parameter and opens gdl when the item is enhanced, otherwise the
     * inbox. Example: item_id=42 with gdl enabled and a stored enhanced row opens gdl at once;
     * with no stored row it syncs item 42 and decides after the sync. A missing or non-numeric id
     * makes parseLong throw NumberFormatException, which is logged and leaves -1.
     */
    private void handleItemRedirect(Uri data) {
        final String itemId = data.getQueryParameter("item_id");
        // -1 marks an unusable id; the check below treats any value of -1 or lower the same way.
        long itemIdL = -1;
        try {
            itemIdL = Long.parseLong(itemId);
        } catch (NumberFormatException e) {
            Timber.e(e, "Can't parse itemId=%s", itemId);
        }
        boolean fromGdl = false;

        if(itemIdL > -1 && AppManager.getPreferenceManager().getGdlEnabled()) {
            // The row is looked up and read back by the raw query string in the item_server_id
            // column, not by the parsed long.
            ItemRow itemRow = AppManager.getInstance().getUIDataProvider().get(ItemRow.class,
                    Collections.singletonList(itemId), "item_server_id",
                    "item_server_id").get(itemId);
            if(itemRow == null) {
                // The row is not stored locally, so sync this item on the io scheduler and choose
                // the section on the main thread once the sync completes, since the choice depends
                // on the synced row.
                RequestSyncManager.getInstance().requestSync(itemIdL, 0L)
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<Boolean>() {
                            @Override
                            public void onCompleted() {
                                // Re-read after the sync; a row that is still missing or not
                                // enhanced falls back to the inbox, as does any sync error below.
                                ItemRow itemRow = AppManager.getInstance().getUIDataProvider().get(ItemRow.class,
                                        Collections.singletonList(itemId), "item_server_id",
                                        "item_server_id").get(itemId);
                                // Item should be in DB, open GDL if is an enhanced item
                                if(itemRow != null && itemRow.isEnhanced()) {
                                    NavigationHelper.openGdl(MainActivity.this, R.id.navigation_fragment_container);
                                } else {
                                    NavigationHelper.openInbox(MainActivity.this, R.id.navigation_fragment_container);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                Timber.e(e.getMessage());
                                NavigationHelper.openInbox(MainActivity.this, R.id.navigation_fragment_container);
                            }

                            @Override
                            public void onNext(Boolean aBoolean) {
                                // Do nothing
                            }
                        });

            } else{
                fromGdl = itemRow.isEnhanced();
                if(fromGdl)
                    NavigationHelper.openGdl(this, R.id.navigation_fragment_container);
                else
                    NavigationHelper.openInbox(this, R.id.navigation_fragment_container);
            }
        } else {
            // Reached when the id is invalid or gdl is disabled; the sync is still requested with
            // itemIdL, which may be -1.
            RequestSyncManager.getInstance().requestSync(itemIdL, 0L).subscribe(MyObservers.empty());
            // For the moment just open the Inbox
            NavigationHelper.openInbox(this, R.id.navigation_fragment_container);
        }


        // Cleared on every path, including the asynchronous one whose section opens only after the
        // sync ends.
        mInitRootItemFragment = false;

    }

    @Override
    protected void onCreateWithAccount(Bundle savedInstanceState) {
        // Routing runs before the base class setup, so mInitRootItemFragment and any chosen
        // section are already set when super.onCreateWithAccount runs.
        detectExtraOrDataFromIntent(getIntent());
        ForegroundSyncService.stopService(getContext());
        super.onCreateWithAccount(savedInstanceState);
        // Closing the drawer rechecks sync status through the current observer, so the progress
        // view reflects any change missed while the drawer was open.
        mDrawerController.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                if(mSyncObserver != null)
                    mSyncObserver.onStatusChanged(0);
            }
        });
        // Launch ping
        PingManager.getInstance().ping();
        // Check Releases
        ReleasesManager.checkReleases();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Authenticated account that has never been synced yet
        SymezoAccount account = AppManager.getInstance().getAccount();
        // Tracking applies only to an authenticated account whose last sync time is zero or less;
        // otherwise nothing is registered and mSyncObserver stays null after onPause.
        if(account.isAuthenticated() && account.getLastSyncTime() <= 0) {
            mSyncObserver = new SyncStatusObserver() {
                @Override public void onStatusChanged(int which) {
                    SymezoAccount account = AppManager.getInstance().getAccount();
                    boolean inProgress = false;
                    // The account is re-read on each callback, so once a positive last sync time
                    // is recorded, progress is reported as hidden even while a sync is still
                    // active.
                    if(account.isAuthenticated() && account.getLastSyncTime() <= 0) {
                        // Status callbacks can arrive off the main thread, which is why
                        // setProgressVisible posts its view changes to the main handler.
                        inProgress = ContentResolver.isSyncActive(account.getAndroidAccount(), "com.symezo.android");
                    }
                    setProgressVisible(inProgress);
                }
            };
            //Check for the first time
            mSyncObserver.onStatusChanged(0);
            // Watch for active sync state changes
            final int mask = ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE |
                    ContentResolver.SYNC_OBSERVER_TYPE_PENDING;
            // Both active and pending changes fire the observer; the handle is kept so onPause or
            // the hidden-progress path can unregister it.
            mSyncHandle = ContentResolver.addStatusChangeListener(mask, mSyncObserver);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Do not check for sync status when activity is not in foreground
        removeStatusChanges();
    }

    /**
     * Posts to the main handler so the view is always touched on the main thread. Hiding also
     * unregisters the sync listener, so tracking ends at the first report of no active sync. Then,
     * if calendar write permission is missing, it checks on the io scheduler whether any reminders
     * exist.
     */
    private void setProgressVisible(final boolean visible) {
        AppManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if(visible)
                    Views.show(mViewSyncProgress);
                else {
                    Views.gone(mViewSyncProgress);
                    removeStatusChanges();
                    if(!PermissionsManager.canWriteCalendar()) {
                        Observable.defer(new Func0<Observable<Boolean>>() {
                                    @Override
                                    public Observable<Boolean> call() {
                                        // Deferred so the reminders query runs on the io scheduler
                                        // when subscribed, not on the main thread while the chain
                                        // is being built.
                                        return Observable.just(!AppManager.getInstance().getUIDataProvider().getReminders().isEmpty());
                                    }
                                })
                                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Observer<Boolean>() {
                                    @Override
                                    public void onCompleted() {

                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        Timber.e(e.getMessage());
                                    }

                                    @Override
                                    public void onNext(Boolean request) {
                                        // The flag is cleared before sending, so later
                                        // hidden-progress reports in this instance send no further
                                        // request.
                                        if(request && mRequestCalendarPermissions) {
                                            mRequestCalendarPermissions = false;
                                            PermissionsManager.sendRequestWriteCalendarPermission();
                                        }
                                    }
                                });
                    }
                }
            }
        });
    }

    /**
     * Can be called more than once: the listener is removed only while the handle is non-null, and
     * clearing mSyncObserver makes the drawer-closed listener skip its recheck.
     */
    private void removeStatusChanges() {
        if(mSyncHandle != null) {
            ContentResolver.removeStatusChangeListener(mSyncHandle);
            mSyncHandle = null;
        }
        mSyncObserver = null;
    }

    @Override
    protected boolean initRootItemFragment() {
        // Read by the base class to decide whether to add the root item fragment; reflects the
        // last intent routed by detectExtraOrDataFromIntent.
        return mInitRootItemFragment;
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_main;
    }

    /**
     * setIntent is not called, so getIntent still returns the launching intent; the new intent is
     * routed directly instead.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // Check if the account is authenticated before handling the intent
        if(!AppManager.getInstance().getAccount().isAuthenticated()) {
            // An account that is no longer authenticated is sent to the start proxy and this
            // screen closes without routing the intent.
            startActivity(new Intent(this, StartProxyActivity.class));
            finish();
        } else {
            detectExtraOrDataFromIntent(intent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // When a HomeScreenItemListFragment holds the list tag, its result for the home press is
        // returned as is, even false, and super is not called.
        if(item.getItemId() == android.R.id.home) {
            // Pass the message to the main list fragment
            Fragment mainFragment = getSupportFragmentManager().findFragmentByTag(ItemListFragment.TAG);
            if(mainFragment!= null && mainFragment instanceof HomeScreenItemListFragment)
                return mainFragment.onOptionsItemSelected(item);

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Snackbar makeSnackbar(String message) {
        // The fragment is found here by container id, not by tag; only the two list types give a
        // coordinator layout to anchor to, and anything else falls back to the base snackbar.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.navigation_fragment_container);
        Snackbar snackbar;
        if(fragment instanceof ItemListFragment) {
            snackbar = Snackbar.make(((ItemListFragment) fragment).coordinatorLayout, message, Snackbar.LENGTH_SHORT);
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) snackbar.getView().getLayoutParams();
            // OR-ing keeps the existing gravity bits and adds horizontal centring.
            params.gravity |= Gravity.CENTER_HORIZONTAL;
        } else if(fragment instanceof HomeScreenItemListFragment){
            snackbar = Snackbar.make(((HomeScreenItemListFragment) fragment).coordinatorLayout, message, Snackbar.LENGTH_SHORT);
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) snackbar.getView().getLayoutParams();
            params.gravity |= Gravity.CENTER_HORIZONTAL;
        } else {
            snackbar = super.makeSnackbar(message);
        }
        return snackbar;
    }

    @Override
    protected void notifyFragmentOnProfileListsChanged() {
        // Base handling runs first, then the change is forwarded to whichever of the two list
        // types holds the list tag; any other type is ignored.
        super.notifyFragmentOnProfileListsChanged();
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(ItemListFragment.TAG);
        if(fragment instanceof ItemListFragment)
            ((ItemListFragment)fragment).onProfileListsChanged();
        else if(fragment instanceof HomeScreenItemListFragment)
            ((HomeScreenItemListFragment)fragment).onProfileListsChanged();
    }

    @Override
    protected void notifyFragmentOnLimitsClicked(boolean clickable) {
        // Unlike the profile-lists hook, no base handling runs here, and a fragment of any other
        // type under the tag gets nothing.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(ItemListFragment.TAG);
        if(fragment instanceof ItemListFragment)
            ((ItemListFragment)fragment).onClickLimits(clickable);
        else if(fragment instanceof HomeScreenItemListFragment)
            ((HomeScreenItemListFragment)fragment).onClickLimits(clickable);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The base class sees the result first, then the tagged fragment is told granted or denied
        // according to verifyPermissions over the grant results.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Looked up by tag: a section opened from the drawer sits in the inner container.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(ItemListFragment.TAG);
        // A fragment that does not implement the listener receives no callback.
        if(fragment instanceof OnPermissionResultListener) {
            if(PermissionsManager.verifyPermissions(grantResults))
                ((OnPermissionResultListener)fragment).onGrantedPermission(requestCode);
            else
                ((OnPermissionResultListener)fragment).onDeniedPermission(requestCode);
        }

    }
}
