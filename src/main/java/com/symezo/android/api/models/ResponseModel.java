package com.symezo.android.api.models;

/**
 * Typed empty API response
 */
public class ResponseModel extends BaseModel {
}
