/*
 * Static helpers that choose and show the fragment for an item, or for a top-level section, in a
 * container of a BaseActivity. openItem routes on id and type: a non-positive id opens a new-item
 * form, while an existing item of type 0 or 2 opens ItemFragment and one of type 1 or 4 opens
 * ItemListFragment. The section openers first log an analytics event, then replace the container's
 * content without adding to the back stack. Each passes either an id from the account or a fixed
 * negative id to the list fragment.
 */
package com.symezo.android.ui.fragments;

import com.symezo.android.App;
import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.ui.activities.BaseActivity;
import com.symezo.android.ui.models.CheckItemModel;

public class NavigationHelper {

    public static void openItem(BaseActivity activity, int containerViewId, long itemParentId, long itemId,
            String itemTitle, String itemName, int itemType, int itemColor, boolean addToStack,
            long rootParentId, CheckItemModel checkItemModel, boolean isEnhanced, boolean isTemplate, int rto,
            String password) {
        // A non-positive id means the item does not exist yet, so the new-item form is opened
        // whatever the type, and addToStack is honoured.
        if (itemId <= 0) {
            BaseFragment fragment =
                    ItemFragment.newItemInstance(itemParentId, itemType, itemTitle, itemName, rootParentId,
                            checkItemModel, isEnhanced, isTemplate, rto);
            activity.addFragment(fragment, containerViewId, addToStack);
            return;
        }
        // Any type other than 0, 1, 2 or 4 matches no case, so nothing is added.
        switch (itemType) {
        case 0:
        case 2:
            activity.addFragment(ItemFragment.newInstance(itemId, itemType, itemParentId, itemTitle, itemName,
                            itemColor,
                            rootParentId,
                            password), containerViewId,
                    addToStack);
            break;
        case 1:
        case 4:
            BaseFragment fragment = ItemListFragment.
                    newInstance(itemId, itemParentId, itemColor, itemTitle, rootParentId);
            activity.addFragment(fragment, containerViewId, addToStack);
            break;
        }
    }

    /**
     * The shorter overload passes a null name, no check model, both flags false, rto 0 and a null
     * password.
     */
    public static void openItem(BaseActivity activity, int containerViewId, long itemParentId, long itemId,
            String itemTitle, int itemType, int itemColor, boolean addToStack, long rootParentId) {
        openItem(activity, containerViewId, itemParentId, itemId, itemTitle, null, itemType, itemColor, addToStack,
                rootParentId,
                null, false, false, 0, null);
    }

    /**
     * openLists, openInbox, openTrash, openPriorities and openRadar return what replaceFragment
     * returns. The last three openers return nothing.
     */
    public static BaseFragment openLists(BaseActivity activity, int containerViewId) {
        AppManager.getAnalytics().openLists();
        long parentId = AppManager.getInstance().getAccount().getListsId();
        return activity.replaceFragment(HomeScreenItemListFragment.newInstance(parentId), containerViewId, false);
    }

    public static BaseFragment openInbox(BaseActivity activity, int containerViewId) {
        AppManager.getAnalytics().openInbox();
        long inboxId = AppManager.getInstance().getAccount().getInboxId();
        return activity.replaceFragment(HomeScreenItemListFragment.newInstance(inboxId), containerViewId, false);
    }

    public static BaseFragment openTrash(BaseActivity activity, int containerViewId) {
        AppManager.getAnalytics().openTrash();
        long parentId = AppManager.getInstance().getAccount().getTrashId();
        // Trash uses ItemListFragment rather than the home-screen fragment, with -1 in the second
        // argument and the drawer's trash label as its title.
        ItemListFragment fragment = ItemListFragment.newInstance(parentId, -1L, App.getContext().getString(
                R.string.navigation_drawer_trash));
        return activity.replaceFragment(fragment, containerViewId, false);
    }

    public static BaseFragment openPriorities(BaseActivity activity, int containerViewId) {
        AppManager.getAnalytics().openPriorities();
        // A fixed negative id stands in for the section here, as it does in openRadar, openGdl,
        // openTemplates and openCompany, instead of an account id.
        return activity.replaceFragment(HomeScreenItemListFragment.newInstance(-10L),
                containerViewId, false);
    }

    public static BaseFragment openRadar(BaseActivity activity, int containerViewId) {
        AppManager.getAnalytics().openRadar();
        return activity.replaceFragment(HomeScreenItemListFragment.newInstance(-105L),
                containerViewId, false);
    }

    public static void openGdl(BaseActivity activity, int containerViewId) {
        AppManager.getAnalytics().openGdl();
        activity.replaceFragment(HomeScreenItemListFragment.newInstance(-102L), containerViewId, false);
    }

    public static void openTemplates(BaseActivity activity, int containerViewId) {
        AppManager.getAnalytics().openTemplates();
        activity.replaceFragment(HomeScreenItemListFragment.newInstance(-103L),
                containerViewId, false);
    }

    public static void openCompany(BaseActivity activity, int containerViewId) {
        AppManager.getAnalytics().openCompany();
        activity.replaceFragment(HomeScreenItemListFragment.newInstance(-104L),
                containerViewId, false);
    }
}
