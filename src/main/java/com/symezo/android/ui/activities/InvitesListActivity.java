/*
 * Hosts an InvitesListFragment in the shared fragment container and adds it only on first
 * creation, since a restored fragment is reattached on recreation.
 */
package com.symezo.android.ui.activities;

import android.os.Bundle;

import com.symezo.android.R;
import com.symezo.android.ui.fragments.InvitesListFragment;

public class InvitesListActivity extends BaseActivity {
	public static final String TAG = InvitesListActivity.class.getSimpleName();

	@Override
	protected void onCreateWithAccount(Bundle savedInstanceState) {
		setContentView(2130968612);

		if (savedInstanceState == null) {
			addFragment(InvitesListFragment.newInstance(), R.id.fragment_container, false);
		}
	}
}
