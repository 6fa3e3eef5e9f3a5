/*
 * Movement method for text views that keeps the cursor handling of ArrowKeyMovementMethod but
 * turns a finger lifted over a link span into opening that link. A single instance is shared
 * through getInstance, and init stores on it the context that opens URL links and returns it, so
 * the call can be chained. Touches that hit no link go on to the superclass.
 */
package com.symezo.android.utils;

import android.app.Activity;
import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.ArrowKeyMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * Keeps the cursor movement of an editable text, and opens a link when it is tapped.
 */
public class ClickableLinkMovementMethod extends ArrowKeyMovementMethod {

    /**
     * Created on the first getInstance call and then returned to every caller of getInstance, so
     * the context from the latest init applies to all of them.
     */
    private static ClickableLinkMovementMethod sInstance;

    /**
     * Held weakly, so the shared instance does not keep an activity alive; when it is empty, open
     * uses the widget's context.
     */
    private WeakReference<Context> mContext = new WeakReference<>(null);

    public static ClickableLinkMovementMethod getInstance() {
        if (sInstance == null) {
            sInstance = new ClickableLinkMovementMethod();
        }
        return sInstance;
    }

    /**
     * The context that opens the links (an activity).
     */
    public MovementMethod init(Context context) {
        mContext = new WeakReference<>(context);
        return this;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Moves the touch point into layout coordinates: for example, y 120 with top padding
            // 20 and scroll 300 gives 400.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            Layout layout = widget.getLayout();
            if (layout != null) {
                int line = layout.getLineForVertical(y);
                // A tap beyond the end of the line is no tap on its last character
                if (x >= layout.getLineLeft(line) && x <= layout.getLineRight(line)) {
                    int offset = layout.getOffsetForHorizontal(line, x);
                    // When several spans touch the tapped offset, only the first one is opened.
                    ClickableSpan[] links = buffer.getSpans(offset, offset, ClickableSpan.class);
                    if (links.length > 0) {
                        open(widget, links[0]);
                        // Returning here means the superclass never sees this up event.
                        return true;
                    }
                }
            }
        }
        // Down and move events, and taps that hit no link, get the ordinary cursor handling.
        return super.onTouchEvent(widget, buffer, event);
    }

    private void open(TextView widget, ClickableSpan link) {
        Context context = mContext.get();
        if (context == null) {
            context = widget.getContext();
        }
        // A URL span goes through IntentsUtils.openUrl only with an activity, which adds a missing
        // http scheme and logs when no app handles the link; other spans run their own onClick.
        if (link instanceof URLSpan && context instanceof Activity) {
            IntentsUtils.openUrl((Activity) context, ((URLSpan) link).getURL());
        } else {
            link.onClick(widget);
        }
    }
}
