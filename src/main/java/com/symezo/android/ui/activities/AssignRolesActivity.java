/*
 * Hosts AssignRolesFragment: callers build the launch intent with getIntent, which carries the
 * role assignments as a parcelable list, and on first creation the activity unpacks that list and
 * installs the fragment.
 */
package com.symezo.android.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.symezo.android.R;
import com.symezo.android.ui.models.AssignRoleViewModel;

import java.util.ArrayList;
import java.util.Collection;

public class AssignRolesActivity extends BaseActivity {

    public static Intent getIntent(final Context context, final Collection<AssignRoleViewModel> assignRoleViewModels) {
        // Copied into an ArrayList because the parcelable list extra accepts only ArrayList; an
        // empty collection gives an empty list.
        return new Intent(context, AssignRolesActivity.class)
                .putParcelableArrayListExtra("EXTRA_DATA", new ArrayList<>(assignRoleViewModels));
    }

    @Override
    protected void onCreateWithAccount(Bundle savedInstanceState) {
        setContentView(2130968612);

        // On re-creation the fragment manager has already restored the fragment, so adding it
        // again would stack a duplicate.
        if (savedInstanceState == null) {
            final ArrayList<AssignRoleViewModel> assignRoleViewModels = getIntent().getParcelableArrayListExtra("EXTRA_DATA");

            replaceFragment(AssignRolesFragment.newInstance(assignRoleViewModels), R.id.fragment_instance, false);
        }
    }
}
