package com.symezo.android.ui.views;

import android.support.design.widget.Snackbar;
import android.view.View;

import java.util.concurrent.atomic.AtomicBoolean;

public class SnackbarHelper {

    /**
     * Show snackbar with an action and report its show, action and hide events to the listener
     */
    public static Snackbar show(final Snackbar sb, final ResultListener resultListener, final String actionName) {
        // Final holder shared by both anonymous listeners. It records whether the action was taken
        // before the view detaches.
        final AtomicBoolean actionMade = new AtomicBoolean(false);
        sb.setAction(actionName, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultListener.onAction();
                // Once set, the detach callback skips onHide, so a dismissal after the action
                // reports only onAction.
                actionMade.set(true);
            }
        });
        // Show and hide are taken from the snackbar view attaching to and detaching from the
        // window. onShow fires on every attach.
        sb.getView().addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                resultListener.onShow();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {

                if (!actionMade.get()) {
                    resultListener.onHide();
                }
            }
        });
        // Both listeners are registered before show, so the first attach is reported.
        sb.show();
        return sb;
    }

    public interface ResultListener {

        /**
         * Called when the snackbar is displayed
         */
        void onShow();

        /**
         * Called when the action button is clicked
         */
        void onAction();

        /**
         * Called when the snackbar is hidden only without an action
         */
        void onHide();
    }
}
