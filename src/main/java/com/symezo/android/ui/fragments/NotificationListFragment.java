/*
 * Loads one page of stored notifications and shows a progress bar until it arrives, then switches
 * to the list. After that it hands further pages to NotificationListController, which returns each
 * page through onNewNotifications. Both paths end in addNotifications, which appends the batch to
 * the adapter and has the controller mark it read. The adapter only appends, so rows keep the
 * order in which batches arrive. The loader is destroyed after its first result, so later changes
 * to stored data do not rebuild the list.
 */
package com.symezo.android.ui.fragments;

import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.ui.activities.BaseActivity;
import com.symezo.android.ui.controllers.NotificationListController;
import com.symezo.android.ui.controllers.UiStateController;
import com.symezo.android.ui.models.UserNotificationViewModel;
import com.symezo.android.utils.MyObservers;
import com.symezo.android.utils.Views;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's notifications, newest first: the page the sync stored, then older pages from the
 * server as the list is scrolled. Shown notifications are marked read.
 */
public class NotificationListFragment extends BaseFragmentWithLoader
        implements NotificationListController.OnNewNotificationsListener {

    /**
     * Id of the single loader, which is also destroyed by id in onLoadFinished.
     */
    private static final int LOADER_NOTIFICATIONS = 0;
    /**
     * A stored page shorter than this holds every notification, so nothing more is asked for.
     */
    private static final int PAGE_SIZE = 20;

    private RecyclerView mRecyclerView;
    private View mProgressView;

    private NotificationsAdapter mAdapter;
    private NotificationListController mController;
    private UiStateController mUiStateController;

    public static NotificationListFragment newInstance() {
        return new NotificationListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The frame stacks the list and a centered progress bar, and UiStateController switches
        // between the two.
        FrameLayout rootView = new FrameLayout(getActivity());
        rootView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mRecyclerView = new RecyclerView(getActivity());
        rootView.addView(mRecyclerView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mProgressView = new ProgressBar(getActivity());
        rootView.addView(mProgressView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAdapter = new NotificationsAdapter();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(mAdapter);

        // An empty list is shown as the (empty) content.
        mUiStateController = new UiStateController.Builder()
                .withContentUi(mRecyclerView)
                .withLoadingUi(mProgressView)
                .build();
        // Loading stays visible until onLoadFinished switches to the content, even when no rows
        // arrive.
        mUiStateController.setUiStateLoading();

        // The host activity must be a BaseActivity, or this cast throws.
        mController = new NotificationListController((BaseActivity) getActivity());

        // The controller and UI state are created first, because onLoadFinished uses both.
        getLoaderManager().initLoader(LOADER_NOTIFICATIONS, null, this);
    }

    @Override
    protected Cursor getCursor(int loader, Bundle args) {
        // At most PAGE_SIZE of the newest stored notifications are read.
        return AppManager.getInstance().getUIDataProvider().getUserNotifications(PAGE_SIZE);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        List<UserNotificationViewModel> models = new ArrayList<>();
        // A null, closed or empty cursor yields an empty list, which still switches to the content
        // and starts paging from 0.
        if (data != null && !data.isClosed() && data.moveToFirst()) {
            do {
                // Rows are read into models here, before the loader and its cursor are destroyed
                // below.
                UserNotificationViewModel model = new UserNotificationViewModel();
                model.read(data);
                models.add(model);
            } while (data.moveToNext());
        }

        addNotifications(models);
        mUiStateController.setUiStateContent();

        // Older pages come from the server, starting after the last stored one. With nothing
        // stored the server's first page is asked for.
        if (models.isEmpty()) {
            mController.setupPagination(mRecyclerView, this, 0);
        } else if (models.size() >= PAGE_SIZE) {
            // With 20 stored rows, paging starts after the server id of the 20th, the oldest. With
            // 7 rows neither branch runs, so no paging is set up and the list stays at those 7.
            mController.setupPagination(mRecyclerView, this, models.get(models.size() - 1).getServerId());
        }

        // The stored page is read once; pages the controller stores must not reload it.
        getLoaderManager().destroyLoader(loader.getId());
    }

    /**
     * The adapter holds models rather than the cursor, so there is nothing to release here.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Nothing
    }

    /**
     * Called with each further page from the pagination set up in onLoadFinished. That page is
     * appended below the rows already shown.
     */
    @Override
    public void onNewNotifications(List<UserNotificationViewModel> notificationViewModels) {
        addNotifications(notificationViewModels);
    }

    private void addNotifications(List<UserNotificationViewModel> models) {
        mAdapter.addModels(models);
        // Each batch is marked read as soon as it is added, whether or not its rows have been
        // scrolled into view. The outcome of the subscription is not acted on.
        mController.readNotifications(models).subscribe(MyObservers.<Void>empty());
    }

    private static class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.NotificationViewHolder> {

        /**
         * The list only grows; nothing in this adapter removes or reorders rows.
         */
        private final List<UserNotificationViewModel> mModels = new ArrayList<>();

        void addModels(List<UserNotificationViewModel> models) {
            int start = mModels.size();
            mModels.addAll(models);
            // With 20 rows present, adding 20 reports positions 20 to 39 as inserted. An empty
            // batch reports a count of 0.
            notifyItemRangeInserted(start, models.size());
        }

        @Override
        public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new NotificationViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_bottom_sheet, parent, false));
        }

        @Override
        public void onBindViewHolder(NotificationViewHolder holder, int position) {
            holder.bind(mModels.get(position));
        }

        @Override
        public int getItemCount() {
            return mModels.size();
        }

        static class NotificationViewHolder extends RecyclerView.ViewHolder {
            private final ImageView mIconView;
            private final TextView mMessageView;
            private final TextView mDateView;

            NotificationViewHolder(View itemView) {
                super(itemView);
                mIconView = (ImageView) itemView.findViewById(R.id.icon_image_view);
                mMessageView = (TextView) itemView.findViewById(R.id.title_text_view);
                mDateView = (TextView) itemView.findViewById(R.id.subtitle_text_view);
            }

            void bind(UserNotificationViewModel model) {
                // Types without an icon show none.
                int iconRes = model.resolveDrawableByType();
                if (iconRes != 0) {
                    mIconView.setImageResource(iconRes);
                } else {
                    // The holder may be recycled, so an icon left over from an earlier row has to
                    // be cleared.
                    mIconView.setImageDrawable(null);
                }
                mMessageView.setText(model.createMessage());
                // Unread notifications stand out in bold.
                mMessageView.setTypeface(null, model.isReadStatus() ? Typeface.NORMAL : Typeface.BOLD);
                Views.setTextAndVisibility(mDateView, model.makeDateString());
            }
        }
    }
}
