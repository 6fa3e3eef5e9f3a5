/*
 * Shows a progress dialog built on the base dialog's view, with a progress item inserted, a fixed
 * text line and a changeable description. The base title and buttons are hidden once the view
 * exists. Callers can bring the buttons back with showButtons or the label setters, and update the
 * description with setProgress. Lifecycle and click events go to a listener held through a weak
 * reference.
 */
package com.symezo.android.ui.dialogs;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.symezo.android.R;
import com.symezo.android.utils.Views;

import java.lang.ref.WeakReference;

public class ProgressDialog extends BaseDialogFragment {

    public static final String TAG = ProgressDialog.class.getSimpleName();

    private static final String EXTRA_TEXT = "TEXT_EXTRA";

    public interface DialogListener {
        void onPositive();
        void onNegative();
        void onViewCreated(ProgressDialog dialog);
        void onViewDestroyed();
    }

    @InjectView(R.id.content)
    public TextView contentView;
    @InjectView(R.id.description)
    public TextView descriptionView;

    /**
     * Starts as an empty reference so get() is never called on null. Because the listener is
     * weakly held, the caller must keep its own strong reference or events stop arriving.
     */
    private WeakReference<DialogListener> mDialogInterfaceWeakReference = new WeakReference<>(null);

    public static ProgressDialog newInstance(String text) {
        ProgressDialog fragment = new ProgressDialog();
        fragment.getArguments().putString(EXTRA_TEXT, text);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base view is cast to a ViewGroup, and the progress item is placed at index 1 among
        // its children.
        ViewGroup rootView = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.item_progress, rootView, false);
        rootView.addView(view,1);

        ButterKnife.inject(this, rootView);

        contentView.setText(getArguments().getString(EXTRA_TEXT));

        if (contentView.getText().length() == 0) {
            Views.gone(contentView);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The base title and buttons are hidden before the listener is told, so the listener
        // receives a dialog showing only the progress content.
        Views.gone(neutralView);
        Views.gone(okView);
        Views.gone(cancelView);
        Views.gone(titleView);

        DialogListener dialogInterface = mDialogInterfaceWeakReference.get();
        if (dialogInterface != null) {
            dialogInterface.onViewCreated(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DialogListener dialogInterface = mDialogInterfaceWeakReference.get();
        if (dialogInterface != null) {
            dialogInterface.onViewDestroyed();
        }
    }

    public void setListener(DialogListener dialogInterface) {
        mDialogInterfaceWeakReference = new WeakReference<>(dialogInterface);
    }


    @Override
    public void onPositive() {
        DialogListener dialogInterface = mDialogInterfaceWeakReference.get();
        if (dialogInterface != null) {
            dialogInterface.onPositive();
        }
    }

    @Override
    public void onNegative() {
        DialogListener dialogInterface = mDialogInterfaceWeakReference.get();
        if (dialogInterface != null) {
            dialogInterface.onNegative();
        }
    }

    /**
     * Works only once the view exists, since descriptionView is set only by injection in
     * onCreateView; the listener's onViewCreated callback is the first point where this is usable.
     */
    public void setProgress(String string) {
        descriptionView.setText(string);
    }

    public void showButtons() {
        Views.show(okView);
        Views.show(cancelView);
    }

    public void setPositiveText(String text) {
        Views.show(okView);
        okView.setText(text);
    }

    public void setNegativeText(String text) {
        Views.show(cancelView);
        cancelView.setText(text);
    }

    /**
     * Only the stored argument changes. The new text appears the next time the view is created,
     * not on a view already showing.
     */
    public void setText(String text) {
        getArguments().putString(EXTRA_TEXT, text);
    }
}
