/*
 * Describes one release: its version string and an array of changes, each with a description and
 * an image.
 */
package com.symezo.android.api.models;

public class ReleaseModel extends BaseSyncModel {

    public String version;
    public ReleaseChange[] changes;

    public class ReleaseChange extends BaseSyncModel {

        public String description;
        public String image;
    }

}
