/*
 * Creates, renames, deletes and lists a company's roles, each call scoped by company_id in the
 * path and carrying the token as a query parameter.
 */
package com.symezo.android.api.rest;

import com.symezo.android.api.models.RoleModel;

import java.util.List;

import retrofit.client.Response;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

import rx.Observable;

public interface RoleApi {

    /**
     * The role name goes in the company_role[name] form field; updateRole reuses that key with PUT
     * on the role's own path.
     */
    @POST("/companies/{company_id}/roles")
    @FormUrlEncoded
    Observable<RoleModel> createRole(@Path("company_id") long company_id,
                                     @Field("company_role[name]") String name,
                                     @Query("access_token") String access_token);

    /**
     * Renames a company role
     *
     * @return RoleModel object
     */
    @PUT("/companies/{company_id}/roles/{role_id}")
    @FormUrlEncoded
    Observable<RoleModel> updateRole(@Path("company_id") long company_id,
                                     @Path("role_id") long role_id,
                                     @Field("company_role[name]") String name,
                                     @Query("access_token") String access_token);


    /**
     * Synchronous delete that returns the raw Response.
     */
    @DELETE("/companies/{company_id}/roles/{role_id}")
    Response deleteRole(@Path("company_id") long company_id,
                        @Path("role_id") long role_id,
                        @Query("access_token") String access_token);

    /**
     * Blocks and returns the list, while getRolesObservable requests the same route only on
     * subscription.
     */
    @GET("/companies/{company_id}/roles")
    List<RoleModel> getRoles(@Path("company_id") long company_id, @Query("access_token") String access_token);

    @GET("/companies/{company_id}/roles")
    Observable<List<RoleModel>> getRolesObservable(@Path("company_id") long company_id, @Query("access_token") String access_token);
}
