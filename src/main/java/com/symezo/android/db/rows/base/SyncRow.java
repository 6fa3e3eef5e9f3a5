/*
 * Extends the base row with created and updated times, a sync bit mask and a status, all carried
 * through asContentValues and read next to the _id. The boolean checks and getSyncCount each look
 * at their own bit range of mSync.
 */
package com.symezo.android.db.rows.base;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Base row with sync state
 */
public abstract class SyncRow extends BaseRow {

    private transient long mCreatedAt;
    private transient long mUpdatedAt;
    /* SQLite SYSTEMS */
    @SuppressWarnings("FieldCanBeLocal")
    protected long mSync = 0b11111_11111_11111_11111_11111_11111L;
    protected long mStatus;
    /* END OF SQLite SYSTEMS */

    public boolean syncDelete() {
        // True when any bit from 31 upward is set; the mask clears bits 0 to 30, so the default
        // mask tests false.
        return (mSync & ~0x7fffffffL) != 0;
    }

    public boolean syncFully() {
        // True when any of bits 0 to 29 is set; bit 30 lies outside the 0x3fffffff mask, though
        // getSyncCount counts it.
        return (mSync & 0x3fffffffL) > 0;
    }

    /**
     * Counts set bits 0 to 30 as i steps 1, 2, 4 up to 1 << 30. The default mask sets bits 0 to
     * 29, giving 30.
     */
    public int getSyncCount() {
        int result = 0;
        for (int i = 1, n = 0; n < 31; i <<= 1, n++) {
            if ((i & mSync) > 0) {
                result++;
            }
        }
        return result;
    }

    public long getCreatedAt() {
        return mCreatedAt;
    }

    public void setCreatedAt(final long createdAt) {
        this.mCreatedAt = createdAt;
    }

    public long getUpdatedAt() {
        return mUpdatedAt;
    }

    public void setUpdatedAt(final long updatedAt) {
        this.mUpdatedAt = updatedAt;
    }

    public long getSync() {
        return mSync;
    }

    public void setSync(final long sync) {
        this.mSync = sync;
    }

    public long getStatus() {
        return mStatus;
    }

    public void setStatus(final long status) {
        this.mStatus = status;
    }

    @Override
    public ContentValues asContentValues() {
        final ContentValues cv = super.asContentValues();
        // Zero timestamps are omitted, while sync and status are always written, even when zero.
        if (mCreatedAt != 0) cv.put("created_at", mCreatedAt);
        if (mUpdatedAt != 0) cv.put("updated_at", mUpdatedAt);
        cv.put("sync", mSync);
        cv.put("status", mStatus);
        return cv;
    }

    @Override
    public SyncRow read(final Cursor cursor) {
        super.read(cursor);
        setCreatedAt(cursor.getLong(cursor.getColumnIndex("created_at")));
        setUpdatedAt(cursor.getLong(cursor.getColumnIndex("updated_at")));
        setSync(cursor.getLong(cursor.getColumnIndex("sync")));
        setStatus(cursor.getLong(cursor.getColumnIndex("status")));
        return this;
    }

    @Override
    public String toString() {
        return "mSync=" + mSync + ", mStatus=" + mStatus + ", " + super.toString();
    }
}
