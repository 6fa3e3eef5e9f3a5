package com.symezo.android.utils;

import android.text.Html;
import android.text.Spanned;

import org.apache.commons.lang3.StringEscapeUtils;
import org.sufficientlysecure.htmltextview.HtmlTagHandler;

public class HtmlUtils {

    public static String toHtml(Spanned spanned) {
        // Html.toHtml escapes entities, so they are turned back into plain characters before the
        // markup is rewritten. The markup-significant ones (&lt; &gt; &amp; &quot;) stay escaped.
        String htmlOutput = StringEscapeUtils.unescapeHtml4(
                Html.toHtml(spanned).replaceAll("&(lt|gt|amp|quot);", "&amp;$1;"));
        // The order matters. First each paragraph boundary gets a blank row. Then a trailing <br>
        // opens a new paragraph. Finally the remaining inline <br>s become paragraph breaks. The
        // lookbehinds leave an existing <p><br></p> untouched.
        return htmlOutput.replaceAll("\n", "")
                .replaceAll(" dir=\"ltr\"", "")
                .replaceAll("</p><p>", "</p><p><br></p><p>") // process empty rows
                .replaceAll("(?<!<p>)<br>(?=</p>)", "</p><p><br>")
                .replaceAll("(?<!<p>)<br>(?!</p>)", "</p><p>"); // process other <br> rows
    }

    public static CharSequence fromHtml(String htmlStr, Html.ImageGetter imageGetter) {
        // normalize html before processing by Html.fromHtml()
        htmlStr = htmlStr
                .replaceAll("\n", "")
                .replaceAll("<div>", "<p>")
                .replaceAll("</div>", "</p>")
                .replaceAll("(?<!<br>)</p><p>(?!<br>)", "<br>")
                .replaceAll("(?<!<p><br></p>)<p><br></p>", "");
        Spanned spanned = Html.fromHtml(htmlStr, imageGetter, new HtmlTagHandler());
        return HtmlUtils.removeHtmlBottomPadding(spanned);
    }

    /**
     * Strips only trailing newlines. Null passes through.
     */
    private static CharSequence removeHtmlBottomPadding(CharSequence text) {
        if (text == null) {
            return null;
        } else {
            int end = text.length();
            while (end > 0 && text.charAt(end - 1) == '\n') {
                text = text.subSequence(0, end - 1);
                end--;
            }
            return text;
        }
    }
}
