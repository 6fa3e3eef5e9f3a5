/*
 * Holds an array of sharing changes, each an action code with an item id and a parent id.
 */
package com.symezo.android.api.models;

public class SynchronizationSharesModel {
    public static class CollaborateChangeModel {

        public int action;
        public long itemId;
        public long parentId;
    }

    public CollaborateChangeModel[] changes;
}
