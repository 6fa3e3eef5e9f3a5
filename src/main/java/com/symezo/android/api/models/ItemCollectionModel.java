/*
 * Batch response pairing a list of items with a list of per-id errors.
 */
package com.symezo.android.api.models;

import java.util.ArrayList;
import java.util.List;

public class ItemCollectionModel {
    public List<ErrorModel> errors;
    public List<ItemModel> items;

    /**
     * Returns a new empty list when the field is null; anything added to that list is not stored
     * back in the model.
     */
    public List<ItemModel> getItems() {
        return items != null ? items : new ArrayList<ItemModel>();
    }

    public List<ErrorModel> getErrors() {
        return errors != null ? errors : new ArrayList<ErrorModel>();
    }

    public static class ErrorModel {
        public long id;
        public String error;

        @Override
        public String toString() {
            return "ErrorModel{" +
                    "id=" + id +
                    ", error='" + error + '\'' +
                    '}';
        }
    }
}
