package com.symezo.android.jobs.auth;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.symezo.android.AppHost;
import com.symezo.android.R;

/** Steps the auth job tests share: fill and send the open sign-in or sign-up form, read a screen. */
final class AuthSteps {

    private AuthSteps() {
    }

    /** Types into the form on screen and taps its button, then waits while the request runs. */
    static Activity submit(Activity screen, String email, String password) {
        ((TextView) screen.findViewById(R.id.email)).setText(email);
        ((TextView) screen.findViewById(R.id.password)).setText(password);
        screen.findViewById(R.id.sign).performClick();
        return waitWhileBusy(screen, R.id.sign);
    }

    /** Settles until the view stops being disabled by the screen's progress, or the screen goes. */
    static Activity waitWhileBusy(Activity screen, int viewId) {
        Activity next = AppHost.settle();
        for (int i = 0; i < 100 && next == screen && !screen.isFinishing()
                && !screen.findViewById(viewId).isEnabled(); i++) {
            next = AppHost.settle();
        }
        return next;
    }

    static void setText(Activity screen, int viewId, String text) {
        ((TextView) screen.findViewById(viewId)).setText(text);
    }

    static String text(Activity screen, int viewId) {
        return ((TextView) screen.findViewById(viewId)).getText().toString();
    }

    /** The texts of the dialogs the screen shows. */
    static String dialogTexts(Activity screen) {
        StringBuilder sb = new StringBuilder();
        for (android.support.v4.app.Fragment f : ((android.support.v4.app.FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
            if (f instanceof android.support.v4.app.DialogFragment && ((android.support.v4.app.DialogFragment) f).getDialog() != null) {
                sb.append(texts(((android.support.v4.app.DialogFragment) f).getDialog().getWindow().getDecorView()));
            }
        }
        return sb.toString();
    }

    /** The texts of the visible views under the view, one a line. */
    static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) sb.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), sb);
        }
    }
}
