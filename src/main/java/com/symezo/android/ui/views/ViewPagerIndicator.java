/*
 * A row of radio-button dots that mirrors a HackyViewPager's pages, one dot per adapter page, with
 * the dot for the current page checked. setPager detaches the page listener and the data set
 * observer from the previous pager and adapter. initPager then attaches them to the new pager and
 * adapter and builds the dots. makeItems rebuilds the dots only when the adapter's count changes,
 * and the observer reruns it on every data set change. The dot drawable, size and start and end
 * margins come from the ViewPagerIndicator styleable.
 */
package com.symezo.android.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.symezo.android.AppManager;
import com.symezo.android.R;

public class ViewPagerIndicator extends RadioGroup implements ViewPager.OnPageChangeListener {

    /**
     * The page count the dots were last built for; it starts at 0, so an adapter with no pages
     * builds nothing.
     */
    private int countItems;
    private int mItemRes;
    private int mItemSize;
    private int mItemMarginEnd;
    private int mItemMarginStart;
    /**
     * One observer is reused across adapters, and mRegisteredAdapter records which adapter it is
     * registered with so it can be unregistered.
     */
    private AdapterDataSetObserver mDataSetObserver;
    private PagerAdapter mRegisteredAdapter;
    private HackyViewPager pager;

    public ViewPagerIndicator(Context context) {
        super(context);
        init(context, null);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }


    private void init(Context context, AttributeSet attrs) {
        mDataSetObserver = new AdapterDataSetObserver();
        // Attributes are read by index: 0 gives the dot drawable, 1 the size, 2 the start margin
        // and 3 the end margin. Any attribute that is missing defaults to 0.
        TypedArray styledAttributes = context.obtainStyledAttributes(attrs,
                                                                     R.styleable.ViewPagerIndicator, 0,
                                                                     0);
        mItemRes = styledAttributes.getResourceId(0, 0);
        mItemSize = styledAttributes.getDimensionPixelSize(1, 0);

        mItemMarginEnd = styledAttributes.getDimensionPixelSize(3, 0);
        mItemMarginStart = styledAttributes.getDimensionPixelSize(2, 0);
        styledAttributes.recycle();
        setOrientation(LinearLayout.HORIZONTAL);
        // The pager is still null during construction, so this returns at once, and the dots first
        // appear after setPager.
        initPager();
    }

    private int getItemRes() {
        return mItemRes;
    }



    /**
     * Method initial ViewPagerIndicator
     * or reinitial if was update ViewPager
     */
    public void initPager() {
        if (getPager() == null) {
            return;
        }

        PagerAdapter adapter = getPager().getAdapter();
        if (adapter != null) {
            // Removing the listener before adding it keeps it from being registered twice when
            // initPager runs again for the same pager.
            getPager().removeOnPageChangeListener(this);
            getPager().addOnPageChangeListener(this);
            // The observer is moved off any earlier adapter so changes there no longer rebuild
            // these dots.
            if (mRegisteredAdapter != null) {
                mRegisteredAdapter.unregisterDataSetObserver(mDataSetObserver);
            }
            adapter.registerDataSetObserver(mDataSetObserver);
            mRegisteredAdapter = adapter;

            // When the pager has no adapter, neither listener is attached and no dots are built.
            makeItems();
        }
    }


    /**
     * Method update indicator if was changed items count
     */
    public void makeItems() {
        // Assumes the pager has an adapter; both callers, initPager and the observer, run only
        // once one exists.
        PagerAdapter adapter = getPager().getAdapter();

        // Example: if the count goes from 3 to 5, all three dots are removed and five added, with
        // the one at getCurrentItem checked. An unchanged count keeps the existing dots and their
        // checked state.
        if (countItems != adapter.getCount()) {
            removeAllViews();
            countItems = adapter.getCount();
            for (int i = 0; i < countItems; i++) {
                RadioButton rb = createDot();
                if (i == getPager().getCurrentItem()) {
                    if (rb != null) {
                        rb.setChecked(true);
                    }
                }
            }
        }
    }

    private RadioButton createDot() {
        RadioButton rb = new RadioButton(getContext());
        // Below API 16 setBackground does not exist, so the older setBackgroundDrawable is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            rb.setBackgroundDrawable(AppManager.getDrawable(getItemRes()));
        } else {
            rb.setBackground(AppManager.getDrawable(getItemRes()));
        }
        // A transparent button drawable hides the radio circle, leaving the background drawable as
        // the whole dot.
        rb.setButtonDrawable(new ColorDrawable(AppManager.getColor(android.R.color.transparent)));
        rb.setText("");
        LayoutParams lp = (LayoutParams) generateDefaultLayoutParams();
        lp.width = mItemSize;
        lp.height = mItemSize;
        // Left and right margins are always set; from API 17 the start and end margins are also
        // set, and these follow the layout direction.
        lp.leftMargin = mItemMarginStart;
        lp.rightMargin = mItemMarginEnd;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            lp.setMarginStart(mItemMarginStart);
            lp.setMarginEnd(mItemMarginEnd);
        }
        // Disabled so that taps cannot change the selection; the checked dot follows the pager
        // only.
        rb.setEnabled(false);
        rb.setChecked(false);
        addView(rb, lp);
        return rb;
    }

    public void setPager(HackyViewPager pager) {
        if (this.pager != null) {
            this.pager.removeOnPageChangeListener(this);
        }
        if (mRegisteredAdapter != null) {
            mRegisteredAdapter.unregisterDataSetObserver(mDataSetObserver);
            mRegisteredAdapter = null;
        }
        // A null pager is accepted: initPager then returns, and the existing dots stay as they
        // are.
        this.pager = pager;
        initPager();
    }

    public HackyViewPager getPager() {
        return pager;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Guards against a selected position beyond the current number of dots.
        if (getChildCount() > position) {
            RadioButton child = (RadioButton) getChildAt(position);
            if (child != null) {
                // clearCheck drops the previous selection before the new dot is checked.
                clearCheck();
                child.setChecked(true);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private class AdapterDataSetObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            // Runs on every data set change, but the dots are rebuilt only when the page count has
            // changed.
            makeItems();
        }
    }
}
