package com.symezo.android.api;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.symezo.android.AppManager;
import com.symezo.android.account.SymezoAccount;
import com.symezo.android.api.models.AddToAccountModel;
import com.symezo.android.api.models.AlertModel;
import com.symezo.android.api.models.AlertScreenModel;
import com.symezo.android.api.models.AttachmentModel;
import com.symezo.android.api.models.FaqModel;
import com.symezo.android.api.models.FileModel;
import com.symezo.android.api.models.InviteLinkModel;
import com.symezo.android.api.models.InviteModel;
import com.symezo.android.api.models.ItemCollectionModel;
import com.symezo.android.api.models.ItemCommentModel;
import com.symezo.android.api.models.ItemModel;
import com.symezo.android.api.models.PingModel;
import com.symezo.android.api.models.ProfileModel;
import com.symezo.android.api.models.ProfileSettingsModel;
import com.symezo.android.api.models.ProtectResponseModel;
import com.symezo.android.api.models.PublishModel;
import com.symezo.android.api.models.ReleaseModel;
import com.symezo.android.api.models.ResponseModel;
import com.symezo.android.api.models.RoleModel;
import com.symezo.android.api.models.RtaEventModel;
import com.symezo.android.api.models.RtaHistoryItemModel;
import com.symezo.android.api.models.SuggestionModel;
import com.symezo.android.api.models.SynchronizationModel;
import com.symezo.android.api.models.SynchronizationSharesModel;
import com.symezo.android.api.models.TrustedEmailsModel;
import com.symezo.android.api.models.UserModel;
import com.symezo.android.api.models.UserNotificationListModel;
import com.symezo.android.api.rest.AiApi;
import com.symezo.android.api.rest.AlertApi;
import com.symezo.android.api.rest.AttachmentApi;
import com.symezo.android.api.rest.CommonApi;
import com.symezo.android.api.rest.InviteApi;
import com.symezo.android.api.rest.ItemApi;
import com.symezo.android.api.rest.PingApi;
import com.symezo.android.api.rest.PlaceApi;
import com.symezo.android.api.rest.ProfileApi;
import com.symezo.android.api.rest.ReleaseApi;
import com.symezo.android.api.rest.RoleApi;
import com.symezo.android.api.rest.UserApi;
import com.symezo.android.commons.Constants;
import com.symezo.android.managers.PreferenceManager;
import com.symezo.android.utils.Colors;
import com.symezo.android.utils.DateTimeUtils;
import com.symezo.android.utils.GsonInstance;
import com.jakewharton.retrofit.Ok3Client;

import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit.Endpoint;
import retrofit.ErrorHandler;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;
import retrofit.mime.TypedFile;

import rx.Observable;
import rx.functions.Func1;

/**
 * Symezo Rest API implementation
 */
public class SymezoApiImpl {

    private static final String TAG = SymezoApiImpl.class.getSimpleName();

    /**
     * The one instance that getInstance hands out. It is replaced only by first creation, and
     * rebuild reuses it.
     */
    private static volatile SymezoApiImpl sInstance;
    /**
     * A client with default settings. In this class it is used only by getContentType.
     */
    private final OkHttpClient mOkHttpClient = new OkHttpClient();
    private SymezoAccount mAccount;
    private ItemApi mRestItem;
    private ProfileApi mRestProfile;
    private PlaceApi mRestPlace;
    private AttachmentApi mRestAttachment;
    private UserApi mRestUser;
    private PingApi mPingApi;
    private InviteApi mInviteApi;
    private CommonApi mCommonApi;
    private AlertApi mAlertApi;
    private AiApi mAiApi;
    private ReleaseApi mReleaseApi;
    private RoleApi mRoleApi;

    /**
     * Creates new Api implementation
     *
     * @param account current Symezo account
     */
    protected SymezoApiImpl(SymezoAccount account) {
        mAccount = account;
        // Each getter builds its own adapter and client, so every API interface has an independent
        // HTTP client.
        mRestItem = RestAdapterBuilder.getRestItem();
        mRestProfile = RestAdapterBuilder.getRestProfile();
        mRestPlace = RestAdapterBuilder.getRestPlace();
        mRestAttachment = RestAdapterBuilder.getRestAttachment();
        mRestUser = RestAdapterBuilder.getRestUser();
        mPingApi = RestAdapterBuilder.getPingApi();
        mInviteApi = RestAdapterBuilder.getInviteApi();
        mCommonApi = RestAdapterBuilder.getCommonApi();
        mAlertApi = RestAdapterBuilder.getAlertApi();
        mAiApi = RestAdapterBuilder.getAiApi();
        mReleaseApi = RestAdapterBuilder.getReleaseApi();
        mRoleApi = RestAdapterBuilder.getRoleApi();
    }

    /**
     * Provides the shared instance of Symezo Api, creating it on first use.
     *
     * @param account current Symezo account
     * @return shared instance of Symezo Api
     */
    public static SymezoApiImpl getInstance(SymezoAccount account) {
        // The account argument is used only when the instance is first created. Later calls return
        // the existing instance with whatever account it already holds. Use rebuild to switch
        // accounts.
        if (sInstance == null) {
            synchronized (SymezoApiImpl.class) {
                if (sInstance == null) {
                    sInstance = new SymezoApiImpl(account);
                }
            }
        }
        return sInstance;
    }

    /**
     * Rebuilds this instance of Symezo API with specified parameters
     *
     * @param account Symezo Account that was selected/current
     * @return this rebuilt instance of Symezo API
     */
    public SymezoApiImpl rebuild(SymezoAccount account) {
        // This holds the same class lock as getInstance, so a rebuild and a first creation cannot
        // interleave. Returns this, so callers can chain a call on the refreshed instance.
        synchronized (SymezoApiImpl.class) {
            // The account is swapped before the clients are recreated. Every method reads the
            // token through getToken at call time, so calls made after this line use the new
            // account.
            mAccount = account;
            mRestItem = RestAdapterBuilder.getRestItem();
            mRestProfile = RestAdapterBuilder.getRestProfile();
            mRestPlace = RestAdapterBuilder.getRestPlace();
            mRestAttachment = RestAdapterBuilder.getRestAttachment();
            mRestUser = RestAdapterBuilder.getRestUser();
            mPingApi = RestAdapterBuilder.getPingApi();
            mInviteApi = RestAdapterBuilder.getInviteApi();
            mCommonApi = RestAdapterBuilder.getCommonApi();
            mAlertApi = RestAdapterBuilder.getAlertApi();
            mAiApi = RestAdapterBuilder.getAiApi();
            mReleaseApi = RestAdapterBuilder.getReleaseApi();
            mRoleApi = RestAdapterBuilder.getRoleApi();
            return this;
        }
    }

    /**
     * Returns the auth token of the current account
     *
     * @return auth token
     */
    private String getToken() {
        // Reads the token from the current account on every call, so a refreshed token or a
        // rebuilt account is picked up without recreating the clients. mAccount must be non-null,
        // or every authenticated call throws.
        return mAccount.getAuthToken();
    }

    /**
     * Read from preferences on every call, not cached, so a changed id is sent on the next
     * request.
     */
    private String getParseDeviceId() {
        return PreferenceManager.getInstance(0L).getParseDeviceId();
    }

    private String getFirebaseRegistrationId() {
        return PreferenceManager.getInstance(0L).getFirebaseRegistrationId();
    }

    private String getDeviceId() {
        return PreferenceManager.getInstance(0L).getDeviceId();
    }

    public ProfileModel getUserProfile() {
        // The size string and the token are the only arguments; the call runs synchronously on the
        // caller's thread.
        return mRestProfile.getUserProfile("400x400", getToken());
    }

    /**
     * Changes user password
     *
     * @param password    new password
     * @param passwordOld old password
     */
    public Observable<ResponseModel> changePasswordObservable(String password, String passwordOld) {
        // Returns an Observable, so nothing is sent until it is subscribed.
        return mRestProfile.changePassword(password, passwordOld, getToken());
    }

    /**
     * Returns user notification list
     *
     * @param fromId identifier of the notification to start from
     * @param limit  maximum number of notifications
     * @return user notifications list
     */
    public UserNotificationListModel getUserNotifications(long fromId, int limit) {
        return mRestProfile.getUserNotifications(fromId, limit, getToken());
    }

    /**
     * Returns user notification list
     *
     * @param fromId identifier of the notification to start from
     * @param limit  maximum number of notifications
     * @return user notifications list
     */
    public Observable<UserNotificationListModel> getUserNotificationsObservable(long fromId, int limit) {
        // The Observable form of getUserNotifications, with the same arguments.
        return mRestProfile.getUserNotificationsObservable(fromId, limit, getToken());
    }

    /**
     * Marks notification as read
     *
     * @param notificationIds a identifiers of notification that should be marked as read
     */
    public Response readUserNotifications(List<Long> notificationIds) {
        // The list is copied into a primitive array for the REST call. Every element must be
        // non-null, because unboxing a null Long throws. An empty list sends an empty array.
        long[] serverIds = new long[notificationIds.size()];
        for (int i = 0; i < serverIds.length; i++) {
            serverIds[i] = notificationIds.get(i);
        }
        return mRestProfile.readUserNotifications(serverIds, getToken());
    }

    public Response readAllUserNotifications() {
        return mRestProfile.readAllUserNotifications(getToken());
    }

    /**
     * Sign-In user to Symezo as EMAIL provider
     *
     * @param email    user email
     * @param password user password
     * @return new user account instance
     */
    public Observable<UserModel> signUserIn(String email, String password) {
        // "android" and "2.15" are sent the same way by sign-in, sign-up, the OAuth sign-ins, ping
        // and getReleases. Keep these literals in step across all of them.
        return mRestUser.signIn(
                email,
                password,
                getParseDeviceId(),
                "android",
                getDeviceId(),
                "2.15",
                getFirebaseRegistrationId());
    }

    /**
     * Sign-In user to Symezo as OAuth2 provider
     *
     * @param email       user email
     * @param accessToken user accessToken
     * @param provider    provider name such as facebook, google etc
     * @return new user account instance
     */
    public Observable<UserModel> oAuth2UserSignIn(String email,
                                                  String accessToken,
                                                  String provider) {
        // Sends the same device identifiers as signUserIn, so the server registers the device
        // identically whichever way the user signs in.
        return mRestUser.socialOAuth2SignIn(
                email,
                accessToken,
                provider,
                getParseDeviceId(),
                "android",
                getDeviceId(),
                "2.15",
                getFirebaseRegistrationId());
    }

    /**
     * Sign-In user to Symezo as OAuth1 provider
     *
     * @param email             user email
     * @param accessToken       oauth access token
     * @param accessTokenSecret oauth access token secret
     * @param provider          provider name
     * @return new user account instance
     */
    public Observable<UserModel> oAuth1UserSignIn(String email,
                                                  String accessToken,
                                                  String accessTokenSecret,
                                                  String provider) {
        return mRestUser.socialOAuth1SignIn(
                email,
                accessToken,
                accessTokenSecret,
                provider,
                getParseDeviceId(),
                "android",
                getDeviceId(),
                "2.15",
                getFirebaseRegistrationId());
    }

    /**
     * Register new Symezo user.
     *
     * @param email    user email
     * @param password user password
     * @return new user account instance
     */
    public Observable<UserModel> registerNewUser(String email, String password) {
        return mRestUser.signUp(
                email,
                password,
                getParseDeviceId(),
                "android",
                getDeviceId(),
                "2.15",
                getFirebaseRegistrationId());
    }

    /**
     * Set user avatar
     *
     * @param file file to set
     */
    public FileModel setProfileAvatar(TypedFile file) {
        return mRestProfile.setProfileAvatar(file, getToken());
    }

    /**
     * Update user profile
     *
     * @param firstName new first name for user
     * @param lastName  new last name for user
     * @return new user profile
     */
    public ProfileModel updateUserProfile(String firstName, String lastName) {
        return mRestProfile.updateUserProfile(
                firstName, lastName, getToken());
    }

    /**
     * Sign out user.
     */
    public Observable<Void> signOut() {
        // Sends the same device identifiers as sign-in, along with the token, so the server can
        // tie the sign-out to this device's registration.
        return mRestProfile.signOut(
                getParseDeviceId(),
                "android",
                getDeviceId(),
                getToken(),
                getFirebaseRegistrationId());
    }

    /**
     * Reset user password
     */
    public Observable<Void> resetUserPassword(String email) {
        // Needs no token, since the user is not signed in when resetting a password.
        return mRestUser.resetPassword(email);
    }


    /**
     * Get user trusted emails list
     *
     * @return list of user trusted emails
     */
    public List<TrustedEmailsModel> getUserTrustedEmails() {
        return mRestProfile.getTrustedEmails(getToken());
    }

    /**
     * Delete specific trusted email
     *
     * @param emailId trusted email server id
     */
    public Void deleteTrustedEmail(long emailId) {
        return mRestProfile.deleteTrustedEmail(emailId, getToken());
    }

    public Response verifyPurchase(String data) {
        return mRestProfile.verifyPurchase("android", data, getToken());
    }

    /**
     * Add new trusted email to user profile
     *
     * @param email trusted email address
     * @return saved record from the server
     */
    public TrustedEmailsModel addTrustedEmail(String email) {
        return mRestProfile.addTrustedEmail(email, getToken());
    }

    /**
     * Get records that is newer than specified timestamp
     *
     * @param lastModified only records that is newer than this timestamp will be return
     * @return records that is newer than specified timestamp
     */
    public SynchronizationModel getUpdates(long lastModified) {
        // Passes the device id along with the timestamp, so updates are tracked per device. This
        // overload has no limit or offset.
        return mRestItem.getUpdates(
                getDeviceId(), lastModified, true, getToken());
    }

    /**
     * Get records that is newer than specified timestamp
     *
     * @param lastModified only records that is newer than this timestamp will be return
     * @return records that is newer than specified timestamp
     */
    public SynchronizationModel getUpdates(long lastModified, int limit, int offset) {
        // The paged variant. limit and offset are passed through unchanged, so callers advance the
        // offset themselves until a page comes back short.
        return mRestItem.getUpdates(
                getDeviceId(), lastModified, true, getToken(), limit, offset);
    }

    /**
     * Get shared updates newer than timestamp
     *
     * @param lastModified last modified timestamp
     * @return shares that were updated after timestamp
     */
    public SynchronizationSharesModel getSharesUpdates(long lastModified) {
        // Like getUpdates, this is keyed by device id and the last-modified timestamp.
        return mRestItem.getSharesUpdates(
                getDeviceId(),
                lastModified,
                getToken());
    }

    /**
     * Create new {@link ItemModel}
     *
     * @param name          item name
     * @param content       item content
     * @param parentId      parent server identifier
     * @param timestamp     creation timestamp
     * @param type          item type
     * @param sortRank      sort rank
     * @param status        item status
     * @param password      item password
     * @param priority      item priority
     * @param prioritizedAt timestamp when item became prioritized
     * @param archiveAt     timestamp when item should be archived
     * @param color         item color
     * @param enhanced      enhanced flag
     * @param template      template flag
     */
    public ItemModel createItem(String name, String content, long parentId, long timestamp, int type, int sortRank, int status, String password, int priority, long prioritizedAt, long archiveAt, int color, boolean enhanced, boolean template) {
        // Every timestamp argument goes through DateTimeUtils.toUnixTimestamp, and the color int
        // is sent as a hex string. The other values, including parentId, sortRank and password,
        // are sent as given.
        return mRestItem.createItemWithTimestamp(
                name,
                content,
                parentId,
                DateTimeUtils.toUnixTimestamp(timestamp),
                type,
                sortRank,
                status,
                password,
                priority,
                DateTimeUtils.toUnixTimestamp(prioritizedAt),
                DateTimeUtils.toUnixTimestamp(archiveAt),
                Colors.toHexString(color),
                enhanced, template,
                getToken());
    }

    /**
     * Delete {@link ItemModel}
     *
     * @param force        true if this item should be deleted permanently, otherwise it will just
     *                     marked as deleted
     * @param itemServerId server identifier for this item
     */
    public Response deleteItem(long itemServerId, boolean force) {
        // The boolean is sent as 1 or 0: 1 deletes the item permanently, 0 only marks it as
        // deleted.
        return mRestItem.deleteItem(itemServerId, force ? 1 : 0, getToken());
    }

    /**
     * Returns items that has no parent
     *
     * @return list of {@link ItemModel} that have no parent
     */
    public List<ItemModel> getRootItems() {
        return mRestItem.getRootItems(1, -1, getToken());
    }

    /**
     * Get item by identifier
     *
     * @param itemServerId item identifier
     * @return item
     */
    public ItemModel getItemById(long itemServerId) {
        // Same as the two-argument form with a null password.
        return getItemById(itemServerId, null);
    }

    /**
     * Get item by identifier
     *
     * @param itemServerId item identifier
     * @param password     item password
     * @return item
     */
    public ItemModel getItemById(long itemServerId, String password) {
        return mRestItem.getItemById(itemServerId, password, getToken());
    }

    /**
     * Empties the trash
     */
    public Response emptyTrash() {
        return mRestItem.emptyTrash(getToken());
    }

    /**
     * Check item password
     *
     * @param itemId   item identifier
     * @param password password that protects item
     * @return server response for the check
     */
    public ProtectResponseModel checkPassword(long itemId, String password) {
        return mRestItem.checkPassword(itemId, password, getToken());
    }

    /**
     * Collaborates item with user
     *
     * @param itemServerId server identifier for item
     * @param email        user email
     * @param permission   share permission
     */
    public Response collaborateItemWith(long itemServerId,
                                        String email,
                                        long expiresAt,
                                        int permission,
                                        String comment) {
        // The expiry goes through DateTimeUtils.toUnixTimestamp like the other timestamps.
        // Permission and comment are passed as given.
        return mRestItem.collaborateItemWith(
                itemServerId,
                email,
                DateTimeUtils.toUnixTimestamp(expiresAt),
                permission,
                comment,
                getToken());
    }

    /**
     * Collaborates item with group
     *
     * @param itemServerId  identifier of the item that need to be collaborated
     * @param groupServerId Group Collaborate With
     * @param expiresAt     until when will be this item available
     * @param permission    share permission
     */
    public Response collaborateItemWith(long itemServerId,
                                        long groupServerId,
                                        long expiresAt,
                                        int permission,
                                        String comment) {
        // The group form has the same argument order as the email form. The overloads differ only
        // in the type of the second argument (long group id versus String email), so a long
        // literal selects this one.
        return mRestItem.collaborateItemWith(
                itemServerId,
                groupServerId,
                DateTimeUtils.toUnixTimestamp(expiresAt),
                permission,
                comment,
                getToken());
    }

    /**
     * Copy item
     *
     * @param serverId server identifier for item that should be copied
     * @param name     new name for copied item
     * @param color    color for copied item
     * @return new copied item
     */
    public ItemModel copy(long serverId, String name, String color) {
        return mRestItem.copy(serverId, name, color, getToken());
    }

    /**
     * Copy template item to company
     *
     * @param serverId       server identifier for item that should be copied
     * @param name           new name for template from item
     * @param serverTargetId server identifier for target place
     * @return new copied item
     */
    public ItemModel copyTemplateToCompany(long serverId, String name, long serverTargetId) {
        return mRestItem.copyTemplateToCompany(serverId, name, serverTargetId, getToken());
    }

    /**
     * Accept collaborated item
     *
     * @param itemServerId item server identifier
     */
    public Response acceptCollaboratedItem(long itemServerId) {
        return mRestItem.acceptCollaboratedItem(itemServerId, getToken());
    }

    /**
     * Decline collaborated item
     *
     * @param itemServerId item server identifier
     */
    public Response declineCollaboratedItem(long itemServerId) {
        return mRestItem.declineCollaboratedItem(itemServerId, getToken());
    }

    /**
     * Remove item collaboration with {@link UserModel}
     *
     * @param itemServerId item identifier
     * @param email        user email
     */
    public Response removeItemCollaboration(long itemServerId, String email) {
        return mRestItem.removeItemCollaboration(itemServerId, email, getToken());
    }

    /**
     * @param itemServerId   specify which item you want to move
     * @param parentServerId specify server identifier of the item where this item should be moved to
     * @return server response
     */
    public Response moveItemTo(long itemServerId, long parentServerId) {
        return mRestItem.moveItemTo(
                itemServerId,
                parentServerId,
                getToken());
    }

    public Observable<PublishModel> publishItem(long itemServerId) {
        return mRestItem.publishItem(itemServerId, 1, true, getToken());
    }

    public Observable<PublishModel> updatePublishItemEnabled(long itemServerId, long expiredAt, boolean enabled) {
        // The enabled flag and the expiry are sent together in one request, and the expiry is
        // converted like every other timestamp.
        return mRestItem.updatePublishItemEnabled(
                itemServerId,
                1,
                DateTimeUtils.toUnixTimestamp(expiredAt),
                enabled,
                getToken());
    }

    public Observable<PublishModel> updatePublishItemExpiredAt(long itemServerId, long expiredAt) {
        return mRestItem.updatePublishItemExpiredAt(
                itemServerId,
                1,
                DateTimeUtils.toUnixTimestamp(expiredAt),
                getToken());
    }

    public Observable<PublishModel> updatePublishItemDownloadable(long itemServerId, boolean downloadable) {
        return mRestItem.updatePublishItemDownloadable(
                itemServerId,
                1,
                downloadable,
                getToken());
    }

    public Observable<PublishModel> getPublishItem(long itemServerId) {
        return mRestItem.getPublishItem(itemServerId, 1, getToken());
    }

    /**
     * Create new {@link AttachmentModel} for {@link ItemModel} that
     * specified by item server identifier
     *
     * @param serverItemId server identifier for item that will host
     *                     newly created attachment model
     * @param name         attachment name
     * @param type         type of attached file
     * @param data         file content
     * @param isMain       tells attachment that this is a main file
     * @param size         size in bytes
     * @param createdAt    creation timestamp
     */
    public AttachmentModel createNewAttachment(long serverItemId, String name, int type, String data,
                                               int isMain, long size, long createdAt) {
        // createdAt is the only timestamp here. It is converted before sending, while size stays
        // in bytes as given.
        return mRestAttachment.
                createAttachment(
                        serverItemId,
                        name,
                        type,
                        data,
                        isMain,
                        size,
                        DateTimeUtils.toUnixTimestamp(createdAt),
                        getToken()
                );
    }

    /**
     * Update {@link com.symezo.android.api.models.AttachmentModel}
     *
     * @param serverAttachmentId attachment server identifier
     * @param serverItemId       item server identifier
     * @param name               attachment name
     * @param type               file type
     * @param data               file content
     * @param isMain             main attachment
     * @param size               size in bytes
     * @param latitude           attachment latitude
     * @param longitude          attachment longitude
     */
    public AttachmentModel updateAttachment(long serverAttachmentId,
                                            long serverItemId,
                                            String name,
                                            int type,
                                            String data,
                                            int isMain,
                                            long size,
                                            double latitude,
                                            double longitude) {
        // Unlike createNewAttachment, this sends coordinates and no timestamp.
        return mRestAttachment.updateAttachment(
                serverAttachmentId,
                serverItemId,
                name,
                type,
                data,
                isMain,
                size,
                latitude,
                longitude,
                getToken()
        );
    }

    /**
     * Delete {@link com.symezo.android.api.models.AttachmentModel}
     *
     * @param attachmentServerId attachment server id to delete
     */
    public Void deleteAttachment(long attachmentServerId) {
        return mRestAttachment.deleteAttachment(attachmentServerId, getToken());
    }

    /**
     * Get attachments for items with specified identifiers
     *
     * @param itemServerIds server items identifiers
     * @return list of {@link AttachmentModel}
     */
    public List<AttachmentModel> getAttachmentsByItemIds(final Collection<String> itemServerIds) {
        // The collection is passed to the REST call directly, unlike postInvites, which copies
        // into an array.
        return mRestAttachment.getAttachmentsByItemIds(itemServerIds, getToken());
    }

    /**
     * Ping the central server
     *
     * @return {@link Observable} with the ping result, emitting null on error
     */
    public Observable<PingModel> ping() {
        // A failed ping never reaches onError. onErrorReturn turns any error into a single null
        // emission followed by completion, so subscribers must handle a null PingModel.
        return mPingApi.
                ping(
                        getParseDeviceId(),
                        "android",
                        getDeviceId(),
                        getToken(),
                        "2.15",
                        getFirebaseRegistrationId()).
                onErrorReturn(new Func1<Throwable, PingModel>() {
                    @Override
                    public PingModel call(Throwable throwable) {
                        return null;
                    }
                });
    }

    /**
     * Get invites
     */
    public List<InviteModel> getInvites() {
        return mInviteApi.
                getInvites(getToken());
    }

    /**
     * Post invites
     *
     * @param emails receiver emails
     */
    public List<Object> postInvites(Collection<String> emails) {
        // Copied into a String array sized to the collection. An empty collection sends an empty
        // array.
        return mInviteApi.postInvites(
                emails.toArray(new String[emails.size()]),
                getToken());
    }

    public InviteLinkModel getInvitesLink() {
        return mInviteApi.getLinks(getToken());
    }

    public List<FaqModel> getFaq() {
        return mCommonApi.getFaq(getToken());
    }

    public ProfileSettingsModel getUserSettings() {
        return mRestProfile.getUserSettings(getToken());
    }

    public Response setUserSettings(ProfileSettingsModel profileSettingsModel) {
        return mRestProfile.setUserSettings(profileSettingsModel, getToken());
    }

    public Observable<Void> deleteProfile() {
        return mRestProfile.deleteProfile(getToken());
    }

    /**
     * code, subItemId and password are passed through unchanged.
     */
    public AddToAccountModel addToAccount(String code, int subItemId, String password){
        return mRestItem.addToAccount(code, subItemId, password, getToken());
    }

    public List<SuggestionModel> getSuggestions() {
        return mAiApi.getSuggestions(getToken());
    }

    public Response acceptSuggestion(long suggestionId) {
        return mAiApi.acceptSuggestion(suggestionId, getToken());
    }

    public Response rejectSuggestion(long suggestionId) {
        return mAiApi.rejectSuggestion(suggestionId, getToken());
    }

    public List<ItemCommentModel> getComments(long itemId) {
        return mRestItem.getComments(itemId, getToken());
    }

    public ItemCommentModel addComment(long itemId, String comment, long createdAt) {
        // The creation time is converted the same way as other timestamps.
        return mRestItem.addComment(itemId, comment, DateTimeUtils.toUnixTimestamp(createdAt), getToken());
    }

    /**
     *
     * @param commentIds array of comment ids to delete
     */
    public Response deleteComments(long[] commentIds) {
        // All ids go in one request, so the whole batch is deleted with a single call.
        return mRestItem.deleteComments(commentIds, getToken());
    }

    public Observable<Map<Long, Integer>> getCommentsCount(long[] itemsIds) {
        return mRestItem.getCommentsCount(itemsIds, getToken());
    }

    /**
     * @param fields map of field names to values
     * @return ItemCollectionModel
     */
    public ItemCollectionModel updateMultiple(Map<String, String> fields) {
        // The map is sent as is. Its keys must be the field names the server expects.
        return mRestItem.updateMultiple(fields, getToken());
    }

    public List<AttachmentModel> sendRtaEvents(List<RtaEventModel> events) {
        return mRestItem.sendRtaEvents(events, getToken());
    }

    public Observable<List<RtaHistoryItemModel>> getRtaHistoryObservable(long id, int offset, int limit) {
        return mRestItem.getRtaHistory(id, offset, limit, getToken());
    }

    public Observable<Response> freeze(long id) {
        return mRestItem.freeze(id, getToken());
    }

    /**
     * Sends a HEAD request to an arbitrary URL. This goes through mOkHttpClient, not the Retrofit
     * clients, so it carries no auth token and does not use the 15 second timeouts. It returns
     * only the top-level media type: a response typed "image/png" yields "image".
     */
    public String getContentType(String endpoint) {

        Request request = new Request.Builder().
                url(endpoint).
                head().
                build();

        String contentType = null;

        // An IOException leaves contentType null, so callers must treat null as "unknown".
        try {
            okhttp3.Response response = mOkHttpClient.newCall(request).execute();
            try {
                okhttp3.MediaType mediaType = response.body().contentType();
                contentType = mediaType != null ? mediaType.type() : null;
            } finally {
                response.body().close();
            }
        } catch (IOException e) {
            // failed to retrieve content type.
        }

        return contentType;
    }

    public List<AlertModel> getAlerts() {
        return mAlertApi.getAlerts(getToken());
    }

    public List<AlertScreenModel> getAlertScreens() {
        return mAlertApi.getAlertScreens(getToken());
    }

    public Response deleteAlert(Collection<String> ids) {
        return mAlertApi.deleteAlerts(ids, getToken());
    }

    public List<ReleaseModel> getReleases() {
        // Sends the same platform and version literals as sign-in.
        return mReleaseApi.getReleases("android", "2.15", getToken());
    }

    public List<RoleModel> getRoles(long companyId) {
        return mRoleApi.getRoles(companyId, getToken());
    }

    public Observable<List<RoleModel>> getRolesObservable(long companyId) {
        return mRoleApi.getRolesObservable(companyId, getToken());
    }

    public Observable<RoleModel> createRole(long companyId, String name){
        return mRoleApi.createRole(companyId, name, getToken());
    }

    public Observable<RoleModel> updateRole(long companyId, long roleId, String name){
        return mRoleApi.updateRole(companyId, roleId, name, getToken());
    }

    public Response deleteRole(long companyId, long roleId){
        return mRoleApi.deleteRole(companyId, roleId, getToken());
    }

    /**
     * Creates the Retrofit interfaces. Each call produces a fresh instance, so the fields above
     * are replaced, not shared, on rebuild.
     */
    static final class RestAdapterBuilder {

        static ItemApi getRestItem() {
            return getAdapter()
                    .create(ItemApi.class);
        }

        static AttachmentApi getRestAttachment() {
            return getAdapter()
                    .create(AttachmentApi.class);
        }

        static PlaceApi getRestPlace() {
            return getAdapter()
                    .create(PlaceApi.class);
        }

        static UserApi getRestUser() {
            return getAdapter()
                    .create(UserApi.class);
        }

        static PingApi getPingApi() {
            return getAdapter()
                    .create(PingApi.class);
        }

        static InviteApi getInviteApi() {
            return getAdapter()
                    .create(InviteApi.class);
        }

        static ProfileApi getRestProfile() {
            return getAdapter()
                    .create(ProfileApi.class);
        }

        static CommonApi getCommonApi() {
            return getAdapter()
                    .create(CommonApi.class);
        }

        static AlertApi getAlertApi() {
            return getAdapter()
                    .create(AlertApi.class);
        }

        static AiApi getAiApi() {
            return getAdapter()
                    .create(AiApi.class);
        }

        static ReleaseApi getReleaseApi() {
            return getAdapter()
                    .create(ReleaseApi.class);
        }

        static RoleApi getRoleApi(){return getAdapter().create(RoleApi.class);}

        /**
         * A new OkHttpClient and RestAdapter are built on every call. Each API interface therefore
         * gets its own client with 15 second connect, read and write timeouts. All of them share
         * the endpoint, the error handler and the Gson converter from GsonInstance. The log level
         * is NONE, so request bodies and tokens are not logged.
         */
        private static RestAdapter getAdapter() {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(15000, TimeUnit.MILLISECONDS)
                    .readTimeout(15000, TimeUnit.MILLISECONDS)
                    .writeTimeout(15000, TimeUnit.MILLISECONDS)
                    .build();

            return new RestAdapter.Builder()
                    .setClient(new Ok3Client(client))
                    .setEndpoint(new Endpoint() {
                        // read on every request, so a changed symezo.server setting applies at once
                        @Override public String getUrl() { return Constants.Server.apiUrl(); }
                        @Override public String getName() { return "symezo"; }
                    })
                    .setErrorHandler(new SymezoErrorHandler())
                    .setLogLevel(RestAdapter.LogLevel.NONE)
                    .setConverter(new GsonConverter(GsonInstance.get()))
                    .build();
        }
    }

    /**
     * Installed on every RestAdapter built here, so it sees errors from all API interfaces. Its
     * side effects (rebuild, sign-out, broadcast) happen before the caller sees the error.
     */
    private static class SymezoErrorHandler implements ErrorHandler {

        @Override
        public Throwable handleError(RetrofitError cause) {
            // Each error kind is handled separately, and the checks must stay in this order.
            // NETWORK is tested before getResponse() is read because Retrofit gives network
            // failures no response. Reading the status first would throw inside the handler.
            if (cause.getKind() == RetrofitError.Kind.UNEXPECTED) {
                // rebuild Api after an unexpected error.
                AppManager.getInstance().getApi().rebuild(AppManager.getInstance().getAccount());
            } else if (cause.getKind() == RetrofitError.Kind.NETWORK
                    || (cause.getResponse().getStatus() == 302)) {
                // network errors and redirects are left as they are
            } else if (cause.getResponse().getStatus() == 401) {
                AppManager.getInstance().getAccount().signOut(null, null);

                LocalBroadcastManager.getInstance(AppManager.getContext())
                        .sendBroadcast(new Intent("com.symezo.android.Actions.INVALID_TOKEN"));
            }

            // The handler never replaces or swallows the error. Every kind, whether or not it was
            // acted on above, is returned unchanged to the Retrofit caller.
            return cause;
        }
    }
}
