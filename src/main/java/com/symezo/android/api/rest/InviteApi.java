/*
 * Retrofit 1 calls to list invites, fetch invite links and send invites by email, each with an
 * access_token query parameter.
 */
package com.symezo.android.api.rest;

import com.symezo.android.api.models.InviteLinkModel;
import com.symezo.android.api.models.InviteModel;

import java.util.List;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

public interface InviteApi {

    @GET("/invites/")
    List<InviteModel> getInvites(@Query("access_token") String access_token);

    @GET("/invites/links")
    InviteLinkModel getLinks(@Query("access_token") String access_token);

    /**
     * Each address becomes its own emails[] form field; the response is left as a list of untyped
     * objects.
     */
    @FormUrlEncoded
    @POST("/invites/")
    List<Object> postInvites(
            @Field("emails[]") String[] emails,
            @Query("access_token") String access_token);

}
