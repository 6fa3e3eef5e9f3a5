/*
 * Sends one form-encoded ping carrying the device token, type and id, the app version and the push
 * registration id, with the access token as a query parameter; the PingModel reply arrives once
 * the Observable is subscribed. Parameter order does not matter, since each value goes wherever
 * its annotation says.
 */
package com.symezo.android.api.rest;

import com.symezo.android.api.models.PingModel;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;
import retrofit.http.Query;

import rx.Observable;

public interface PingApi {

    /**
     * Method to send ping to the server with current access token
     *
     * @return PingModel server response
     */
    @FormUrlEncoded
    @POST("/ping/")
    Observable<PingModel> ping(@Field("device_token") String device_token,
                               @Field("device_type") String device_type,
                               @Field("device_id") String device_id,
                               @Query("access_token") String access_token,
                               @Field("version") String version,
                               @Field("registration_id") String registration_id);

}
