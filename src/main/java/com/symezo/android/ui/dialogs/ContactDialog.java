/*
 * Shows a contact's phone numbers and email addresses as an expandable list and passes a tapped
 * entry to a listener. newInstance copies the contact extra's names and arrays into the arguments
 * and keeps the listener on the instance. onCreateView builds a ContactAdapter from those arrays
 * and registers it both as the list's adapter and as its child-click listener. The adapter holds
 * at most two groups, phones before emails, and each click is routed by comparing the group's
 * title string. The dialog title joins the first and last name.
 */
package com.symezo.android.ui.dialogs;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.symezo.android.AppManager;
import com.symezo.android.api.models.AttachmentModel;
import com.symezo.android.utils.Views;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ContactDialog extends BaseDialogFragment {
    public static final String TAG = ContactDialog.class.getSimpleName();

    public ExpandableListView listView;

    private static final String ARG_PHONES = "ARG_PHONES";
    private static final String ARG_EMAILS = "ARG_EMAILS";
    private static final String ARG_FIRST_NAME = "ARG_FIRST_NAME";
    private static final String ARG_LAST_NAME = "ARG_LAST_NAME";

    /**
     * Set only by newInstance, directly on the instance; it is not stored in the arguments bundle.
     */
    private OnContactDataClickListener mListener;
    private ExpandableListAdapter mAdapter;

    public static ContactDialog newInstance(AttachmentModel.ContactData attachment, OnContactDataClickListener listener) {
        Bundle args = new Bundle();
        final AttachmentModel.ContactData.ContactExtra contactExtra = attachment.getExtra();
        // When the contact has no extra, the arguments stay empty, so both arrays read back as
        // null, the adapter gets no groups and the title becomes "" + "" + "" = "".
        if (contactExtra != null) {
            args.putString(ARG_FIRST_NAME, contactExtra.firstName);
            args.putString(ARG_LAST_NAME, contactExtra.lastName);
            args.putStringArray(ARG_PHONES, contactExtra.phones);
            args.putStringArray(ARG_EMAILS, contactExtra.emails);
        }
        ContactDialog fragment = new ContactDialog();
        fragment.setArguments(args);
        fragment.mListener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);

        // The content goes in at index 1 of the root from super.onCreateView, and this must happen
        // before ButterKnife.inject, because the required android.R.id.list view has to be inside
        // rootView when injection runs.
        View inputView = inflater.inflate(2130968651, rootView, false);
        rootView.addView(inputView, 1);
        ButterKnife.inject(this, rootView);

        mAdapter = new ContactAdapter(
                getArguments().getStringArray(ARG_PHONES),
                getArguments().getStringArray(ARG_EMAILS),
                mListener);
        listView.setAdapter(mAdapter);
        // The cast holds because mAdapter was just built as a ContactAdapter; the same object both
        // supplies rows and handles child taps.
        listView.setOnChildClickListener((ContactAdapter)mAdapter);
        return rootView;
    }

    @Override
    public String getNegativeText() {
        return null;
    }

    @Override
    public String getTitleText() {
        // Puts the first name, then a space only when the trimmed first name is non-empty, then
        // the last name. For example, "Ann" and "Lee" give "Ann Lee", and a missing first name
        // with "Lee" gives "Lee".
        return getArguments().getString(ARG_FIRST_NAME, "") + (TextUtils.isEmpty(getArguments().getString(ARG_FIRST_NAME, "").trim()) ? "" : " ") + getArguments().getString(ARG_LAST_NAME, "");
    }

    @Override
    public void onPositive() {

    }

    /**
     * Receives the raw string of the tapped child row.
     */
    public interface OnContactDataClickListener {
        void onClickPhone(String phone);
        void onClickEmail(String email);
    }

    static private class ContactAdapter extends BaseExpandableListAdapter implements ExpandableListView.OnChildClickListener {
        /**
         * Group titles are looked up once through AppManager when the class loads, and
         * onChildClick also uses them as the keys that decide which callback runs.
         */
        private static final String GROUP_PHONES = AppManager.getString(2131296645);
        private static final String GROUP_EMAILS = AppManager.getString(2131296522);
        /**
         * Each pair is a group title and its entries. Phones are added before emails, so group
         * index 0 is whichever of the two is present first.
         */
        private List<Pair<String, List<String>>> mGroups;

        private OnContactDataClickListener mListener;

        public ContactAdapter(String[] phones, String[] emails, OnContactDataClickListener listener) {
            mGroups = new ArrayList<>();
            mListener = listener;

            // A null or empty array adds no group, so the count is 0, 1 or 2. For example, phones
            // ["123"] with emails null gives one phones group.
            if (phones != null && phones.length > 0) {
                mGroups.add(new Pair<>(GROUP_PHONES, Arrays.asList(phones)));
            }

            if (emails != null && emails.length > 0) {
                mGroups.add(new Pair<>(GROUP_EMAILS, Arrays.asList(emails)));
            }
        }

        @Override
        public int getGroupCount() {
            return mGroups.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return mGroups.get(groupPosition).second.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mGroups.get(groupPosition).first;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return mGroups.get(groupPosition).second.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return groupPosition + childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
            // A recycled header view keeps its HeaderHolder in its tag, so only a newly inflated
            // view creates one.
            if (view == null) {
                view = View.inflate(viewGroup.getContext(), 2130968652, null);
                view.setTag(new HeaderHolder(view));
            }
            HeaderHolder holder = (HeaderHolder)view.getTag();
            // After binding, the group is expanded on the parent, which is cast to
            // ExpandableListView, so each header drawn reopens its group.
            holder.bind(groupPosition, getGroup(groupPosition));
            ((ExpandableListView)viewGroup).expandGroup(groupPosition);
            return view;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
            // Child rows reuse their ChildHolder through the view tag in the same way headers do.
            if (view == null) {
                view = View.inflate(viewGroup.getContext(), 2130968653, null);
                view.setTag(new ChildHolder(view));
            }
            ChildHolder holder = (ChildHolder) view.getTag();
            holder.bind(getChild(groupPosition, childPosition));
            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Returning true keeps child rows enabled, so taps on them reach onChildClick.
            return true;
        }

        @Override
        public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPos, int childPos, long id) {
            // Without a listener a tap does nothing. The title is compared with GROUP_PHONES and
            // GROUP_EMAILS, and returning false leaves the tap unconsumed for the list.
            if (mListener != null) {
                String group = (String) getGroup(groupPos);
                String child = (String) getChild(groupPos, childPos);
                if (TextUtils.equals(group, GROUP_PHONES)) {
                    mListener.onClickPhone(child);
                } else if (TextUtils.equals(group, GROUP_EMAILS)) {
                    mListener.onClickEmail(child);
                }
            }
            return false;
        }

        static class HeaderHolder {
            public TextView textView;
            public View divider;

            public HeaderHolder(View view) {
                textView = (TextView) view.findViewById(2131820680);
                divider = view.findViewById(2131820705);
            }

            public void bind(int id, Object object) {
                textView.setText((String) object);
                // The divider is hidden on the first header and shown on later ones; for example,
                // an emails-only list shows its emails header at position 0 without a divider.
                Views.setVisible(divider, id > 0);
            }
        }

    /**
     * Holds the single text view of a child row, found by the same id the header uses; bind shows
     * the entry string.
     */
    static class ChildHolder {
        public TextView textView;

        public ChildHolder(View view) {
            textView = (TextView) view.findViewById(2131820680);
        }

        public void bind(Object object) {
            textView.setText((String) object);
        }
    }
    }
}
