// Replacement for html-textview's JellyBeanSpanFixTextView (org.sufficientlysecure.htmltextview),
// written from its callers: com.symezo.android.ui.views.EditTextView and its subclass ContentView,
// which call setSelection(int) on it, cast its text to Editable and switch it between editable
// and read-only. Not the published library.
package org.sufficientlysecure.htmltextview;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An editable text view that survives the IndexOutOfBoundsException that Android 4.1 (Jelly
 * Bean) throws while measuring some spanned text: on that error it measures the text again
 * without its spans.
 */
public class JellyBeanSpanFixTextView extends EditText {

    public JellyBeanSpanFixTextView(Context context) {
        super(context);
    }

    public JellyBeanSpanFixTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JellyBeanSpanFixTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public JellyBeanSpanFixTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } catch (IndexOutOfBoundsException e) {
            // The span layout bug: fall back to the plain text.
            setText(getText().toString());
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
