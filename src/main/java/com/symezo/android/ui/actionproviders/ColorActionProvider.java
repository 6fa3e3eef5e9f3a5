/*
 * Menu action provider whose action view is a ColorsActionView; every view it creates is handed
 * the provider's current menu listener before being returned.
 */
package com.symezo.android.ui.actionproviders;

import android.content.Context;
import android.support.v4.view.ActionProvider;
import android.view.MenuItem;
import android.view.View;

import com.symezo.android.ui.adapters.ColorAdapter;
import com.symezo.android.ui.views.ColorsActionView;

public class ColorActionProvider extends ActionProvider {

    public static final String TAG = ColorActionProvider.class.getSimpleName();

    private ColorAdapter.MenuListener mMenuListener;

    public ColorActionProvider(Context context) {
        super(context);
    }

    @Override
    public View onCreateActionView() {
        final ColorsActionView view = new ColorsActionView(getContext());
        view.setMenuListener(mMenuListener);
        return view;
    }

    /**
     * The per-item overload defers to the support ActionProvider base, which by default calls the
     * no-argument onCreateActionView above.
     */
    @Override
    public View onCreateActionView(MenuItem forItem) {
        return super.onCreateActionView(forItem);
    }
}
