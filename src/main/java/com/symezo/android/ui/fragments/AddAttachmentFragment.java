/*
 * Shows attachment types as a three-column grid in a bottom sheet and reports the one tapped.
 * newInstance either leaves the arguments empty, meaning every type, or stores a chosen list of
 * type codes. onSetupView reads that list back and feeds it to the adapter builder in order. A tap
 * passes the tapped row's type code to the listener, if one was set, and then dismisses the sheet,
 * so each showing reports at most one type. With no listener set, a tap only closes the sheet.
 */
package com.symezo.android.ui.fragments;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;

import com.symezo.android.R;
import com.symezo.android.ui.adapters.AddAttachAdapter;

/**
 * Bottom sheet with a grid of attachment types to add. A tap reports the type to the listener and
 * closes the sheet.
 */
public class AddAttachmentFragment extends SizedBottomSheetDialogFragment {

    public static final String TAG = AddAttachmentFragment.class.getSimpleName();

    /**
     * Argument key for the int[] of type codes; when it is absent or null, every type is offered.
     */
    private static final String KEY_ATTACH_TYPES = "KEY_ATTACH_TYPES";

    private OnAddAttachmentFragmentEventListener mListener;

    /**
     * Offers every attachment type.
     */
    public static AddAttachmentFragment newInstance() {
        return new AddAttachmentFragment();
    }

    /**
     * Offers only the given attachment types, in the given order (type codes of AddAttachAdapter).
     */
    public static AddAttachmentFragment newInstance(int[] attachTypes) {
        Bundle args = new Bundle();
        // A null array stored here reads back as null, so it acts like the no-argument
        // newInstance. An empty array adds no types.
        args.putIntArray(KEY_ATTACH_TYPES, attachTypes);

        AddAttachmentFragment fragment = new AddAttachmentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnAddAttachmentFragmentEventListener(OnAddAttachmentFragmentEventListener listener) {
        mListener = listener;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.base_bottom_sheet;
    }

    @Override
    public void onSetupView(View view) {
        super.onSetupView(view);

        // A fragment from the no-argument newInstance has no arguments at all, so that case also
        // falls through to addAll.
        int[] attachTypes = getArguments() != null ? getArguments().getIntArray(KEY_ATTACH_TYPES) : null;
        AddAttachAdapter.Builder builder = new AddAttachAdapter.Builder(getContext());
        if (attachTypes == null) {
            builder.addAll();
        } else {
            for (int type : attachTypes) {
                // Codes go to the builder in array order and exactly as given, duplicates
                // included.
                builder.add(type);
            }
        }
        final AddAttachAdapter adapter = builder.build();
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row being removed has no position; its tap is dropped.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                if (mListener != null) {
                    // The position indexes the adapter's models, so the reported code is the
                    // tapped cell's type.
                    mListener.onAddAttach(adapter.getModel(position).type);
                }
                // The sheet closes on every valid tap, whether or not a listener received the
                // type.
                dismiss();
            }
        });

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        recyclerView.setAdapter(adapter);
    }

    public interface OnAddAttachmentFragmentEventListener {
        void onAddAttach(int type);
    }
}
