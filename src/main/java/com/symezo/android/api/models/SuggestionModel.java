/*
 * Pairs a source item with a target item under one suggestion id.
 */
package com.symezo.android.api.models;

public class SuggestionModel extends BaseModel {

    public long id;
    public ItemModel source;
    public ItemModel target;

    /**
     * source and target must be non-null here, since toString is called on each directly.
     */
    @Override
    public String toString() {
        return "SuggestionModel{" +
                "id=" + id +
                ", source=" + source.toString() +
                ", target=" + target.toString() +
                '}';
    }

}
