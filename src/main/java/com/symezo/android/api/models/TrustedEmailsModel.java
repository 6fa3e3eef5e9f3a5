/*
 * One trusted email address together with its id.
 */
package com.symezo.android.api.models;

public class TrustedEmailsModel extends BaseModel {

    public long id;
    public String email;

}
