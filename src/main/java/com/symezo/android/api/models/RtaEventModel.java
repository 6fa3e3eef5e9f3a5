package com.symezo.android.api.models;

/**
 * Unlike most models here, this does not extend BaseModel and holds plain fields.
 */
public class RtaEventModel {

    //Task id
    public long itemId;

    //User id
    public long userId;

    //Time
    public long time;

    //Show if task completed
    public boolean checked;

}
