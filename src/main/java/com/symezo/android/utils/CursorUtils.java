/*
 * Turns each cursor row into a new model of the given class, which must have an accessible
 * no-argument constructor.
 */
package com.symezo.android.utils;

import android.database.Cursor;

import com.symezo.android.ui.models.AdapterModel;

import java.util.ArrayList;
import java.util.List;

public class CursorUtils {
    public static <T extends AdapterModel> List<T> parseModels(Class<T> clazz, Cursor cursor){
        List<T> models;
        // A null, closed or empty cursor yields an empty list rather than null.
        if (cursor == null || cursor.isClosed() || cursor.getCount() == 0) {
            models = new ArrayList<>();
        } else {
            models = new ArrayList<>(cursor.getCount());
            if (cursor.moveToFirst()) {
                do {
                    T model = null;
                    try {
                        model = clazz.newInstance();
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                        // continue in a do-while jumps to the moveToNext check, so a row whose
                        // model cannot be built is skipped.
                        continue;
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                        continue;
                    }
                    model.read(cursor);
                    // Records the row index; the cursor is left after its last row and is not
                    // closed.
                    model.position = cursor.getPosition();
                    models.add(model);
                } while (cursor.moveToNext());
            }
        }
        return models;
    }
}
