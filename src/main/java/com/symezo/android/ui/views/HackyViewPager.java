package com.symezo.android.ui.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import timber.log.Timber;

/**
 * ViewPager for zoomable pages. A pinch on a zoomable image can hand the pager a pointer index it
 * no longer tracks, which makes ViewPager throw IllegalArgumentException; such events are dropped
 * instead of crashing.
 */
public class HackyViewPager extends ViewPager {

    public static final String TAG = HackyViewPager.class.getSimpleName();

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            Timber.w(e, "onInterceptTouchEvent");
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            Timber.w(e, "onTouchEvent");
            return false;
        }
    }
}
