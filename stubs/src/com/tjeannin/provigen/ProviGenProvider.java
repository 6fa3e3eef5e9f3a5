// Replacement for ProviGen's ProviGenProvider (com.tjeannin.provigen, the fork with SQL views),
// written from its caller SymezoContentProvider (openHelper, contractClasses, the queryView hook,
// findMatchingContract, uriMatcher). Not the published library.
package com.tjeannin.provigen;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.tjeannin.provigen.model.TableContract;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Routes content://authority/name (match code 1) and content://authority/name/# (match code 2) to
 * the table or view of the contract with that name. Reads of a view go through
 * {@link #queryView}. Writes notify observers of the table URI, except when the URI carries the
 * batch_operation query parameter: then {@link #applyBatch} notifies once, after its transaction.
 */
public abstract class ProviGenProvider extends ContentProvider {

    private static final int ITEM = 1;
    private static final int ITEM_ID = 2;
    private static final String BATCH_OPERATION = "batch_operation";

    protected UriMatcher uriMatcher;
    private TableContract[] mContracts;

    /**
     * The helper is asked for on every operation, so a subclass can switch databases between calls.
     */
    public abstract SQLiteOpenHelper openHelper(Context context);

    public abstract Class[] contractClasses();

    @Override
    public boolean onCreate() {
        Class[] classes = contractClasses();
        mContracts = new TableContract[classes.length];
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        for (int i = 0; i < classes.length; i++) {
            mContracts[i] = new TableContract(classes[i]);
            uriMatcher.addURI(mContracts[i].getAuthority(), mContracts[i].getName(), ITEM);
            uriMatcher.addURI(mContracts[i].getAuthority(), mContracts[i].getName() + "/#", ITEM_ID);
        }
        return true;
    }

    /**
     * The contract whose table or view name is the first path segment of the URI, or null.
     */
    public TableContract findMatchingContract(Uri uri) {
        if (uri.getPathSegments().isEmpty()) {
            return null;
        }
        String name = uri.getPathSegments().get(0);
        for (TableContract contract : mContracts) {
            if (contract.getAuthority().equals(uri.getAuthority()) && contract.getName().equals(name)) {
                return contract;
            }
        }
        return null;
    }

    private TableContract requireContract(Uri uri) {
        TableContract contract = findMatchingContract(uri);
        if (contract == null || uriMatcher.match(uri) == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        return contract;
    }

    @Override
    public String getType(Uri uri) {
        TableContract contract = requireContract(uri);
        String kind = uriMatcher.match(uri) == ITEM_ID ? "vnd.android.cursor.item/" : "vnd.android.cursor.dir/";
        return kind + "vnd." + contract.getAuthority() + "." + contract.getName();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        TableContract contract = requireContract(uri);
        if (!contract.isTable()) {
            return queryView(uri, projection, selection, selectionArgs, sortOrder);
        }
        SQLiteDatabase database = openHelper(getContext()).getReadableDatabase();
        if (uriMatcher.match(uri) == ITEM_ID) {
            selection = withIdSelection(contract, selection);
            selectionArgs = withIdArg(uri, selectionArgs);
        }
        Cursor cursor = database.query(contract.getTable(), projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * Reads a view. This default serves the view URI and the view URI with an id; the provider of
     * an app may override it.
     */
    public Cursor queryView(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        TableContract contract = requireContract(uri);
        SQLiteDatabase database = openHelper(getContext()).getReadableDatabase();
        if (uriMatcher.match(uri) == ITEM_ID) {
            selection = withIdSelection(contract, selection);
            selectionArgs = withIdArg(uri, selectionArgs);
        }
        Cursor cursor = database.query(contract.getView(), projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        TableContract contract = requireContract(uri);
        SQLiteDatabase database = openHelper(getContext()).getWritableDatabase();
        long rowId = database.insert(contract.getName(), null, values);
        if (rowId != -1) {
            notifyChange(uri, contract);
        }
        return ContentUris.withAppendedId(contract.getContentUri(), rowId);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        TableContract contract = requireContract(uri);
        SQLiteDatabase database = openHelper(getContext()).getWritableDatabase();
        if (uriMatcher.match(uri) == ITEM_ID) {
            selection = withIdSelection(contract, selection);
            selectionArgs = withIdArg(uri, selectionArgs);
        }
        int count = database.update(contract.getName(), values, selection, selectionArgs);
        if (count > 0) {
            notifyChange(uri, contract);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        TableContract contract = requireContract(uri);
        SQLiteDatabase database = openHelper(getContext()).getWritableDatabase();
        if (uriMatcher.match(uri) == ITEM_ID) {
            selection = withIdSelection(contract, selection);
            selectionArgs = withIdArg(uri, selectionArgs);
        }
        int count = database.delete(contract.getName(), selection, selectionArgs);
        if (count > 0) {
            notifyChange(uri, contract);
        }
        return count;
    }

    /**
     * Applies all operations in one transaction: all of them or none. Observers of each table
     * touched are notified once, after the commit.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        SQLiteDatabase database = openHelper(getContext()).getWritableDatabase();
        ContentProviderResult[] results;
        database.beginTransaction();
        try {
            results = super.applyBatch(operations);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        Set<Uri> touched = new LinkedHashSet<>();
        for (ContentProviderOperation operation : operations) {
            TableContract contract = findMatchingContract(operation.getUri());
            if (contract != null) {
                touched.add(contract.getContentUri());
            }
        }
        for (Uri uri : touched) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return results;
    }

    private void notifyChange(Uri uri, TableContract contract) {
        if (uri.getQueryParameter(BATCH_OPERATION) == null) {
            getContext().getContentResolver().notifyChange(contract.getContentUri(), null);
        }
    }

    private static String withIdSelection(TableContract contract, String selection) {
        String idSelection = contract.getIdField() + " = ?";
        return TextUtils.isEmpty(selection) ? idSelection : idSelection + " AND (" + selection + ")";
    }

    private static String[] withIdArg(Uri uri, String[] selectionArgs) {
        String id = String.valueOf(ContentUris.parseId(uri));
        if (selectionArgs == null || selectionArgs.length == 0) {
            return new String[]{id};
        }
        String[] args = new String[selectionArgs.length + 1];
        args[0] = id;
        System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
        return args;
    }
}
