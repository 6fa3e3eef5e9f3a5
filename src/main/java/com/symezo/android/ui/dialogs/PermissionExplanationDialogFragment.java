/*
 * Shows a non-cancelable dialog that explains a permission with an image, a title and an
 * HTML-formatted message taken from an ExplanationViewModel, plus Later and Allow buttons. show
 * packs the model into the fragment arguments and hands the caller's two click listeners directly
 * to the new instance. onViewCreated injects the views, reads the model back, and wires each
 * button to call its listener and then dismiss. The listeners live only in fields, not in the
 * arguments.
 */
package com.symezo.android.ui.dialogs;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.symezo.android.R;
import com.symezo.android.ui.models.ExplanationViewModel;

public class PermissionExplanationDialogFragment extends DialogFragment {

    private static final String TAG = PermissionExplanationDialogFragment.class.getSimpleName();

    @InjectView(R.id.iv_image)
    ImageView mImageView;
    @InjectView(R.id.tv_title)
    TextView mTextViewTitle;
    @InjectView(R.id.tv_message)
    TextView mTextViewMessage;
    @InjectView(R.id.btn_later)
    View mButtonLater;
    @InjectView(R.id.btn_allow)
    View mButtonAllow;

    private OnClickListener mOnAllowClickListener;
    private OnClickListener mOnLaterClickListener;

    public static void show(FragmentManager manager, @NonNull ExplanationViewModel explanation, OnClickListener onAllowClickListener, OnClickListener onLaterClickListener) {

        // Only one instance may be shown per manager. If a fragment with this tag is already
        // attached, the call does nothing and the new listeners are dropped.
        if (manager.findFragmentByTag(TAG) != null) return;

        Bundle args = new Bundle();
        args.putParcelable("com.symezo.androidPERMISSION_EXPLANATION", explanation);

        PermissionExplanationDialogFragment fragment = new PermissionExplanationDialogFragment();
        fragment.setArguments(args);
        fragment.mOnAllowClickListener = onAllowClickListener;
        fragment.mOnLaterClickListener = onLaterClickListener;
        // Not cancelable, so back presses and outside touches don't close it; the buttons are the
        // way out.
        fragment.setCancelable(false);
        fragment.show(manager, TAG);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_permission_explanation, parent, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.inject(this, view);

        ExplanationViewModel explanation = null;

        Bundle args = getArguments();
        if (args != null) {
            explanation = args.getParcelable("com.symezo.androidPERMISSION_EXPLANATION");
        }

        // Without a model in the arguments, the views stay empty and the buttons get no handlers.
        if (explanation != null) {

            mImageView.setImageResource(explanation.getImageResId());
            mTextViewTitle.setText(explanation.getTitleResId());
            // The message string resource is read and parsed as HTML so that markup in it is
            // rendered.
            mTextViewMessage.setText(Html.fromHtml(getString(explanation.getMessageResId())));
            mButtonLater.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The caller's listener runs first, then the dialog dismisses whether or not a
                    // listener was set.
                    if (mOnLaterClickListener != null) mOnLaterClickListener.onClick(v);
                    dismiss();
                }
            });
            mButtonAllow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnAllowClickListener != null) mOnAllowClickListener.onClick(v);
                    dismiss();
                }
            });

            Window window = getDialog().getWindow();
            if (window != null) window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
    }
}
