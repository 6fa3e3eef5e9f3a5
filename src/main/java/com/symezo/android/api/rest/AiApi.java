/*
 * Retrofit 1 interface for AI item suggestions: fetch the list, then accept or reject one by its
 * id. Each method is synchronous, running the request on the calling thread.
 */
package com.symezo.android.api.rest;

import com.symezo.android.api.models.SuggestionModel;

import java.util.List;

import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface AiApi {

    @GET("/ai/items/suggestions")
    List<SuggestionModel> getSuggestions(
            @Query("access_token") String access_token
    );

    /**
     * Returns the raw Response, so no body is parsed into a model.
     */
    @POST("/ai/items/suggestions/{id}/accept")
    Response acceptSuggestion(
            @Path("id") long id,
            @Query("access_token") String access_token
    );


    @POST("/ai/items/suggestions/{id}/reject")
    Response rejectSuggestion(
            @Path("id") long id,
            @Query("access_token") String access_token
    );

}
