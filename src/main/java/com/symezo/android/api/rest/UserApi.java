/*
 * Covers email sign-in and sign-up, OAuth 1 and OAuth 2 social sign-in, and password reset
 * requests. These are the only requests among these interfaces that take no access_token query
 * parameter. Each call is form-encoded and runs only when its Observable is subscribed. Every
 * sign-in and sign-up also sends the device token, type and id, the app version and the push
 * registration id.
 */
package com.symezo.android.api.rest;

import com.symezo.android.api.models.UserModel;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

import rx.Observable;

/**
 * signIn and signUp take identical parameters and differ only in path. In socialOAuth2SignIn,
 * access_token is a form field holding the token passed in, not the query token used by the other
 * interfaces; socialOAuth1SignIn sends oauth_token and oauth_token_secret instead. Both social
 * calls post to /auth/social with a provider field, and resetPassword sends only the email.
 */
public interface UserApi {
    /**
     * @return UserModel object
     */
    @FormUrlEncoded
    @POST("/auth/signin")
    Observable<UserModel> signIn(@Field("email") final String email,
                                 @Field("password") final String password,
                                 @Field("device_token") final String device_token,
                                 @Field("device_type") final String device_type,
                                 @Field("device_id") final String device_id,
                                 @Field("version") final String version,
                                 @Field("registration_id") String registration_id);

    /**
     * @return UserModel object
     */
    @FormUrlEncoded
    @POST("/auth/signup")
    Observable<UserModel> signUp(@Field("email") final String email,
                                 @Field("password") final String password,
                                 @Field("device_token") final String device_token,
                                 @Field("device_type") final String device_type,
                                 @Field("device_id") final String device_id,
                                 @Field("version") final String version,
                                 @Field("registration_id") String registration_id);

    /**
     * Social sign-in method
     *
     * @return UserModel object
     */
    @FormUrlEncoded
    @POST("/auth/social")
    Observable<UserModel> socialOAuth1SignIn(@Field("email") final String email,
                                             @Field("oauth_token") final String oauth_token,
                                             @Field("oauth_token_secret") final String oauth_token_secret,
                                             @Field("provider") final String provider,
                                             @Field("device_token") final String device_token,
                                             @Field("device_type") final String device_type,
                                             @Field("device_id") final String device_id,
                                             @Field("version") final String version,
                                             @Field("registration_id") final String registration_id);

    /**
     * Social sign-in method
     *
     * @return UserModel object
     */
    @FormUrlEncoded
    @POST("/auth/social")
    Observable<UserModel> socialOAuth2SignIn(@Field("email") final String email,
                                             @Field("access_token") final String access_token,
                                             @Field("provider") final String provider,
                                             @Field("device_token") final String device_token,
                                             @Field("device_type") final String device_type,
                                             @Field("device_id") final String device_id,
                                             @Field("version") final String version,
                                             @Field("registration_id") String registration_id);

    /**
     * Requests a password reset for the given email
     */
    @FormUrlEncoded
    @POST("/auth/password/reset")
    Observable<Void> resetPassword(@Field("email") final String email);
}
