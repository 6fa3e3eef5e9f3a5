/*
 * Hosts a contact list for picking collaborators and returns the picked invites as the activity
 * result. The item id is read from the launch Intent. The list fragment reports back through
 * onResult, which finishes with RESULT_OK.
 */
package com.symezo.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;

import com.symezo.android.R;
import com.symezo.android.ui.fragments.ContactsListFragment;
import com.symezo.android.ui.models.InviteModel;

import java.util.ArrayList;
import java.util.List;

public class CollaborateActivity extends BaseActivity implements ContactsListFragment.ResultListener {
    public static final String TAG = CollaborateActivity.class.getSimpleName();

    private long mItemId;

    @Override
    protected void onCreateWithAccount(Bundle savedInstanceState) {
        setContentView(2130968612);
        mItemId = getIntent().getExtras().getLong("com.symezo.android.Extra.ITEM_ID_EXTRA");

        // The fragment is added only on a fresh start, so recreation keeps the restored one
        // instead of adding a duplicate.
        if (savedInstanceState == null) {
            addFragment(ContactsListFragment.newInstance(), R.id.container, false);
        }
    }

    @Override
    public void onResult(List<InviteModel> models) {
        Intent intent = new Intent();
        // Copied into a new ArrayList so the extra can be stored as a Serializable, which List
        // alone is not.
        intent.putExtra("com.symezo.android.Extra.RESULT_EXTRA", new ArrayList<>(models));
        setResult(RESULT_OK, intent);
        finish();
    }
}
