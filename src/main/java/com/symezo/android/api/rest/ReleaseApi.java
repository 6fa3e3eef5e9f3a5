/*
 * Fetches, in one blocking call, the release list for a device type and version string, with the
 * token as a query parameter.
 */
package com.symezo.android.api.rest;

import com.symezo.android.api.models.ReleaseModel;

import java.util.List;

import retrofit.http.GET;
import retrofit.http.Query;

public interface ReleaseApi {

    /**
     * @return List<ReleaseModel> object
     */
    @GET("/releases")
    List<ReleaseModel> getReleases(@Query("device_type") String device_type,
                                   @Query("version") String version,
                                   @Query("access_token") String access_token);
}
