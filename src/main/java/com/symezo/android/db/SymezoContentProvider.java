/*
 * A ProviGen content provider whose tables come from the contract classes listed here. Each call
 * takes its open helper from DBOpenHelperProvider, so queries reach the database of whichever
 * account is signed in at that moment. queryView additionally serves reads from a contract's view
 * instead of its table, but only for one URI match code.
 */
package com.symezo.android.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.tjeannin.provigen.ProviGenProvider;
import com.tjeannin.provigen.model.TableContract;

@SuppressWarnings("ALL")
public class SymezoContentProvider extends ProviGenProvider {

    public static final String TAG = SymezoContentProvider.class.getSimpleName();

    /**
     * DBOpenHelperProvider passes this same array to the open helper, so the schema it builds and
     * contractClasses() describe the same contracts.
     */
    public static final Class[] CONTRACT_CLASSES = new Class[]{
            Contract.Profiles.class,
            Contract.Items.class,
            Contract.Attachments.class,
            Contract.TrustedEmails.class,
            Contract.Invites.class,
            Contract.SocialAccount.class,
            Contract.Faq.class,
            Contract.Collaborations.class,
            Contract.RecentCollaborations.class,
            Contract.Suggestions.class,
            Contract.ItemComments.class,
            Contract.Companies.class,
            Contract.Groups.class,
            Contract.Roles.class,
            Contract.Participants.class,
            Contract.Notifications.class,
            Contract.RtaEvents.class,
            Contract.RtaHistory.class,
            Contract.CompanyProfiles.class,
            Contract.ItemsList.class,
            Contract.CollaborationsList.class,
            Contract.ItemCommentsList.class,
            Contract.NotificationList.class,
            Contract.RtaHistoryList.class,
            Contract.CompanyProfilesList.class,
    };

    @Override
    public SQLiteOpenHelper openHelper(Context context) {
        // Not cached here: every call repeats the account check, so signing in as another user
        // switches databases.
        return DBOpenHelperProvider.getInstance().openHelper(context);
    }

    @Override
    public Class[] contractClasses() {
        return CONTRACT_CLASSES;
    }

    @Override
    public Cursor queryView(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        TableContract tableContract = findMatchingContract(uri);
        SQLiteDatabase database = openHelper(getContext()).getReadableDatabase();
        // Only match code 1 is served, and any other URI throws. The optional limit query
        // parameter, for example limit=20, becomes the SQL LIMIT, and null means no limit. The
        // empty group-by and having strings add no clause.
        switch (uriMatcher.match(uri)) {
            case 1:
                String limit = uri.getQueryParameter("limit");
                Cursor cursor = database.query(tableContract.getView(), projection, selection, selectionArgs, "",
                        "", sortOrder, limit);
                // The cursor watches the items URI rather than the view's own URI, so a change
                // signalled on items makes this cursor reload.
                cursor.setNotificationUri(getContext().getContentResolver(), Contract.Items.CONTENT_URI);
                return cursor;

            default:
                throw new IllegalArgumentException("Unknown uri " + uri);
        }
    }
}
