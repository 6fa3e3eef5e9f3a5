/*
 * Carries one user's OAuth credentials and profile fields, and converts to and from JSON with the
 * shared Gson instance. String fields start as "" so unset values are empty rather than null on a
 * new instance.
 */
package com.symezo.android.ui.models;

import com.symezo.android.commons.Constants;
import com.symezo.android.utils.GsonInstance;
import com.google.gson.annotations.SerializedName;

public class OAuthUser {

    private String token = "";
    private String secret = "";
    private String id = "";
    private String email = "";
    private String name = "";
    /**
     * The JSON key differs by provider: Twitter's "screen_name" and Facebook's "username" fill
     * separate fields.
     */
    @SerializedName("screen_name")
    private String twitterUserName = "";
    @SerializedName("username")
    private String facebookUserName = "";
    /**
     * This field is serialized too, so toJson followed by fromJson keeps the provider.
     */
    private Constants.Provider mProvider;

    public String getToken() {
        return token;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSecret() {
        return secret;
    }

    public String getEmail() {
        return email;
    }

    public void setProvider(Constants.Provider provider) {
        mProvider = provider;
    }

    public Constants.Provider getProvider() {
        return mProvider;
    }

    public static OAuthUser fromJson(String json) {
        return GsonInstance.get().fromJson(json, OAuthUser.class);
    }

    public String toJson() {
        return GsonInstance.get().toJson(this);
    }
}
