/*
 * Empty BaseModel subclass, so this response carries only the error field.
 */
package com.symezo.android.api.models;

public class AddToAccountModel extends BaseModel {
}
