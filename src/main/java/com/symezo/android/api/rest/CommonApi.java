/*
 * Single Retrofit 1 call that fetches the FAQ entries, authenticated by the access_token query
 * parameter.
 */
package com.symezo.android.api.rest;

import com.symezo.android.api.models.FaqModel;

import java.util.List;

import retrofit.http.GET;
import retrofit.http.Query;

public interface CommonApi {

    @GET("/common/faq")
    List<FaqModel> getFaq(@Query("access_token") String accessToken);

}
