/*
 * A text view built on a span-fix TextView that can be switched between an editable mode and a
 * read-only mode in which links can be tapped. `setIsEditable` stores the flag that
 * `getDefaultEditable` returns, and adjusts focus, cursor and movement method to match. Input
 * connections from the keyboard are wrapped so that a delete pressed while the text is empty
 * notifies an `OnDeleteViewListener`. A focus request with direction -1 is turned into a downward
 * focus followed by a posted synthetic tap on the caret's line.
 */
package com.symezo.android.ui.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.SystemClock;
import android.text.Layout;
import android.text.TextUtils;
import android.text.method.ArrowKeyMovementMethod;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

import org.sufficientlysecure.htmltextview.JellyBeanSpanFixTextView;

public class EditTextView extends JellyBeanSpanFixTextView {

    /**
     * Starts as true and is returned by `getDefaultEditable`, which TextView consults to decide
     * whether its text is editable.
     */
    private boolean mIsEditable = true;

    private OnDeleteViewListener mOnDeleteViewListener;

    /**
     * An inner class, so it reads the outer view's current text and listener on every call and
     * passes every call through to the wrapped connection.
     */
    private class CustomInputConnection extends InputConnectionWrapper {
        public CustomInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            // Only a key-down of DEL on empty text triggers the listener; the event is still
            // forwarded afterwards, so normal key handling continues.
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL &&
                    TextUtils.isEmpty(getText()) && mOnDeleteViewListener != null) {
                mOnDeleteViewListener.onDeleteView();
            }

            return super.sendKeyEvent(event);
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            // Soft keyboards often delete through this method rather than through key events. The
            // listener fires for any lengths whenever the text is empty, and the deletion is still
            // forwarded.
            if (TextUtils.isEmpty(getText()) && mOnDeleteViewListener != null) {
                mOnDeleteViewListener.onDeleteView();
            }

            return super.deleteSurroundingText(beforeLength, afterLength);
        }
    }

    public EditTextView(Context context) {
        super(context);
    }

    public EditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public EditTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Editable mode restores focusability and arrow-key caret movement. Read-only mode first
     * clears focus and then installs link movement so clickable spans respond to taps.
     */
    public void setIsEditable(boolean isEditable) {
        mIsEditable = isEditable;

        if (mIsEditable) {
            setCursorVisible(true);
            setFocusable(true);
            setFocusableInTouchMode(true);
            setMovementMethod(ArrowKeyMovementMethod.getInstance());
        } else {
            clearFocus();
            setFocusable(false);
            setFocusableInTouchMode(false);
            setCursorVisible(false);
            setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Only direction -1 takes the special path; every other direction goes straight to the
     * superclass.
     */
    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        boolean result;

        if (direction == -1) {
            result = super.requestFocus(View.FOCUS_DOWN, previouslyFocusedRect);

            // Posted so that it runs after the focus change has been handled on the UI thread, and
            // it reads the selection and layout at that moment.
            post(new Runnable() {
                @Override
                public void run() {
                    int selectionEnd = getSelectionEnd();
                    Layout layout = getLayout();
                    // For example, a baseline of 40, a top padding of 8 and a scroll of 10 give y
                    // = 38. The tap is placed at x 0 on that line.
                    int line = layout.getLineForOffset(selectionEnd);
                    int baseline = layout.getLineBaseline(line);
                    // The baseline lies inside the cursor's line. The touch is in view
                    // coordinates, so the top padding is added and the scroll taken off.
                    float y = baseline + getTotalPaddingTop() - getScrollY();

                    // this is just a down/up touch event on the line of the cursor.
                    EditTextView.this.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis() + 100,
                            SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, y, 0));
                    // The up event follows the down at the same point, completing a single tap.
                    EditTextView.this.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis() + 120,
                            SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, y, 0));

                    // restore the cursor position.
                    if (selectionEnd >= 0) {
                        // The tap at x 0 can move the caret to the start of its line, so the saved
                        // end offset is applied again; a negative offset means there was no
                        // selection to restore.
                        setSelection(selectionEnd);
                    }
                }
            });
        } else {
            result = super.requestFocus(direction, previouslyFocusedRect);
        }

        return result;
    }

    @Override
    protected boolean getDefaultEditable() {
        return mIsEditable;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Passing the call to the superclass lets it fill `outAttrs` and build the underlying
        // connection.
        InputConnection inputConnection = super.onCreateInputConnection(outAttrs);

        // Every non-null connection is wrapped so that deletions on empty text reach the listener.
        if (inputConnection == null) {
            return null;
        }
        return new CustomInputConnection(inputConnection, true);
    }

    /**
     * Replaces any earlier listener; with null, deletions on empty text pass through without
     * notice.
     */
    public void setOnDeleteViewListener(OnDeleteViewListener listener) {
        mOnDeleteViewListener = listener;
    }

    /**
     * Called, possibly more than once per key press, when a delete reaches the view while its text
     * is empty.
     */
    public interface OnDeleteViewListener {
        void onDeleteView();
    }
}
