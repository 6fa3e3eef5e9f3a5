/*
 * Supplies email suggestions for an auto-complete field from the device contacts. ContactsFilter
 * queries contacts for input of three or more characters, collects the rows as InviteModel objects
 * in a set, sorts them by email and passes the list to publishResults, which replaces the
 * adapter's items. getView shows each item's email, and convertResultToString puts that email into
 * the field when a suggestion is picked. Contact reads depend on a permission check done at
 * construction and again during filtering.
 */
package com.symezo.android.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.symezo.android.R;
import com.symezo.android.managers.PermissionsManager;
import com.symezo.android.ui.models.InviteModel;
import com.symezo.android.ui.views.RoundView;
import com.symezo.android.utils.ContentResolverUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

public class ContactsEmailsAutoCompleteAdapter extends ArrayAdapter<InviteModel> {

    public static final String TAG = ContactsEmailsAutoCompleteAdapter.class.getSimpleName();

    /**
     * Created on the first getFilter call and reused after that, so every call returns the same
     * filter.
     */
    private Filter mFilter;
    /**
     * Starts as whether contacts could be read at construction and becomes true after a filtering
     * pass finds them unreadable; while true, later passes query contacts without rechecking.
     */
    private boolean mPermissionsRequested;

    public ContactsEmailsAutoCompleteAdapter(final Context context) {
        super(context, R.layout.item_dropdown_contact_email);
        mPermissionsRequested = PermissionsManager.canReadContacts();
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new ContactsFilter();
        }
        return mFilter;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // Reuses the recycled row when one is given and inflates a new one only when convertView
        // is null; the layout's root view is used directly as the TextView.
        View view = convertView;

        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_dropdown_contact_email, parent, false);
        }

        final InviteModel address = getItem(position);
        ((TextView) view).setText(address.email);

        return view;
    }

    public static class ViewHolder {

        public RoundView avatarView;

        public TextView nameView;

        public TextView emailView;
    }

    private class ContactsFilter extends Filter {

        @Override
        protected FilterResults performFiltering(final CharSequence constraint) {
            final FilterResults results = new FilterResults();

            if (mPermissionsRequested || PermissionsManager.canReadContacts()) {
                // Input shorter than three characters returns empty results: "ab" yields count 0
                // and null values, which publishResults treats as invalidation.
                if (!TextUtils.isEmpty(constraint) && constraint.length() >= 3) {
                    final Cursor cursor = ContentResolverUtils.getContacts(constraint.toString());
                    if (cursor != null && !cursor.isClosed() && cursor.getCount() != 0) {
                        // A HashSet keeps one model for rows that InviteModel's equals and
                        // hashCode treat as equal, so those rows appear once in the suggestions.
                        final HashSet<InviteModel> models = new HashSet<>(cursor.getCount());
                        if (cursor.moveToFirst()) {
                            do {
                                final InviteModel item = new InviteModel();
                                item.read(cursor);
                                // Records the cursor row index in each model before the cursor is
                                // closed below.
                                item.position = cursor.getPosition();
                                models.add(item);
                            } while (cursor.moveToNext());
                        }
                        cursor.close();
                        final List<InviteModel> sortedModels = new ArrayList<>(models);
                        // Set iteration order is unspecified, so the list is ordered by
                        // String.compareTo on email to give a stable suggestion order.
                        Collections.sort(sortedModels, new Comparator<InviteModel>() {
                            @Override
                            public int compare(final InviteModel lhs, final InviteModel rhs) {
                                return lhs.email.compareTo(rhs.email);
                            }
                        });
                        results.count = sortedModels.size();
                        results.values = sortedModels;
                    } else if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                }
            } else {
                mPermissionsRequested = true;
            }

            return results;
        }

        @Override
        protected void publishResults(final CharSequence constraint, final FilterResults results) {
            // Null values means no query produced results, so the list is invalidated instead of
            // being cleared and refilled.
            if (results.values == null) {
                notifyDataSetInvalidated();
            } else {
                // Automatic notification is turned off so that clear and addAll do not each
                // notify, and a single notifyDataSetChanged follows.
                setNotifyOnChange(false);
                clear();
                addAll((List<InviteModel>) results.values);
                notifyDataSetChanged();
            }
        }

        @Override
        public CharSequence convertResultToString(final Object resultValue) {
            // The picked suggestion's email becomes the text placed in the auto-complete field.
            return ((InviteModel) resultValue).email;
        }
    }
}
