/*
 * Callbacks for an image attachment clicked together with its view, and for deleting an attachment
 * with preview.
 */
package com.symezo.android.ui.interfaces;

import android.view.View;

import com.symezo.android.ui.models.AttachModel;

public interface ViewListener {
    void onImageAttachClick(AttachModel attach, View view);
    void onDeleteWithPreview(AttachModel attach);
}
