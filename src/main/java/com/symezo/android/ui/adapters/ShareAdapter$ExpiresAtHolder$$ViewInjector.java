/*
 * Attaches the clock icon and the date label of the expiry row, and clears them on reset. The
 * holder dims the icon when sharing is not allowed, and writes either a no-expiry text or a
 * formatted date into the label.
 */
package com.symezo.android.ui.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.symezo.android.R;

public class ShareAdapter$ExpiresAtHolder$$ViewInjector<T extends ShareAdapter.ExpiresAtHolder> implements ButterKnife.Injector<T> {
    @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.imageExpiredAt, "field 'imageExpiredAt'");
        target.imageExpiredAt = finder.castView(view, R.id.imageExpiredAt, "field 'imageExpiredAt'");
        view = finder.findRequiredView(source, R.id.textExpiresAt, "field 'expiresAtView'");
        target.expiresAtView = finder.castView(view, R.id.textExpiresAt, "field 'expiresAtView'");
    }

    @Override public void reset(T target) {
        target.imageExpiredAt = null;
        target.expiresAtView = null;
    }
}
