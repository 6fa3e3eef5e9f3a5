/*
 * Describes a stored object by bucket, name, link, eTag and size; the empty constructor leaves the
 * strings null and size 0.
 */
package com.symezo.android.api.models;

public class S3 {
    public long size;
    public String bucket, name, link, eTag;

    public S3() {
    }

    public S3(String bucket, String name, String link, String eTag, long size) {
        this.bucket = bucket;
        this.name = name;
        this.link = link;
        this.eTag = eTag;
        this.size = size;
    }
}
