/*
 * Lists stored mail addresses and lets the user add one from an autocompleting field or remove one
 * by tapping its row. The list is fed by loader 0, whose cursor comes from the UI data provider
 * and is shown in mAdapter. Adding and removing go through TrustedMailsManager observables. The
 * fragment starts no reload after either; its cursor is instead registered for change
 * notifications on Contract.TrustedEmails.CONTENT_URI.
 */
package com.symezo.android.ui.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;

import butterknife.ButterKnife;

import com.symezo.android.AppManager;
import com.symezo.android.db.Contract;
import com.symezo.android.managers.TrustedMailsManager;
import com.symezo.android.ui.adapters.ContactsEmailsAutoCompleteAdapter;
import com.symezo.android.ui.adapters.TrustedMailsAdapter;
import com.symezo.android.ui.adapters.interfaces.OnChildClickListener;
import com.symezo.android.utils.MyObservers;
import com.symezo.android.utils.ValidationUtils;

import rx.functions.Action1;

public class TrustedMailsFragment extends BaseFragmentWithLoader {

    public static final String TAG = TrustedMailsFragment.class.getSimpleName();

    public RecyclerView recyclerView;
    public AutoCompleteTextView emailView;
    /**
     * The send button, enabled only while emailView holds text that ValidationUtils.isValidEmail
     * accepts.
     */
    public View sendView;

    private TrustedMailsAdapter mAdapter;

    public static TrustedMailsFragment newInstance() {
        return new TrustedMailsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = LayoutInflater.from(getActivity()).inflate(2130968700, container, false);
        ButterKnife.inject(this, rootView);
        mAdapter = new TrustedMailsAdapter(getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(mAdapter);
        emailView.setAdapter(new ContactsEmailsAutoCompleteAdapter(getActivity()));
        emailView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-checks the address on every edit, so the send button follows the field's
                // current validity.
                sendView.setEnabled(ValidationUtils.isValidEmail(s));
            }
        });
        sendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled while the request runs, so repeated taps cannot send the same address
                // again before it finishes.
                sendView.setEnabled(false);
                TrustedMailsManager.createObservable(emailView.getText().toString())
                        .subscribe(new Action1<Void>() {
                            @Override
                            public void call(Void aVoid) {
                                // On success the field is emptied, which runs the watcher and
                                // re-evaluates the button for the empty text.
                                emailView.setText("");
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // On failure the text is kept, and the button is re-enabled only
                                // if the text is still a valid address.
                                sendView.setEnabled(ValidationUtils.isValidEmail(emailView.getText()));
                            }
                        });
            }
        });
        mAdapter.setOnClickListener(new OnChildClickListener<TrustedMailsAdapter.TrustedMailModel>() {
            @Override
            public void onClick(View view, TrustedMailsAdapter.TrustedMailModel adapterModel, int viewType) {
                // Tapping a row removes that address by its id; the outcome is ignored.
                TrustedMailsManager.removeObservable(adapterModel.id)
                        .subscribe(MyObservers.<Void>empty());
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final ActionBar actionBar = getActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);
        // Starts loader 0 once the view exists. getCursor ignores the loader id and args, so this
        // is the only list the fragment loads.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    protected Cursor getCursor(int loader, Bundle args) {
        Cursor cursor = AppManager.getInstance().getUIDataProvider().getTrustedMails();
        // Registers the cursor for change notifications on the TrustedEmails content URI, so
        // writes there mark it as changed; nothing in this fragment restarts the loader itself.
        cursor.setNotificationUri(getContext().getContentResolver(), Contract.TrustedEmails.CONTENT_URI);
        return cursor;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Only loader 0 is handled, and results for any other id are ignored.
        switch (loader.getId()) {
            case 0:
                mAdapter.swapCursor(data);
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
}
