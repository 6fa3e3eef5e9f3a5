/*
 * Drives the share actions for one item held as the controller's ItemShareModel: sending it
 * through a platform share intent or a web fallback, inviting collaborators by email, and opening
 * the contacts, collaborators and share-data screens. Model and network work runs on the io
 * scheduler, and results come back on the main thread, where analytics events fire when a flow
 * completes. Every flow reads the item through getModel, so setModel, as the send action does, has
 * to run before any of them. Activities started for a result report to the optional fragment when
 * one was given, else to the activity.
 */
package com.symezo.android.ui.controllers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.Html;

import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.api.models.PublishModel;
import com.symezo.android.managers.ItemManager;
import com.symezo.android.managers.PermissionsManager;
import com.symezo.android.ui.activities.BaseActivity;
import com.symezo.android.ui.activities.CollaborateActivity;
import com.symezo.android.ui.activities.CollaboratorsListActivity;
import com.symezo.android.ui.activities.ShareActivity;
import com.symezo.android.ui.activities.ShareWebActivity;
import com.symezo.android.ui.interfaces.ItemShareListener;
import com.symezo.android.ui.models.InviteModel;
import com.symezo.android.ui.models.ItemShareModel;
import com.symezo.android.ui.models.ProfileListsModel;
import com.symezo.android.ui.views.SendShareView;
import com.symezo.android.utils.MyObservers;
import com.symezo.android.utils.ShareUtils;
import com.symezo.android.utils.SystemUtils;

import java.util.List;
import java.util.Map;

import retrofit.client.Response;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Controller for sharing items.
 *
 * Fragment is optional; when it is set, it receives the results of started activities.
 *
 */
public class ShareController extends BaseController implements ItemShareListener, SendShareView.ViewListener {
	public static final String TAG = ShareController.class.getSimpleName();

	/**
	 * Exposed through getSendAction. For a non-null model it stores the model first and then runs
	 * the menu_share flow, so onShare reads the new model; a null model is ignored.
	 */
	private final Action1<ItemShareModel> mSendAction = new Action1<ItemShareModel>() {
		@Override
		public void call(ItemShareModel model) {
			if (model != null) {
				setModel(model);
				onShare(R.id.menu_share);
			}
		}
	};

	private Fragment mFragment;

	/**
	 * The fragment may be null; onShare(String) then starts its activity for result from the
	 * activity instead.
	 */
	public ShareController(BaseActivity activity, Fragment fragment) {
		super(activity);
		mFragment = fragment;
	}

	@Override
	public ItemShareModel getModel() {
		return (ItemShareModel) super.getModel();
	}

	@Override
	public void resetController() {

	}

	@Override
	public void onBroadcastReceived(Context context, Intent intent) {

	}

	@Override
	public void onShare(final int id) {
		final BaseActivity activity = getActivity();
		if (activity != null) {
			// Builds the share text off the main thread and looks up the intent for id in the map
			// ShareUtils returns. When the map has no intent for id, the web share screen opens
			// with the publish link and nothing is emitted, so only onCompleted follows.
			activity.bindWithProgress(Observable.create(new Observable.OnSubscribe<Intent>() {
				@Override
				public void call(Subscriber<? super Intent> subscriber) {
					final ProfileListsModel platform = ProfileListsModel.getInstance();
					final String title = ShareController.getString(2131296867, platform.getName(), platform.getLastName(), getModel().getName());
					final CharSequence message = Html.fromHtml(ShareController.getString(2131296866, getModel().getName(), getModel().getPublishLink(), "https://notes-app.example/"));
					final Map<Integer, Intent> intents = ShareUtils.getShareIntents(getContext(), title, message);
					final Intent intent = intents.get(id);
					if (intent == null) {
						ShareWebActivity.start(getActivity(), id, getModel().getPublishLink());
					} else {
						subscriber.onNext(intent);
					}
					subscriber.onCompleted();
				}
			}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnNext(new Action1<Intent>() {
				@Override
				public void call(Intent intent) {
					// Runs on the main thread because of observeOn; progress is hidden before the
					// chosen app is launched.
					activity.hideProgress();
					activity.startActivity(intent);
				}
			}), getString(2131296646)).doOnCompleted(new Action0() {
				@Override
				public void call() {
					// Attached to the observable returned by bindWithProgress, so the event is
					// sent when that observable completes, in both the intent and web branches
					// above.
					AppManager.getAnalytics().sendLink();
				}
			}).subscribe(MyObservers.<Intent>empty());
		}
	}

	@Override
	public void onClickLink(String link) {
		// Copies the link with an empty clip label.
		SystemUtils.copyToClipboard("", link);
	}

	/**
	 * Publishes the item, then adds the invitees as collaborators with the model's expiry,
	 * permission and comment, emitting one null Response on success. The activity and self-invite
	 * checks run at call time, before the chain is built.
	 */
	public Observable<Response> onSendLink(final List<InviteModel> inviteTo) {
		final BaseActivity activity = getActivity();
		if (activity != null) {
			// Inviting the signed-in account's own email returns an error observable straight
			// away, so no publish or collaborate call is made.
			for (InviteModel model : inviteTo) {
				if (model.email.equals(AppManager.getInstance().getAccount().getEmail())) {
					return Observable.error(new IllegalArgumentException(getString(2131296535)));
				}
			}
			return ItemManager.publishObservable(getModel()).flatMap(new Func1<PublishModel, Observable<Response>>() {
				@Override
				public Observable<Response> call(PublishModel publish) {
					return Observable.create(new Observable.OnSubscribe<Response>() {
						@Override
						public void call(Subscriber<? super Response> subscriber) {
							// The collaborate call runs synchronously inside the subscriber; any
							// exception it throws becomes onError instead of escaping.
							try {
								ItemManager.collaborate(getModel().getId(), getModel().getExpiresAt(), getModel().getPermission(), getModel().getComment(), inviteTo);
								subscriber.onNext(null);
								subscriber.onCompleted();
							} catch (Exception e) {
								subscriber.onError(e);
							}
						}
					});
				}
			}).doOnNext(new Action1<Response>() {
				@Override
				public void call(Response response) {
					// Runs once per successful invite, since the inner observable emits exactly
					// once.
					AppManager.getInstance().getAccount().requestSync(false);
				}
			}).doOnCompleted(new Action0() {
				@Override
				public void call() {
					AppManager.getAnalytics().shareLink();
				}
			}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
		} else {
			// Without an activity nothing is attempted, and subscribers receive an
			// IllegalStateException.
			return Observable.error(new IllegalStateException("Activity is null"));
		}
	}

	@Override
	public void onSendInvite() {
		final Activity activity = getActivity();
		if (activity != null) {
			final Intent intent = new Intent(activity, CollaborateActivity.class);
			intent.putExtra("com.symezo.android.Extra.ITEM_ID_EXTRA", getModel().getId());
			activity.startActivity(intent);
		}
	}

	@Override
	public void onSend() {

	}

	@Override
	public Observable<Response> onSendLink() {
		// Satisfies the listener with an empty observable; the overload that takes an invite list
		// does the work.
		return Observable.empty();
	}

	@Override
	public void onAccessViewClick() {
		final BaseActivity activity = getActivity();
		if (activity != null) {
			// Passes the owner id as well as the item id, under the same item-id extra key that
			// CollaborateActivity and ShareActivity receive.
			final Intent intent = new Intent(activity, CollaboratorsListActivity.class);
			intent.putExtra("com.symezo.android.Extra.ITEM_ID_EXTRA", getModel().getId());
			intent.putExtra("com.symezo.android.Extra.ITEM_OWNER_ID", getModel().getOwnerId());
			activity.startActivity(intent);
		}
	}

	protected Action1<ItemShareModel> getSendAction() {
		return mSendAction;
	}

	/**
	 * Without contacts permission only the request is sent, and nothing starts until a later call.
	 * With permission, CollaborateActivity starts with request code 1001, and the result goes to
	 * the given fragment.
	 */
	protected void chooseFromContacts(Fragment fragment) {
		if (!PermissionsManager.canReadContacts()) {
			requestContactsPermission();
		} else {
			final Activity activity = getActivity();
			if (activity != null) {
				final Intent intent = new Intent(activity, CollaborateActivity.class);
				intent.putExtra("com.symezo.android.Extra.ITEM_ID_EXTRA", getModel().getId());
				fragment.startActivityForResult(intent, 1001);
			}
		}
	}

	@Override
	public void onShare(String data) {
		final Activity activity = getActivity();
		if (activity != null) {
			final Intent intent = new Intent(activity, ShareActivity.class);
			intent.putExtra("com.symezo.android.Extra.ITEM_ID_EXTRA", getModel().getId());
			intent.putExtra("com.symezo.android.Extra.ITEM_DATA_EXTRA", data);
			// Request code 1105 goes to whichever component will get onActivityResult: the
			// fragment when one was supplied, else the activity.
			if (mFragment == null) {
				activity.startActivityForResult(intent, 1105);
			} else {
				mFragment.startActivityForResult(intent, 1105);
			}
		}
	}

	protected void requestContactsPermission() {
		// Protected, so a subclass can replace how the request is made; chooseFromContacts calls
		// it.
		PermissionsManager.sendRequestContactsPermission();
	}
}
