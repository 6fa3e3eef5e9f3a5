/*
 * Loads the history entries of one item from the server in pages of 20, using an offset that grows
 * by the number of entries received. Each page is saved locally through ItemManager on the io
 * scheduler, turned into view models and delivered on the main thread. The listener hears about it
 * as a first page or as a later page, depending on the offset given to setupPagination. Errors are
 * shown through the activity and passed to the listener.
 */
package com.symezo.android.ui.controllers;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.symezo.android.AppManager;
import com.symezo.android.api.SymezoApiImpl;
import com.symezo.android.api.models.RtaHistoryItemModel;
import com.symezo.android.managers.ItemManager;
import com.symezo.android.ui.activities.BaseActivity;
import com.symezo.android.ui.models.RtaHistoryItemViewModel;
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

public class RtaHistoryController extends BaseController {

    /**
     * Local item id, used only when saving history. mServerItemId is the id sent to the API.
     */
    private long mItemId;
    private long mServerItemId;
    /**
     * Number of history entries already loaded, sent as the start of the next request.
     */
    private int mOffset = 0;
    private WeakReference<OnNewRtaHistoryItemsListener> mOnNewRtaHistoryItemsListener;
    private SymezoApiImpl mApi;

    public RtaHistoryController(BaseActivity activity, long itemId, long serverId) {
        super(activity);

        mItemId = itemId;

        mServerItemId = serverId;
        mApi = AppManager.getInstance().getApi();
    }

    /**
     * With offset 0, a single page is requested at once and no further pages follow from this
     * call. With a positive offset, each emission from the scroll-driven pagination observable
     * requests the next page. The offset argument is captured so the page type chosen later always
     * matches this call.
     */
    public void setupPagination(RecyclerView recyclerView, OnNewRtaHistoryItemsListener listener, final int offset) {
        mOffset = offset;
        mOnNewRtaHistoryItemsListener = new WeakReference<>(listener);

        Observable<Integer> observable = mOffset > 0 ?
                PaginationUtils.createObservable(recyclerView, 5) : Observable.just(mOffset);

        Observable<List<RtaHistoryItemModel>> resultObservable = bind(observable)
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<Integer, Observable<List<RtaHistoryItemModel>>>() {
                    @Override
                    public Observable<List<RtaHistoryItemModel>> call(Integer lastPosition) {
                        // Reads mOffset when the request is built, so each emission continues from
                        // the entries already counted.
                        return mApi.getRtaHistoryObservable(mServerItemId, mOffset, 20)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                });

        resultObservable
                .doOnNext(new Action1<List<RtaHistoryItemModel>>() {
                    @Override
                    public void call(List<RtaHistoryItemModel> rtaHistoryItemModels) {
                        // For example, starting at 0 with a full page of 20 makes the next request
                        // start at 20.
                        mOffset += rtaHistoryItemModels.size();
                    }
                })
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<List<RtaHistoryItemModel>, Observable<List<RtaHistoryItemViewModel>>>() {
                    @Override
                    public Observable<List<RtaHistoryItemViewModel>> call(List<RtaHistoryItemModel> rtaHistoryItemModels) {
                        // Saves on the io scheduler before mapping, so the local copy is written
                        // before the listener receives the page.
                        ItemManager.saveRtaHistory(mItemId, mServerItemId, rtaHistoryItemModels);
                        List<RtaHistoryItemViewModel> viewModels = new ArrayList<>();
                        for (RtaHistoryItemModel model : rtaHistoryItemModels) {
                            RtaHistoryItemViewModel viewModel = RtaHistoryItemViewModel.fromServerModel(model);
                            viewModels.add(viewModel);
                        }
                        return Observable.just(viewModels);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<RtaHistoryItemViewModel>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // This chain has no error recovery, so an error ends paging. The user sees
                        // a message if the activity is still alive, and the listener is told if it
                        // is still reachable.
                        Timber.d("RtaHistoryController: error - %s", e.toString());
                        BaseActivity activity = getActivity();
                        if (activity != null) {
                            activity.error(AppManager.getString(2131296527));
                        }
                        OnNewRtaHistoryItemsListener listener = mOnNewRtaHistoryItemsListener.get();
                        if (listener != null) {
                            listener.onError(e);
                        }
                    }

                    @Override
                    public void onNext(List<RtaHistoryItemViewModel> rtaHistoryItemViewModels) {
                        OnNewRtaHistoryItemsListener listener = mOnNewRtaHistoryItemsListener.get();
                        if (listener != null) {
                            // Uses the offset passed to setupPagination, not mOffset. A call made
                            // with 0 always reports onFirstPageRtaHistoryItems.
                            if (offset > 0) {
                                listener.onNewRtaHistoryItems(Collections.unmodifiableList(rtaHistoryItemViewModels));
                            } else {
                                listener.onFirstPageRtaHistoryItems(Collections.unmodifiableList(rtaHistoryItemViewModels));
                            }
                        }
                    }
                });
    }

    @Override
    public void onBroadcastReceived(Context context, Intent intent) {

    }

    @Override
    public void resetController() {

    }

    /**
     * Results arrive on the main thread. onError is called once when the paging chain fails.
     */
    public interface OnNewRtaHistoryItemsListener {

        void onFirstPageRtaHistoryItems(List<RtaHistoryItemViewModel> rtaHistoryItemViewModels);

        void onNewRtaHistoryItems(List<RtaHistoryItemViewModel> rtaHistoryItemViewModels);

        void onError(Throwable throwable);
    }
}
