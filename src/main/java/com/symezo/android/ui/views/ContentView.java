/*
 * Shows an item's content in an editable text view and reports user edits, focus changes and
 * editing activity to a ViewListener. onModelChanged fills the text from an ItemViewModel: String
 * content is parsed as HTML with an image getter that loads pictures through Glide, and other
 * CharSequence content is set as given. setIsEditable linkifies the text on its first call with
 * non-empty text and then attaches or detaches both text watchers. The mIsEdited flag is set by
 * mTextWatcher and cleared by every setIsEditable call; while it is set, model updates only change
 * the hint, so they never overwrite the user's typing.
 */
package com.symezo.android.ui.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.Build;
import android.os.Looper;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.symezo.android.ui.models.ItemViewModel;
import com.symezo.android.ui.models.interfaces.ModelObserver;
import com.symezo.android.utils.ClickableLinkMovementMethod;
import com.symezo.android.utils.HtmlUtils;
import com.symezo.android.utils.Strings;
import com.symezo.android.utils.Views;

import timber.log.Timber;

public class ContentView extends EditTextView implements ModelObserver {

    public static final String TAG = ContentView.class.getSimpleName();

    /**
     * Callbacks through which the view reports to its owner; with no listener set, every event is
     * dropped.
     */
    public interface ViewListener {

        /**
         * Receives the live Editable after each user change, not a copy, so a listener that keeps
         * it will see later edits too.
         */
        void onContentChange(CharSequence content);

        void onContentFocus(boolean hasFocus);

        /**
         * Reports only that the text changed, with no content; it is fired by mManualTextWatcher.
         */
        void onEditableChange();

    }

    // Variables ============================================================================== //

    private ViewListener mViewListener;

    /**
     * A single factory shared by all instances, used to copy the current text into a fresh
     * Spannable before Linkify runs on it.
     */
    private static final Spannable.Factory sSpannableFactory = Spannable.Factory.getInstance();
    /**
     * Set after the first linkify pass and never reset here, so links are added at most once for
     * each view instance.
     */
    private boolean mLinkified = false;

    /**
     * True once the user has changed the text; onModelChanged then shows only the hint until
     * setIsEditable clears the flag.
     */
    private boolean mIsEdited;

    /**
     * True while onModelChanged sets the model text, so mTextWatcher ignores that change.
     */
    private boolean mIsModelUpdate;

    // Constructor ============================================================================ //

    public ContentView(Context context) {
        super(context);
        init(context, null);
    }

    public ContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ContentView(Context context, AttributeSet attrs, int defStyleAttr,
                       int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    // Methods ================================================================================ //

    @SuppressWarnings("all")
    private void init(Context context, AttributeSet attrs) {
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (mViewListener != null) {
                    mViewListener.onContentFocus(hasFocus);
                }
            }
        });

        // The link colour is resolved from textColorLink using the given attributes, which are
        // null when the view is built from code.
        setLinkTextColor(Views.resolveColor(context, attrs, android.R.attr.textColorLink));
    }

    public void setViewListener(ViewListener viewListener) {
        mViewListener = viewListener;
    }

    @Override
    public void onModelChanged(int what, Object object) {
        // Off the main thread the update is only logged and the view is left unchanged.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Timber.e("Model observer notifyed changed not in main thread");
        } else if (!(object instanceof ItemViewModel)) {
            Timber.e("Model differs(%s) from type(%s)", object.getClass().getSimpleName(),
                    ItemViewModel.class.getSimpleName());
        } else {
            final ItemViewModel model = (ItemViewModel) object;
            // Null or empty content, or pending user edits, fall through to the branch that sets
            // the model name as the hint.
            if (!TextUtils.isEmpty(model.getContent()) && !mIsEdited) {
                // The manual watcher is detached so that setting the model text does not fire
                // onEditableChange; it is attached again after the text is set.
                removeTextChangedListener(mManualTextWatcher);
                mIsModelUpdate = true;
                final CharSequence content = model.getContent();
                if (content instanceof String) {
                    setText(HtmlUtils.fromHtml(content.toString(), makeImageGetter()));
                } else {
                    setText(content);
                }
                mIsModelUpdate = false;
                addTextChangedListener(mManualTextWatcher);
            } else {
                setHint(model.getName());
            }
        }
    }

    @Override
    public void onModelChanged(Object model) {
        // The one-argument form forwards with what = 0, and this view ignores that value.
        onModelChanged(0, model);
    }

    @Override
    public void setIsEditable(boolean isEditable) {
        super.setIsEditable(isEditable);

        final int length = getText().length();
        // Runs only once per view and only when there is text, for example after the first model
        // update has filled it.
        if (!mLinkified && length > 0) {
            clearComposingText();
            // Works on a copy of the text so the original URLSpans can still be read from content
            // after linkified is changed.
            Spannable content = (Editable) getText().subSequence(0, length);

            // load URLSpan
            URLSpan[] urls = content.getSpans(0, length, URLSpan.class);

            // dispose pre-linkified
            Spannable linkified = sSpannableFactory.newSpannable(content);

            // linkify and restore URLSpan
            if (Linkify.addLinks(linkified, Linkify.ALL)) {
                // Linkify.addLinks drops URLSpans that are already present, so each original span,
                // such as a link parsed from HTML, is put back over its range, replacing any span
                // Linkify added there.
                for (URLSpan span : urls) {
                    int start = content.getSpanStart(span);
                    int end = content.getSpanEnd(span);
                    for (URLSpan removeSpan : linkified.getSpans(start, end, URLSpan.class)) {
                        linkified.removeSpan(removeSpan);
                    }
                    linkified.setSpan(span, start, end, 0);
                }
            }

            setText(linkified);
            // Links become clickable only through this movement method; without it the spans would
            // be drawn but would not respond to taps.
            setMovementMethod(ClickableLinkMovementMethod.getInstance().init(getContext()));
            mLinkified = true;
        }
        // Clearing the flag lets the next model update replace the text again.
        mIsEdited = false;
        if (isEditable) {
            // Each watcher is removed before it is added because TextView keeps duplicates, so
            // repeated calls would otherwise fire the callbacks twice.
            removeTextChangedListener(mTextWatcher);
            addTextChangedListener(mTextWatcher);

            removeTextChangedListener(mManualTextWatcher);
            addTextChangedListener(mManualTextWatcher);

            // Puts the cursor after the trimmed text inside the full text: if trim gives "ab" for
            // "  ab  ", then indexOf is 2 and the cursor goes to 2 + 2 = 4; an empty trim result
            // puts it at 0.
            final String full = getText().toString();
            final String trim = Strings.trim(full);
            setSelection(full.indexOf(trim) + trim.length());
        } else {
            removeTextChangedListener(mTextWatcher);
            removeTextChangedListener(mManualTextWatcher);
        }
    }

    /**
     * Fires on every change while editable, except the model text set in onModelChanged: it marks
     * the text as edited and sends the new content.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Text set by onModelChanged is neither marked as edited nor reported.
            if (mIsModelUpdate) {
                return;
            }
            mIsEdited = true;
            if (mViewListener != null) {
                mViewListener.onContentChange(s);
            }
        }
    };


    /**
     * Signals any text change while it is attached. Unlike mTextWatcher it has no model-update
     * check; onModelChanged detaches it instead.
     */
    private TextWatcher mManualTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (mViewListener != null) {
                mViewListener.onEditableChange();
            }
        }
    };

    /**
     * A new getter is made for each HTML parse. For each image it returns a LevelListDrawable
     * showing a placeholder at level 0, then switches to the downloaded bitmap at level 1 when
     * Glide delivers it.
     */
    private Html.ImageGetter makeImageGetter() {
        return new Html.ImageGetter() {

            @Override
            @SuppressWarnings("deprecation")
            public Drawable getDrawable(String source) {
                LevelListDrawable d = null;
                try {
                    final Resources resources = getContext().getResources();
                    // The placeholder's intrinsic size sets the bounds, so a loaded bitmap is
                    // drawn scaled into the same box and the text layout does not shift.
                    final Drawable placeHolder = resources.getDrawable(2130903040);
                    d = new LevelListDrawable();
                    d.addLevel(0, 0, placeHolder);
                    d.setBounds(0, 0, placeHolder.getIntrinsicWidth(),
                            placeHolder.getIntrinsicHeight());
                    final LevelListDrawable leveledDrawable = d;
                    Glide.with(getContext())
                            .load(source)
                            .asBitmap()
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource,
                                                            GlideAnimation<? super Bitmap> glideAnimation) {
                                    leveledDrawable.addLevel(1, 1,
                                            new BitmapDrawable(resources, resource));
                                    leveledDrawable.setBounds(0, 0, placeHolder.getIntrinsicWidth(),
                                            placeHolder.getIntrinsicHeight());
                                    // Both levels stay in the drawable; switching the level
                                    // selects the bitmap.
                                    leveledDrawable.setLevel(1);
                                    // Invalidating makes the text view redraw so the new level
                                    // becomes visible.
                                    ContentView.this.invalidate();
                                }
                            });
                } catch (Exception e) {
                    // On any exception the getter returns null instead of a drawable.
                    e.printStackTrace();
                    d = null;
                }
                return d;
            }
        };
    }

}
