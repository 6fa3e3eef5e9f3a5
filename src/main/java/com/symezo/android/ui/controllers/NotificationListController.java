/*
 * Loads the user's notifications page by page from the server while a RecyclerView scrolls. Pages
 * use the server id of the last item received as a cursor. Each page is cached in local storage
 * when missing, turned into view models and passed on the main thread to a weakly held listener.
 * readNotifications and readAllNotifications return observables from ItemManager that mark
 * notifications as read.
 */
package com.symezo.android.ui.controllers;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.symezo.android.AppManager;
import com.symezo.android.api.SymezoApiImpl;
import com.symezo.android.api.models.UserNotificationListModel;
import com.symezo.android.api.models.UserNotificationModel;
import com.symezo.android.db.dataproviders.SyncDataProvider;
import com.symezo.android.db.dataproviders.UIDataProvider;
import com.symezo.android.db.rows.UserNotificationRow;
import com.symezo.android.managers.ItemManager;
import com.symezo.android.ui.activities.BaseActivity;
import com.symezo.android.ui.models.UserNotificationViewModel;
import com.symezo.android.utils.PaginationUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public class NotificationListController extends BaseController {

    /**
     * Held weakly so the controller does not keep the listener alive. Results are dropped once it
     * is collected.
     */
    private WeakReference<OnNewNotificationsListener> mOnNewNotificationsListener;
    private UIDataProvider mUiDataProvider;
    private SyncDataProvider mSyncDataProvider;
    private SymezoApiImpl mApi;
    /**
     * Paging cursor: the server id of the last notification received. Each request asks for items
     * after it, and each page moves it forward.
     */
    private long mLastServerId;

    public NotificationListController(BaseActivity activity) {
        super(activity);

        mSyncDataProvider = AppManager.getInstance().getSyncDataProvider();
        mUiDataProvider = AppManager.getInstance().getUIDataProvider();
        mApi = AppManager.getInstance().getApi();
    }

    /**
     * Must be called once with the starting cursor. Each emission from the pagination observable
     * starts one request. The emitted integer is not used, and paging depends only on
     * mLastServerId.
     */
    public void setupPagination(RecyclerView recyclerView, OnNewNotificationsListener listener, long lastServerId) {
        mLastServerId = lastServerId;
        mOnNewNotificationsListener = new WeakReference<>(listener);

        Observable<Integer> observable = PaginationUtils.createObservable(recyclerView, 5);

        Observable<UserNotificationListModel> resultObservable = bind(observable)
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<Integer, Observable<UserNotificationListModel>>() {
                    @Override
                    public Observable<UserNotificationListModel> call(Integer lastPosition) {
                        // Requests 20 notifications after the cursor. A failed request is logged
                        // and replaced by an empty observable, so one error skips that page
                        // without ending the scroll subscription.
                        return mApi.getUserNotificationsObservable(mLastServerId, 20)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnError(new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable e) {
                                        Timber.d("NotificationListController: error - %s", e.toString());
                                    }
                                })
                                .onErrorResumeNext(Observable.<UserNotificationListModel>empty());
                    }
                });

        resultObservable
                .map(new Func1<UserNotificationListModel, List<UserNotificationModel>>() {
                    @Override
                    public List<UserNotificationModel> call(UserNotificationListModel notificationListModel) {
                        return notificationListModel.getNotifications();
                    }
                })
                .doOnNext(new Action1<List<UserNotificationModel>>() {
                    @Override
                    public void call(List<UserNotificationModel> notificationModels) {
                        // Moves the cursor to the last id, so the next page starts after it. For
                        // example, a page ending with id 120 makes the next call request items
                        // after 120. An empty page throws at get(-1), which reaches onError below
                        // and ends this subscription.
                        mLastServerId = notificationModels.get(notificationModels.size() - 1).getId();
                    }
                })
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<List<UserNotificationModel>, Observable<List<UserNotificationViewModel>>>() {
                    @Override
                    public Observable<List<UserNotificationViewModel>> call(List<UserNotificationModel> notificationModels) {

                        List<UserNotificationViewModel> notificationViewModels = new ArrayList<>();

                        for (UserNotificationModel notificationModel : notificationModels) {

                            // Looks up the cached copy by server id. A row id of 0 or less means
                            // nothing is stored yet, so the server model is written locally before
                            // it is shown.
                            UserNotificationRow notificationRow = mSyncDataProvider.getNotification(notificationModel.getId());
                            long notificationId = notificationRow.getId();

                            // if there is no local notification available
                            // save it to the local cache
                            if (notificationId <= 0) {
                                notificationRow = ItemManager.createNotificationRow(notificationModel);
                                mUiDataProvider.create(Collections.singletonList(notificationRow), true);
                            }

                            // View models are built from the server model, not the cached row, so
                            // the server fields are what gets shown.
                            UserNotificationViewModel notificationViewModel = UserNotificationViewModel.fromServerModel(notificationModel);

                            notificationViewModels.add(notificationViewModel);
                        }

                        return Observable.just(notificationViewModels);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<UserNotificationViewModel>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Timber.d("NotificationListController: error - %s", e.toString());
                    }

                    @Override
                    public void onNext(List<UserNotificationViewModel> notificationViewModels) {
                        // Delivered on the main thread as an unmodifiable list. Nothing happens if
                        // the listener is already gone.
                        OnNewNotificationsListener listener = mOnNewNotificationsListener.get();
                        if (listener != null) {
                            listener.onNewNotifications(Collections.unmodifiableList(notificationViewModels));
                        }
                    }
                });
    }

    /**
     * Sends only the server ids of unread items. For example, three view models with one unread
     * send one id. With nothing unread, no request is made and the returned observable emits a
     * single null.
     */
    public Observable<Void> readNotifications(List<UserNotificationViewModel> notificationViewModels) {
        List<Long> notificationIds = new ArrayList<>();
        for (UserNotificationViewModel viewModel : notificationViewModels) {
            if (!viewModel.isReadStatus()) {
                notificationIds.add(viewModel.getServerId());
            }
        }

        if (!notificationIds.isEmpty()) {
            return ItemManager.readNotifications(notificationIds);
        } else {
            return Observable.just(null);
        }
    }

    /**
     * Passes straight through to ItemManager.
     */
    public Observable<Void> readAllNotifications() {
        return ItemManager.readAllNotifications();
    }

    @Override
    public void onBroadcastReceived(Context context, Intent intent) {

    }

    @Override
    public void resetController() {

    }

    public interface OnNewNotificationsListener {

        void onNewNotifications(List<UserNotificationViewModel> notificationViewModels);

    }
}
