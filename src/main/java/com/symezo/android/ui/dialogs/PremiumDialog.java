/*
 * Shows a confirmation dialog with a title, optional text, button labels and an extra advantage
 * item inflated into the layout. confirm writes the strings into the fragment's arguments, keeps
 * the listener in a field and shows the dialog. The getters read the title and labels back from
 * those arguments, and onPositive, onNeutral and onNegative forward to the listener when one is
 * set.
 */
package com.symezo.android.ui.dialogs;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.symezo.android.R;
import com.symezo.android.utils.Views;

public class PremiumDialog extends BaseDialogFragment {

    private static final String EXTRA_TITLE = "PremiumDialog.TITLE_EXTRA";
    private static final String EXTRA_TEXT = "PremiumDialog.TEXT_EXTRA";
    private static final String EXTRA_POSITIVE_BUTTON = "PremiumDialog.POSITIVE_BTN_EXTRA";
    private static final String EXTRA_NEUTRAL_BUTTON = "PremiumDialog.NEUTRAL_BTN_EXTRA";
    private static final String EXTRA_NEGATIVE_BUTTON = "PremiumDialog.NEGATIVE_BTN_EXTRA";

    private OnDialogClickListener mListener;

    @InjectView(R.id.content)
    public TextView contentView;

    public static void confirm(FragmentActivity context, String title, String text, String positiveText, String neutralText, String negativeText, OnDialogClickListener listener) {

        PremiumDialog fragment = new PremiumDialog();
        // getArguments is used without any setArguments call, so the base class must supply an
        // arguments bundle at construction or these calls would fail.
        fragment.getArguments().putString(EXTRA_TITLE, title);
        fragment.getArguments().putString(EXTRA_TEXT, text);
        fragment.getArguments().putString(EXTRA_POSITIVE_BUTTON, positiveText);
        fragment.getArguments().putString(EXTRA_NEUTRAL_BUTTON, neutralText);
        fragment.getArguments().putString(EXTRA_NEGATIVE_BUTTON, negativeText);

        // The listener is held only in a field, so it is not restored if the fragment is
        // recreated.
        fragment.mListener = listener;
        fragment.show(context.getSupportFragmentManager(), fragment.getTransactionTag());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_dialog_premium, container, false);

        View view = inflater.inflate(R.layout.item_premium_advantage, rootView, false);

        // The advantage item goes in at index 1 of the container, after its first child; if the
        // layout has no container view, the item is dropped.
        ViewGroup containerView = ButterKnife.findById(rootView, R.id.container);
        if (containerView != null) {
            containerView.addView(view, 1);
        }

        ButterKnife.inject(this, rootView);

        contentView.setText(getArguments().getString(EXTRA_TEXT));

        // Empty or missing text hides the content view. setText with null shows an empty string,
        // so both cases end up here.
        if (contentView.getText().length() == 0) {
            Views.gone(contentView);
        }
        return rootView;
    }

    @Override
    public void onPositive() {
        if (mListener != null) mListener.onPositive();
    }

    @Override
    public void onNeutral() {
        if (mListener != null) mListener.onNeutral();
    }

    @Override
    public void onNegative() {
        if (mListener != null) mListener.onNegative();
    }

    @Override
    public String getTitleText() {
        return getArguments().getString(EXTRA_TITLE);
    }

    @Override
    public String getPositiveText() {
        // A label comes from the arguments whenever its key was stored, even as null. Because
        // confirm always puts all three keys, the base default is used only when a key is absent.
        return getArguments().containsKey(EXTRA_POSITIVE_BUTTON) ? getArguments().getString(EXTRA_POSITIVE_BUTTON) : super.getPositiveText();
    }

    @Override
    public String getNegativeText() {
        return getArguments().containsKey(EXTRA_NEGATIVE_BUTTON) ? getArguments().getString(EXTRA_NEGATIVE_BUTTON) : super.getNegativeText();
    }

    @Override
    public String getNeutralText() {
        return getArguments().containsKey(EXTRA_NEUTRAL_BUTTON) ? getArguments().getString(EXTRA_NEUTRAL_BUTTON) : super.getNeutralText();
    }

    public interface OnDialogClickListener {

        void onPositive();
        void onNegative();
        void onNeutral();

    }
}
