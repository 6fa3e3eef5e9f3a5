/*
 * Shows a screen that, once an account is available, sets its layout and puts one trusted-mails
 * fragment into the container view.
 */
package com.symezo.android.ui.activities;

import android.os.Bundle;

import com.symezo.android.R;
import com.symezo.android.ui.fragments.TrustedMailsFragment;

public class TrustedMailsActivity extends BaseActivity {
    public static final String TAG = TrustedMailsActivity.class.getSimpleName();

    @Override
    protected void onCreateWithAccount(Bundle savedInstanceState) {
        setContentView(2130968612);

        // The fragment is added only on first creation, because on re-creation the fragment
        // manager restores the existing one and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            addFragment(TrustedMailsFragment.newInstance(), R.id.container, false);
        }
    }
}
