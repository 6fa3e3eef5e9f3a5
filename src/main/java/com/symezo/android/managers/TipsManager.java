/*
 * Supplies the tip to show on a screen, keeping the screen list and the tips fetched from the API
 * in in-memory caches. getTip streams every screen whose name contains the tag. For each screen it
 * takes the tip map from getTips and picks the first tip that may be shown now, delivering results
 * on the main thread. Both caches are rebuilt on the io scheduler when they are empty or when
 * needUpdate reports them stale. Staleness compares the time getTip was last called with the time
 * getTips last rebuilt the tip map. deleteTip removes a tip from the cached map, emits that
 * screen's next tip and asks the API to delete the alert.
 */
package com.symezo.android.managers;

import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.SparseArray;

import com.symezo.android.AppManager;
import com.symezo.android.api.models.AlertModel;
import com.symezo.android.api.models.AlertScreenModel;
import com.symezo.android.ui.models.TipModel;
import com.symezo.android.ui.models.TipScreenModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.GregorianCalendar;

import org.joda.time.DateTime;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class TipsManager {

    public static TipsManager getInstance() {
        if (sInstance == null) {
            sInstance = new TipsManager();
        }
        return sInstance;
    }

    public Observable<TipModel> getTip(String tag) {
        // This timestamp is half of the staleness test in needUpdate; the other half is
        // mUpdatedAt, which only getTips sets.
        mStartedAt = GregorianCalendar.getInstance().getTimeInMillis();

        return getTipScreens()
                .filter(makeFilterScreens(tag))
                .flatMap(makeTipFunc())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<TipModel> deleteTip(final int screenId, final int id) {
        return Observable
                .create(new Observable.OnSubscribe<TipModel>() {
                    @Override
                    public void call(Subscriber<? super TipModel> subscriber) {
                        // The cached map is changed first, so the tip emitted next is already the
                        // one that follows the deleted tip. The API call runs after emission on
                        // the io thread.
                        deleteTipForScreen(mTips, screenId, id);
                        subscriber.onNext(getTipForScreen(mTips, screenId));
                        AppManager.getInstance().getApi().deleteAlert(
                                Arrays.asList(String.valueOf(id)));
                        subscriber.onCompleted();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Tips are shown only in the account's lists, inbox and trash folders and in the folder with
     * id -10.
     */
    public static boolean showTip(long folderId) {
        return (folderId == AppManager.getInstance().getAccount().getListsId()
                || folderId == AppManager.getInstance().getAccount().getInboxId()
                || folderId == -10
                || folderId == AppManager.getInstance().getAccount().getTrashId());
    }

    public static TipModel makeTipModel(AlertModel alertModel) {
        TipModel.Builder builder = new TipModel.Builder();
        // The alert id is cast to int because the tips are keyed by int in SparseArray.
        return builder
                .id((int) alertModel.id)
                .screenId(alertModel.alertScreenId)
                .type(alertModel.alertType)
                .graphical(alertModel.graphical)
                .title(alertModel.title)
                .text(alertModel.text)
                .url(alertModel.url)
                .startAt(alertModel.startAt)
                .finishAt(alertModel.finishAt)
                .colorHeader(alertModel.colorHeader)
                .colorHeaderText(alertModel.colorHeaderText)
                .colorContent(alertModel.colorContent)
                .build();
    }

    //region Private interface


    private TipsManager() {
    }

    protected Func1<TipScreenModel, Boolean> makeFilterScreens(final String tag) {
        return new Func1<TipScreenModel, Boolean>() {
            @Override
            public Boolean call(TipScreenModel model) {
                // A null or empty tag matches no screen. Otherwise the match is a case-insensitive
                // substring test: for example, tag "Inbox" matches a screen named "main_inbox".
                return !TextUtils.isEmpty(tag) && model.getName().toLowerCase()
                        .contains(tag.toLowerCase());
            }
        };
    }

    protected Observable<SparseArray<SparseArray<TipModel>>> getTips() {
        if (mTips == null || needUpdate()) {
            return Observable
                    .create(new Observable.OnSubscribe<SparseArray<SparseArray<TipModel>>>() {
                        @Override
                        public void call(Subscriber<? super SparseArray<SparseArray<TipModel>>> subscriber) {
                            // The map is built as screen id to (tip id to tip). get with a default
                            // returns the screen's existing inner array or a new empty one, and
                            // appending it again under the same key keeps the single array per
                            // screen. SparseArray keeps keys sorted, so tips are later scanned in
                            // ascending id order.
                            SparseArray<SparseArray<TipModel>> allTips = new SparseArray<>();
                            for (AlertModel alertModel : AppManager.getInstance().getApi().getAlerts()) {
                                SparseArray<TipModel> screenTips = allTips
                                        .get(alertModel.alertScreenId, new SparseArray<TipModel>());
                                TipModel tipModel = makeTipModel(alertModel);
                                screenTips.append((int) alertModel.id, tipModel);
                                allTips.append(alertModel.alertScreenId, screenTips);
                            }
                            // The map is published only after all alerts are read, so an exception
                            // in the loop leaves the old cache and timestamp in place.
                            mUpdatedAt = GregorianCalendar.getInstance().getTimeInMillis();
                            mTips = allTips;
                            subscriber.onNext(mTips);
                            subscriber.onCompleted();
                        }
                    })
                    .subscribeOn(Schedulers.io());
        } else {
            return Observable.just(mTips);
        }
    }

    protected Observable<TipScreenModel> getTipScreens() {
        if (mScreens == null || needUpdate()) {
            return Observable
                    .create(new Observable.OnSubscribe<TipScreenModel>() {
                        @Override
                        public void call(Subscriber<? super TipScreenModel> subscriber) {
                            Collection<TipScreenModel> tipScreens = new ArrayList<>();
                            for (AlertScreenModel alertScreen : AppManager.getInstance().getApi().getAlertScreens()) {
                                TipScreenModel screenModel = new TipScreenModel(alertScreen.id, alertScreen.name, alertScreen.title);
                                tipScreens.add(screenModel);
                                // Screens are emitted one by one as they are built, but mScreens
                                // is replaced only once the whole list has been read.
                                subscriber.onNext(screenModel);
                            }
                            mScreens = tipScreens;
                            subscriber.onCompleted();
                        }
                    })
                    .subscribeOn(Schedulers.io());
        } else {
            return Observable.from(mScreens);
        }
    }

    protected Func1<TipScreenModel, Observable<TipModel>> makeTipFunc() {
        return new Func1<TipScreenModel, Observable<TipModel>>() {
            @Override
            public Observable<TipModel> call(final TipScreenModel screen) {
                return getTips().flatMap(
                        new Func1<SparseArray<SparseArray<TipModel>>, Observable<TipModel>>() {
                            @Override
                            public Observable<TipModel> call(SparseArray<SparseArray<TipModel>> allTips) {
                                // Emits exactly one value per screen, and that value is null when
                                // the screen has no tip to show, so subscribers must accept null.
                                return Observable.just(getTipForScreen(allTips, screen.getId()));
                            }
                        });
            }
        };
    }

    public static TipModel deleteTipForScreen(SparseArray<SparseArray<TipModel>> allTips, int screenId, int id) {
        // When the screen is missing, the default empty array makes the delete a no-op and the
        // method returns null; the empty default is not stored in allTips.
        SparseArray<TipModel> screenTips = allTips.get(screenId, new SparseArray<TipModel>());
        TipModel tipModel = screenTips.get(id);
        screenTips.delete(id);
        return tipModel;
    }

    /**
     * Scans the screen's tips in ascending id order and returns the first non-custom tip, or the
     * first custom tip whose window strictly contains the current time. For example, with custom
     * tip 3 already expired and plain tip 7, tip 7 is returned. It returns null when the screen
     * has no tips or none qualify.
     */
    public static TipModel getTipForScreen(SparseArray<SparseArray<TipModel>> allTips, int screenId) {
        TipModel tipModel = null;
        SparseArray<TipModel> tips = allTips.get(screenId);
        if (tips != null && tips.size() > 0) {
            for (int i = 0; i < tips.size(); i++) {
                tipModel = tips.valueAt(i);
                // Custom tips are shown only between their start and finish dates
                if (tipModel.isCustom()) {
                    long current = DateTime.now().getMillis();
                    if ((tipModel.getStartAt().getMillis() < current) && tipModel.getFinishAt().getMillis() > current) {
                        return tipModel;
                    }
                } else {
                    return tipModel;
                }
            }
        }
        return null;
    }

    private boolean needUpdate() {
        // The cache is stale when getTip was never called or when the last getTip call is five
        // minutes or more from the last tip rebuild. For example, with mUpdatedAt = 1,000,000 and
        // mStartedAt = 1,299,999, the gap is 299,999 ms and the caches are reused; at 1,300,000
        // the gap reaches 300,000 and both caches are rebuilt.
        return mStartedAt == 0 || Math.abs(mStartedAt - mUpdatedAt) >= FIVE_MINUTES;
    }


    //endregion

    //region Fields
    private SparseArray<SparseArray<TipModel>> mTips;
    private Collection<TipScreenModel> mScreens;
    private long mUpdatedAt;
    private long mStartedAt;
    private static TipsManager sInstance;

    private static final long FIVE_MINUTES = 5 * DateUtils.MINUTE_IN_MILLIS;
    //endregion

}
