package com.symezo.android.managers;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;

import com.symezo.android.AppManager;
import com.symezo.android.db.rows.ItemRow;
import com.symezo.android.db.utils.Validator;
import com.symezo.android.utils.Strings;

import timber.log.Timber;

/**
 * Class which purpose is to validate data (or trying to do) in different ways and notify app
 */
public class ValidationManager {

    /**
     * Try to resolve validation exception
     */
    public static void resolveValidationException(Validator.ValidationException e) {
        // Only code 0 (different level error) is handled; any other code is ignored.
        if (e != null) {
            switch (e.getCode()) {
                // different level error
                case 0:
                    resolveDifferentLevelValidationException(e.getBundle());
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Bundle for different level error
     */
    public static Bundle createDifferentLevelValidationBundle(long itemId) {
        Bundle extra = new Bundle();
        extra.putLong("com.symezo.android.Exceptions.Extra.EXTRA_ITEM_ID", itemId);

        return extra;
    }

    /**
     * Resolve exception
     */
    private static void resolveDifferentLevelValidationException(Bundle extra) {
        if (extra != null) {
            long itemId = getItemId(extra);
            // getItemId returns -1 when the id is absent, so negative ids are skipped.
            if (itemId >= 0) {
                resolveDifferentLevel(itemId);
            }
        }
    }

    /**
     * Recursively resolve level conflict in item tree
     * @param itemId Item ID on which conflict appeared
     * @return Item row, or null if it was not found
     */
    private static ItemRow resolveDifferentLevel(long itemId) {
        ItemRow item = getItem(itemId);
        // Recursion stops at an item that is missing or whose path and level already agree.
        if (item != null && !checkLevel(item)) {
            Timber.i("resolveDifferentLevel(): id=%s, path=%s, level=%s, status=need to resolve", itemId, item.getPath(), item.getLevel());
            // Ancestors are repaired first, so the child's path is built from a parent that is
            // already consistent.
            ItemRow parent = resolveDifferentLevel(item.getParentId());

            // A parent that is not found makes this item a root: path "/" and level 0.
            if (parent == null) {
                // NOTE: fix just this item, do not try to resolve up
                item.setPath("/");
                item.setLevel(0);
            } else {
                // For example, parent path "/5/" with id 9 gives "/5/9/" and level parent+1.
                item.setPath(parent.getPath() + parent.getId() + "/");
                item.setLevel(parent.getLevel() + 1);
            }

            // Only a consistent result is written to the database. The in-memory row is returned
            // either way.
            if (checkLevel(item)) {
                // NOTE: fixed
                ContentValues cv = new ContentValues();
                cv.put("item_path", item.getPath());
                cv.put("item_level", item.getLevel());
                AppManager.getInstance().getUIDataProvider().updateItemById(itemId, cv);

                Timber.i("resolveDifferentLevel(): id=%s, path=%s, level=%s, status=resolved", itemId, item.getPath(), item.getLevel());
            } else {
                Timber.e("resolveDifferentLevel(): id=%s, path=%s, level=%s, status=unable to resolve", itemId, item.getPath(), item.getLevel());
            }
        }
        return item;
    }

    /**
     * Get item from database
     */
    private static ItemRow getItem(long itemId) {
        ItemRow itemRow = null;

        Cursor cursor = AppManager.getInstance().getUIDataProvider().getItemByLocalId(itemId);
        // Only the first row is read.
        if (cursor != null && cursor.moveToNext()) {
            itemRow = new ItemRow();
            itemRow.read(cursor);
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return itemRow;
    }

    /**
     * Check if item level is valid
     * @return true on successful validation
     */
    private static boolean checkLevel(ItemRow itemRow) {
        // The level must equal the number of slashes minus one: "/" is level 0, and "/5/9/" is
        // level 2.
        return Strings.substringCount(itemRow.getPath(), "/") - 1 == itemRow.getLevel();
    }

    /**
     * Get Item ID from extra Bundle
     */
    private static long getItemId(Bundle extra) {
        long itemId = -1;

        if (extra != null) {
            itemId = extra.getLong("com.symezo.android.Exceptions.Extra.EXTRA_ITEM_ID", -1);
        }

        return itemId;
    }

}
