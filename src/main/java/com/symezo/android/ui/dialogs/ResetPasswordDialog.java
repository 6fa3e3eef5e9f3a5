/*
 * Shows the reset-password layout with an OK positive label and a null negative label; clicking
 * positive runs no extra code.
 */
package com.symezo.android.ui.dialogs;

import com.symezo.android.R;

public class ResetPasswordDialog extends BaseDialogFragmentNew {

    public static final String TAG = ResetPasswordDialog.class.getSimpleName();

    @Override
    protected String getNegativeText() {
        return null;
    }

    @Override
    protected String getPositiveText() {
        return getString(R.string.ok);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_dialog_reset_password;
    }

    @Override
    protected void onPositive() {
    }
}
