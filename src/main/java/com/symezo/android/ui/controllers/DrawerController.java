/*
 * Keeps the navigation drawer's DrawerModel up to date with account data, list counts, company
 * data and the unread-notification preference. It also turns drawer item clicks into fragment
 * navigation or activity starts. The constructor fills the model, restores the selected position
 * and may open a first fragment. Later broadcasts and preference changes refill the same model.
 * setUp must receive the DrawerLayout before any click that closes the drawer, because those
 * clicks read mDrawerLayout. Every drawer event is passed on to an optional second listener.
 */
package com.symezo.android.ui.controllers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.account.SymezoAccount;
import com.symezo.android.managers.PreferenceManager;
import com.symezo.android.ui.activities.BaseActivity;
import com.symezo.android.ui.activities.BaseDrawerActivity;
import com.symezo.android.ui.activities.NotificationListActivity;
import com.symezo.android.ui.activities.ProfileActivity;
import com.symezo.android.ui.activities.SettingsActivity;
import com.symezo.android.ui.fragments.NavigationHelper;
import com.symezo.android.ui.models.DrawerModel;
import com.symezo.android.ui.models.ProfileListsModel;
import com.symezo.android.ui.views.DrawerView;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Action1;

public class DrawerController extends BaseController implements SharedPreferences.OnSharedPreferenceChangeListener,
        DrawerLayout.DrawerListener, DrawerView.ViewListener {

    public static final String TAG = DrawerController.class.getSimpleName();

    private DrawerLayout mDrawerLayout;

    /**
     * Index of the current drawer entry. -1 means nothing is chosen, and that is the only state in
     * which initFragmentIfNeeded opens a fragment. Values set here: 0 company, 1 gdl, 2 templates,
     * 3 priorities, 4 lists, 5 radar, 6 inbox, 7 trash, 8 settings, 9 help.
     */
    private int mSelectedPosition = -1;
    /**
     * When true, the controller opens the first fragment itself, both at construction and again
     * after each count-related broadcast.
     */
    private boolean mInitRootItemFragment;
    /**
     * Read from preferences once and cleared in setUp after the drawer has been opened, so the
     * automatic opening happens only one time.
     */
    private boolean mShowDrawer;
    /**
     * Optional extra listener that receives every drawer event after this controller's own
     * handling.
     */
    private DrawerLayout.DrawerListener mDrawerListener;

    public DrawerController(BaseDrawerActivity activity, boolean startInited, Bundle bundle) {
        super(activity);
        mInitRootItemFragment = startInited;
        SymezoAccount account = AppManager.getInstance().getAccount();
        addBroadcastFilter("com.symezo.android.Actions.PROFILE_LISTS_CHANGED_INTENT");
        addBroadcastFilter("com.symezo.android.Actions.PROFILE_COMPANY_CHANGED_INTENT");
        addBroadcastFilter("com.symezo.android.Actions.RECENT_COUNT_CHANGED_INTENT");
        addBroadcastFilter("com.symezo.android.Actions.USED_SPACE_CHANGED_INTENT");
        mShowDrawer = AppManager.getPreferenceManager().getShowDrawer();
        DrawerModel model = new DrawerModel();
        setModel(model);
        fillModel(getModel(), account, ProfileListsModel.getInstance());
        fillModel(getModel(), ProfileListsModel.getInstance());
        fillModelUnreadNotificationsCount(getModel());
        // The restore must come before initFragmentIfNeeded, so that a saved position (any value
        // >= 0) stops a fragment from being opened again.
        retainInstanceState(bundle);
        if (mInitRootItemFragment) {
            initFragmentIfNeeded();
        }
        // Registered last, when the model already holds the current unread count; later changes to
        // it arrive through onSharedPreferenceChanged.
        AppManager.getPreferenceManager().getPreferences()
                .registerOnSharedPreferenceChangeListener(this);
    }

    public void setDrawerListener(DrawerLayout.DrawerListener drawerListener) {
        this.mDrawerListener = drawerListener;
    }

    /**
     * Opens a first screen only when an activity is attached, nothing is selected and the account
     * is authenticated. With new gdl items (count > 0) it opens gdl as position 1; otherwise it
     * opens inbox as position 6. Positions never return to -1, so this opens at most one fragment
     * per controller. A start while unauthenticated is retried by the count broadcasts when
     * mInitRootItemFragment is set.
     */
    private void initFragmentIfNeeded() {
        BaseActivity activity = getActivity();
        if (activity != null
                && mSelectedPosition < 0
                && AppManager.getInstance().getAccount().isAuthenticated()) {
            if (ProfileListsModel.getInstance().getGdlNewCount() > 0) {
                mSelectedPosition = 1;
                NavigationHelper.openGdl(activity, R.id.navigation_fragment_container);
            } else {
                mSelectedPosition = 6;
                NavigationHelper.openInbox(activity, R.id.navigation_fragment_container);
            }
        }
    }

    /**
     * Opens the drawer on the given view once if the show-drawer preference was set, then clears
     * the field and asks the preference manager to reset the stored value. Each call adds this
     * controller as a drawer listener.
     */
    public void setUp(DrawerLayout drawerLayout, View view) {
        mDrawerLayout = drawerLayout;
        if (mShowDrawer) {
            mDrawerLayout.openDrawer(view);
            mShowDrawer = false;
            AppManager.getPreferenceManager().resetShowDrawer();
        }
        mDrawerLayout.addDrawerListener(this);
    }

    @Override
    public DrawerModel getModel() {
        return (DrawerModel) super.getModel();
    }

    @Override
    public void onBroadcastReceived(Context context, Intent intent) {
        // The three count-related actions refill counts and profile data, and may open the first
        // fragment now that data has arrived. A company change refills only the company data. Any
        // other action has no effect.
        switch (intent.getAction()) {
            case "com.symezo.android.Actions.RECENT_COUNT_CHANGED_INTENT":
            case "com.symezo.android.Actions.USED_SPACE_CHANGED_INTENT":
            case "com.symezo.android.Actions.PROFILE_LISTS_CHANGED_INTENT":
                fillModel(getModel(), AppManager.getInstance().getAccount(),
                        ProfileListsModel.getInstance());
                if (mInitRootItemFragment) {
                    initFragmentIfNeeded();
                }
                break;
            case "com.symezo.android.Actions.PROFILE_COMPANY_CHANGED_INTENT":
                fillModel(getModel(), ProfileListsModel.getInstance());
                break;
        }
    }

    @Override
    public void resetController() {
        mDrawerLayout = null;
    }

    private static DrawerModel fillModel(DrawerModel model, ProfileListsModel listsModel) {
        model.setCompanyData(listsModel.getCompany());
        return model;
    }

    /**
     * All eleven counts are copied in every case. Profile fields are copied only for an
     * authenticated account, so an unauthenticated account leaves earlier profile data in the
     * model untouched.
     */
    private static DrawerModel fillModel(DrawerModel model,
                                         SymezoAccount account,
                                         ProfileListsModel listsModel) {
        model.setCountData(listsModel.getListsCount(),
                listsModel.getInboxCount(),
                listsModel.getInboxNewCount(),
                listsModel.getTrashCount(),
                listsModel.getPrioritiesCount(),
                listsModel.getRadarCount(),
                listsModel.getRecentCount(),
                listsModel.getGdlCount(),
                listsModel.getGdlNewCount(),
                listsModel.getTemplatesCount(),
                listsModel.getCompanyCount());
        if (account.isAuthenticated()) {
            // The value is cast to double before dividing so that the ceil below rounds a partial
            // unit up, e.g. 1,572,864 / 1024 / 1024 = 1.5, which is passed as 2.
            double usedSpace = (double) account.getUsedSpace() / 1024 / 1024;
            model.setProfileData(account.getEmail(),
                    listsModel.getProfileName(),
                    listsModel.getProfileAvatar(),
                    account.getTotalSpace() / 1024 / 1024,
                    (int) Math.ceil(usedSpace),
                    account.getNotesCount(),
                    account.getTotalNotesCount(),
                    account.isPremium()
            );
        }
        return model;
    }

    /**
     * Reads the unread count stored in preferences; called at construction and on every change of
     * that preference key.
     */
    private static DrawerModel fillModelUnreadNotificationsCount(DrawerModel model) {
        model.setUnreadNotificationsCount(AppManager.getPreferenceManager()
                .getUnreadNotificationsCount());
        return model;
    }

    @Override
    public void onAvatarClick() {
        BaseActivity activity = getActivity();
        if (activity != null) {
            // The drawer closes at once here. Destination clicks instead close it after a short
            // delay through closeDrawers. ProfileActivity is then started from the application
            // context.
            mDrawerLayout.closeDrawers();
            activity.startActivity(new Intent(activity.getApplicationContext(), ProfileActivity.class));
        }
    }

    @Override
    public void onInboxClick() {
        BaseActivity activity = getActivity();
        if (activity != null) {
            NavigationHelper.openInbox(activity, R.id.navigation_fragment_container);
            mSelectedPosition = 6;
            closeDrawers();
        }
    }

    @Override
    public void onListsClick() {
        BaseActivity activity = getActivity();
        if (activity != null) {
            NavigationHelper.openLists(activity, R.id.navigation_fragment_container);
            mSelectedPosition = 4;
            closeDrawers();
        }
    }

    @Override
    public void onRadarClick() {
        BaseActivity activity = getActivity();
        if (activity != null) {
            NavigationHelper.openRadar(activity, R.id.navigation_fragment_container);
            mSelectedPosition = 5;
            closeDrawers();
        }
    }

    @Override
    public void onGdlClick() {
        BaseActivity activity = getActivity();
        if (activity != null) {
            NavigationHelper.openGdl(activity, R.id.navigation_fragment_container);
            mSelectedPosition = 1;
            closeDrawers();
        }
    }

    @Override
    public void onTemplatesClick() {
        BaseActivity activity = getActivity();
        if (activity != null) {
            NavigationHelper.openTemplates(activity, R.id.navigation_fragment_container);
            mSelectedPosition = 2;
            closeDrawers();
        }
    }

    @Override
    public void onCompanyClick(String companyName) {
        BaseActivity activity = getActivity();
        if (activity != null) {
            NavigationHelper.openCompany(activity, R.id.navigation_fragment_container);
            mSelectedPosition = 0;
            closeDrawers();
        }
    }

    @Override
    public void onTrashClick() {
        BaseActivity activity = getActivity();
        if (activity != null) {
            NavigationHelper.openTrash(activity, R.id.navigation_fragment_container);
            mSelectedPosition = 7;
            closeDrawers();
        }
    }

    @Override
    public void onPrioritiesClick() {
        BaseActivity activity = getActivity();
        if (activity != null) {
            NavigationHelper.openPriorities(activity, R.id.navigation_fragment_container);
            mSelectedPosition = 3;
            closeDrawers();
        }
    }

    /**
     * Closes the drawer after a 40 ms timer subscribed through the activity's bind, so the
     * navigation request comes first and the drawer shuts afterwards. mDrawerLayout is read when
     * the timer fires, not when it is scheduled.
     */
    private void closeDrawers() {
        BaseActivity activity = getActivity();
        if (activity != null) {
            activity.bind(Observable.timer(40, TimeUnit.MILLISECONDS))
                    .subscribe(new Action1<Long>() {
                        @Override
                        public void call(Long aLong) {
                            mDrawerLayout.closeDrawers();
                        }
                    });
        }
    }

    @Override
    public void onSettingsClick() {
        BaseActivity activity = getActivity();
        if (activity != null) {
            Intent intent = new Intent(activity, SettingsActivity.class);
            activity.startActivity(intent);
            // Settings leaves the drawer open and only records position 8.
            mSelectedPosition = 8;
        }
    }

    @Override
    public void onHelpClick() {
        mSelectedPosition = 9;
    }

    @Override
    public void onNotificationsClick() {
        BaseActivity activity = getActivity();
        if (activity != null) {
            // The drawer closes immediately and then the notification list starts.
            mDrawerLayout.closeDrawers();
            NotificationListActivity.start(activity);
        }
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        if (mDrawerListener != null) {
            mDrawerListener.onDrawerSlide(drawerView, slideOffset);
        }
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        // Every opening asks ProfileListsModel to query its counts again before the optional
        // listener is told.
        ProfileListsModel.getInstance().queryCount();
        if (mDrawerListener != null) {
            mDrawerListener.onDrawerOpened(drawerView);
        }
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        if (mDrawerListener != null) {
            mDrawerListener.onDrawerClosed(drawerView);
        }
    }

    @Override
    public void onDrawerStateChanged(int newState) {
        if (mDrawerListener != null) {
            mDrawerListener.onDrawerStateChanged(newState);
        }
    }

    private void retainInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // A missing "selected_position" key falls back to -1, the unselected value.
            mSelectedPosition = savedInstanceState.getInt("selected_position", -1);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Preference keys are compared with the enum constant's name. Only the
        // unread-notifications key refreshes the model; all other keys are ignored.
        if (PreferenceManager.Keys.UNREAD_NOTIFICATIONS_COUNT.name().equals(key)) {
            fillModelUnreadNotificationsCount(getModel());
        }
    }
}
