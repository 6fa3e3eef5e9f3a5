/*
 * An autocomplete adapter that turns typed text into address suggestions. The filter geocodes the
 * constraint on the Filter worker thread and wraps each Address with its formatted text as an
 * AddressModel. It then publishes the list by replacing the adapter's contents. A chosen
 * suggestion converts to the first line of its address.
 */
package com.symezo.android.ui.adapters;

import android.content.Context;
import android.location.Address;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.symezo.android.ui.models.AddressModel;
import com.symezo.android.utils.GeocoderUtils;

import java.util.ArrayList;
import java.util.List;

public class GeocoderAdapter extends ArrayAdapter<AddressModel> {
    /**
     * A single filter instance is returned by every getFilter call.
     */
    private Filter mFilter = new GeocoderFilter();

    public GeocoderAdapter(Context context, int resource) {
        super(context, resource);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given. The cast below expects the inflated layout's
        // root to be a TextView.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(2130968710, parent, false);
        }

        AddressModel address = getItem(position);
        ((TextView) convertView).setText(address.text);

        return convertView;
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    private class GeocoderFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
        	FilterResults filterResults = new FilterResults();

            // A null or empty constraint yields results with null values and count 0, which
            // publishResults treats as invalidation.
            if (!TextUtils.isEmpty(constraint)) {
            	List<Address> addresses = GeocoderUtils.searchAddress(getContext(), constraint.toString());
                List<AddressModel> models = new ArrayList<>();

                for (Address address : addresses) {
                    models.add(new AddressModel(address, GeocoderUtils.format(address, address.getLatitude(), address.getLongitude())));
                }

                filterResults.values = models;
                filterResults.count = ((List<?>) filterResults.values).size();
            }

        	return filterResults;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Null values mean no search ran, so the current suggestions stay but are marked
            // invalid.
            if (results.values == null) {
                notifyDataSetInvalidated();
            } else {
                // Auto-notify is switched off so that clear and addAll do not each notify. The
                // single notifyDataSetChanged afterwards reports the whole swap and turns
                // auto-notify back on.
                setNotifyOnChange(false);
                clear();
                addAll((List<AddressModel>) results.values);
                notifyDataSetChanged();
	           }
        }

        @Override
        public CharSequence convertResultToString(Object resultValue) {
        	AddressModel model = (AddressModel) resultValue;
        	// Converts a chosen suggestion to the first address line rather than to the formatted
        	// text shown in the row.
        	return model.address.getAddressLine(0);
        }
    }
}
