package com.symezo.android.utils.attachments;

import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;

import java.util.List;

/**
 * Intents for writing an e-mail. (The attachment pickers are DocumentHelper.IntentHelper.)
 */
public class IntentHelper {

    /**
     * An e-mail to the addresses with the subject and body filled in; only mail apps answer it.
     * A formatted body (Spanned) is also given as HTML.
     */
    public static Intent getEmailIntent(List<String> to, String subject, CharSequence body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "", null));
        intent.putExtra(Intent.EXTRA_EMAIL, to.toArray(new String[to.size()]));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        if (body instanceof Spanned) {
            intent.putExtra(Intent.EXTRA_HTML_TEXT, Html.toHtml((Spanned) body));
        }
        return intent;
    }
}
