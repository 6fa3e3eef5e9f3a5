/*
 * Hosts a MoveFragment built from the parent item id and item id extras, added only on first
 * creation so a fragment restored from saved state is not added twice.
 */
package com.symezo.android.ui.activities;

import android.os.Bundle;

import com.symezo.android.R;
import com.symezo.android.ui.fragments.MoveFragment;

/**
 * Activity to move an item to another parent item.
 */
public class MoveActivity extends BaseActivity {

    public static final String TAG = MoveActivity.class.getSimpleName();

    @Override
    protected void onCreateWithAccount(Bundle savedInstanceState) {
        setContentView(R.layout.activity_content);

        if(savedInstanceState==null)
            addFragment(MoveFragment.
                    newInstance(getIntent().getLongExtra("com.symezo.android.Extra.ITEM_PARENT_ID_EXTRA", -1),
                            getIntent().getLongExtra("com.symezo.android.Extra.ITEM_ID_EXTRA", -1)), R.id.container, false);
    }
}
