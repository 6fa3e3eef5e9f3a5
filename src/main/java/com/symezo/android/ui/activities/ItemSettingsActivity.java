/*
 * Shows an item's publish settings in a recycler list and pushes edits to the server. The model
 * comes from the launch intent, or from saved state after recreation, and is shared by the adapter
 * and an inner controller that observes it. When the model reports a change with flag 44, 45 or
 * 46, the controller calls the matching API, stores the returned publish data locally, and
 * re-reads the item from the local store if either step fails. The controller also fetches the
 * current publish data once at creation. Work runs on the io scheduler, results arrive on the main
 * thread to refresh the adapter, and every subscription is kept so onDestroy can cancel it.
 */
package com.symezo.android.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import butterknife.ButterKnife;

import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.api.SymezoApiImpl;
import com.symezo.android.api.models.PublishModel;
import com.symezo.android.ui.adapters.ItemSettingsAdapter;
import com.symezo.android.ui.controllers.ItemController;
import com.symezo.android.ui.decorators.SettingsItemDecoration;
import com.symezo.android.ui.dialogs.DateTimePickerDialog;
import com.symezo.android.ui.fragments.BaseFragment;
import com.symezo.android.ui.models.ItemViewModel;
import com.symezo.android.ui.models.interfaces.ModelObserver;
import com.symezo.android.ui.models.interfaces.ObservableModel;
import com.symezo.android.utils.MyObservers;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

public class ItemSettingsActivity extends BaseActivity {

    private static final String EXTRA_MODEL = "EXTRA_MODEL";

    /**
     * Left package-private so the injector can assign it; it is null until ButterKnife.inject runs
     * in onCreateWithAccount.
     */
    RecyclerView mRecyclerView;
    /**
     * Replaced in onCreateWithAccount and written to the bundle in onSaveInstanceState; the
     * adapter and controller hold this same instance.
     */
    private ItemViewModel mModel = new ItemViewModel();
    private ItemSettingsController mItemController;
    private ItemSettingsAdapter mAdapter;

    public static Intent getIntent(Context context, ItemViewModel model) {
        return new Intent(context, ItemSettingsActivity.class).putExtra(EXTRA_MODEL, model);
    }

    @Override
    protected void onCreateWithAccount(Bundle savedInstanceState) {
        setContentView(2130968606);
        // Must come before anything touches mRecyclerView.
        ButterKnife.inject(this);

        Toolbar toolbar = ButterKnife.findById(this, R.id.main_toolbar);
        setSupportActionBar(toolbar);

        // On recreation the saved model is used instead of the intent's, so changes made before
        // recreation are kept.
        if (savedInstanceState == null) {
            mModel = getIntent().getParcelableExtra(EXTRA_MODEL);
        } else {
            mModel = savedInstanceState.getParcelable(EXTRA_MODEL);
        }
        // There is no fragment here. setModel also registers the controller as an observer, so
        // changes to the model start API calls from this point on.
        mItemController = new ItemSettingsController(this, null);
        mItemController.setModel(mModel);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(mModel.getName());
        }

        mAdapter = new ItemSettingsAdapter(this, mModel);
        // The adapter restores its own state from the same bundle; on a first launch that bundle
        // is null.
        mAdapter.onRestoreInstanceState(savedInstanceState);
        mAdapter.setListener(new ItemSettingsAdapter.OnItemSettingsAdapterEventListener() {

            @Override
            public void onSelectDateClick() {
                // Opens the picker at the current expiry. A chosen time in milliseconds is stored
                // on the model and the list is redrawn.
                DateTimePickerDialog.selectDateTimeObservable(ItemSettingsActivity.this,
                        mModel.getPublishExpiredAt())
                        .doOnNext(new Action1<Long>() {
                            @Override
                            public void call(Long millis) {
                                mModel.setPublishExpiredAt(millis);
                                mAdapter.update();
                            }
                        })
                        .subscribe(MyObservers.<Long>empty());
            }

            @Override
            public void onProtectItemClick() {
                // The controller is cleared in onDestroy, so a late click does nothing.
                if (mItemController != null) {
                    mItemController.onProtect();
                }
            }
        });

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,
                false));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addItemDecoration(new SettingsItemDecoration());
        mRecyclerView.setAdapter(mAdapter);

        // Runs after the adapter is attached, so a successful fetch has a list to refresh.
        mItemController.updatePublishModel();
    }

    @Override
    protected void onDestroy() {
        // The controller cancels its subscriptions and unregisters from the model. It is then
        // nulled so that listener callbacks stop reaching it.
        super.onDestroy();
        mItemController.onDestroy();
        mItemController = null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(EXTRA_MODEL, mModel);
        // The adapter writes its state into the same bundle it reads in onCreateWithAccount.
        mAdapter.onSaveInstanceState(outState);
    }

    /**
     * Observes the shared model and turns flagged changes into server updates, keeping the model,
     * the local store and the list in step.
     */
    private class ItemSettingsController extends ItemController implements ModelObserver {

        /**
         * Holds every request started here. clear() in onDestroy unsubscribes them all.
         */
        private CompositeSubscription mCompositeSubscription = new CompositeSubscription();

        ItemSettingsController(BaseActivity activity, BaseFragment fragment) {
            super(activity, fragment);
        }

        @Override
        public void setModel(ObservableModel model) {
            super.setModel(model);
            // Registration follows super.setModel so that getModel() returns this model when
            // onDestroy unregisters.
            model.registerObserver(this);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            getModel().unregisterObserver(this);
            mCompositeSubscription.clear();
        }

        /**
         * Changes reported without flags are ignored; only the flagged form triggers requests.
         */
        @Override
        public void onModelChanged(Object itemModel) {

        }

        @Override
        public void onModelChanged(int flags, Object itemModel) {
            // Flag 44 sends the enabled state, with the expiry only while publishing is enabled,
            // so enabled with expiry 5000 sends (id, 5000, true) and disabled sends (id, 0,
            // false). Flag 45 sends the downloadable state and 46 sends the expiry. Any other flag
            // leaves the observable null, and nothing is sent.
            Observable<PublishModel> updatePublishObservable = null;
            SymezoApiImpl api = AppManager.getInstance().getApi();
            switch (flags) {
                case 44:
                    updatePublishObservable = api.updatePublishItemEnabled(
                            getModel().getServerId(),
                            getModel().isPublishEnabled() ? getModel().getPublishExpiredAt() : 0,
                            getModel().isPublishEnabled());
                    break;
                case 45:
                    updatePublishObservable = api.updatePublishItemDownloadable(getModel().getServerId(),
                            getModel().isPublishDownloadable());
                    break;
                case 46:
                    updatePublishObservable = api.updatePublishItemExpiredAt(getModel().getServerId(),
                            getModel().getPublishExpiredAt());
                    break;
            }
            if (updatePublishObservable != null) {
                // The server reply is written to the local store through flatMap. An error is
                // logged, and it, like a false result from the store, re-reads the item from the
                // local store into the model and redraws the list.
                Subscription publish = bindWithProgress(updatePublishObservable, getString(2131296646), false)
                        .flatMap(new Func1<PublishModel, Observable<Boolean>>() {
                            @Override
                            public Observable<Boolean> call(PublishModel publishModel) {
                                return updatePublishModelObservable(publishModel);
                            }
                        })
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        Timber.e(e, "Failed to update publish model for item: serverId=%s",
                                getModel().getServerId());
                        updateItem();
                    }
                })
                .doOnNext(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean updated) {
                        if (!updated) {
                            updateItem();
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(MyObservers.<Boolean>empty());
                // Kept so onDestroy can cancel a request still in flight.
                mCompositeSubscription.add(publish);
            }
        }

        void updatePublishModel() {
            // Items without a positive server id skip the fetch. On success the list is redrawn
            // only when the local store accepted the data; errors are only logged.
            if (getModel().getServerId() > 0) {
                Subscription subscription = AppManager.getInstance().getApi()
                        .getPublishItem(getModel().getServerId())
                        .flatMap(new Func1<PublishModel, Observable<Boolean>>() {
                            @Override public Observable<Boolean> call(PublishModel publishModel) {
                                return updatePublishModelObservable(publishModel);
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<Boolean>() {
                            @Override public void onCompleted() {}

                            @Override public void onError(Throwable e) {
                                Timber.e(e, "Failed to update publish model for item: serverId=%s",
                                        mModel.getServerId());
                            }

                            @Override public void onNext(Boolean updated) {
                                if (updated) {
                                    mAdapter.update();
                                }
                            }
                        });
                mCompositeSubscription.add(subscription);
            }
        }

        /**
         * The local write runs only on subscription, so it happens on the io scheduler that the
         * callers request. The model takes the publish data only when the store reports success,
         * and exactly one Boolean is emitted before completion.
         */
        private Observable<Boolean> updatePublishModelObservable(final PublishModel publishModel) {
            return Observable.create(new Observable.OnSubscribe<Boolean>() {
                @Override
                public void call(Subscriber<? super Boolean> subscriber) {
                    boolean updated = AppManager.getInstance().getUIDataProvider()
                            .updateItemPublish(getModel().getId(), publishModel);
                    if (updated) {
                        getModel().setPublishModel(publishModel);
                    }
                    subscriber.onNext(updated);
                    subscriber.onCompleted();
                }
            });
        }

        /**
         * Reloads the model from the local store by its local id and then redraws the list, so the
         * screen shows stored values.
         */
        private void updateItem() {
            // The cursor query is deferred until subscription, so the query, readItem and the
            // close all run on the io scheduler.
            Subscription subscription = Observable.defer(new Func0<Observable<Cursor>>() {
                        @Override
                        public Observable<Cursor> call() {
                            return Observable.just(AppManager.getInstance().getUIDataProvider()
                                    .getItemByLocalId(getModel().getId()));
                        }
                    })
                    .flatMap(new Func1<Cursor, Observable<?>>() {
                        @Override
                        public Observable<?> call(Cursor cursor) {
                            try {
                                getModel().readItem(cursor);
                            } finally {
                                // The finally block closes the cursor even when readItem throws.
                                if (!cursor.isClosed()) cursor.close();
                            }
                            return Observable.just(getModel());
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(new Action1<Object>() {
                        @Override
                        public void call(Object model) {
                            mAdapter.update();
                        }
                    })
                    .subscribe(MyObservers.<Object>empty());
            mCompositeSubscription.add(subscription);
        }

    }
}
