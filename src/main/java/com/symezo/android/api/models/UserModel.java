package com.symezo.android.api.models;

import com.google.gson.annotations.SerializedName;

/**
 * The JSON keys is_new and hash are mapped to isNew and userToken.
 */
public class UserModel extends BaseModel {

    //If user is new(first time login)
    @SerializedName("is_new")
    public boolean isNew;

    //User token.
    @SerializedName("hash")
    public String userToken;

    public ProfileModel profile;

    public String email;

}
