/*
 * Response body carrying only a success flag for a protect request.
 */
package com.symezo.android.api.models;

public class ProtectResponseModel extends BaseModel {

    public boolean success;

}
