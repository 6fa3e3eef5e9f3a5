/*
 * Retrofit 1 endpoints for reading, creating, updating, archiving and deleting item attachments.
 * The single fetch, the per-item fetch and the archive call return RxJava Observables, which send
 * the request only when subscribed; the other methods block the calling thread. Create is sent as
 * multipart, while update and the by-items fetch go as URL-encoded forms.
 */
package com.symezo.android.api.rest;

import com.symezo.android.api.models.AttachmentModel;

import java.util.Collection;
import java.util.List;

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

import rx.Observable;

public interface AttachmentApi {

    @GET("/attachments/{id}")
    Observable<AttachmentModel> getAttachment(
            @Path("id") long id,
            @Query("access_token") String access_token
    );

    /**
     * updated_at is a primitive long, so it is always sent, even when 0.
     */
    @GET("/items/{id}/attachments")
    Observable<List<AttachmentModel>> getAttachmentsByItemId(
            @Path("id") long id,
            @Query("updated_at") long updated_at,
            @Query("access_token") String access_token
    );

    /**
     * Uses POST so the ids travel in the form body, each as a separate ids[] field.
     */
    @FormUrlEncoded
    @POST("/attachments/by_items")
    List<AttachmentModel> getAttachmentsByItemIds(
            @Field("ids[]") Collection<String> ids,
            @Query("access_token") String access_token
    );

    /**
     * Each argument becomes one named part; is_main travels as an int, not a boolean, and
     * created_at is sent only here.
     */
    @Multipart
    @POST("/attachments/")
    AttachmentModel createAttachment(
            @Part("attachment[item_id]") long item_id,
            @Part("attachment[name]") String name,
            @Part("attachment[type]") int type,
            @Part("attachment[data]") String data,
            @Part("attachment[is_main]") int is_main,
            @Part("attachment[size]") long size,
            @Part("attachment[created_at]") long created_at,
            @Query("access_token") String access_token
    );

    /**
     * Unlike create, this sends latitude and longitude and no created_at; the path id selects the
     * attachment.
     */
    @FormUrlEncoded
    @PUT("/attachments/{id}")
    AttachmentModel updateAttachment(
            @Path("id") long id,
            @Field("attachment[item_id]") long item_id,
            @Field("attachment[name]") String name,
            @Field("attachment[type]") int type,
            @Field("attachment[data]") String data,
            @Field("attachment[is_main]") int is_main,
            @Field("attachment[size]") long size,
            @Field("attachment[latitude]") double latitude,
            @Field("attachment[longitude]") double longitude,
            @Query("access_token") String access_token
    );

    /**
     * The Void return means any response body is discarded.
     */
    @DELETE("/attachments/{id}")
    Void deleteAttachment(
            @Path("id") long id,
            @Query("access_token") String access_token
    );

    @POST("/attachments/{id}/archive")
    Observable<Void> moveAttachmentToArchive(
            @Path("id") long id,
            @Query("access_token") String access_token
    );

}
