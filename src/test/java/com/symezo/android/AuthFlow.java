package com.symezo.android;

import android.app.Activity;
import android.widget.TextView;

/**
 * Signs up or in as a user does: from the auth screen's chooser, through the form, to the screen
 * the app shows next (first sync, then the main screen).
 */
public final class AuthFlow {

    private AuthFlow() {
    }

    public static Activity signUp(Activity authScreen, String email, String password) {
        return submit(authScreen, R.id.sign_up_select, email, password);
    }

    public static Activity signIn(Activity authScreen, String email, String password) {
        return submit(authScreen, R.id.sign_in_select, email, password);
    }

    private static Activity submit(Activity authScreen, int chooserButton, String email, String password) {
        authScreen.findViewById(chooserButton).performClick();
        Activity screen = AppHost.settle();
        ((TextView) screen.findViewById(R.id.email)).setText(email);
        ((TextView) screen.findViewById(R.id.password)).setText(password);
        screen.findViewById(R.id.sign).performClick();
        Activity next = AppHost.settle();
        // The request runs on an io thread: while the form still shows its progress, wait on.
        for (int i = 0; i < 100 && next == screen && !screen.isFinishing() && !screen.findViewById(R.id.sign).isEnabled(); i++) {
            next = AppHost.settle();
        }
        return next;
    }
}
