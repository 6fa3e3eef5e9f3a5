/*
 * Handles picks from an add-item selector by mapping the selected id to an action, an analytics
 * event and, for some ids, an attach type. Ids 0, 1, 4 and 5 first open a name dialog; the other
 * ids pass an account limit check before acting. When that check reports a limit with a message,
 * the action is stored in mPendingLimitsResult and is run or dropped by a later onClickLimits
 * call. The static helpers translate the selected id into titles, attach types and analytics
 * values.
 */
package com.symezo.android.ui.controllers;

import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;

import com.symezo.android.AppManager;
import com.symezo.android.managers.AnalyticsManager.Values.ItemAdd;
import com.symezo.android.managers.ItemManager;
import com.symezo.android.ui.activities.BaseActivity;
import com.symezo.android.ui.activities.ItemActivity;
import com.symezo.android.ui.dialogs.CreateGdlWithRtoDialog;
import com.symezo.android.ui.fragments.BaseFragment;
import com.symezo.android.utils.MyObservers;

import rx.Observer;

public class ListItemController extends ItemController implements AdapterView.OnItemSelectedListener {

    /**
     * Deferred action from the last limit check. first is true only when the limit check returned
     * true with a non-empty message. second is the attach type, where -1 means open a new item
     * instead of attaching.
     */
    private Pair<Boolean, Integer> mPendingLimitsResult;

    public ListItemController(BaseActivity activity, BaseFragment fragment) {
        super(activity, fragment);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, final int position, final long id) {
        // Ids 0, 1, 4 and 5 skip the limit check and go through the name dialog.
        if (isList(id)) {
            CreateGdlWithRtoDialog.createObservable(getActivity(), getTitle((int) id), isRtoEnabled(id))
                    .subscribe(new Observer<Pair<String, Integer>>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(Pair<String, Integer> result) {
                            // The dialog's result carries the entered title and the RTO ETA. The
                            // ETA is only used on the non-list path below.
                            String title = result.first;
                            int rtoEta = result.second;

                            // Id 5 creates a child list under the current model. The other dialog
                            // ids write the name and ETA into the model before attaching, so
                            // onAddAttach sees them. For example, id 4 attaches type 9 and id 0
                            // attaches type 13.
                            if (id == 5) {
                                AppManager.getAnalytics().newList(true);
                                ItemManager.createNewListObservable(title, getModel().getId())
                                        .subscribe(MyObservers.empty());
                            } else {
                                getModel().setName(title);
                                getModel().setRtoEta(rtoEta);

                                onAddAttach(getAttachType((int) id));
                            }
                        }
                    });

        } else {
            // The flag and message from the limit check pick one of three outcomes. True with an
            // empty message acts now. True with a message defers the action to onClickLimits.
            // False does nothing here.
            Pair<Boolean, String> limitsResult = AppManager.getInstance().getAccount().checkAddOneNoteLimit();
            // The pending entry is overwritten on every non-dialog pick, even when no deferral is
            // needed.
            mPendingLimitsResult = new Pair<>(limitsResult.first && !TextUtils.isEmpty(limitsResult.second), getAttachType(position));
            if (limitsResult.first && TextUtils.isEmpty(limitsResult.second)) {
                switch ((int) id) {
                    case 4:
                    case 3:
                        onAddAttach(getAttachType((int) id));
                        break;
                    case 2:
                        onAddAttach(getAttachType((int) id));
                        break;
                    case 6:
                        openNewItem();
                        break;
                    default:
                        toast(getString(2131296617));
                        break;
                }
            }
        }

        // Runs for every pick, whichever branch ran. Ids outside 0..6 give null and are not
        // reported.
        ItemAdd itemAdd = getItemAdd((int) id);
        if (itemAdd != null) {
            AppManager.getAnalytics().addButtonClicked(itemAdd);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Runs the deferred action only when withAction is false, then clears it. For example, a pick
     * at position 6 with a limit message stores (true, -1), and onClickLimits(false) then calls
     * openNewItem. An entry whose flag is false is left in place untouched.
     */
    public void onClickLimits(boolean withAction) {
        if (mPendingLimitsResult != null && mPendingLimitsResult.first) {
            if (!withAction) {
                if (mPendingLimitsResult.second == -1) {
                    openNewItem();
                } else {
                    onAddAttach(mPendingLimitsResult.second);
                }
            }
            mPendingLimitsResult = null;
        }
    }

    protected void openNewItem() {
        ItemActivity.open(getActivity(), getModel().getId(), -1, getModel().getTitle(), 0, ItemManager.getDefaultColor(), getModel().getRootParentId());
    }

    /**
     * Maps a selector id 0..6 to its analytics value. Any other value returns null.
     */
    private static ItemAdd getItemAdd(int position) {
        ItemAdd itemAdd;
        switch (position) {
            case 6:
                itemAdd = ItemAdd.NOTE;
                break;
            case 5:
                itemAdd = ItemAdd.LIST;
                break;
            case 4:
                itemAdd = ItemAdd.CHECKLIST;
                break;
            case 3:
                itemAdd = ItemAdd.PHOTO;
                break;
            case 2:
                itemAdd = ItemAdd.FILE;
                break;
            case 1:
                itemAdd = ItemAdd.GDL;
                break;
            case 0:
                itemAdd = ItemAdd.TEMPLATE;
                break;
            default:
                itemAdd = null;
                break;
        }
        return itemAdd;
    }

    /**
     * Ids 5, 6 and any unlisted value fall through to -1. onClickLimits reads -1 as open a new
     * item.
     */
    private static int getAttachType(int position) {
        int type = -1;
        switch (position) {
            case 4:
                type = 9;
                break;
            case 3:
                type = 1;
                break;
            case 2:
                type = 3;
                break;
            case 1:
                type = 12;
                break;
            case 0:
                type = 13;
                break;
        }
        return type;
    }

    private static boolean isList(long id) {
        // These four ids go through the naming dialog instead of the limit check.
        return id == 5 || id == 4 || id == 0 || id == 1;
    }

    private static boolean isRtoEnabled(long id) {
        // RTO is offered only for ids other than 5 and 4, and only when the preference is on. Of
        // the dialog ids, that leaves 0 and 1.
        return id != 5 && id != 4 && AppManager.getPreferenceManager().isRtoEnabled();
    }

    /**
     * Id 5, and any id without its own case, falls to the default title.
     */
    private static String getTitle(int position) {
        switch (position) {
            case 1:
                return AppManager.getString(2131296489);
            case 4:
                return AppManager.getString(2131296412);
            case 0:
                return AppManager.getString(2131296491);
            default:
                return AppManager.getString(2131296608);
        }
    }

}
