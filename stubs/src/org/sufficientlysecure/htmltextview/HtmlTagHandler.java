// Replacement for html-textview's HtmlTagHandler (org.sufficientlysecure.htmltextview), written
// from its callers: HtmlUtils.fromHtml and WhatsNewAdapter pass it to Html.fromHtml. Not the
// published library.
package org.sufficientlysecure.htmltextview;

import android.graphics.Typeface;
import android.text.Editable;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.AlignmentSpan;
import android.text.style.BulletSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;

import org.xml.sax.XMLReader;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Renders the tags that Html.fromHtml leaves to a tag handler: ordered and unordered lists (items
 * numbered "1. " or bulleted, nested lists indented), code (monospace), center, strike/s/del
 * (struck through) and dd (indented). Unknown tags keep only their text.
 */
public class HtmlTagHandler implements Html.TagHandler {

    private static final int INDENT = 20;

    /**
     * One open list: "ul" or "ol", and for "ol" the number of the next item.
     */
    private static class ListState {
        final String tag;
        int next = 1;

        ListState(String tag) {
            this.tag = tag;
        }
    }

    /**
     * Marks where an open tag started; removed when the tag closes.
     */
    private static class Mark {
        final String tag;

        Mark(String tag) {
            this.tag = tag;
        }
    }

    private final Deque<ListState> mLists = new ArrayDeque<>();

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        tag = tag.toLowerCase();
        if (tag.equals("ul") || tag.equals("ol")) {
            if (opening) {
                mLists.push(new ListState(tag));
            } else if (!mLists.isEmpty()) {
                mLists.pop();
            }
            ensureLineBreak(output);
        } else if (tag.equals("li")) {
            if (opening) {
                ensureLineBreak(output);
                // Margins are paragraph spans: the mark goes at the line start, before the number.
                start(output, new Mark("li"));
                ListState list = mLists.peek();
                if (list != null && list.tag.equals("ol")) {
                    output.append(String.valueOf(list.next++)).append(". ");
                }
            } else {
                ensureLineBreak(output);
                ListState list = mLists.peek();
                int depth = Math.max(mLists.size(), 1);
                if (list != null && list.tag.equals("ol")) {
                    end(output, "li", new LeadingMarginSpan.Standard(INDENT * (depth - 1)));
                } else {
                    end(output, "li", new LeadingMarginSpan.Standard(INDENT * (depth - 1)), new BulletSpan(INDENT));
                }
            }
        } else if (tag.equals("code")) {
            if (opening) {
                start(output, new Mark(tag));
            } else {
                end(output, tag, new TypefaceSpan("monospace"));
            }
        } else if (tag.equals("center")) {
            if (opening) {
                ensureLineBreak(output);
                start(output, new Mark(tag));
            } else {
                ensureLineBreak(output);
                end(output, tag, new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER));
            }
        } else if (tag.equals("strike") || tag.equals("s") || tag.equals("del")) {
            if (opening) {
                start(output, new Mark(tag));
            } else {
                end(output, tag, new StrikethroughSpan());
            }
        } else if (tag.equals("dd")) {
            if (opening) {
                ensureLineBreak(output);
                start(output, new Mark(tag));
            } else {
                ensureLineBreak(output);
                end(output, tag, new LeadingMarginSpan.Standard(INDENT));
            }
        } else if (tag.equals("dt")) {
            if (opening) {
                ensureLineBreak(output);
                start(output, new Mark(tag));
            } else {
                end(output, tag, new StyleSpan(Typeface.BOLD));
                ensureLineBreak(output);
            }
        }
    }

    private static void ensureLineBreak(Editable output) {
        if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
            output.append("\n");
        }
    }

    private static void start(Editable output, Mark mark) {
        int length = output.length();
        output.setSpan(mark, length, length, Spannable.SPAN_MARK_MARK);
    }

    private static void end(Editable output, String tag, Object... replacements) {
        Mark mark = lastMark(output, tag);
        if (mark == null) {
            return;
        }
        int start = output.getSpanStart(mark);
        output.removeSpan(mark);
        int end = output.length();
        if (start != end) {
            for (Object replacement : replacements) {
                output.setSpan(replacement, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    private static Mark lastMark(Editable output, String tag) {
        Mark[] marks = output.getSpans(0, output.length(), Mark.class);
        for (int i = marks.length - 1; i >= 0; i--) {
            if (marks[i].tag.equals(tag)) {
                return marks[i];
            }
        }
        return null;
    }
}
