/*
 * Shows the notification list fragment in the shared content layout; start launches it from any
 * context, and the fragment is added only on first creation.
 */
package com.symezo.android.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.symezo.android.R;
import com.symezo.android.ui.fragments.NotificationListFragment;

public class NotificationListActivity extends BaseActivity {

  public static void start(Context context) {
    Intent intent = new Intent(context, NotificationListActivity.class);

    // A context that is not an activity has no task to launch into, so the new-task flag is needed
    // there.
    if(!(context instanceof Activity)) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    context.startActivity(intent);
  }

  @Override protected void onCreateWithAccount(Bundle savedInstanceState) {
    setContentView(R.layout.activity_content);
    if(savedInstanceState == null) {
      addFragment(NotificationListFragment.newInstance(), R.id.container, false);
    }
  }

}
