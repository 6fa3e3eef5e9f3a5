/*
 * Hosts the roles list in a single-panel layout, adding the fragment only on first creation
 * because after recreation the fragment manager restores the existing one.
 */
package com.symezo.android.ui.activities;

import android.os.Bundle;

import com.symezo.android.R;
import com.symezo.android.ui.fragments.RolesFragment;

public class RolesActivity extends BaseActivity { 
    
    @Override
    protected void onCreateWithAccount(Bundle savedInstanceState) {
        setContentView(R.layout.activity_single_panel);
        if (savedInstanceState == null) {
            replaceFragment(RolesFragment.newInstance(), R.id.container, false);
        }
    }

}
