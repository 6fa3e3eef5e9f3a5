/*
 * Holds one avatar string, fixed when the object is constructed.
 */
package com.symezo.android.ui.models;

public class AvatarViewModel {

    private String mAvatar;

    public AvatarViewModel(String avatar) {
        mAvatar = avatar;
    }

    public String getAvatar() {
        return mAvatar;
    }
}
