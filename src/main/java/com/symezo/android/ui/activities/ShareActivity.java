/*
 * Hosts the collaboration fragment for one item and forwards runtime permission results to it. The
 * item id and data come from the launching intent, and the id is -1 when absent. If the fragment
 * in the container implements OnPermissionResultListener, it is told whether the request code was
 * granted or denied.
 */
package com.symezo.android.ui.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.symezo.android.R;
import com.symezo.android.managers.PermissionsManager;
import com.symezo.android.ui.fragments.CollaborateFragment;
import com.symezo.android.ui.interfaces.OnPermissionResultListener;

public class ShareActivity extends BaseActivity {

    @Override
    protected void onCreateWithAccount(Bundle savedInstanceState) {
        setContentView(R.layout.activity_single_panel);
        if (savedInstanceState == null) {
            long itemId = getIntent().getLongExtra("com.symezo.android.Extra.ITEM_ID_EXTRA", -1);
            String itemData = getIntent().getStringExtra("com.symezo.android.Extra.ITEM_DATA_EXTRA");
            // Created only on first launch; after recreation the fragment manager restores the
            // fragment with its original arguments.
            addFragment(CollaborateFragment.newInstance(itemId, itemData), R.id.container, false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the fragment currently in R.id.container is notified; any other fragment gets no
        // callback.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if(fragment instanceof OnPermissionResultListener) {
            if(PermissionsManager.verifyPermissions(grantResults)) {
                ((OnPermissionResultListener) fragment).onGrantedPermission(requestCode);
            } else {
                ((OnPermissionResultListener) fragment).onDeniedPermission(requestCode);
            }
        }
    }
}
