/*
 * Base for the app's dialogs. It inflates a shared layout with a title and up to three buttons,
 * fills them from the subclass's text getters, and sends clicks to onPositive, onNeutral or
 * onNegative before dismissing. A button whose text is empty or null is hidden. When fewer than
 * three buttons are shown, every button present is given wrap-content width and no weight. The
 * dialog window has no system title, and the fragment registers for back presses when its host is
 * a BaseActivity.
 */
package com.symezo.android.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.Optional;

import com.symezo.android.App;
import com.symezo.android.R;
import com.symezo.android.ui.activities.BaseActivity;
import com.symezo.android.ui.adapters.interfaces.OnBackPressObserver;
import com.symezo.android.utils.Views;

abstract public class BaseDialogFragment extends DialogFragment implements OnBackPressObserver{

    @Optional @InjectView(R.id.titleTextView) public TextView titleView;
    @Optional @InjectView(R.id.okTextView) public TextView okView;
    @Optional @InjectView(R.id.cancelTextView) public TextView cancelView;
    @Optional @InjectView(R.id.item_bar_button) public TextView neutralView;
    @Optional @InjectView(R.id.dialog_buttons) public View dialogButtons;

    /**
     * Every instance starts with an empty argument Bundle, so factories may call getArguments()
     * and put values in without a null check.
     */
    public BaseDialogFragment(){
        setArguments(new Bundle());
    }

    @Override
    public Context getContext() {
        // Returns the application context rather than the host activity, and the default button
        // labels are resolved through it.
        return App.getContext();
    }

    public String getTransactionTag() {
        return getTag();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only a BaseActivity host receives the registration, so other hosts never send back
        // presses here.
        if(activity instanceof BaseActivity) {
            ((BaseActivity)activity).registerBackPressListener(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with the activity's inflater instead of the one passed in. Subclasses that use
        // their own layout override this.
        return LayoutInflater.from(getActivity()).inflate(R.layout.dialog_base, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // All five injected views are optional, so each use below is null-checked for layouts that
        // leave them out.
        ButterKnife.inject(this, view);
        if(titleView != null) {
            titleView.setText(getTitleText());
            // Hidden when the title text is empty or null, which is the case unless getTitleText
            // is overridden.
            Views.setVisible(titleView, !TextUtils.isEmpty(getTitleText()));
        }

        // Counts the visible buttons. With the default texts, OK and cancel are shown and the
        // neutral text is null, so the count is 2 and the weights are reset.
        int numberButtons = 0;
        if(okView != null) {
            boolean showOk = !TextUtils.isEmpty(getPositiveText());
            Views.setVisible(okView, showOk);
            if(showOk) {
                numberButtons++;
                // A null text never reaches this point, because TextUtils.isEmpty treats null as
                // empty.
                okView.setText(getPositiveText().toUpperCase());
                okView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The handler runs before dismiss, so it can still read the dialog's
                        // views.
                        onPositive();
                        dismiss();
                    }
                });
            }
        }
        if(neutralView != null) {
            boolean showNeutral = !TextUtils.isEmpty(getNeutralText());
            Views.setVisible(neutralView, showNeutral);
            if(showNeutral) {
                numberButtons++;
                neutralView.setText(getNeutralText().toUpperCase());
                neutralView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onNeutral();
                        dismiss();
                    }
                });
            }
        }
        if(cancelView != null) {
            boolean showCancel = !TextUtils.isEmpty(getNegativeText());
            Views.setVisible(cancelView, showCancel);
            if(showCancel) {
                numberButtons++;
                cancelView.setText(getNegativeText().toUpperCase());
                cancelView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onNegative();
                        dismiss();
                    }
                });
            }
        }
        // With exactly three buttons the layout's own weights stay in place. With fewer, each
        // button present, hidden or not, gets wrap-content width and weight 0.
        if(numberButtons < 3) {
            resetButtonWeight(okView);
            resetButtonWeight(cancelView);
            resetButtonWeight(neutralView);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dlg =  super.onCreateDialog(savedInstanceState);
        // Must be requested before the dialog's content is set, which DialogFragment does later in
        // its lifecycle.
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Any dismissal is reported as a negative answer.
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onNegative();
            }
        });

        return dlg;
    }

    /**
     * Only onPositive is required, while onNeutral and onNegative default to doing nothing.
     */
    abstract public void onPositive();
    public void onNeutral(){}
    public void onNegative(){}

    public String getTitleText(){
        return "";
    }
    public String getNegativeText(){
        return getContext().getString(android.R.string.cancel);
    }
    public String getPositiveText(){
        return getContext().getString(android.R.string.ok);
    }
    /**
     * Returns null, which hides the neutral button unless a subclass overrides it.
     */
    public String getNeutralText() { return null; }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears every injected view so no references to the destroyed view hierarchy remain. A
        // recreated view is injected again in onViewCreated.
        ButterKnife.reset(this);
    }

    /**
     * Answers true to BaseActivity for every back press. Subclasses override this to change the
     * answer.
     */
    public boolean onBackPressed() {
        return true;
    }

    private void resetButtonWeight(View button) {
        if(button != null) {
            // The new params carry no margins or gravity, so any set on the button in the layout
            // are lost. This assumes the buttons sit in a LinearLayout.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0);
            params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            params.weight = 0;
            button.setLayoutParams(params);
        }
    }
}
