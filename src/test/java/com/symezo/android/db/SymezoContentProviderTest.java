/*
 * Signs in user 42 through SymezoAccount so the provider works in that user's database, then
 * creates the provider. The test inserts a profile row and an item owned by it, then queries the
 * items_list view for that item id. The checks cover copied columns, the owner email joined from
 * the profile row, and a default value for a column the insert left out.
 */
package com.symezo.android.db;

import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.symezo.android.AppManager;
import com.symezo.android.account.SymezoAccount;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * An item written through the items table URI comes back through the items_list view URI of the
 * app's own provider, in the signed-in user's database.
 */
@RunWith(RobolectricTestRunner.class)
public class SymezoContentProviderTest {

    /**
     * Stays -1 until sign-in succeeds; tearDown erases a database only when it was set.
     */
    private long mUserId = -1;

    @After
    public void tearDown() {
        if (mUserId != -1) {
            // Drops the cached helper and the file, as sign-out does.
            DBOpenHelperProvider.getInstance().eraseDb(RuntimeEnvironment.getApplication(), mUserId);
        }
    }

    @Test
    public void itemInsertedIntoItemsTableIsReadThroughItemsListView() {
        Context context = RuntimeEnvironment.getApplication();

        // Sign in the way the app stores an account, so DBOpenHelperProvider picks symezo_<id>.db.
        SymezoAccount account = AppManager.getInstance().getAccount();
        Intent signIn = new Intent();
        signIn.putExtra(AccountManager.KEY_ACCOUNT_NAME, "owner@example.com");
        signIn.putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.symezo");
        signIn.putExtra(AccountManager.KEY_AUTHTOKEN, "token-1");
        signIn.putExtra("com.symezo.android.USER_EMAIL_EXTRA", "owner@example.com");
        signIn.putExtra("com.symezo.android.USER_ID_EXTRA", "42");
        account.makeAccount(signIn);
        // Fails early if makeAccount did not sign in, before any user id is recorded.
        assertTrue(account.isAuthenticated());
        mUserId = account.getUserId();

        // Created after sign-in, since the database is chosen by the signed-in user's id; resolver
        // calls on the com.symezo.android authority then reach this provider.
        Robolectric.buildContentProvider(SymezoContentProvider.class).create("com.symezo.android");
        ContentResolver resolver = context.getContentResolver();

        ContentValues profile = new ContentValues();
        profile.put(Contract.Profiles.EMAIL, "owner@example.com");
        profile.put(Contract.Profiles.SYNC, 0);
        // This profile row id becomes the item's OWNER_ID, which the view joins on to give
        // OWNER_NAME.
        long ownerId = ContentUris.parseId(resolver.insert(Contract.Profiles.CONTENT_URI, profile));

        ContentValues item = new ContentValues();
        item.put(Contract.Items.NAME, "Groceries");
        item.put(Contract.Items.TYPE, 1);
        item.put(Contract.Items.OWNER_ID, ownerId);
        item.put(Contract.Items.DONE, 0);
        item.put(Contract.Items.SYNC, 0);
        item.put(Contract.Items.CREATED_AT, 1000L);
        Uri itemUri = resolver.insert(Contract.Items.CONTENT_URI, item);
        long itemId = ContentUris.parseId(itemUri);

        // Selects by _ID with the id passed as the argument for the ? placeholder, so exactly one
        // row is expected.
        Cursor cursor = resolver.query(Contract.ItemsList.CONTENT_URI_LIST, null,
                Contract.ItemsList._ID + "=?", new String[]{String.valueOf(itemId)}, null);
        try {
            assertEquals(1, cursor.getCount());
            // A cursor starts before its first row, so it must be moved before columns are read.
            cursor.moveToFirst();
            assertEquals("Groceries", cursor.getString(cursor.getColumnIndexOrThrow(Contract.ItemsList.NAME)));
            assertEquals(1, cursor.getInt(cursor.getColumnIndexOrThrow(Contract.ItemsList.TYPE)));
            // Joined from the owner's profile row by the view.
            assertEquals("owner@example.com",
                    cursor.getString(cursor.getColumnIndexOrThrow(Contract.ItemsList.OWNER_NAME)));
            // Column default from the contract, since the insert left it out.
            assertEquals(-1, cursor.getInt(cursor.getColumnIndexOrThrow(Contract.ItemsList.ITEM_PERMISSION_INFO)));
        } finally {
            // Closing in finally releases the cursor even when an assertion above fails.
            cursor.close();
        }

    }
}
