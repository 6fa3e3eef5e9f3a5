/*
 * Single-panel host that shows the history fragment for one item, whose id travels in the
 * launching intent under EXTRA_ITEM_ID.
 */
package com.symezo.android.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.symezo.android.R;
import com.symezo.android.ui.fragments.RtaHistoryFragment;

public class RtaHistoryActivity extends BaseActivity {

    public static void start(Context context, long itemId) {
        context.startActivity(new Intent(context, RtaHistoryActivity.class).putExtra("EXTRA_ITEM_ID", itemId));
    }


    @Override
    protected void onCreateWithAccount(Bundle savedInstanceState) {
        setContentView(R.layout.activity_single_panel);
        if (savedInstanceState == null) {
            // Added only on first creation so a restored fragment is not duplicated; an intent
            // without the id extra reaches the fragment as 0.
            addFragment(RtaHistoryFragment.newInstance(getIntent().getLongExtra("EXTRA_ITEM_ID", 0)), R.id.container, false);
        }
    }
}
