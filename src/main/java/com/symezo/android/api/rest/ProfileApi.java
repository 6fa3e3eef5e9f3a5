/*
 * Serves the signed-in user's account. It reads and updates the name, avatar and settings, pages
 * and marks notifications, and manages trusted sender emails. It also links and unlinks social
 * accounts, verifies purchases, changes the password, signs out and deletes the profile. Each call
 * carries the access token as a query parameter; some block and return a model or Response, while
 * others return an Observable that runs when subscribed.
 */
package com.symezo.android.api.rest;

import com.symezo.android.api.models.FileModel;
import com.symezo.android.api.models.ProfileModel;
import com.symezo.android.api.models.ProfileSettingsModel;
import com.symezo.android.api.models.ResponseModel;
import com.symezo.android.api.models.TrustedEmailsModel;
import com.symezo.android.api.models.UserNotificationListModel;

import java.util.List;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

import rx.Observable;

public interface ProfileApi {

    /**
     * The size query value is passed through as given; a null size drops the parameter.
     */
    @GET("/profiles/")
    ProfileModel getUserProfile(@Query("size") String size, @Query("access_token") String access_token);

    @GET("/profiles/{id}/avatar")
    ProfileModel getProfileAvatar(@Path("id") long id, @Query("access_token") String access_token);

    /**
     * Pages notifications starting at from_id, up to limit entries; getUserNotificationsObservable
     * hits the same route with the same parameters but defers the request until subscription.
     */
    @GET("/profiles/notifications")
    UserNotificationListModel getUserNotifications(@Query("from_id") long from_id,
                                                   @Query("limit") int limit,
                                                   @Query("access_token") String access_token);

    @GET("/profiles/notifications")
    Observable<UserNotificationListModel> getUserNotificationsObservable(@Query("from_id") long from_id,
                                                                         @Query("limit") int limit,
                                                                         @Query("access_token") String access_token);

    /**
     * GET on the same path that setUserSettings posts to.
     */
    @GET("/profiles/settings")
    ProfileSettingsModel getUserSettings(@Query("access_token") String access_token);

    /**
     * @return Response object
     */
    @FormUrlEncoded
    @POST("/profiles/notifications/read")
    Response readUserNotifications(@Field("ids[]") long[] ids,
                                   @Query("access_token") String access_token);

    /**
     * @return Response object
     */
    @POST("/profiles/notifications/read-all")
    Response readAllUserNotifications(@Query("access_token") String access_token);

    /**
     * @return List<TrustedEmailsModel> object
     */
    @GET("/trusted_sender_emails")
    List<TrustedEmailsModel> getTrustedEmails(@Query("access_token") String access_token);

    /**
     * @return TrustedEmailsModel object
     */
    @FormUrlEncoded
    @POST("/trusted_sender_emails/")
    TrustedEmailsModel addTrustedEmail(@Field("trustedSenderEmail[email]") String email,
                                       @Query("access_token") String access_token);

    /**
     * @return Void object
     */
    @DELETE("/trusted_sender_emails/{id}")
    Void deleteTrustedEmail(@Path("id") long id,
                            @Query("access_token") String access_token);

    /**
     * The whole ProfileSettingsModel is serialized by the converter as the request body, not sent
     * as form fields.
     */
    @POST("/profiles/settings")
    Response setUserSettings(@Body ProfileSettingsModel data,
                             @Query("access_token") String access_token);

    /**
     * The receipt string is sent under the literal field key data[receipt-data], together with
     * device_type.
     */
    @FormUrlEncoded
    @POST("/profiles/premium")
    Response verifyPurchase(@Field("device_type") String device_type,
                            @Field("data[receipt-data]") String receipt_data,
                            @Query("access_token") String access_token);

    /**
     * PUT with first and last name; either may be null, which drops that field from the form.
     */
    @FormUrlEncoded
    @PUT("/profiles/")
    ProfileModel updateUserProfile(@Field("profile[first_name]") String first_name,
                                   @Field("profile[last_name]") String last_name,
                                   @Query("access_token") String access_token);

    /**
     * Takes the same device fields as PingApi.ping, with the token as a query parameter; the
     * request runs only when subscribed.
     */
    @FormUrlEncoded
    @POST("/profiles/signout")
    Observable<Void> signOut(@Field("device_token") String device_token,
                             @Field("device_type") String device_type,
                             @Field("device_id") String device_id,
                             @Query("access_token") String access_token,
                             @Field("registration_id") String registration_id);

    /**
     * Multipart upload: the TypedFile supplies the bytes and MIME type for the part named file,
     * and the reply is read as a FileModel.
     */
    @Multipart
    @POST("/profiles/avatar")
    FileModel setProfileAvatar(@Part("file") TypedFile file,
                               @Query("access_token") String access_token);

    /**
     * Posts the new password alongside the old one; the outcome arrives as a ResponseModel.
     */
    @FormUrlEncoded
    @POST("/profiles/password/change")
    Observable<ResponseModel> changePassword(@Field("password") String password,
                                             @Field("password_old") String password_old,
                                             @Query("access_token") String access_token);

    /**
     * Connects an OAuth 1 social account to the profile
     */
    @FormUrlEncoded
    @POST("/profiles/connect/social")
    Observable<Object> socialOAuth1Connect(@Field("provider") final String provider,
                                           @Field("oauth_token") final String oauth_token,
                                           @Field("oauth_token_secret") final String oauth_token_secret,
                                           @Query("access_token") String access_token);

    /**
     * Connects an OAuth 2 social account to the profile
     */
    @FormUrlEncoded
    @POST("/profiles/connect/social")
    Observable<Object> socialOAuth2Connect(@Field("provider") final String provider,
                                           @Field("provider_token") final String provider_token,
                                           @Query("access_token") String access_token);


    /**
     * Entries are typed as plain Object, so they come back as whatever generic structure the
     * converter builds. socialOAuth1Connect and socialOAuth2Connect share one route and differ
     * only in the token fields they post.
     */
    @GET("/profiles/social")
    Observable<List<Object>> getSocialConnects(@Query("access_token") String access_token);


    /**
     * Removes one social link, identified by the id in the path.
     */
    @DELETE("/profiles/social/{id}")
    Observable<Void> deleteSocialConnect(@Path("id") final long social_id,
                                         @Query("access_token") String access_token);

    /**
     * DELETE on the profile root path with only the token.
     */
    @DELETE("/profiles/")
    Observable<Void> deleteProfile(@Query("access_token") String access_token);
}
