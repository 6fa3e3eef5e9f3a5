package com.symezo.android.ui.activities;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;

import butterknife.ButterKnife;

import com.symezo.android.ui.controllers.DrawerController;
import com.symezo.android.ui.views.DrawerView;

/**
 * Activity with the navigation drawer. The subclass names its layout, which must hold the
 * DrawerLayout, the DrawerView and the fragment containers, and says whether the drawer opens the
 * start section by itself.
 */
public abstract class BaseDrawerActivity extends BaseActivity {

    // Injected by BaseDrawerActivity$$ViewInjector
    DrawerLayout mDrawerLayout;
    DrawerView mDrawerView;

    protected DrawerController mDrawerController;

    /**
     * Subclasses decide what to open before calling this, because initRootItemFragment() is read
     * here, when the controller is created. The bundle lets the controller restore its section.
     */
    @Override
    protected void onCreateWithAccount(Bundle savedInstanceState) {
        setContentView(getContentView());
        ButterKnife.inject(this);

        mDrawerController = new DrawerController(this, initRootItemFragment(), savedInstanceState);
        mDrawerController.setUp(mDrawerLayout, mDrawerView);
        mDrawerView.setViewListener(mDrawerController);
        // Registering hands the current drawer model to the view at once.
        mDrawerController.registerObserver(mDrawerView);
    }

    /**
     * True when the drawer controller should open the start section (GDL or Inbox) in
     * R.id.navigation_fragment_container.
     */
    protected abstract boolean initRootItemFragment();

    /**
     * Layout resource holding R.id.drawer_layout and R.id.drawer_view.
     */
    protected abstract int getContentView();
}
