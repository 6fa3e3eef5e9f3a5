/*
 * Shows a dialog with two tappable rows and reports which one was tapped as an
 * Observable<Integer>. permissionObservable shows the dialog on subscription and keeps the
 * subscriber. onCreateView adds the rows and makes the dialog their click listener. onClick
 * dismisses the dialog, emits a code for the row and completes. The title and all three buttons
 * are switched off by returning null texts.
 */
package com.symezo.android.ui.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.symezo.android.R;
import com.symezo.android.ui.activities.BaseActivity;

import rx.Observable;
import rx.Subscriber;

public class SharePermissionDialog extends BaseDialogFragment implements View.OnClickListener {

    @InjectView(R.id.dialogSharePermissionLayoutEdit) public View layoutEdit;
    @InjectView(R.id.dialogSharePermissionLayoutView) public View layoutView;

    /**
     * Assigned on subscription; onClick emits nothing while it is null.
     */
    private Subscriber<? super Integer> mSubscriber;

    public static Observable<Integer> permissionObservable(final BaseActivity activity) {
        final SharePermissionDialog dialog = new SharePermissionDialog();

        return Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                dialog.show(activity.getSupportFragmentManager(), dialog.getTransactionTag());
                dialog.mSubscriber = subscriber;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup contentView = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);

        // Zero padding lets the added rows fill the content view edge to edge.
        contentView.setPadding(0, 0, 0, 0);

        View view = inflater.inflate(R.layout.dialog_share_permission, contentView, false);
        // Index 1 places the rows after the first child that the base view already holds.
        contentView.addView(view, 1);

        ButterKnife.inject(this, contentView);

        layoutEdit.setOnClickListener(this);
        layoutView.setOnClickListener(this);

        return contentView;
    }

    // Disable positive button
    @Override
    public String getPositiveText() {
        return null;
    }

    // Disable negative button
    @Override
    public String getNegativeText() {
        return null;
    }

    // Disable neutral button
    @Override
    public String getNeutralText() {
        return null;
    }

    /**
     * Left empty because no positive button is offered.
     */
    @Override
    public void onPositive() {
    }

    @Override
    public String getTitleText() {
        return null;
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if(mSubscriber != null) {
            switch (v.getId()) {
                // Tapping the edit row emits 1 and tapping the view row emits 3; any other id
                // emits nothing but still completes.
                case R.id.dialogSharePermissionLayoutEdit:  mSubscriber.onNext(1);     break;
                case R.id.dialogSharePermissionLayoutView:  mSubscriber.onNext(3);     break;
            }
            mSubscriber.onCompleted();
        }
    }
}
