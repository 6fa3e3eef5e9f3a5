/*
 * Plain record of a numeric id, name and title on top of BaseModel's error field.
 */
package com.symezo.android.api.models;

public class AlertScreenModel extends BaseModel {
    public int id;
    public String name;
    public String title;
}
