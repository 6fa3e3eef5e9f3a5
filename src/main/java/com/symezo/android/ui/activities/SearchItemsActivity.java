/*
 * Hosts item search and, when opened for a result, returns the chosen item's id to the caller. The
 * WAIT_RESULT_EXTRA flag, false by default, picks which fragment variant is created. The fragment
 * reports a selection through onClickModel, which sets RESULT_OK with the id and closes the
 * screen.
 */
package com.symezo.android.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.symezo.android.R;
import com.symezo.android.ui.fragments.BaseFragment;
import com.symezo.android.ui.fragments.SearchItemsFragment;
import com.symezo.android.ui.models.ListItemModel;

public class SearchItemsActivity extends BaseActivity implements SearchItemsFragment.ResultListener {
    public static final String TAG = SearchItemsActivity.class.getSimpleName();


    @Override
    protected void onCreateWithAccount(Bundle savedInstanceState) {
        setContentView(R.layout.activity_single_panel);
        if (savedInstanceState == null) {
            boolean wait = getIntent().getBooleanExtra("com.symezo.android.Extra.WAIT_RESULT_EXTRA", false);
            BaseFragment fragment;
            if (wait) {
                fragment = SearchItemsFragment.newInstanceWithResult();
            } else {
                fragment = SearchItemsFragment.newInstance();
            }
            addFragment(fragment, R.id.container, false);
        }
    }

    /**
     * Called by the search fragment; the caller reads the selected id from ITEM_ID_EXTRA in the
     * result intent.
     */
    @Override
    public void onClickModel(ListItemModel model) {
        Intent intent = new Intent();
        intent.putExtra("com.symezo.android.Extra.ITEM_ID_EXTRA", model.id);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

}
