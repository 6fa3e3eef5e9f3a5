/*
 * Shows the collaborator list of one item. The item id and owner id come from the launch Intent
 * and go to the list fragment, each falling back to -1 when its extra is missing.
 */
package com.symezo.android.ui.activities;

import android.os.Bundle;

import com.symezo.android.R;
import com.symezo.android.ui.fragments.CollaborationListFragment;

public class CollaboratorsListActivity extends BaseActivity {
    public static final String TAG = CollaboratorsListActivity.class.getSimpleName();

    @Override
    protected void onCreateWithAccount(Bundle savedInstanceState) {
        setContentView(2130968612);

        // Added only on a fresh start, so recreation keeps the restored fragment instead of
        // stacking a second one.
        if (savedInstanceState == null) {
            addFragment(
                CollaborationListFragment.newInstance(
                    getIntent().getLongExtra("com.symezo.android.Extra.ITEM_ID_EXTRA", -1),
                    getIntent().getLongExtra("com.symezo.android.Extra.ITEM_OWNER_ID", -1)),
                R.id.container, false);
        }
    }
}
