/*
 * Fetches, creates, updates and deletes a place, each request deferred until subscription and each
 * carrying the access token as a query parameter.
 */
package com.symezo.android.api.rest;

import com.symezo.android.api.models.PlaceModel;

import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

import rx.Observable;

/**
 * createPlace and updatePlace bind a whole PlaceModel to the form field place, which Retrofit 1
 * encodes as String.valueOf of the model, so its toString output is what gets sent. updatePlace
 * uses PUT on /places with no id in the path.
 */
public interface PlaceApi {

    /**
     * @return PlaceModel object
     */
    @GET("/places/{id}")
    Observable<PlaceModel> getPlace(@Path("id") long id, @Query("access_token") String access_token);

    /**
     * @return Void object
     */
    @DELETE("/places/{id}")
    Observable<Void> deletePlace(@Path("id") long id, @Query("access_token") String access_token);

    /**
     * @return PlaceModel object
     */
    @FormUrlEncoded
    @POST("/places")
    Observable<PlaceModel> createPlace(@Field("place") PlaceModel placeModel, @Query("access_token") String access_token);

    /**
     * @return PlaceModel object
     */
    @FormUrlEncoded
    @PUT("/places")
    Observable<PlaceModel> updatePlace(@Field("place") PlaceModel userNotificationModel, @Query("access_token") String access_token);
}
