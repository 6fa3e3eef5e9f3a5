/*
 * Lets the user pick contacts to invite through a ContactsListFragment, which reports the chosen
 * invites to onResult. onResult sends the invites in the background and returns the chosen list to
 * the calling activity.
 */
package com.symezo.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;

import com.symezo.android.R;
import com.symezo.android.managers.InviteManager;
import com.symezo.android.ui.fragments.ContactsListFragment;
import com.symezo.android.ui.models.InviteModel;
import com.symezo.android.utils.MyObservers;

import java.util.ArrayList;
import java.util.List;

public class InviteActivity extends BaseActivity implements ContactsListFragment.ResultListener {
	public static final String TAG = InviteActivity.class.getSimpleName();

	@Override
	protected void onCreateWithAccount(Bundle savedInstanceState) {
		setContentView(2130968612);

		if (savedInstanceState == null) {
			// Added only on first creation; on recreation the restored fragment is reused.
			addFragment(ContactsListFragment.newInstance(), R.id.fragment_container, false);
		}
	}

	@Override
	public void onResult(List<InviteModel> result) {
		// Sending is not awaited and its outcome is ignored; the caller gets the selection at once
		// in an ArrayList, as the extra needs a serializable list.
		InviteManager.invite(result).subscribe(MyObservers.empty());
		Intent intent = new Intent();
		intent.putExtra("com.symezo.android.Extra.RESULT_EXTRA", new ArrayList<>(result));
		getActivity().setResult(RESULT_OK, intent);
		getActivity().finish();
	}
}
