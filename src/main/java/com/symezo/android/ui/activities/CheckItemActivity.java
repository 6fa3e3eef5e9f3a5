package com.symezo.android.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.symezo.android.R;
import com.symezo.android.ui.fragments.CheckItemFragment;
import com.symezo.android.ui.models.CheckItemViewModel;

/**
 * Shows one check item in CheckItemFragment. When the user leaves with changes, the edited
 * CheckItemViewModel goes back to the caller under RESULT_EXTRA.
 */
public class CheckItemActivity extends BaseActivity implements CheckItemFragment.ResultListener {

    public static final String TAG = CheckItemActivity.class.getSimpleName();

    /**
     * The fragment reads the item itself by its local id; the other values fill the model until
     * that read is done. The index is the check's position in its list and is not needed here.
     */
    public static Intent getIntent(Context context, int index, long id, long serverId, long parentId,
                                   long ownerId, String text, int sharePermission, boolean prioritized,
                                   long prioritizedAt, long rootParentId) {
        CheckItemViewModel model = new CheckItemViewModel();
        model.setType(3);
        model.setId(id);
        model.setServerId(serverId);
        model.setParentId(parentId);
        model.setOwnerId(ownerId);
        model.setContent(text);
        model.setSharePermission(sharePermission);
        model.setPrioritized(prioritized);
        model.setPrioritizedAt(prioritizedAt);
        model.setRootParentId(rootParentId);

        return new Intent(context, CheckItemActivity.class)
                .putExtra("com.symezo.android.Extra.ITEM_CHECK_ITEM_MODEL_EXTRA", model);
    }

    @Override
    protected void onCreateWithAccount(Bundle savedInstanceState) {
        setContentView(2130968612);

        // A restored fragment keeps its own saved model, so one is added only on first creation.
        if (savedInstanceState == null) {
            CheckItemViewModel model = getIntent().getParcelableExtra("com.symezo.android.Extra.ITEM_CHECK_ITEM_MODEL_EXTRA");
            addFragment(CheckItemFragment.newInstance(model), R.id.container, false);
        }
    }

    /**
     * Called on the way back, before the activity finishes.
     */
    @Override
    public void onResult(CheckItemViewModel model) {
        setResult(Activity.RESULT_OK, new Intent().putExtra("com.symezo.android.Extra.RESULT_EXTRA", model));
    }
}
