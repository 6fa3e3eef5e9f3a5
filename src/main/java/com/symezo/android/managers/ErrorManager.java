/*
 * Turns a server error model into user-facing text, chosen by its numeric code.
 */
package com.symezo.android.managers;

import com.symezo.android.AppManager;
import com.symezo.android.api.models.BaseModel;

public class ErrorManager {

    // Maps server error codes to localized messages; unknown codes fall back to the server message
    public static String makeErrorText(BaseModel.ErrorModel errorModel) {
        String errorMessage;
        // errorModel is dereferenced at once, so a null argument throws NullPointerException.
        switch (errorModel.code) {
            case 10:
                errorMessage = AppManager.getString(2131296527);
                break;
            case 11:
                errorMessage = AppManager.getString(2131296526);
                break;
            case 12:
                errorMessage = AppManager.getString(2131296529);
                break;
            case 13:
                errorMessage = AppManager.getString(2131296524);
                break;
            // Code 20 returns the same string resource as code 10.
            case 20:
                errorMessage = AppManager.getString(2131296527);
                break;
            case 21:
                errorMessage = AppManager.getString(2131296537);
                break;
            case 22:
                errorMessage = AppManager.getString(2131296538);
                break;
            case 20300:
                errorMessage = AppManager.getString(2131296534);
                break;
            default:
                // For any code not listed above, the server's own message is returned unchanged.
                errorMessage = errorModel.message;
        }
        return errorMessage;
    }
}
