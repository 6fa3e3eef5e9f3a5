package com.symezo.android.ui.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.symezo.android.R;
import com.symezo.android.managers.PermissionsManager;
import com.symezo.android.ui.fragments.GetFreeSpaceFragment;
import com.symezo.android.ui.interfaces.OnPermissionResultListener;

/**
 * Invite friends to earn free space, hosted in GetFreeSpaceFragment.
 */
public class GetFreeSpaceActivity extends BaseActivity {

    public static final String TAG = GetFreeSpaceActivity.class.getSimpleName();

    @Override
    protected void onCreateWithAccount(Bundle savedInstanceState) {
        setContentView(2130968612);

        if (savedInstanceState == null) {
            addFragment(GetFreeSpaceFragment.newInstance(), R.id.container, false);
        }
    }

    /**
     * The fragment asks for the contacts permission, so it is told the answer.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment instanceof OnPermissionResultListener) {
            if (PermissionsManager.verifyPermissions(grantResults)) {
                ((OnPermissionResultListener) fragment).onGrantedPermission(requestCode);
            } else {
                ((OnPermissionResultListener) fragment).onDeniedPermission(requestCode);
            }
        }
    }
}
