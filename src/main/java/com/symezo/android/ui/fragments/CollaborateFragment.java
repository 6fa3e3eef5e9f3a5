/*
 * Lets the user share one stored item with other people. Loaders read the item, its owner, the
 * signed-in account's profile and the current collaborators, and feed them to a ShareAdapter list.
 * The inner FragmentShareController receives the adapter's callbacks and writes the chosen
 * addresses, permission, expiry and comment into the same ItemShareModel that the fragment reads.
 * Tapping the share menu item sends the link through the controller and then shows a confirmation
 * dialog. If sending fails with anything other than an argument error, the item is synced and
 * published when needed, and an e-mail app is opened instead. The item loader must finish first,
 * because it creates the adapter that the other loaders write into.
 */
package com.symezo.android.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.api.models.PublishModel;
import com.symezo.android.db.Contract;
import com.symezo.android.managers.ItemManager;
import com.symezo.android.managers.PermissionsManager;
import com.symezo.android.managers.RequestSyncManager;
import com.symezo.android.managers.SoundManager;
import com.symezo.android.ui.activities.BaseActivity;
import com.symezo.android.ui.adapters.share.ShareAdapter;
import com.symezo.android.ui.adapters.share.ViewListener;
import com.symezo.android.ui.controllers.ShareController;
import com.symezo.android.ui.dialogs.EmailAutoCompleteDialog;
import com.symezo.android.ui.dialogs.MessageDialog;
import com.symezo.android.ui.interfaces.OnPermissionResultListener;
import com.symezo.android.ui.models.CollaborationModel;
import com.symezo.android.ui.models.InviteModel;
import com.symezo.android.ui.models.ItemShareModel;
import com.symezo.android.ui.models.ProfileListsModel;
import com.symezo.android.ui.models.ProfileViewModel;
import com.symezo.android.utils.CursorUtils;
import com.symezo.android.utils.MyObservers;
import com.symezo.android.utils.NetworkUtils;
import com.symezo.android.utils.attachments.IntentHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit.client.Response;

import rx.Observable;
import rx.Observer;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;

import timber.log.Timber;

public class CollaborateFragment extends BaseFragmentWithLoader implements OnPermissionResultListener {

    /**
     * Loader ids used by getCursor and onLoadFinished. Only LOADER_ID_ITEM is started from
     * onViewCreated; the other three start once the item has loaded.
     */
    private static final int LOADER_ID_ITEM = 0;
    private static final int LOADER_ID_COLLABORATORS_LIST = 1;
    private static final int LOADER_ID_PROFILE = 2;
    private static final int LOADER_ID_ACCOUNT_PROFILE = 3;

    /**
     * Shared with mController through setModel in onCreate, so edits made by the controller's
     * callbacks are what the menu and send logic read here.
     */
    private ItemShareModel mModel = new ItemShareModel();
    /**
     * Created on the first item load, not in onCreateView. The other loaders' results assume it
     * already exists.
     */
    private ShareAdapter mAdapter;
    public RecyclerView recyclerView;

    private FragmentShareController mController;

    /**
     * The toolbar's menu, kept so onPrepareOptionsMenu can update the share item. It stays null
     * when there is no toolbar.
     */
    private MenuBuilder mMenu;
    /**
     * Set when this fragment's controller asks for the contacts permission, so a later grant opens
     * the contacts picker only for a request made here.
     */
    private boolean mHasPendingRequestToChooseFromContacts;

    /**
     * Stores the item's local id and an optional data string in the arguments bundle, which must
     * already exist on a new instance. onCreate reads the id back, and getItemData reads the
     * string.
     */
    public static CollaborateFragment newInstance(long itemId, String data) {
        CollaborateFragment fragment = new CollaborateFragment();
        fragment.getArguments().putLong("com.symezo.android.Extra.ITEM_ID_EXTRA", itemId);
        fragment.getArguments().putString("com.symezo.android.Extra.ITEM_DATA_EXTRA", data);
        return fragment;
    }

    /**
     * Keeps one controller for the fragment's lifetime. It is built on the first attach; later
     * attaches only point it at the new activity, so the model set on it is kept.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        BaseActivity baseActivity = (BaseActivity) activity;

        if (mController == null) {
            mController = new FragmentShareController(baseActivity);
        } else {
            mController.setActivity(baseActivity);
        }
    }

    /**
     * Runs after onAttach, so mController already exists when the model carrying the item id is
     * handed to it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        long id = getArguments().getLong("com.symezo.android.Extra.ITEM_ID_EXTRA");
        mModel.setId(id);
        mController.setModel(mModel);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_collaborate, container, false);
        // Binds recyclerView from rootView. This must come before setLayoutManager, since the
        // field is null until then.
        ButterKnife.inject(this, rootView);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Starts only the item loader; its result in onLoadFinished starts the rest.
        getLoaderManager().initLoader(LOADER_ID_ITEM, null, this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The share action is inflated into the toolbar's own menu rather than the menu passed in.
        // Without a toolbar, no share item exists.
        if (toolbarView != null) {
            mMenu = (MenuBuilder) toolbarView.getMenu();
            inflater.inflate(R.menu.menu_share, mMenu);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (mMenu != null) {
            MenuItem shareItem = mMenu.findItem(R.id.menu_share);
            if (shareItem != null) {
                // Enabled only when the model allows sharing and at least one address is chosen.
                // onSelectAddresses invalidates the menu, so this is checked again after each
                // change.
                shareItem.setEnabled(isCanShare());
                shareItem.setTitle(getString(mModel.isGdl() ? R.string.action_invite_to_grandalbum : R.string.action_share));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_share:
                // With no addresses the tap is still consumed (returns true), but nothing is sent.
                if (!mModel.getShareEmails().isEmpty()) {

                    // Sends the link, then clears the picked contacts and plays the share sound.
                    // It then picks a confirmation text and shows it in a dialog; for a gdl item
                    // it goes back once the dialog emits. The controller's doOnError does not
                    // swallow errors, so a failed send still reaches onError below and is logged.
                    mController.onSendLink(mModel.getShareEmails())
                            .doOnNext(new Action1<Response>() {
                                @Override
                                public void call(Response response) {
                                    mAdapter.onClearContacts();
                                    SoundManager.playSound(AppManager.getContext(), SoundManager.getDefaultShareSoundUri());

                                    if (mModel.isGdl()) {
                                        AppManager.getAnalytics().inviteGdl();
                                    }
                                }
                            })
                            .map(new Func1<Response, String>() {
                                @Override
                                public String call(Response response) {

                                    // Starts from the generic item text. Type 0 gives the folder
                                    // text. Type 2 gives the template text for a template,
                                    // otherwise the invite text for a gdl item, otherwise stays
                                    // generic. Any other type stays generic.
                                    int messageResId = R.string.share_item_link_sent;
                                    // item type 0: folder, 2: album
                                    if (mModel.getType() == 0) {
                                        messageResId = R.string.share_folder_link_sent;
                                    } else if (mModel.getType() == 2) {
                                        if (mModel.isTemplate()) {
                                            messageResId = R.string.share_template_link_sent;
                                        } else if(mModel.isGdl()) {
                                            messageResId = R.string.invite_gdl_sent;
                                        }
                                    }

                                    return AppManager.getString(messageResId);
                                }
                            })
                            .flatMap(new Func1<String, Observable<Void>>() {
                                @Override
                                public Observable<Void> call(String messageAfterSend) {
                                    return MessageDialog.showWithObservable(getActivity(), null, messageAfterSend);
                                }
                            })
                            .subscribe(new Observer<Void>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {
                                    Timber.e(e, "Failed to share item");
                                }

                                @Override
                                public void onNext(Void aVoid) {
                                    // Only gdl items leave the screen after the confirmation;
                                    // other items stay on this screen.
                                    if (mModel.isGdl()) {
                                        getActivity().onBackPressed();
                                    }
                                }
                            });
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // ======================================================
    // LOADING DATA
    // ======================================================

    @Override
    protected Cursor getCursor(int loader, Bundle bundle) {
        Cursor cursor;
        // Each loader id maps to one query on the UI data provider; an unknown id throws
        // IllegalArgumentException.
        switch (loader) {
            case LOADER_ID_ITEM:
                cursor = AppManager.getInstance().getUIDataProvider().getItemByLocalId(mModel.getId());
                break;

            case LOADER_ID_COLLABORATORS_LIST:
                cursor = AppManager.getInstance().getUIDataProvider().getCollaboratorsListByItemLocalId(mModel.getId());
                // Registers the cursor on the collaborations content URI, so changes notified
                // there can reload this list, for example after a removal.
                cursor.setNotificationUri(getContext().getContentResolver(), Contract.Collaborations.CONTENT_URI);
                break;

            case LOADER_ID_PROFILE:
                // The owner is looked up by local id, while the account profile below is looked up
                // by the signed-in account's server user id.
                cursor = AppManager.getInstance().getUIDataProvider().getProfileByLocalIdAsCursor(mModel.getOwnerId());
                break;

            case LOADER_ID_ACCOUNT_PROFILE:
                cursor = AppManager.getInstance().getUIDataProvider().getProfileByServerIdAsCursor(AppManager.getInstance().getAccount().getUserId());
                break;

            default:
                throw new IllegalArgumentException();
        }
        return cursor;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {

            case LOADER_ID_ITEM:
                mModel.readItem(cursor);
                // default to view-only permission
                if (mModel.getPermission() == 0) {
                    mModel.setPermission(1);
                }

                // When the item carries data and is not a gdl item, the address list is pre-filled
                // with one company invite built from the profile's company id.
                // Collections.singletonList makes that list unmodifiable in place.
                if (isShareToCompanyEnabled()) {
                    mModel.setShareEmails(Collections.singletonList(
                            InviteModel.newCompanyModel(ProfileListsModel.getInstance().getCompanyId(), getItemData())
                    ));
                }

                // Built only once; later item reloads reuse it and only refresh the can-share flag
                // below. The adapter gets the current address list and the controller as its
                // listener.
                if (mAdapter == null) {
                    mAdapter = new ShareAdapter((BaseActivity) getActivity(), mModel.getOwnerId(), mModel.getShareEmails());
                    mAdapter.setViewListener(mController);
                    mAdapter.setShareToCompanyEnabled(!mModel.isGdl());
                    recyclerView.setAdapter(mAdapter);
                }

                mAdapter.setCanShare(mModel.isCanShare());
                // initLoader keeps an existing loader with the same id, so a repeated item load
                // does not restart these three.
                getLoaderManager().initLoader(LOADER_ID_PROFILE, null, this);
                getLoaderManager().initLoader(LOADER_ID_ACCOUNT_PROFILE, null, this);
                getLoaderManager().initLoader(LOADER_ID_COLLABORATORS_LIST, null, this);
                // Re-runs onPrepareOptionsMenu so the share item reflects the freshly read
                // can-share and gdl values.
                getActivity().supportInvalidateOptionsMenu();

                ActionBar actionBar = getActionBar();
                if (actionBar != null) {
                    getActionBar().setTitle(getString(mModel.isGdl() ? 2131296801 : 2131296800));
                }

                break;

            case LOADER_ID_COLLABORATORS_LIST:
                // Uses mAdapter from the item load, which always exists here because this loader
                // is started only from that branch.
                mAdapter.setCollaborators(CursorUtils.<CollaborationModel>parseModels(CollaborationModel.class, cursor));
                mModel.readCollaborators(cursor);

                Intent resultIntent = new Intent();
                // Tells the calling activity whether the item now has any collaborators; this
                // result is set again on every reload of the list.
                resultIntent.putExtra("com.symezo.android.Extra.RESULT_EXTRA", !mController.getModel().getCollaborators().isEmpty());
                getActivity().setResult(Activity.RESULT_OK, resultIntent);

                break;

            case LOADER_ID_PROFILE:

                ProfileViewModel owner = new ProfileViewModel();
                // An empty cursor leaves a blank ProfileViewModel, which is still passed to the
                // adapter.
                if (cursor.moveToFirst()) {
                    owner.read(cursor);
                }
                mAdapter.setOwner(owner);
                break;

            case LOADER_ID_ACCOUNT_PROFILE:

                ProfileViewModel accountProfile = new ProfileViewModel();
                if (cursor.moveToFirst()) {
                    accountProfile.read(cursor);
                }
                // The adapter gets the id of the signed-in account's profile row, or that of a
                // blank model if the cursor is empty.
                mAdapter.setItemAccountId(accountProfile.getId());
                break;

            default:
                getLoaderManager().destroyLoader(loader.getId());
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // result of choosing e-mails from contacts
            if (requestCode == 1001) {
                // The picked invites arrive under the result extra key and go to the adapter.
                List<InviteModel> contacts = data.getParcelableArrayListExtra("com.symezo.android.Extra.RESULT_EXTRA");
                mAdapter.onChooseContacts(contacts);
            }
        }
    }

    /**
     * Requires a model that permits sharing and a non-empty address list; drives the share item's
     * enabled state.
     */
    private boolean isCanShare() {
        return mModel != null && mModel.isCanShare() && !mModel.getShareEmails().isEmpty();
    }

    /**
     * True only for non-gdl items opened with a non-empty data string; in that case onLoadFinished
     * pre-fills a company invite.
     */
    private boolean isShareToCompanyEnabled() {
        return !TextUtils.isEmpty(getItemData()) && !mModel.isGdl();
    }

    private String getItemData() {
        return getArguments().getString("com.symezo.android.Extra.ITEM_DATA_EXTRA");
    }

    @Override
    public void onGrantedPermission(int requestCode) {
        // contacts permission request
        if (requestCode == PermissionsManager.REQUEST_CODE_CONTACTS) {
            // The flag is cleared before opening the picker, so a second grant callback does not
            // open it again.
            if (mHasPendingRequestToChooseFromContacts) {
                mHasPendingRequestToChooseFromContacts = false;
                mController.onOpenContacts();
            }
        }
    }

    @Override
    public void onDeniedPermission(int requestCode) {
        if (requestCode == PermissionsManager.REQUEST_CODE_CONTACTS) {
            mHasPendingRequestToChooseFromContacts = false;
        }
    }

    /**
     * Receives the adapter's callbacks for this fragment, implementing both ViewListener
     * interfaces. Each user choice is written into the fragment's model, the one onCreate passed
     * to setModel.
     */
    public class FragmentShareController extends ShareController implements com.symezo.android.ui.adapters.ShareAdapter.ViewListener, ViewListener {

        public FragmentShareController(BaseActivity activity) {
            super(activity, CollaborateFragment.this);
        }

        @Override
        public Observable<Response> onSendLink(List<InviteModel> inviteTo) {
            // Wraps the base send with error handling. An IllegalArgumentException is shown as a
            // toast. Any other error falls back to opening an e-mail app, publishing the item
            // first when it has no publish link yet. doOnError does not consume the error, so
            // callers still receive it.
            return super.onSendLink(inviteTo)
                    .doOnError(new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            if (throwable instanceof IllegalArgumentException) {

                                AppManager.toast(throwable.getMessage());

                            } else {
                                if (TextUtils.isEmpty(mModel.getPublishLink())) {
                                    // Publishes behind a progress indicator. An error toasts and
                                    // closes the activity; a result opens the e-mail app with the
                                    // new link.
                                    bindWithProgress(mController.prepareShareObservable(), getString(R.string.publish_progress_message_sharing))
                                            .subscribe(new Observer<PublishModel>() {
                                                @Override
                                                public void onCompleted() {

                                                }

                                                @Override
                                                public void onError(Throwable e) {
                                                    toast(e.getMessage());
                                                    if (getActivity() != null) {
                                                        getActivity().finish();
                                                    }
                                                }

                                                @Override
                                                public void onNext(PublishModel publishModel) {
                                                    startEmailActivity(inviteTo);
                                                }
                                            });
                                } else {
                                    startEmailActivity(inviteTo);
                                }
                            }
                        }
                    })
                    .doOnNext(new Action1<Response>() {
                        @Override
                        public void call(Response response) {

                        }
                    })
                    .finallyDo(new Action0() {
                        @Override
                        public void call() {

                        }
                    });
        }

        @Override
        public Observable<Response> onSendLink() {
            // Asks for one address in a dialog and sends to it through the list overload above, so
            // the same error fallback applies.
            return EmailAutoCompleteDialog.inputTextObservable(getActivity(), getString(R.string.share_item_email_hint), "", getString(R.string.labels_share_send_button), null)
                    .flatMap(new Func1<String, Observable<Response>>() {
                        @Override
                        public Observable<Response> call(String email) {
                            return onSendLink(Collections.singletonList(new InviteModel(email)));
                        }
                    });
        }

        /**
         * Stores the chosen list and invalidates the options menu, so the share item's enabled
         * state follows whether any address is chosen.
         */
        @Override
        public void onSelectAddresses(List<InviteModel> emailList) {
            getModel().setShareEmails(emailList);

            BaseActivity activity = getActivity();
            if (activity != null) {
                activity.supportInvalidateOptionsMenu();
            }
        }

        @Override
        public void onSelectPermission(int permission) {
            getModel().setPermission(permission);
        }

        @Override
        public void onSelectExpiresAt(long expiresAt) {
            getModel().setExpiresAt(expiresAt);
        }

        @Override
        public void onAddComment(String comment) {
            getModel().setComment(comment);
        }

        /**
         * Removal is fire-and-forget; the displayed list changes only through the collaborators
         * loader.
         */
        @Override
        public void onRemoveCollaborator(CollaborationModel collaborator) {
            ItemManager.removeCollaboration(collaborator.getId(), getModel().getId())
                    .subscribe(MyObservers.empty());
        }

        /**
         * Also reached from onGrantedPermission once a pending contacts request is granted.
         */
        @Override
        public void onOpenContacts() {

            chooseFromContacts(CollaborateFragment.this);
        }

        /**
         * Produces the publish result for the model's item. Offline with no existing publish link,
         * it toasts and returns an empty observable. Subscribers then complete with no value, and
         * no e-mail app opens.
         */
        public Observable<PublishModel> prepareShareObservable() {
            if (!NetworkUtils.isConnected() && TextUtils.isEmpty(getModel().getPublishLink())) {
                toast(getString(2131296525));
                return Observable.empty();
            }

            // the item has to be synced before it can be published
            return (getModel().getServerId() > 0L ? Observable.just(true) : RequestSyncManager.getInstance().requestSync(0L))
                    .flatMap(new Func1<Boolean, Observable<PublishModel>>() {
                        @Override
                        public Observable<PublishModel> call(Boolean isSynced) {

                            if (isSynced) {

                                // Re-reads the item after the sync so the model holds the stored
                                // row before publishing. The cursor is closed even if reading
                                // throws.
                                Cursor cursor = AppManager.getInstance().getUIDataProvider().getItemByLocalId(getModel().getId());
                                try {
                                    getModel().readItem(cursor);
                                } finally {
                                    cursor.close();
                                }

                                return ItemManager.publishObservable(getModel());

                            } else {

                                // A failed sync ends with no value, so nothing is published and no
                                // e-mail app opens.
                                return Observable.empty();
                            }
                        }
                    })
                    .doOnNext(new Action1<PublishModel>() {
                        @Override
                        public void call(PublishModel publishModel) {
                            // Copies the publish result into the model. A later failed send then
                            // sees a non-empty publish link and skips publishing, and
                            // startEmailActivity can put the link in the body.
                            getModel().setPublishLink(publishModel.link);
                            getModel().setPublishText(publishModel.text);
                            getModel().setPublishExpiredAt(publishModel.getExpiredAt());
                            getModel().setPublishEnabled(publishModel.enabled);
                            getModel().setPublishDownloadable(publishModel.downloadable);
                        }
                    });
        }

        /**
         * Marks the request as pending before asking, so onGrantedPermission knows to open
         * contacts.
         */
        @Override
        protected void requestContactsPermission()
        {
            mHasPendingRequestToChooseFromContacts = true;
            super.requestContactsPermission();
        }

        /**
         * Builds an e-mail intent for plain address invites only. For a company invite, a group
         * invite and one plain invite, the recipient list holds just the plain invite's address.
         * The subject names the signed-in profile and the item; the body is HTML with the item
         * name and publish link. Nothing starts if the fragment is detached.
         */
        public void startEmailActivity(List<InviteModel> inviteTo) {
            ProfileListsModel profileLists = ProfileListsModel.getInstance();
            List<String> emails = new ArrayList<>();
            for (InviteModel invite : inviteTo) {
                if (!invite.isCompany && !invite.isGroup) {
                    emails.add(invite.email);
                }
            }

            Intent emailIntent = IntentHelper.getEmailIntent(
                    emails,
                    getString(R.string.publish_email_share_link_subject,
                            profileLists.getName(),
                            profileLists.getLastName(),
                            getModel().getName()),
                    Html.fromHtml(getString(R.string.publish_email_share_link_text,
                            getModel().getName(),
                            getModel().getPublishLink(),
                            "https://notes.example/")));

            Activity activity = getActivity();
            if (activity != null) {
                activity.startActivity(emailIntent);
            }
        }
    }
}
