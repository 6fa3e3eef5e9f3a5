/*
 * Runs the first sync screen: an animated image and a message show while a sync runs, and the
 * screen then hands over to the main screen. onStart may start the foreground sync service and
 * subscribes to a sync request. A successful result, or the broadcast that the first part
 * finished, leads to requestCalendarPermission. That method either asks for calendar access, and
 * after a grant on a first sync waits for the calendar sync broadcast, or calls start.
 * Authentication error broadcasts and sync errors sign the account out.
 */
package com.symezo.android.ui.activities;

import android.Manifest;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.symezo.android.AppManager;
import com.symezo.android.managers.NotifyManager;
import com.symezo.android.managers.PermissionsManager;
import com.symezo.android.managers.RequestSyncManager;
import com.symezo.android.service.ForegroundSyncService;
import com.symezo.android.ui.dialogs.PermissionExplanationDialogFragment;
import com.symezo.android.ui.models.ExplanationViewModel;
import com.symezo.android.utils.Views;

import java.io.IOException;
import java.lang.ref.WeakReference;

import pl.droidsonroids.gif.GifDrawable;

import rx.Observer;

import timber.log.Timber;

public class FirstSyncActivity extends BaseActivity {
	public static final String TAG = FirstSyncActivity.class.getSimpleName();

	/**
	 * Package-visible so the generated injector can assign them.
	 */
	ImageView mSyncImageView;
	TextView mSyncTextView;
	Button mSyncRetryButton;
	Toolbar mToolbarView;

	/**
	 * mStopped is set in onStart and onStop so that sync callbacks arriving after the screen
	 * stopped change nothing.
	 */
	private boolean mFirstSync, mStopped;

	@Override
	protected void onCreateWithAccount(Bundle savedInstanceState) {
		setContentView(2130968611);

		ButterKnife.inject(this);
		ViewCompat.setElevation(mToolbarView, getResources().getDimension(2131361908));
		setSupportActionBar(mToolbarView);
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ab.setDisplayHomeAsUpEnabled(false);
		}
		// Each filter is handled in onBroadcastReceived.
		addBroadcastFilter("com.symezo.android.Actions.SYNC_ERROR_EMPTY_USER");
		addBroadcastFilter("com.symezo.android.Actions.SYNC_ERROR_NOT_AUTHENTICATED");
		addBroadcastFilter("com.symezo.android.Actions.SYNC_CALENDAR_COMPLETED");
		addBroadcastFilter("com.symezo.android.Actions.SYNC_FIRST_PART_COMPLETED");

		// Counts as a first sync when no sync time is recorded, or no account yet (the v1 upgrade
		// opens this screen before it makes the account). The calendar permission flow is offered
		// only on a first sync.
		mFirstSync = !AppManager.getInstance().getAccount().isAuthenticated()
				|| AppManager.getInstance().getAccount().getLastSyncTime() <= 0;

		// A caller may supply its own message; otherwise the default sync text is shown.
		if (getIntent().hasExtra("SYNC_TEXT_EXTRA")) {
			mSyncTextView.setText(getIntent().getStringExtra("SYNC_TEXT_EXTRA"));
		} else {
			mSyncTextView.setText(getString(2131296768));
		}

		// Retry only restores the progress look and hides the button; the sync itself is requested
		// again in onStart.
		mSyncRetryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showProgress();
			}
		});

		loadGif();
	}

	@Override
	protected void onStart() {
		super.onStart();
		mStopped = false;
		// The extra defaults to true, so the service starts unless the caller passes false; the
		// same flag decides isNeedToCheckAccount.
		if (getIntent().getBooleanExtra("REQUEST_SYNC_EXTRA", true)) {
			ForegroundSyncService.startService(getContext(), getContext().getString(2131296735));
		}
		// SyncSubscriber keeps only a weak reference, so a pending sync does not hold a finished
		// activity in memory.
		RequestSyncManager.getInstance().requestSync(0L).subscribe(new SyncSubscriber(this));
	}

	@Override
	public void onBroadcastReceived(Context context, Intent intent) {
		super.onBroadcastReceived(context, intent);
		switch (intent.getAction()) {
			case "com.symezo.android.Actions.SYNC_ERROR_NOT_AUTHENTICATED":
			case "com.symezo.android.Actions.SYNC_ERROR_EMPTY_USER":
				AppManager.getInstance().getAccount().signOut(null, this);
				addAccountIfNeeded();
				break;
			case "com.symezo.android.Actions.SYNC_CALENDAR_COMPLETED":
				ForegroundSyncService.stopService(getContext());
				start();
				break;
			case "com.symezo.android.Actions.SYNC_FIRST_PART_COMPLETED":
				requestCalendarPermission(this);
				break;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		mStopped = true;
		// Finishing on stop means a screen that was left is never resumed; a later visit starts
		// afresh.
		finish();
	}

	@Override
	protected boolean isNeedToCheckAccount() {
		return getIntent().getBooleanExtra("REQUEST_SYNC_EXTRA", true);
	}

	@Override
	protected boolean isNeedToStartSync() {
		return false;
	}

	@Override
	protected boolean showPremiumLimits() {
		return false;
	}

	/**
	 * Back is ignored so the sync flow cannot be left halfway.
	 */
	@Override
	public void onBackPressed() {
		// do nothing
	}

	public boolean isStopped() {
		return mStopped;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		if (PermissionsManager.verifyPermissionsForCancellation(permissions, grantResults)) {
			switch (requestCode) {
				case PermissionsManager.REQUEST_CODE_WRITE_CALENDAR:
					// A grant on a first sync starts the calendar sync and returns;
					// SYNC_CALENDAR_COMPLETED then stops the service and calls start. Otherwise
					// start runs at once.
					if (PermissionsManager.canWriteCalendar() && mFirstSync) {
						ForegroundSyncService.startService(getContext(), getContext().getString(2131296735), "com.symezo.android.Actions.SYNC_CALENDAR_COMPLETED");
						return;
					} else {
						start();
					}
					break;
			}
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * Cancels the sync notification, reports RESULT_OK to any caller and replaces this screen with
	 * MainActivity.
	 */
	private void start() {
		NotifyManager.cancel(1001L);
		setResult(RESULT_OK);
		finish();
		startActivity(new Intent(this, MainActivity.class));
	}

	private static class SyncSubscriber implements Observer<Boolean> {
		private WeakReference<FirstSyncActivity> mWeakReference;

		SyncSubscriber(FirstSyncActivity context) {
			mWeakReference = new WeakReference<>(context);
		}

		@Override
		public void onCompleted() {

		}

		@Override
		public void onError(Throwable e) {
			// The notification is cancelled even when the activity is already gone.
			NotifyManager.cancel(1001L);
			final FirstSyncActivity activity = mWeakReference.get();
			if (activity != null) {
				ForegroundSyncService.stopService(activity.getContext());
				// Signs out only while the screen is visible; after sign-out, StartProxyActivity
				// opens in a cleared new task, and the error message is shown meanwhile.
				if (!activity.isFinishing() && !activity.isStopped()) {
					AppManager.getInstance().getAccount().signOut(new AccountManagerCallback<Bundle>() {
						@Override
						public void run(final AccountManagerFuture<Bundle> future) {
							Intent intent = new Intent(activity, StartProxyActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							activity.startActivity(intent);
							activity.finish();
						}
					}, activity);
					activity.error(e.getMessage());
				}
			}
		}

		@Override
		public void onNext(Boolean result) {
			FirstSyncActivity activity = mWeakReference.get();
			if (null == activity) {
				NotifyManager.cancel(1001L);
			} else if (result && !activity.isFinishing() && !activity.isStopped()) {
				// Clearing the reference makes later emissions reach the null branch, so the
				// permission flow runs at most once per subscription.
				mWeakReference.clear();
				requestCalendarPermission(activity);
			}
		}
	}

	private static void requestCalendarPermission(final FirstSyncActivity activity) {
		// Asks only when calendar access is missing, this is a first sync and reminders exist; in
		// every other case the service is stopped and start is called.
		if (!PermissionsManager.canWriteCalendar() && activity.mFirstSync &&
				!AppManager.getInstance().getUIDataProvider().getReminders().isEmpty()) {
			ExplanationViewModel explanationViewModel = new ExplanationViewModel(
					2130837914, 2131296640, 2131296627);
			// The dialog appears when either the stored preference or the system says a rationale
			// is due. Confirming requests the permission and clears the stored flag; dismissing
			// skips straight to start. Otherwise no request is made and start runs at once.
			if (AppManager.getPreferenceManager().shouldShowRequestPermissionRationale(Manifest.permission.WRITE_CALENDAR)
					|| ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_CALENDAR)) {
				PermissionExplanationDialogFragment.show(activity.getSupportFragmentManager(), explanationViewModel, new View.OnClickListener() {
					public void onClick(View v) {
						activity.requestPermission(10,
								Manifest.permission.WRITE_CALENDAR);
						AppManager.getPreferenceManager().setShouldShowRequestPermissionRationale(
								Manifest.permission.WRITE_CALENDAR, false);
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						activity.start();
					}
				});
			} else {
				activity.start();
			}
		} else {
			ForegroundSyncService.stopService(activity.getContext());
			activity.start();
		}
	}

	private void showProgress() {
		loadGif();
		mSyncTextView.setText(2131296768);
		mSyncTextView.setTextColor(AppManager.getColor(2131689591));
		Views.gone(mSyncRetryButton);
	}

	private void loadGif() {
		try {
			// If the animation cannot be loaded, a static image is shown instead.
			GifDrawable gifFromResource = new GifDrawable(getResources(), 2131230722);
			mSyncImageView.setImageDrawable(gifFromResource);
		} catch (IOException ex) {
			Timber.w(ex, "Failed to set GIF");
			mSyncImageView.setImageResource(2130837945);
		}
	}
}
