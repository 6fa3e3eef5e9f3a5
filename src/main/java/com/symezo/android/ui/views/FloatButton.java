/*
 * A floating action button that is also a container: an adapter supplies the button view, its
 * appear, open and close animations, and the rows of a drop-down list shown in a ListPopupWindow
 * anchored to the button. setAdapter has to come before show, showList or hideList, because they
 * all use the adapter. A click toggles the list. While the list is open, a wrapper around the
 * activity window's callback closes it on the next touch or action-mode start. The nested Behavior
 * hides or shows the button on nested scrolls and lifts it above an overlapping Snackbar, reading
 * mShown and the shared animation objects.
 */
package com.symezo.android.ui.views;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v7.view.WindowCallbackWrapper;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;

import com.symezo.android.App;
import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.utils.Views;

import java.util.List;

/**
 * The annotation makes CoordinatorLayout attach this Behavior to the view without it being set in
 * the layout XML.
 */
@CoordinatorLayout.DefaultBehavior(FloatButton.Behavior.class)
public class FloatButton extends FrameLayout {

    public static final String TAG = FloatButton.class.getSimpleName();
    /**
     * False after gone(). While it is false, the Behavior ignores scrolls and the window wrapper
     * passes every event straight through.
     */
    private boolean mShown = true;
    private View mButtonView;
    private FabAdapter mAdapter;
    private ListPopupWindow mListPopupWindow;
    /**
     * Read from the show_list attribute, which defaults to true. When it is false, no popup and no
     * click listener are created.
     */
    private boolean mShowList;
    /**
     * True when showList ran more recently than hideList. isShowingList reads this flag rather
     * than the popup's own state.
     */
    private boolean mListShown;
    /**
     * While true, clicks and dismiss-driven hides are ignored. It is cleared by a runnable posted
     * for the open or close animator's duration, or at once when there is no animator.
     */
    private boolean mListAnimating;
    private AdapterView.OnItemSelectedListener mListener;
    /**
     * Installed in the activity window; it holds the callback it replaced and delegates to it.
     */
    private Window.Callback mWindowCallback;
    private Animation mHideAnimation;
    private Animation mShowAnimation;
    /**
     * init sets this to true. It reaches the Behavior only through setNestedScrollBehaviorEnabled.
     */
    private boolean mNestedScrollBehaviorEnabled;
    private ListPopupWindowStateListener mListPopupWindowStateListener;

    public FloatButton(Context context) {
        super(context);
        init(context, null);
    }

    public FloatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public FloatButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FloatButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Both animations are loaded once, so the Behavior reuses the same Animation objects for
        // every hide and show.
        mHideAnimation = AnimationUtils.loadAnimation(context, R.anim.fab_anim_gone);
        mShowAnimation = AnimationUtils.loadAnimation(context, R.anim.fab_anim_show);
        mNestedScrollBehaviorEnabled = true;
        // Without XML attributes, as in the one-argument constructor, the theme or the default of
        // true decides show_list.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.FloatButton, 0, 0);
        try {
            mShowList = a.getBoolean(R.styleable.FloatButton_show_list, true);
        } finally {
            a.recycle();
        }
    }

    /**
     * Each call registers another data-set observer and replaces the item-click listener. The
     * popup is created only once, and each call hands it the new adapter.
     */
    public void setAdapter(FabAdapter adapter) {
        mAdapter = adapter;
        mAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                // When the data changes, the adapter is asked again for the button view and is
                // given the current first child to reuse.
                mButtonView = mAdapter.getButtonView(FloatButton.this, getChildAt(0));
            }
        });
        mAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // An item click is reported to the outside listener as a selection, and then the
                // list closes.
                if (mListener != null)
                    mListener.onItemSelected(adapterView, view, position, l);
                hideList();
            }
        });
        mButtonView = mAdapter.getButtonView(this, getChildAt(0));
        // Measured with unspecified specs so the view has a measured size before its first layout.
        mButtonView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Only the first call adds the view, centred. Later calls pass the existing first child to
        // getButtonView and add nothing.
        if (getChildAt(0) == null) {
            LayoutParams params = generateDefaultLayoutParams();
            params.gravity = Gravity.CENTER;
            addView(mButtonView, params);
            ViewPropertyAnimator animator = mAdapter.animateAppear(mButtonView);
            if (animator != null) {
                animator.start();
            }
        }
        if (mShowList) {
            if (mListPopupWindow == null) {
                mListPopupWindow = initListPopup();
            }
            mListPopupWindow.setAdapter(mAdapter);
        }
    }

    private ListPopupWindow initListPopup() {
        Resources res = App.getRes();
        // The popup is non-modal and anchored to this view, and an empty ColorDrawable is its
        // background.
        mListPopupWindow = new ListPopupWindow(getContext());
        mListPopupWindow.setWidth(res.getDimensionPixelSize(R.dimen.list_popup_width));
        mListPopupWindow.setHeight(LayoutParams.WRAP_CONTENT);
        mListPopupWindow.setListSelector(getContext().getResources().getDrawable(R.drawable.list_drawer_selector));
        mListPopupWindow.setBackgroundDrawable(new ColorDrawable());
        mListPopupWindow.setModal(false);
        mListPopupWindow.setAnchorView(this);
        // hideList sets mListAnimating before it dismisses, so the dismiss it causes does not
        // re-enter here. Only dismisses from other sources reach hideList through this listener.
        mListPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (!mListAnimating) {
                    hideList();
                }
            }
        });
        // The click toggle is installed only together with the popup. Taps that arrive during an
        // open or close animation are dropped.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListPopupWindow == null || mListAnimating)
                    return;
                if (isShowingList()) {
                    hideList();
                } else {
                    showList();
                }
            }
        });

        Context context = getContext();
        // Only an Activity context has a window to hook. In any other context, a touch outside the
        // list does not close it.
        if (context instanceof Activity) {
            Window window = ((Activity) context).getWindow();
            mWindowCallback = makeWindowCallback(window.getCallback());
            window.setCallback(mWindowCallback);
        }
        return mListPopupWindow;
    }

    private Window.Callback makeWindowCallback(final Window.Callback callback) {
        return new WindowCallbackWrapper(callback) {
            @Override
            public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
                // Starting an action mode first closes an open list; the action mode itself still
                // starts.
                if (mListPopupWindow != null && mListPopupWindow.isShowing() && mShown) {
                    hideList();
                    return super.onWindowStartingActionMode(callback);
                } else {
                    return super.onWindowStartingActionMode(callback);
                }
            }

            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                // While the list is open, a touch that reaches the activity window closes it and
                // is consumed, so the view under the finger never receives that touch.
                if (mListPopupWindow != null && mListPopupWindow.isShowing() && mShown) {
                    final View dropDown = mListPopupWindow.getListView();
                    // If the list view does not exist yet, the event passes through unchanged.
                    if (dropDown == null) {
                        return super.dispatchTouchEvent(event);
                    }
                    hideList();
                    return true;
                } else {
                    return super.dispatchTouchEvent(event);
                }
            }
        };
    }

    private void showList() {
        if (mListPopupWindow != null) {
            mListAnimating = true;
            // Shifts the popup left so its right edge lines up with the button's right edge. For
            // example, a popup 200 px wide and a button 56 px wide give an offset of -144.
            mListPopupWindow.setHorizontalOffset(-App.getRes().getDimensionPixelSize(R.dimen.list_popup_width) + getWidth());
            mListPopupWindow.setAnimationStyle(R.style.PopupAnimation);
            mListPopupWindow.show();
            mListShown = true;
            // mListAnimating stays set for the open animator's duration. The runnable is posted
            // just before start, so the two begin together.
            ViewPropertyAnimator animator = mAdapter.animateOpen(mButtonView);
            if (animator != null) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mListAnimating = false;
                    }
                }, animator.getDuration());
                animator.start();
            } else {
                mListAnimating = false;
            }
            if (mListPopupWindowStateListener != null) {
                mListPopupWindowStateListener.onShow();
            }
        }
    }

    /**
     * Does nothing unless the list is marked as shown, so repeated calls from the dismiss, touch
     * and scroll paths have no effect.
     */
    public void hideList() {
        if (isShowingList()) {
            // Set before dismiss so that the popup's dismiss listener sees it and does not call
            // back into this method.
            mListAnimating = true;
            mListPopupWindow.dismiss();
            mListShown = false;
            ViewPropertyAnimator animator = mAdapter.animateClose(mButtonView);
            if (animator != null) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mListAnimating = false;
                    }
                }, animator.getDuration());
                animator.start();
            } else {
                mListAnimating = false;
            }
            if (mListPopupWindowStateListener != null) {
                mListPopupWindowStateListener.onHide();
            }
        }
    }

    public boolean isShowingList() {
        return mListPopupWindow != null && mListShown;
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        mListener = listener;
    }

    public void setListPopupWindowStateListener(ListPopupWindowStateListener listPopupWindowStateListener) {
        this.mListPopupWindowStateListener = listPopupWindowStateListener;
    }

    private boolean isHidden() {
        return getVisibility() != View.VISIBLE;
    }

    private boolean isVisible() {
        return getVisibility() == View.VISIBLE;
    }

    /**
     * Hides the view and clears mShown, which stops the Behavior from showing it again on scroll.
     */
    public void gone() {
        mShown = false;
        Views.gone(this);
    }

    /**
     * Requires setAdapter to have run first, because it asks the adapter for an appear animation
     * of the button view.
     */
    public void show() {
        mShown = true;
        Views.show(this);
        ViewPropertyAnimator animator = mAdapter.animateAppear(mButtonView);
        if (animator != null) {
            animator.start();
        }
    }

    /**
     * The flag reaches the Behavior only when this view sits in a CoordinatorLayout with a
     * Behavior attached. Enabling it also shows the button, in case scrolling had hidden it.
     */
    public void setNestedScrollBehaviorEnabled(boolean nestedScrollBehaviorEnabled) {
        this.mNestedScrollBehaviorEnabled = nestedScrollBehaviorEnabled;
        if (getLayoutParams() != null && getLayoutParams() instanceof CoordinatorLayout.LayoutParams) {
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) getLayoutParams();
            if (params.getBehavior() != null) {
                // The cast expects the attached Behavior to be this class, which the
                // DefaultBehavior annotation supplies unless the layout sets another one.
                Behavior behavior = (Behavior) params.getBehavior();
                behavior.setNestedScrollBehaviorEnabled(mNestedScrollBehaviorEnabled);
            }
            if (mNestedScrollBehaviorEnabled) show();
        }
    }

    /**
     * Supplies the list rows and also the button view and its animators. Any animator may be null,
     * which skips that animation and clears mListAnimating at once.
     */
    public interface FabAdapter extends ListAdapter {
        ViewPropertyAnimator animateOpen(View view);

        ViewPropertyAnimator animateClose(View view);

        ViewPropertyAnimator animateAppear(View view);

        /**
         * Called with the current first child, which is null before the button has been added.
         */
        View getButtonView(ViewGroup parent, View current);

        void setOnItemClickListener(AdapterView.OnItemClickListener listener);
    }

    /**
     * onShow is called after showList shows the popup, and onHide after hideList dismisses it.
     */
    public interface ListPopupWindowStateListener {
        void onShow();

        void onHide();
    }

    public static class Behavior extends CoordinatorLayout.Behavior<FloatButton> {
        /**
         * Snackbar tracking is turned off below Honeycomb.
         */
        private static final boolean SNACKBAR_BEHAVIOR_ENABLED = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

        /**
         * Two density-independent pixels converted to pixels, for example 6 px at density 3. It is
         * read once for each Behavior instance.
         */
        private final int THRESHOLD = (int) (2 * AppManager.getRes().getDisplayMetrics().density);

        /**
         * The last translation applied for a Snackbar. Comparing it with the new target skips
         * repeated identical updates.
         */
        private float mTranslationY;
        /**
         * Holds the dyConsumed that started the running scroll animation. It is positive while
         * hiding, negative while showing, and 0 when idle.
         */
        private int mAnimationDirection;
        private boolean mNestedScrollBehaviorEnabled = true;
        static final android.view.animation.Interpolator
                FAST_OUT_SLOW_IN_INTERPOLATOR = new FastOutSlowInInterpolator();

        @Override
        public boolean layoutDependsOn(CoordinatorLayout parent, FloatButton fab, View dependency) {
            // Depending on SnackbarLayout makes CoordinatorLayout call onDependentViewChanged
            // whenever the Snackbar moves.
            return SNACKBAR_BEHAVIOR_ENABLED && dependency instanceof Snackbar.SnackbarLayout;
        }

        @Override
        public boolean onDependentViewChanged(CoordinatorLayout parent, FloatButton fab, View dependency) {
            if (dependency instanceof Snackbar.SnackbarLayout) {
                updateFabTranslationForSnackbar(parent, fab, dependency);
            }
            // Returns false because only the translation changes, not the view's laid-out size or
            // position.
            return false;
        }

        public void setNestedScrollBehaviorEnabled(boolean nestedScrollBehaviorEnabled) {
            this.mNestedScrollBehaviorEnabled = nestedScrollBehaviorEnabled;
        }

        @Override
        public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, final FloatButton child, View directTargetChild, View target, int nestedScrollAxes) {
            // Every nested scroll axis is accepted. This flag alone decides whether scroll events
            // reach onNestedScroll.
            return mNestedScrollBehaviorEnabled;
        }

        @Override
        public void onNestedScroll(CoordinatorLayout coordinatorLayout, final FloatButton child, View target, int dxConsumed, final int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
            super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
            if (!child.mShown) return;
            // Small scrolls are ignored. With THRESHOLD at 6, a consumed dy of 5 returns here
            // whether the button is shown or hidden.
            if ((child.isHidden() && Math.abs(dyConsumed) < 0.5 * THRESHOLD) || Math.abs(dyConsumed) < THRESHOLD)
                return;

            // A positive dy hides the button. A running show is cancelled, while an ongoing hide
            // or an already hidden button returns at this point.
            if (dyConsumed > 0) {
                // скрываем
                if (mAnimationDirection < 0) {
                    child.clearAnimation();
                } else if (mAnimationDirection > 0 || child.isHidden()) {
                    return;
                }
                // The list closes before the button animates away, so the popup is not left
                // anchored to a hidden view.
                child.hideList();
                mAnimationDirection = dyConsumed;
                child.startAnimation(child.mHideAnimation);
                // The listener is attached after startAnimation and replaced on every call,
                // because the Animation object is shared.
                child.mHideAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (mAnimationDirection > 0) {
                            Views.gone(child);
                        }
                        // Resetting the direction to idle lets the next large enough scroll start
                        // a new animation.
                        mAnimationDirection = 0;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            } else {
                // показываем
                if (mAnimationDirection > 0) {
                    child.clearAnimation();
                } else if (mAnimationDirection < 0 || child.isVisible()) {
                    return;
                }
                // A negative dy shows the button. A running hide is cancelled, an ongoing show or
                // a visible button returns earlier, and the view is made visible before its show
                // animation starts.
                mAnimationDirection = dyConsumed;
                Views.show(child);
                child.startAnimation(child.mShowAnimation);
                child.mShowAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (mAnimationDirection > 0) {
                            Views.gone(child);
                        }
                        mAnimationDirection = 0;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        }

        private void updateFabTranslationForSnackbar(CoordinatorLayout parent, FloatButton fab, View snackbar) {
            // The target is 0 or negative, so the button moves up above the Snackbar.
            final float targetTransY = getFabTranslationYForSnackbar(parent, fab);
            if (targetTransY != mTranslationY) {
                // First, cancel any current animation
                ViewCompat.animate(fab).cancel();

                // Animate the translation when it changes by exactly the snackbar's height,
                // otherwise set it immediately
                final boolean
                        targetClose =
                        Math.abs(targetTransY - mTranslationY) == snackbar.getHeight();
                // A change of exactly the Snackbar's height is animated: a 48 px Snackbar
                // appearing moves the target from 0 to -48. Any other target, such as an
                // intermediate value while the Snackbar slides, is set at once.
                if (targetClose) {
                    ViewCompat.animate(fab)
                            .translationY(targetTransY)
                            .setInterpolator(FAST_OUT_SLOW_IN_INTERPOLATOR)
                            .setListener(null);
                } else {
                    ViewCompat.setTranslationY(fab, targetTransY);
                }

                // Remembered so that later callbacks with the same target do nothing.
                this.mTranslationY = targetTransY;
            }
        }

        private float getFabTranslationYForSnackbar(CoordinatorLayout parent,
                                                    FloatButton fab) {
            float minOffset = 0;
            // Takes the lowest value of translationY minus height over all overlapping Snackbars.
            // A fully shown one, 48 px tall at translation 0, gives -48. With none overlapping,
            // the result stays 0.
            final List<View> dependencies = parent.getDependencies(fab);
            for (int i = 0, z = dependencies.size(); i < z; i++) {
                final View view = dependencies.get(i);
                if (view instanceof Snackbar.SnackbarLayout && parent.doViewsOverlap(fab, view)) {
                    minOffset = Math.min(minOffset,
                            ViewCompat.getTranslationY(view) - view.getHeight());
                }
            }

            return minOffset;
        }
    }


}
