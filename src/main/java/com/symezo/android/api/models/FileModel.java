/*
 * Empty BaseModel subclass; a response of this type carries only the error field.
 */
package com.symezo.android.api.models;

public class FileModel extends BaseModel {
}
