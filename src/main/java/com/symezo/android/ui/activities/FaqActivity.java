/*
 * Shows the FAQ screen by hosting a FaqFragment in the shared fragment container; start opens it
 * from any context.
 */
package com.symezo.android.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.symezo.android.R;
import com.symezo.android.ui.fragments.FaqFragment;

public class FaqActivity extends BaseActivity {

	public static void start(Context context) {
		Intent intent = new Intent(context, FaqActivity.class);
		// An activity started from a non-Activity context, such as a service, needs NEW_TASK.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreateWithAccount(Bundle savedInstanceState) {
		setContentView(2130968612);

		if (savedInstanceState == null) {
			addFragment(FaqFragment.newInstance(), R.id.fragment_container, false);
		}
	}
}
