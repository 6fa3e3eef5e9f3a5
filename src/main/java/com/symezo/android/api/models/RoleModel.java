package com.symezo.android.api.models;

/**
 * Role id and name only, filled from the response, with no defaults.
 */
public class RoleModel extends BaseModel {

    //Id
    public long id;

    //Role name
    public String name;

}
