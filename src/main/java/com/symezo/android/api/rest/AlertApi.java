/*
 * Retrofit 1 calls to list alerts and alert screens and to delete alerts, each passing the token
 * as an access_token query parameter.
 */
package com.symezo.android.api.rest;

import com.symezo.android.api.models.AlertModel;
import com.symezo.android.api.models.AlertScreenModel;

import java.util.Collection;
import java.util.List;

import retrofit.client.Response;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Query;

public interface AlertApi {

    @GET("/alerts")
    List<AlertModel> getAlerts(@Query("access_token") String accessToken);

    @GET("/alerts/screens")
    List<AlertScreenModel> getAlertScreens(@Query("access_token") String accessToken);

    /**
     * Each id becomes its own ids[] query parameter, so ids a and b send ids[]=a&ids[]=b.
     */
    @DELETE("/alerts/")
    Response deleteAlerts(@Query("ids[]") Collection<String> ids,
                          @Query("access_token") String accessToken);
}
