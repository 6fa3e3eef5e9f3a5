/*
 * Extends the base dialog injector to bind the six password views: three TextInputLayout wrappers,
 * which show errors, and the three EditText fields for the current, new and confirmation
 * passwords. inject runs the base binding first, so the shared container, title, message and
 * button fields are set as well. reset clears the base fields and then these six, so a dialog
 * whose view has been destroyed keeps no references to it.
 */
package com.symezo.android.ui.dialogs;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.symezo.android.R;

public class ChangePasswordDialog$$ViewInjector<T extends ChangePasswordDialog>
        extends BaseDialogFragmentNew$$ViewInjector<T> {
    @Override
    public void inject(ButterKnife.Finder finder, T target, Object source) {
        // The base call binds btnPositive, which ChangePasswordDialog uses in onViewCreated
        // alongside the fields bound below.
        super.inject(finder, target, source);
        View view;
        // Each lookup is required, so a layout lacking one of these ids makes inject fail here
        // instead of leaving a null field that onPositive or the text watcher would later
        // dereference.
        view = (View) finder.findRequiredView(source, R.id.dialog_change_password_text_layout_current, "field 'mTextInputLayoutCurrent'");
        target.mTextInputLayoutCurrent = (TextInputLayout) finder.castView(view, R.id.dialog_change_password_text_layout_current, "field 'mTextInputLayoutCurrent'");
        view = (View) finder.findRequiredView(source, R.id.dialog_change_password_text_layout_new, "field 'mTextInputLayoutNew'");
        target.mTextInputLayoutNew = (TextInputLayout) finder.castView(view, R.id.dialog_change_password_text_layout_new, "field 'mTextInputLayoutNew'");
        view = (View) finder.findRequiredView(source, R.id.dialog_change_password_text_layout_confirm, "field 'mTextInputLayoutConfirm'");
        target.mTextInputLayoutConfirm = (TextInputLayout) finder.castView(view, R.id.dialog_change_password_text_layout_confirm, "field 'mTextInputLayoutConfirm'");
        view = (View) finder.findRequiredView(source, R.id.dialog_change_password_edit_current, "field 'mEditTextCurrent'");
        target.mEditTextCurrent = (EditText) finder.castView(view, R.id.dialog_change_password_edit_current, "field 'mEditTextCurrent'");
        view = (View) finder.findRequiredView(source, R.id.dialog_change_password_edit_new, "field 'mEditTextNew'");
        target.mEditTextNew = (EditText) finder.castView(view, R.id.dialog_change_password_edit_new, "field 'mEditTextNew'");
        view = (View) finder.findRequiredView(source, R.id.dialog_change_password_edit_confirm, "field 'mEditTextConfirm'");
        target.mEditTextConfirm = (EditText) finder.castView(view, R.id.dialog_change_password_edit_confirm, "field 'mEditTextConfirm'");
    }

    @Override
    public void reset(T target) {
        // Clears the inherited view fields too; without it the base views would stay referenced
        // after the view is torn down.
        super.reset(target);
        target.mTextInputLayoutCurrent = null;
        target.mTextInputLayoutNew = null;
        target.mTextInputLayoutConfirm = null;
        target.mEditTextCurrent = null;
        target.mEditTextNew = null;
        target.mEditTextConfirm = null;
    }
}
