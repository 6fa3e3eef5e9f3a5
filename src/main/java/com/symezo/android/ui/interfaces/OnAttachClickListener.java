/*
 * Callback that receives the attachment tied to a clicked view.
 */
package com.symezo.android.ui.interfaces;

import com.symezo.android.ui.models.AttachModel;

public interface OnAttachClickListener {
    void onAttachClick (AttachModel attach);
}
