/*
 * Shows a list of trusted email addresses, each row with a remove button. The base adapter
 * supplies mContext, mModels and mOnClickListener. newAdapterModel returns an empty
 * TrustedMailModel, whose read fills its id and address from a cursor row. Binding sets the
 * address text and forwards remove clicks to the shared listener along with the row's model.
 */
package com.symezo.android.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.symezo.android.R;
import com.symezo.android.ui.models.AdapterModel;
import com.symezo.android.utils.Views;

public class TrustedMailsAdapter extends DecoratedRecyclerAdapter<TrustedMailsAdapter.TrustedMailModel, TrustedMailsAdapter.ViewHolder> {

    @SuppressWarnings("unused")
    public static final String TAG = TrustedMailsAdapter.class.getSimpleName();

    public TrustedMailsAdapter(Context context) {
        super(context);
    }

    @Override
    protected TrustedMailModel newAdapterModel() {
        return new TrustedMailModel();
    }

    @Override
    public TrustedMailsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_trusted_mail, parent, false));
    }

    @Override
    public void onBindViewHolder(final TrustedMailsAdapter.ViewHolder holder, int i) {
        final TrustedMailModel model = mModels.get(i);
        holder.textView.setText(model.email);
        // A fresh listener replaces the one left from the holder's previous row, so a click
        // reports the model captured for this position. mOnClickListener must be set by the time
        // of the click.
        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnClickListener.onClick(v, model, v.getId());
            }
        });
        // getItemCount() > 1 is false for a one-row list, so with a single address the remove
        // button is set not visible.
        Views.setVisible(holder.removeButton, getItemCount() > 1);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView textView;
        public View removeButton;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.inject(this, view);
        }
    }

    public static class TrustedMailModel extends AdapterModel {

        public String email;
        public long id;

        @Override
        public void read(Cursor cursor) {
            // getColumnIndex returns -1 for an absent column, so the cursor must contain both _id
            // and trusted_email.
            id = cursor.getLong(cursor.getColumnIndex("_id"));
            email = cursor.getString(cursor.getColumnIndex("trusted_email"));
        }

    }

}
