/*
 * Acts as the process-wide hub that builds and hands out the app's shared services. init, called
 * from App.onCreate, creates them in dependency order: the account, then the validator, writer and
 * reader factories and an immutable map from row class to content URI, then the UI and sync data
 * providers that share them, the attachment disk cache, and the API. It then requests a sync for a
 * signed-in account and runs the tracking setup. Static helpers resolve resources, strings and
 * analytics through the stored context, so they need init to have run first. The remote storage
 * manager, attachment manager and background handler are created lazily under one shared lock.
 */
package com.symezo.android;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.symezo.android.account.SymezoAccount;
import com.symezo.android.account.SymezoAccountImpl;
import com.symezo.android.api.SymezoApiImpl;
import com.symezo.android.db.Contract;
import com.symezo.android.db.dataproviders.SQLSyncDataProvider;
import com.symezo.android.db.dataproviders.SQLUIDataProvider;
import com.symezo.android.db.dataproviders.SyncDataProvider;
import com.symezo.android.db.dataproviders.UIDataProvider;
import com.symezo.android.db.rows.AttachmentRow;
import com.symezo.android.db.rows.CollaborationRow;
import com.symezo.android.db.rows.CompanyProfileRow;
import com.symezo.android.db.rows.CompanyRow;
import com.symezo.android.db.rows.FaqRow;
import com.symezo.android.db.rows.GroupRow;
import com.symezo.android.db.rows.InviteRow;
import com.symezo.android.db.rows.ItemCommentRow;
import com.symezo.android.db.rows.ItemRow;
import com.symezo.android.db.rows.ParticipantRow;
import com.symezo.android.db.rows.ProfileRow;
import com.symezo.android.db.rows.RecentCollaborationRow;
import com.symezo.android.db.rows.RoleRow;
import com.symezo.android.db.rows.RtaEventRow;
import com.symezo.android.db.rows.RtaHistoryItemRow;
import com.symezo.android.db.rows.SocialAccountRow;
import com.symezo.android.db.rows.SuggestionRow;
import com.symezo.android.db.rows.TrustedMailsRow;
import com.symezo.android.db.rows.UserNotificationRow;
import com.symezo.android.db.utils.ContentValuesWriterFactory;
import com.symezo.android.db.utils.ContentValuesWriterFactoryImpl;
import com.symezo.android.db.utils.CursorReaderFactory;
import com.symezo.android.db.utils.CursorReaderFactoryImpl;
import com.symezo.android.db.utils.ValidatorFactory;
import com.symezo.android.db.utils.ValidatorFactoryImpl;
import com.symezo.android.managers.AnalyticsManager;
import com.symezo.android.managers.AnalyticsManagerImpl;
import com.symezo.android.managers.AttachmentManager;
import com.symezo.android.managers.AttachmentManagerImpl;
import com.symezo.android.managers.PreferenceManager;
import com.symezo.android.managers.RemoteStorageManager;
import com.symezo.android.managers.RemoteStorageManagerImpl;
import com.symezo.android.ui.models.ProfileListsModel;
import com.symezo.android.utils.DeviceUtils;
import com.symezo.android.utils.MyObservers;
import com.symezo.android.utils.attachments.FileUtils;
import com.symezo.android.utils.attachments.diskcache.DiskCacheFactory;
import com.symezo.android.utils.attachments.diskcache.DiskCacheFactoryImpl;
import com.crashlytics.android.Crashlytics;
import com.facebook.stetho.Stetho;

import io.fabric.sdk.android.Fabric;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import timber.log.Timber;

/**
 * One instance per process. The constructor is protected, and callers go through getInstance.
 */
public class AppManager {

    private static final String TAG = AppManager.class.getSimpleName();

    private static AppManager sInstance;

    protected AppManager() {
    }

    /**
     * Double-checked creation: the first caller builds the instance inside the class lock, and
     * later calls return it without locking.
     */
    public static AppManager getInstance() {
        if (sInstance == null) {
            synchronized (AppManager.class) {
                if (sInstance == null) {
                    sInstance = new AppManager();
                }
            }
        }
        return sInstance;
    }

    private AnalyticsManager mAnalyticsManager;
    private SymezoAccount mAccount;
    private UIDataProvider mUIDataProvider;
    private SyncDataProvider mSyncDataProvider;
    private SymezoApiImpl mApi;
    private RemoteStorageManager mRemoteStorageManager;
    private AttachmentManager mAttachmentManager;
    private CursorReaderFactory mReaderFactory;
    private ValidatorFactory mValidatorFactory;
    private ContentValuesWriterFactory mValuesWriterFactory;
    private DiskCacheFactory mDiskCacheFactory;
    private Context mContext;
    private Handler mAsyncHandler;
    private Handler mMainHandler;
    private Map<Class, Uri> mRowUriMap;

    private final Object LOCK = new Object();

    /**
     * Reads sInstance directly, so getInstance must have been called and init must have run, or
     * this returns null or throws.
     */
    public static Context getContext() {
        return sInstance.mContext;
    }

    public static Resources getRes() {
        return getContext().getResources();
    }

    /**
     * Preferences are keyed by the current account's user id. Device-wide values such as the
     * device id use key 0 instead.
     */
    public static PreferenceManager getPreferenceManager() {
        return PreferenceManager.getInstance(getInstance().getAccount().getUserId());
    }

    public static String getString(int resId) {
        return getContext().getString(resId);
    }

    public static String getString(int resId, Object... formatArgs) {
        return getContext().getString(resId, formatArgs);
    }

    public static int getColor(int resId) {
        return ContextCompat.getColor(getContext(), resId);
    }

    public static int getDimensionPixelSize(int resId) {
        return getRes().getDimensionPixelSize(resId);
    }

    public static ColorStateList getColorStateList(int resId) {
        return getRes().getColorStateList(resId);
    }

    /**
     * On API level 22 and above the context theme is passed so theme attributes resolve. Older
     * levels use the single-argument form.
     */
    public static Drawable getDrawable(int resId) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1
               ? getRes().getDrawable(resId, getContext().getTheme())
               : getRes().getDrawable(resId);
    }

    public static Drawable getDrawable(int resId, int tintColor) {
        Drawable drawable = getDrawable(resId);
        // mutate gives this drawable its own state, so the color filter does not tint other
        // drawables loaded from the same resource.
        drawable.mutate();
        // SRC_ATOP keeps the drawable's alpha and replaces its colors with tintColor.
        drawable.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
        return drawable;
    }

    public static AnalyticsManager getAnalytics() {
        return sInstance.mAnalyticsManager;
    }

    /**
     * May be called from any thread. observeOn moves the Toast call onto the main thread, and the
     * text comes from App's context rather than this class's.
     */
    public static void toast(String text) {
        Observable.just(text).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
                Toast.makeText(App.getContext(), s, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Order matters: the writer factory needs the validator factory, both data providers need the
     * writer and reader factories and the row URI map, and the API needs the account. new
     * Handler() binds to the calling thread's Looper, so this must run on a thread that has one,
     * as App.onCreate does.
     */
    public void init(Context context) {
        mContext = context;
        mAccount = SymezoAccountImpl.getInstance(mContext);
        mMainHandler = new Handler();
        mRowUriMap = initRowUriMap();
        mValidatorFactory = ValidatorFactoryImpl.getInstance();
        mValuesWriterFactory = ContentValuesWriterFactoryImpl.getInstance(mValidatorFactory);
        mReaderFactory = CursorReaderFactoryImpl.getInstance();
        mUIDataProvider = SQLUIDataProvider.getInstance(mContext, mValuesWriterFactory,
                                                        mReaderFactory, mRowUriMap);
        mSyncDataProvider = SQLSyncDataProvider.getInstance(mContext, mValuesWriterFactory,
                                                            mReaderFactory, mRowUriMap);
        // Attachment files are cached in a "local_attachments" folder under the cache directory,
        // resolved through App's context, which App sets before calling init.
        mDiskCacheFactory = DiskCacheFactoryImpl.getInstance(FileUtils.getCacheDir(App.getContext(),
                                                                         "local_attachments"));
        mApi = SymezoApiImpl.getInstance(mAccount);
        initStrictMode();
        ProfileListsModel.getInstance().init();
        // A sync is requested only when the stored account is already authenticated. The argument
        // passed is 3000.
        if (getAccount().isAuthenticated()) {
            getAccount().requestSync(3000);
        }
        // Runs last, so analytics, logging and the device id are set up after the data layer
        // exists.
        initTrackingUtils();
    }

    private void initStrictMode() {
    }

    private void initTrackingUtils() {
        // No scheduler is given, so the body runs synchronously inside subscribe on the caller's
        // thread. Analytics therefore exists before init returns, unless a step throws. A throw
        // skips the remaining steps and is passed to onError. Analytics is set up before the
        // Timber tree, whose error methods call getAnalytics.
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                try {
                    initAnalytics(mContext);
                    initCrashlytics(mContext);
                    initStetho(mContext);
                    initDeviceId(mContext);
                    initTimber();
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        }).subscribe(MyObservers.empty());
    }

    private void initAnalytics(Context context) {
        mAnalyticsManager = AnalyticsManagerImpl.getInstance();
        mAnalyticsManager.start(context);
    }

    /**
     * The device id is computed and saved on the background handler thread. The catch covers only
     * posting the task, not failures inside run.
     */
    private void initDeviceId(final Context context) {
        try {
            getAsyncHandler().post(new Runnable() {
                @Override
                public void run() {
                    PreferenceManager.getInstance(0).setDeviceId(DeviceUtils.uniqueId(context));
                }
            });
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
        }
    }

    private void initTimber() {
        Timber.plant(new CrashlyticsTree());
    }

    /**
     * Starts Fabric with the Crashlytics kit and debugging output turned off.
     */
    private void initCrashlytics(Context context) {
        Fabric.with(new Fabric.Builder(context)
                            .debuggable(false)
                            .kits(new Crashlytics())
                            .build());
    }

    private void initStetho(Context context) {
        Stetho.initializeWithDefaults(context);
    }

    public UIDataProvider getUIDataProvider() {
        return mUIDataProvider;
    }

    public SyncDataProvider getSyncDataProvider() {
        return mSyncDataProvider;
    }

    public CursorReaderFactory getReaderFactory() {
        return mReaderFactory;
    }

    public DiskCacheFactory getDiskCacheFactory() {
        return mDiskCacheFactory;
    }

    public SymezoApiImpl getApi() {
        return mApi;
    }

    /**
     * Created on first use under LOCK, with the two credential strings passed to init. Later calls
     * return the same instance.
     */
    public RemoteStorageManager getRemoteStorageManager() {
        if (mRemoteStorageManager == null) {
            synchronized (LOCK) {
                if (mRemoteStorageManager == null) {
                    mRemoteStorageManager = RemoteStorageManagerImpl
                            .getInstance()
                            .init("YOUR_AWS_ACCESS_KEY_ID", "YOUR_AWS_SECRET_ACCESS_KEY");
                }
            }
        }
        return mRemoteStorageManager;
    }

    /**
     * Built on first use from the disk cache factory created in init. Calling it before init
     * passes a null factory.
     */
    public AttachmentManager getAttachmentManager() {
        if (mAttachmentManager == null) {
            synchronized (LOCK) {
                if (mAttachmentManager == null) {
                    mAttachmentManager = AttachmentManagerImpl.getInstance(mDiskCacheFactory);
                }
            }
        }
        return mAttachmentManager;
    }

    /**
     * Both data providers use this map to find the content URI for a row class. It holds 19
     * entries, and a class not listed maps to null. It is returned unmodifiable, so the providers
     * cannot change the shared map.
     */
    private Map<Class, Uri> initRowUriMap() {
        Map<Class, Uri> rowUriMap = new HashMap<>();
        rowUriMap.put(ItemRow.class, Contract.Items.CONTENT_URI);
        rowUriMap.put(AttachmentRow.class, Contract.Attachments.CONTENT_URI);
        rowUriMap.put(CollaborationRow.class, Contract.Collaborations.CONTENT_URI);
        rowUriMap.put(RecentCollaborationRow.class, Contract.RecentCollaborations.CONTENT_URI);
        rowUriMap.put(FaqRow.class, Contract.Faq.CONTENT_URI);
        rowUriMap.put(InviteRow.class, Contract.Invites.CONTENT_URI);
        rowUriMap.put(ProfileRow.class, Contract.Profiles.CONTENT_URI);
        rowUriMap.put(SocialAccountRow.class, Contract.SocialAccount.CONTENT_URI);
        rowUriMap.put(TrustedMailsRow.class, Contract.TrustedEmails.CONTENT_URI);
        rowUriMap.put(SuggestionRow.class, Contract.Suggestions.CONTENT_URI);
        rowUriMap.put(ItemCommentRow.class, Contract.ItemComments.CONTENT_URI);
        rowUriMap.put(CompanyRow.class, Contract.Companies.CONTENT_URI);
        rowUriMap.put(GroupRow.class, Contract.Groups.CONTENT_URI);
        rowUriMap.put(RoleRow.class, Contract.Roles.CONTENT_URI);
        rowUriMap.put(ParticipantRow.class, Contract.Participants.CONTENT_URI);
        rowUriMap.put(UserNotificationRow.class, Contract.Notifications.CONTENT_URI);
        rowUriMap.put(RtaEventRow.class, Contract.RtaEvents.CONTENT_URI);
        rowUriMap.put(RtaHistoryItemRow.class, Contract.RtaHistory.CONTENT_URI);
        rowUriMap.put(CompanyProfileRow.class, Contract.CompanyProfiles.CONTENT_URI);
        return Collections.unmodifiableMap(rowUriMap);
    }

    public SymezoAccount getAccount() {
        return mAccount;
    }

    /**
     * A single background thread is started on the first request, and every later caller posts to
     * the same Looper.
     */
    public Handler getAsyncHandler() {
        if (mAsyncHandler == null) {
            synchronized (LOCK) {
                if (mAsyncHandler == null) {
                    HandlerThread handlerThread = new HandlerThread("Async handler thread");
                    handlerThread.start();
                    mAsyncHandler = new Handler(handlerThread.getLooper());
                }
            }
        }
        return mAsyncHandler;
    }

    /**
     * Bound to the Looper of the thread that ran init.
     */
    public Handler getMainHandler() {
        return mMainHandler;
    }

    public static String getQuantityString(int resId, int quantity, int formatArg) {
        return getRes().getQuantityString(resId, quantity, formatArg);
    }

    /**
     * The quantity serves both to choose the plural form and as its only format argument. For
     * example, quantity 3 picks the "other" form and formats it with 3.
     */
    public static String getQuantityString(int resId, int quantity) {
        return getRes().getQuantityString(resId, quantity, quantity);
    }

    /**
     * HollowTree ignores every log level by default. This tree overrides only the error methods,
     * so only errors reach analytics.
     */
    private static class CrashlyticsTree extends Timber.HollowTree {
        @Override
        public void e(String message, Object... args) {
            getAnalytics().sendError(message);
        }

        @Override
        public void e(Throwable t, String message, Object... args) {
            // The format args are not applied to the message; they are appended after a colon. For
            // example, message "load" with args ("a", 2) is sent as "load:a,2".
            getAnalytics().sendError(t, message + ":" + TextUtils.join(",", args));
        }
    }
}
