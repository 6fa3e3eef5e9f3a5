package com.symezo.android.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.symezo.android.R;
import com.symezo.android.ui.fragments.CheckListFragment;
import com.symezo.android.ui.models.ItemViewModel;

/**
 * Edits the check list of a check item in CheckListFragment and returns the list item under
 * RESULT_EXTRA. The caller keeps it only when it has non-empty checks.
 */
public class CheckListActivity extends BaseActivity implements CheckListFragment.ResultListener {

    public static final String TAG = CheckListActivity.class.getSimpleName();

    public static Intent getIntent(Context context, ItemViewModel model) {
        return new Intent(context, CheckListActivity.class)
                .putExtra("com.symezo.android.Extra.ITEM_MODEL_EXTRA", model);
    }

    @Override
    protected void onCreateWithAccount(Bundle savedInstanceState) {
        setContentView(2130968612);

        if (savedInstanceState == null) {
            ItemViewModel model = getIntent().getParcelableExtra("com.symezo.android.Extra.ITEM_MODEL_EXTRA");
            addFragment(CheckListFragment.newInstance(model), R.id.container, false);
        }
    }

    /**
     * The fragment reports its list when the user navigates back from it.
     */
    @Override
    public void onResult(ItemViewModel model) {
        setResult(Activity.RESULT_OK, new Intent().putExtra("com.symezo.android.Extra.RESULT_EXTRA", model));
        finish();
    }
}
