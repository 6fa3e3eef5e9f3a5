/*
 * Builds the launch intent for one item screen, carrying the item's ids, title, name, type, color,
 * check item, flags, rto and a plain password string as extras, and on creation reads them back to
 * place a fragment in the page container. The public open overloads fill in defaults and all lead
 * to one private open, which starts the activity, with a shared-element transition when a source
 * view is given. While running, the activity sends snackbars and permission results to whichever
 * fragment holds the container. The extra keys written here must match the keys read in
 * onCreateWithAccount exactly.
 */
package com.symezo.android.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.view.Gravity;
import android.view.View;

import com.symezo.android.R;
import com.symezo.android.managers.PermissionsManager;
import com.symezo.android.ui.fragments.ItemFragment;
import com.symezo.android.ui.fragments.ItemListFragment;
import com.symezo.android.ui.fragments.NavigationHelper;
import com.symezo.android.ui.interfaces.OnPermissionResultListener;
import com.symezo.android.ui.models.CheckItemModel;
import com.symezo.android.ui.models.ItemViewModel;

public class ItemActivity extends BaseActivity {

    public static final String TAG = ItemActivity.class.getSimpleName();

    /**
     * Writes every argument under a fixed key that onCreateWithAccount reads back. If a key is
     * renamed on only one side, the reader silently gets 0, false or null.
     */
    public static Intent createIntent(Context context, long parentId, long itemId, String title,
                                      String name, int type, int color, long rootParentId,
                                      CheckItemModel checkItem, boolean enhanced, boolean isTemplate,
                                      int rto, String plainPassword) {
        Intent intent = new Intent(context, ItemActivity.class)
                .putExtra("com.symezo.android.Extra.ITEM_ID_EXTRA", itemId)
                .putExtra("com.symezo.android.Extra.ITEM_PARENT_ID_EXTRA", parentId)
                .putExtra("com.symezo.android.Extra.ITEM_TITLE_EXTRA", title)
                .putExtra("com.symezo.android.Extra.ITEM_NAME_EXTRA", name)
                .putExtra("com.symezo.android.Extra.ITEM_TYPE_EXTRA", type)
                .putExtra("com.symezo.android.Extra.ITEM_COLOR_EXTRA", color)
                .putExtra("com.symezo.android.Extra.ITEM_ROOT_PARENT_ID_EXTRA", rootParentId)
                .putExtra("com.symezo.android.Extra.ITEM_CHECK_ITEM_MODEL_EXTRA", checkItem)
                .putExtra("com.symezo.android.Extra.ITEM_ENHANCED_EXTRA", enhanced)
                .putExtra("com.symezo.android.Extra.ITEM_TEMPLATE_EXTRA", isTemplate)
                .putExtra("com.symezo.android.Extra.ITEM_RTO_EXTRA", rto)
                .putExtra("com.symezo.android.Extra.ITEM_PLAIN_PASSWORD", plainPassword);
        return intent;
    }

    /**
     * Reuses the given intent, or makes a new one aimed at this activity when it is null, then
     * copies the item's fields in. Check item and rto are not written, so a screen opened this way
     * reads a null check item and an rto of 0. The item itself must not be null, since its getters
     * are called directly.
     */
    public static Intent populateIntent(Context context, Intent intent, ItemViewModel item) {
        if (intent == null)
            intent = new Intent(context, ItemActivity.class);

        intent
                .putExtra("com.symezo.android.Extra.ITEM_ID_EXTRA", item.getId())
                .putExtra("com.symezo.android.Extra.ITEM_PARENT_ID_EXTRA", item.getParentId())
                .putExtra("com.symezo.android.Extra.ITEM_TITLE_EXTRA", item.getTitle())
                .putExtra("com.symezo.android.Extra.ITEM_NAME_EXTRA", item.getName())
                .putExtra("com.symezo.android.Extra.ITEM_TYPE_EXTRA", item.getType())
                .putExtra("com.symezo.android.Extra.ITEM_COLOR_EXTRA", item.getColor())
                .putExtra("com.symezo.android.Extra.ITEM_ROOT_PARENT_ID_EXTRA", item.getRootParentId())
                .putExtra("com.symezo.android.Extra.ITEM_ENHANCED_EXTRA", item.isEnhanced())
                .putExtra("com.symezo.android.Extra.ITEM_TEMPLATE_EXTRA", item.isTemplate())
                .putExtra("com.symezo.android.Extra.ITEM_PLAIN_PASSWORD", item.getPlainPassword());
        return intent;
    }

    /**
     * Same as the full overload with a null password.
     */
    private static void open(Activity activity, View fromView,
                             long parentId, long itemId, String title, String name, int type,
                             int color, long rootParentId, CheckItemModel checkItem,
                             boolean enhanced, boolean isTemplate, int rto) {
        open(activity, fromView, parentId, itemId, title, name, type, color, rootParentId, checkItem,
                        enhanced, isTemplate, rto, null);
    }

    private static void open(Activity activity, View fromView,
                             long parentId, long itemId, String title, String name, int type,
                             int color, long rootParentId, CheckItemModel checkItem,
                             boolean enhanced, boolean isTemplate, int rto, String plainPassword) {
        Intent intent = createIntent(activity, parentId, itemId, title, name, type, color,
                rootParentId, checkItem, enhanced, isTemplate, rto, plainPassword);

        // The transition is used only when there is a source view and the API level is 16 or
        // higher; it animates using the view's transition name. Every public open passes a null
        // view, so those calls take the plain startActivity branch.
        if (fromView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ActivityOptionsCompat activityOptions = ActivityOptionsCompat
                    .makeSceneTransitionAnimation(activity, fromView, ViewCompat.getTransitionName(fromView));
            activity.startActivity(intent, activityOptions.toBundle());
        } else {
            activity.startActivity(intent);
        }
    }

    public static void open(Activity activity, long parentId, long itemId,
                            String title, int type, int color, long rootParentId) {
        // A null password is passed through to the password overload.
        open(activity, parentId, itemId, title, type, color, null, rootParentId);
    }

    public static void open(Activity activity, long parentId, long itemId,
                            String title, int type, int color, String plainPassword, long rootParentId) {
        // Opens with no name, no check item, enhanced and template false, rto 0, and the given
        // password.
        open(activity, null, parentId, itemId, title, null, type, color, rootParentId,
                null, false, false, 0, plainPassword);
    }

    public static void open(Activity activity, long parentId, long itemId, String title, String name,
                            int type, int color, long rootParentId, CheckItemModel checkItem,
                            boolean enhanced, boolean isTemplate, int rto) {
        // Opens without a password; the private overload supplies null.
        open(activity, null, parentId, itemId, title, name, type, color, rootParentId, checkItem,
                enhanced, isTemplate, rto);
    }

    /**
     * Expects an intent from createIntent or populateIntent. Any key that is absent reads as 0,
     * false or null.
     */
    @Override
    protected void onCreateWithAccount(Bundle savedInstanceState) {
        setContentView(2130968612);

        Bundle extras = getIntent().getExtras();
        long itemId = extras.getLong("com.symezo.android.Extra.ITEM_ID_EXTRA");
        long parentId = extras.getLong("com.symezo.android.Extra.ITEM_PARENT_ID_EXTRA");
        int type = extras.getInt("com.symezo.android.Extra.ITEM_TYPE_EXTRA");
        int color = extras.getInt("com.symezo.android.Extra.ITEM_COLOR_EXTRA");
        String title = extras.getString("com.symezo.android.Extra.ITEM_TITLE_EXTRA");
        String name = extras.getString("com.symezo.android.Extra.ITEM_NAME_EXTRA");
        long rootParentId = extras.getLong("com.symezo.android.Extra.ITEM_ROOT_PARENT_ID_EXTRA");
        CheckItemModel checkItem = extras.getParcelable("com.symezo.android.Extra.ITEM_CHECK_ITEM_MODEL_EXTRA");
        boolean enhanced = extras.getBoolean("com.symezo.android.Extra.ITEM_ENHANCED_EXTRA");
        boolean isTemplate = extras.getBoolean("com.symezo.android.Extra.ITEM_TEMPLATE_EXTRA");
        int rto = extras.getInt("com.symezo.android.Extra.ITEM_RTO_EXTRA");
        String plainPassword = extras.getString("com.symezo.android.Extra.ITEM_PLAIN_PASSWORD");

        Fragment fragment;
        // A type of 1 looks for the list fragment by its tag, and any other type looks for the
        // item fragment. Finding one means the fragment manager has already restored it, for
        // example after rotation, so no second copy is added.
        if (type == 1)
            fragment = getSupportFragmentManager().findFragmentByTag(ItemListFragment.TAG);
        else
            fragment = getSupportFragmentManager().findFragmentByTag(ItemFragment.TAG);

        if (fragment == null) {
            NavigationHelper.openItem(this, R.id.fragment_page_container, parentId, itemId, title,
                    name, type, color, false, rootParentId, checkItem, enhanced, isTemplate, rto,
                            plainPassword);
        }
    }

    /**
     * When the container holds the list fragment, the snackbar is anchored to that fragment's
     * coordinator layout and centred horizontally; otherwise the base class builds it.
     */
    @Override
    public Snackbar makeSnackbar(String text) {
        Snackbar snackbar;
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_page_container);
        if (fragment instanceof ItemListFragment) {
            ItemListFragment listFragment = (ItemListFragment) fragment;
            snackbar = Snackbar.make(listFragment.coordinatorLayout, text, Snackbar.LENGTH_SHORT);

            View view = snackbar.getView();
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) view.getLayoutParams();
            // OR-ing in CENTER_HORIZONTAL keeps any vertical gravity already set on the layout
            // params.
            params.gravity |= Gravity.CENTER_HORIZONTAL;
        } else {
            snackbar = super.makeSnackbar(text);
        }
        return snackbar;
    }

    /**
     * After the base handling, the result goes to the fragment in the container only if it
     * implements OnPermissionResultListener. PermissionsManager.verifyPermissions applied to
     * grantResults decides whether the granted or the denied callback fires with the same request
     * code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_page_container);
        if (fragment instanceof OnPermissionResultListener) {
            OnPermissionResultListener listener = (OnPermissionResultListener) fragment;
            if (PermissionsManager.verifyPermissions(grantResults)) {
                listener.onGrantedPermission(requestCode);
            } else {
                listener.onDeniedPermission(requestCode);
            }
        }
    }
}
