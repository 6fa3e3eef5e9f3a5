/*
 * Adds only a TAG constant holding the simple class name.
 */
package com.symezo.android.api.models;

public class PlaceModel extends BaseModel {
    public static final String TAG = PlaceModel.class.getSimpleName();
}
