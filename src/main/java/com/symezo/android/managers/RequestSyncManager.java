/*
 * Starts an account sync and reports it as an Observable of booleans driven by system sync-status
 * callbacks. Each request builds a SyncObserver that registers for pending and active status
 * changes, asks the account to sync, and forwards false while the sync is pending or running and
 * true once it has been seen active and then stopped. The stream is published and connected right
 * away and kept in a shared field, so callers whose request matches the current observer get the
 * same stream. That field is cleared on the first item or on an error, so the next request builds
 * a new stream.
 */
package com.symezo.android.managers;

import android.content.ContentResolver;
import android.content.SyncInfo;
import android.content.SyncStatusObserver;
import android.text.TextUtils;

import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.account.SymezoAccount;
import com.symezo.android.db.rows.ProfileRow;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.observables.ConnectableObservable;
import rx.schedulers.Schedulers;

public class RequestSyncManager {

    private static RequestSyncManager sInstance;

    private SyncObserver mObserver;

    private ConnectableObservable<Boolean> mObservable;

    public static RequestSyncManager getInstance() {
        if(null == sInstance) {
            synchronized (RequestSyncManager.class) {
                if(null == sInstance) {
                    sInstance = new RequestSyncManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Reuses any stream still held, whatever its delay or mode, and starts a full sync only when
     * none is held.
     */
    public Observable<Boolean> requestSync(final long delay) {
        if(mObservable == null) {
            mObservable =
                    Observable.create(new Observable.OnSubscribe<Boolean>() {
                        @Override
                        public void call(final Subscriber<? super Boolean> subscriber) {
                            mObserver = new SyncObserver(subscriber, delay);
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean aBoolean) {
                            // Cleared on the first item, not on completion, so a request made
                            // while this sync still runs starts another stream and another sync
                            // request.
                            mObservable = null;
                        }
                    })
                    .doOnError(new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            mObservable = null;
                        }
                    })
                    .publish();
            mObservable.connect();
        }
        return mObservable;
    }

    public Observable<Boolean> requestSync(final long serverItemId, final long delay) {
        // A held stream is reused only when its observer was built for the same server item; any
        // other item id replaces it and requests a new item sync.
        if(mObservable == null || mObserver == null || mObserver.mItemId != serverItemId) {
            mObservable =
                    Observable.create(new Observable.OnSubscribe<Boolean>() {
                        @Override
                        public void call(final Subscriber<? super Boolean> subscriber) {
                            mObserver = new SyncObserver(subscriber, delay, serverItemId);
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean aBoolean) {
                            mObservable = null;
                        }
                    })
                    .doOnError(new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            mObservable = null;
                        }
                    })
                    .publish();
            mObservable.connect();
        }
        return mObservable;
    }

    public Observable<Boolean> requestSync(final long delay, final boolean onlyChanges) {
        // A held stream is reused only when its observer has the same changes-only setting;
        // otherwise a new one replaces it.
        if(mObservable == null || mObserver == null || mObserver.mOnlyChanges != onlyChanges) {
            mObservable =
                    Observable.create(new Observable.OnSubscribe<Boolean>() {
                        @Override
                        public void call(final Subscriber<? super Boolean> subscriber) {
                            mObserver = new SyncObserver(subscriber, delay, onlyChanges);
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean aBoolean) {
                            mObservable = null;
                        }
                    })
                    .doOnError(new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            mObservable = null;
                        }
                    })
                    .publish();
            mObservable.connect();
        }
        return mObservable;
    }

    /**
     * Cancels every running sync under the app's authority, whatever account it belongs to.
     */
    public void cancelSync() {
        for(SyncInfo info : ContentResolver.getCurrentSyncs()) {
            if(TextUtils.equals("com.symezo.android", info.authority)) {
                ContentResolver.cancelSync(info.account, "com.symezo.android");
            }
        }
    }

    /**
     * Bridges system sync-status callbacks to one Rx subscriber; after completion or error both
     * the listener handle and the subscriber are nulled, so later callbacks do nothing.
     */
    private static class SyncObserver implements SyncStatusObserver, Observer<Boolean> {

        private Object mSyncObserver;
        /**
         * -1 means no single item; startSync treats any value of 0 or more as an item sync.
         */
        private long mItemId;
        private long mDelay;
        private boolean mOnlyChanges;

        private Observer<? super Boolean> mSubscriber;

        /**
         * Stays true until the sync has been seen active once; without it a status check made
         * before the sync starts would look like an already finished sync.
         */
        private boolean mWaitActive = true;

        /**
         * The listener is registered before startSync so a status change caused by the request
         * itself is not missed.
         */
        public SyncObserver(Observer<? super Boolean> subscriber, long delay) {
            if(null == mSyncObserver) {
                mSyncObserver = ContentResolver.addStatusChangeListener(
                        ContentResolver.SYNC_OBSERVER_TYPE_PENDING | ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE,
                        this
                );
                mItemId = -1;
                mDelay = delay;
            }
            mSubscriber = subscriber;
            startSync();
        }

        public SyncObserver(Observer<? super Boolean> subscriber, long delay, long serverItemId) {
            if(null == mSyncObserver) {
                mSyncObserver = ContentResolver.addStatusChangeListener(
                        ContentResolver.SYNC_OBSERVER_TYPE_PENDING | ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE,
                        this
                );
                mItemId = serverItemId;
                mDelay = delay;
            }
            mSubscriber = subscriber;
            startSync();
        }

        public SyncObserver(Observer<? super Boolean> subscriber, long delay, boolean onlyChanges) {
            if(null == mSyncObserver) {
                mSyncObserver = ContentResolver.addStatusChangeListener(
                        ContentResolver.SYNC_OBSERVER_TYPE_PENDING | ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE,
                        this
                );
                mItemId = -1;
                mDelay = delay;
                mOnlyChanges = onlyChanges;
            }
            mSubscriber = subscriber;
            startSync();
        }

        @Override
        public void onStatusChanged(int which) {
            // Callbacks are handed to the app's async handler, so account and database checks run
            // off the thread that delivered the callback.
            AppManager
                    .getInstance()
                    .getAsyncHandler()
                    .post(new Runnable() {
                        @Override
                        public void run() {
                            SymezoAccount host = AppManager.getInstance().getAccount();
                            if(host.isAuthenticated()) {
                                try {
                                    boolean isSyncActive = ContentResolver.isSyncActive(host.getAndroidAccount(), "com.symezo.android");
                                    // Example: a pending callback (inactive) yields false, an
                                    // active one clears the flag and yields false, and the next
                                    // inactive one yields true and completes.
                                    if (mWaitActive && isSyncActive) {
                                        mWaitActive = false;
                                    }
                                    boolean isSyncFinished = !mWaitActive && !isSyncActive;
                                    ProfileRow profileRow = AppManager.getInstance().getUIDataProvider().getProfileByServerId(host.getUserId());
                                    // Results are emitted only once a local profile row and an
                                    // inbox id exist; until then a callback only fails the stream
                                    // if the last sync ended with errors, and otherwise stays
                                    // silent.
                                    if(profileRow.getId() > 0 && host.getInboxId() > 0) {
                                        onNext(isSyncFinished);
                                        if(isSyncFinished) {
                                            onCompleted();
                                        }
                                    } else  {
                                        if(host.isLastSyncWithErrors()) {
                                            onError(new Error(AppManager.getString(R.string.sync_symezo_conn_error)));
                                        }
                                    }
                                } catch (IllegalStateException | IllegalArgumentException e) {
                                    onError(e);
                                }
                            } else {
                                // A signed-out account ends the stream with true instead of an
                                // error.
                                cancelSync();
                            }
                        }
                    });
        }

        @Override
        public void onCompleted() {
            // Unregisters first so no further status callback reaches a finished observer.
            if(null != mSyncObserver) {
                ContentResolver.removeStatusChangeListener(mSyncObserver);
                mSyncObserver = null;
            }
            if(null != mSubscriber) {
                mSubscriber.onCompleted();
                mSubscriber = null;
            }
        }

        @Override
        public void onError(Throwable e) {
            // Any failure also cancels the app's running syncs before the error reaches the
            // subscriber.
            RequestSyncManager.getInstance().cancelSync();
            if(null != mSyncObserver) {
                ContentResolver.removeStatusChangeListener(mSyncObserver);
                mSyncObserver = null;
            }
            if(null != mSubscriber) {
                mSubscriber.onError(e);
                mSubscriber = null;
            }
        }

        @Override
        public void onNext(Boolean aBoolean) {
            if(null != mSubscriber) {
                mSubscriber.onNext(aBoolean);
            }
        }

        /**
         * The mode is chosen in order: an item id of 0 or more wins, then changes-only, then a
         * full sync.
         */
        private void startSync() {
            SymezoAccount host = AppManager.getInstance().getAccount();
            if(host.isAuthenticated()) {
                try {
                    if(mItemId >= 0) {
                        host.requestSync(mDelay, mItemId);
                    } else if(mOnlyChanges) {
                        host.requestSync(mDelay, true);
                    } else {
                        host.requestSync(mDelay);
                    }
                } catch (IllegalArgumentException | IllegalStateException e) {
                    onError(e);
                }
            } else {
                cancelSync();
            }
        }

        /**
         * Cancels running syncs, then reports the sync as done with true and completes, which also
         * unregisters the listener.
         */
        private void cancelSync() {
            RequestSyncManager.getInstance().cancelSync();
            onNext(true);
            onCompleted();
        }
    }

}
