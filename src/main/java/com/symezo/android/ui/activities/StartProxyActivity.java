package com.symezo.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;

import com.symezo.android.AppManager;

/**
 * Launcher and restart target, with no UI of its own. BaseActivity does the gating: without an
 * account it starts the add-account flow with this intent's extras (so the INVALID_TOKEN flag
 * reaches AuthActivity), and without roots it runs FirstSyncActivity. Once signed in and synced,
 * MainActivity is opened and this activity closes.
 */
public class StartProxyActivity extends BaseActivity {

    /**
     * Set once this activity has been covered by the sign-in or first-sync screen.
     */
    private boolean mPaused;

    @Override
    protected void onCreateWithAccount(Bundle savedInstanceState) {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPaused = true;
    }

    /**
     * Back here with still no account means the sign-in was left, so the app closes instead of
     * showing an empty screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mPaused && !isFinishing() && !AppManager.getInstance().getAccount().isAuthenticated()) {
            finish();
        }
    }

    /**
     * FirstSyncActivity opens MainActivity itself when it succeeds, so the first-sync result only
     * closes this activity; building the UI again would open MainActivity twice.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1023) {
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

}
