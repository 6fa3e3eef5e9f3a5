/*
 * Backs the invite screen: it reads invite rows from a cursor, totals the bonus of accepted
 * invites, and answers the send-invite view's callbacks. Sharing looks up a share intent for the
 * tapped view off the main thread and starts it on the main thread, or opens a web share screen
 * when there is none. An email invite is checked against the signed-in account before it goes to
 * InviteManager. A contact invite first needs the contacts permission, then uses either the Play
 * Services invite flow or an in-app contacts picker.
 */
package com.symezo.android.ui.controllers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.db.rows.InviteRow;
import com.symezo.android.db.utils.CursorReader;
import com.symezo.android.managers.AnalyticsManager;
import com.symezo.android.managers.InviteManager;
import com.symezo.android.managers.PermissionsManager;
import com.symezo.android.ui.activities.BaseActivity;
import com.symezo.android.ui.activities.InviteActivity;
import com.symezo.android.ui.activities.InvitesListActivity;
import com.symezo.android.ui.activities.ShareWebActivity;
import com.symezo.android.ui.models.InviteModel;
import com.symezo.android.ui.views.SendInviteView;
import com.symezo.android.utils.MyObservers;
import com.symezo.android.utils.NetworkUtils;
import com.symezo.android.utils.ShareUtils;
import com.symezo.android.utils.SystemUtils;
import com.symezo.android.utils.ValidationUtils;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class InviteController extends BaseController implements SendInviteView.ViewListener {

    public static final String TAG = InviteController.class.getSimpleName();

    /**
     * Sum of getBonus() over accepted invites from the last readInvites call; 0 until the first
     * call.
     */
    private int mSpace;
    /**
     * Null until readInvites runs; each call replaces it rather than appending to it.
     */
    public List<InviteRow> mInvites;

    public InviteController(BaseActivity activity) {
        super(activity);
    }

    @Override
    public void onBroadcastReceived(Context context, Intent intent) {
    }

    /**
     * Rebuilds both the list and the total from scratch, so a second call with a fresh cursor
     * counts nothing twice. For example, accepted bonuses of 1048576 and 2097152 plus one pending
     * invite give mSpace 3145728.
     */
    public void readInvites(Cursor cursor) {
        CursorReader<InviteRow> reader = AppManager.getInstance().getReaderFactory().reader(InviteRow.class);
        mSpace = 0;
        this.mInvites = new ArrayList<>(reader.toList(cursor));
        for (InviteRow invite : mInvites) {
            if (invite.isAccepted()) {
                mSpace += invite.getBonus();
            }
        }
    }

    /**
     * Integer division drops the remainder: a total of 3145728 gives 3, while 1048575 gives 0.
     */
    public int getSpace() {
        return mSpace / (1024 * 1024);
    }

    @Override
    public void resetController() {

    }

    public List<InviteRow> getInvites() {
        return mInvites;
    }

    @Override
    public void onShare(final int id) {
        final BaseActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        // The work inside runs on an io thread; only a found intent is emitted, and it is started
        // back on the main thread.
        activity.bindWithProgress(Observable.create(new Observable.OnSubscribe<Intent>() {
            @Override
            public void call(Subscriber<? super Intent> subscriber) {
                AnalyticsManager.Values.Network network = null;
                switch (id) {
                    case R.id.view_invite_facebook:
                        network = AnalyticsManager.Values.Network.FACEBOOK;
                        break;
                    case R.id.view_invite_twitter:
                        network = AnalyticsManager.Values.Network.TWITTER;
                        break;
                    case R.id.view_invite_plus:
                        network = AnalyticsManager.Values.Network.GOOGLE_PLUS;
                        break;
                }
                // Ids other than the three social buttons post no analytics event but still look
                // up a share intent.
                if (network != null) {
                    AppManager.getAnalytics().postRefLinkToSocial(network);
                }
                Map<Integer, Intent> shareIntents = ShareUtils.getShareIntents(getContext(), "", AppManager.getPreferenceManager().getInviteLink());
                Intent intent = shareIntents.get(id);
                // When no intent matches, nothing is emitted, so the main-thread step below never
                // runs and onCompleted alone ends the stream.
                if (intent == null) {
                    ShareWebActivity.start(getActivity(), id, AppManager.getPreferenceManager().getInviteLink());
                } else {
                    subscriber.onNext(intent);
                }
                subscriber.onCompleted();
            }
        })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<Intent>() {
                    @Override
                    public void call(Intent intent) {
                        activity.hideProgress();
                        activity.startActivity(intent);
                    }
                }), getString(R.string.progress_loading)).subscribe(MyObservers.<Intent>empty());
    }

    @Override
    public void onClickLink(String link) {
        SystemUtils.copyToClipboard("", link);
    }

    @Override
    public Observable<Void> onSendLink(String email) {
        BaseActivity activity = getActivity();
        if (activity == null) {
            return Observable.error(new IllegalStateException("Activity is null"));
        }
        // Exact, case-sensitive comparison with the account email; a match fails the stream with
        // the self-invite message instead of sending.
        if (email.equals(AppManager.getInstance().getAccount().getEmail())) {
            return Observable.error(new IllegalArgumentException(getString(R.string.error_invite_self)));
        }
        return InviteManager.invite(Arrays.asList(new InviteModel(email)));
    }

    @Override
    public void onSendInvite() {
        // Returns after asking for permission, so the user must trigger sending again once it is
        // granted.
        if (!PermissionsManager.canReadContacts()) {
            requestContactsPermission();
            return;
        }

        // Every status other than SUCCESS falls back to the in-app contacts picker.
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(AppManager.getContext());
        if (status == ConnectionResult.SUCCESS) {
            sendAppInvites();
        } else {
            chooseContacts();
        }
    }

    @Override
    public boolean validateEmail(String email) {
        // Both checks must pass, so a well-formed address still counts as invalid while offline.
        return ValidationUtils.isValidEmail(email) && NetworkUtils.isConnected();
    }

    @Override
    public void onAccessViewClick() {
        final Activity activity = getActivity();
        if (activity != null) {
            Intent intent = new Intent(activity, InvitesListActivity.class);
            activity.startActivity(intent);
        }
    }

    protected void requestContactsPermission() {
        PermissionsManager.sendRequestContactsPermission();
    }

    protected void chooseContacts() {
        final Activity activity = getActivity();
        if (activity != null) {
            Intent intent = new Intent(activity, InviteActivity.class);
            // The picker's result comes back to the activity's onActivityResult under request code
            // 1001.
            activity.startActivityForResult(intent, 1001);
        }
    }

    protected void sendAppInvites() {
        Activity activity = getActivity();
        if (activity != null) {
            // The invite link stored in preferences becomes the deep link carried by the
            // invitation; its result returns under request code 1002.
            Intent intent = new AppInviteInvitation.IntentBuilder(AppManager.getString(R.string.app_invite_title))
                    .setMessage(AppManager.getString(R.string.app_invite_message))
                    .setDeepLink(Uri.parse(AppManager.getPreferenceManager().getInviteLink()))
                    .build();
            activity.startActivityForResult(intent, 1002);
        }
    }
}
