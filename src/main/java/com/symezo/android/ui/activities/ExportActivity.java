/*
 * Takes content shared into the app through send intents and turns it into a new saved item. The
 * activity reads a title, a body and stream URIs from the intent extras and passes them to the
 * embedded fragment as arguments. The fragment's initModel fills the item model from those
 * arguments. On an IO thread it then makes the body either a link attachment or HTML content, and
 * copies each supported stream into an attachment. Emitted attachments are added to the model on
 * the main thread, and on completion the item is named if needed, shown and saved in the
 * background.
 */
package com.symezo.android.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.managers.ItemManager;
import com.symezo.android.ui.fragments.ItemFragment;
import com.symezo.android.ui.models.AttachModel;
import com.symezo.android.utils.HtmlUtils;
import com.symezo.android.utils.MyObservers;
import com.symezo.android.utils.Strings;
import com.symezo.android.utils.attachments.AttachmentHelper;
import com.symezo.android.utils.attachments.diskcache.DiskCache;

import java.util.ArrayList;
import java.util.Collection;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public class ExportActivity extends BaseActivity {
	public static final String TAG = ExportActivity.class.getSimpleName();

	@Override
	protected void onCreateWithAccount(Bundle savedInstanceState) {
		// Extras are null when the intent carries none; then the title and body stay empty strings
		// and the attachment list stays empty.
		Bundle extras = getIntent().getExtras();
		String title = "";
		String body = "";
		ArrayList<Uri> attaches = new ArrayList<>();

		if (extras != null) {
			// EXTRA_TITLE wins; EXTRA_SUBJECT is read only when no title extra is present.
			if (extras.containsKey(Intent.EXTRA_TITLE)) {
				title = extras.getString(Intent.EXTRA_TITLE);
			} else if (extras.containsKey(Intent.EXTRA_SUBJECT)) {
				title = extras.getString(Intent.EXTRA_SUBJECT);
			}
			if (extras.containsKey(Intent.EXTRA_TEXT)) {
				body = extras.getString(Intent.EXTRA_TEXT);
			}
			if (extras.containsKey(Intent.EXTRA_STREAM)) {
				// A single send carries one Uri under EXTRA_STREAM and a multiple send carries a
				// list under the same key, so the action decides how the extra is read; with any
				// other action the stream is ignored.
				if (Intent.ACTION_SEND.equals(getIntent().getAction())) {
					attaches.add((Uri) getIntent().getParcelableExtra(Intent.EXTRA_STREAM));
				} else if (Intent.ACTION_SEND_MULTIPLE.equals(getIntent().getAction())) {
					ArrayList<Uri> streams = getIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
					attaches.addAll(streams);
				}
			}
			if (extras.containsKey("share_screenshot_as_stream")) {
				Uri uri = (Uri) getIntent().getParcelableExtra("share_screenshot_as_stream");
				attaches.add(uri);
			}
			// Checked after EXTRA_TEXT, so on Jelly Bean and later an HTML text extra replaces the
			// plain text body.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && extras.containsKey(Intent.EXTRA_HTML_TEXT)) {
				body = extras.getString(Intent.EXTRA_HTML_TEXT);
			}
		}

		setContentView(2130968612);

		// On recreation the fragment manager restores the existing fragment, so adding it again
		// here would create a duplicate.
		if (savedInstanceState == null) {
			addFragment(ExportFragment.newInstance(title, body, attaches), R.id.fragment_container, false);
		}
	}

	public static class ExportFragment extends ItemFragment {

		/**
		 * Packs the shared data into the arguments that initModel reads back: a new item with id
		 * -1, type 0, the default color, the inbox as parent and the current time as creation
		 * time. It relies on getArguments already returning a bundle, since none is set here.
		 */
		public static ExportFragment newInstance(String title, String body, Collection<Uri> attaches) {
			ExportFragment fragment = new ExportFragment();
			fragment.getArguments().putInt("com.symezo.android.Extra.ITEM_TYPE_EXTRA", 0);
			fragment.getArguments().putInt("com.symezo.android.Extra.ITEM_COLOR_EXTRA", ItemManager.getDefaultColor());
			fragment.getArguments().putString("com.symezo.android.Extra.ITEM_TITLE_EXTRA", title);
			fragment.getArguments().putString("com.symezo.android.Extra.ITEM_BODY_EXTRA", body);
			// Copied into an ArrayList because the bundle stores parcelable lists only in that
			// type.
			fragment.getArguments().putParcelableArrayList("com.symezo.android.Extra.ITEM_ATTACHES_EXTRA", new ArrayList<>(attaches));
			fragment.getArguments().putBoolean("com.symezo.android.Extra.NEW_ITEM_EXTRA", true);
			fragment.getArguments().putLong("com.symezo.android.Extra.ITEM_ID_EXTRA", -1L);
			fragment.getArguments().putLong("com.symezo.android.Extra.ITEM_PARENT_ID_EXTRA", AppManager.getInstance().getAccount().getInboxId());
			fragment.getArguments().putLong("com.symezo.android.Extra.CREATED_AT_EXTRA", System.currentTimeMillis());
			return fragment;
		}

		@Override
		protected void initModel() {
			// Read from the arguments that newInstance wrote; each default applies only if a key
			// is missing.
			mModel.setId(getArguments().getLong("com.symezo.android.Extra.ITEM_ID_EXTRA", -1L));
			mModel.setType(getArguments().getInt("com.symezo.android.Extra.ITEM_TYPE_EXTRA", 0));
			mModel.setParentId(getArguments().getLong("com.symezo.android.Extra.ITEM_PARENT_ID_EXTRA", -1L));
			mModel.setItemNew(getArguments().getBoolean("com.symezo.android.Extra.NEW_ITEM_EXTRA", false));
			mModel.setTitle(getArguments().getString("com.symezo.android.Extra.ITEM_TITLE_EXTRA"));
			mModel.setColor(ItemManager.getDefaultColor());

			// -10 marks the priorities list as parent
			if (mModel.getParentId() == -10L) {
				mModel.setPrioritized(true);
			}

			// Any parent id that is still non-positive is replaced. For example, -10 marks the
			// item prioritized and the parent becomes the default priorities id; 0 or -1 becomes
			// the inbox id.
			if (mModel.getParentId() <= 0) {
				if (mModel.isPrioritized()) {
					mModel.setParentId(AppManager.getInstance().getUIDataProvider().getDefaultPrioritiesId());
				} else {
					mModel.setParentId(AppManager.getInstance().getAccount().getInboxId());
				}
			}

			mModel.setCreatedAt(getArguments().getLong("com.symezo.android.Extra.CREATED_AT_EXTRA"));

			final ArrayList<Uri> attaches = getArguments().getParcelableArrayList("com.symezo.android.Extra.ITEM_ATTACHES_EXTRA");
			final String body = getArguments().getString("com.symezo.android.Extra.ITEM_BODY_EXTRA");

			// The body runs on an IO thread through subscribeOn below because it may fetch a
			// content type over the network and copy files into the disk cache; bindWithProgress
			// pairs it with a progress message.
			bindWithProgress(Observable.create(new Observable.OnSubscribe<AttachModel>() {
				@Override
				public void call(final Subscriber<? super AttachModel> subscriber) {
					String url = Strings.trim(body);
					// A body that is a valid URL after trimming is treated as a link. Only when
					// its fetched MIME type resolves to type 11 does the model get the name plus
					// the URL as content and a link attachment get emitted; for other types the
					// content stays unset.
					if (URLUtil.isValidUrl(url)) {
						String mimeType = AppManager.getInstance().getApi().getContentType(url);
						int attachType = AttachmentHelper.resolveAttachTypeByMimeType(mimeType);
						Uri attachUri = Uri.parse(url);
						String name;
						// The name falls back to the full URL when no title was shared.
						if (TextUtils.isEmpty(mModel.getTitle())) {
							name = attachUri.toString();
						} else {
							name = mModel.getTitle();
						}
						switch (attachType) {
							case 11:
								mModel.setContent(name + "<br>" + url);
								subscriber.onNext(AttachmentHelper.makeLink(mModel.getId(), name, url, null));
								break;
						}
					} else {
						// A body that is not a URL is trimmed and converted from a spannable to
						// HTML content.
						mModel.setContent(HtmlUtils.toHtml(new SpannableString(Strings.trim(body))));
					}

					for (Uri attachUri : attaches) {
						// When the URI alone yields type 0, the MIME type of the activity's intent
						// is used instead, so every stream of a multiple send shares that one
						// type.
						int attachType = AttachmentHelper.resolveAttachTypeByUri(attachUri);
						if (attachType == 0) {
							String mimeType = getActivity().getIntent().getType();
							attachType = AttachmentHelper.resolveAttachTypeByMimeType(mimeType);
						}
						DiskCache diskCache = AppManager.getInstance().getDiskCacheFactory().getDiskCache();

						switch (attachType) {
							case 5:
							case 6:
							case 7:
							case 8:
							case 16:
							case 17:
							case 18:
							case 19:
							case 27:
								// Each stream of a listed type is copied through the disk cache,
								// and its model or error is forwarded to the outer subscriber;
								// streams of any other type are skipped silently.
								Observable.just(attachUri).flatMap(AttachmentHelper.doOnAddNew ( getContext (), diskCache ))
										.subscribe(new Observer<AttachModel>() {
											@Override
											public void onCompleted() {

											}

											@Override
											public void onError(Throwable e) {
												subscriber.onError(e);
											}

											@Override
											public void onNext(AttachModel m) {
												subscriber.onNext(m);
											}
										});
								break;
						}
					}
					subscriber.onCompleted();
				}
			}), getString(2131296646)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<AttachModel>() {
				@Override
				public void onCompleted() {
					// Runs on the main thread after every attachment has been added, so the
					// generated name can take the finished model into account.
					if (TextUtils.isEmpty(mModel.getName())) {
						mModel.setName(ItemManager.getNewItemTitle(mModel));
					}
					showView();
					// The save runs on IO, and the sync indicator is on from subscription until
					// termination, whether the save succeeds or fails.
					ItemManager.saveObservable(mModel, false, true).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(new Action0() {
						@Override
						public void call() {
							setSyncStatus(true);
						}
					}).doOnTerminate(new Action0() {
						@Override
						public void call() {
							setSyncStatus(false);
						}
					}).subscribe(MyObservers.empty());
				}

				@Override
				public void onError(Throwable e) {
					// On failure the progress is hidden and the item is neither shown nor saved.
					Timber.e(e, ExportActivity.TAG + ": %s", e);
					hideProgress();
				}

				@Override
				public void onNext(AttachModel m) {
					mModel.addAttach(m);
				}
			});
		}
	}
}
