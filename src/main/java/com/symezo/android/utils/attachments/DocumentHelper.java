/*
 * Starts a camera, gallery, document picker or crop activity and turns the result that later
 * reaches onActivityResult into an RxJava stream of Uris. Each choose method feeds a ChooseEvent
 * through makeImageResultObservable. There, makeRequestPickObservable launches the activity, an
 * Observable.create parks its subscriber in mResultSubscriber, onActivityResult pushes a
 * ResultEvent into it, and makeChooseFileObservable maps that to Uris. Optional cropping repeats
 * the request and result steps for each Uri. One result observer and one camera and crop output
 * Uri are kept, so a new request replaces the previous one's. Errors become Uri.EMPTY with a toast
 * instead of reaching subscribers.
 */
package com.symezo.android.utils.attachments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import com.symezo.android.AppManager;

import com.symezo.android.utils.attachments.diskcache.DiskCacheFactory;
import com.soundcloud.android.crop.Crop;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public class DocumentHelper {
	private static final String TAG = DocumentHelper.class.getSimpleName();

	/**
	 * Carries the cap on picked items from the request intent into the result data.
	 */
	private static final String EXTRA_COUNT = "ChooseImageHelper.EXTRA_COUNT";

	/**
	 * Request codes are passed to startActivityForResult and used by makeChooseFileObservable,
	 * together with Crop.REQUEST_CROP, to route results.
	 */
	private static final int REQUEST_GALLERY = 10001;
	private static final int REQUEST_PHOTO_CAMERA = 10002;
	private static final int REQUEST_DOCUMENTS = 10003;
	private static final int REQUEST_VIDEO_CAMERA = 10004;

	/**
	 * getPhotoIntent and getVideoIntent must return an intent whose EXTRA_INTENT extra holds an
	 * intent with MediaStore.EXTRA_OUTPUT, because makeRequestPickObservable reads the output Uri
	 * from there.
	 */
	public interface IntentHelper {
		Intent getPictureIntent(boolean allowMultiple);

		Intent getDocumentIntent(boolean allowMultiple);

		Intent getPhotoIntent();

		Intent getVideoIntent();
	}

	private static class Configuration {
		public boolean crop = false;
		public boolean allowMultiple = false;

		public DiskCacheFactory mDiskCacheFactory;
		public IntentHelper intentHelper;

		public Configuration(DiskCacheFactory diskCacheFactory, IntentHelper intentHelper) {
			mDiskCacheFactory = diskCacheFactory;
			this.intentHelper = intentHelper;
		}
	}

	/**
	 * The one-argument constructor sets mCount to -1. Only GALLERY and DOCUMENT copy mCount into
	 * the request intent.
	 */
	private static class ChooseEvent {
		public static final int CAPTURE_PHOTO = 1;
		public static final int GALLERY = 2;
		public static final int DOCUMENT = 3;
		public static final int CAPTURE_VIDEO = 4;

		public int mType;
		public int mCount;

		private ChooseEvent(int type) {
			mType = type;
			mCount = -1;
		}

		private ChooseEvent(int type, int count) {
			mType = type;
			mCount = count;
		}
	}

	private static class ResultEvent {
		public int requestCode;
		public int resultCode;
		public Intent data;

		private ResultEvent(int requestCode, int resultCode, Intent data) {
			this.requestCode = requestCode;
			this.resultCode = resultCode;
			// A null result intent becomes an empty Intent, so the later putExtra and getData
			// calls have an object to work on.
			this.data = data == null ? new Intent() : data;
		}

		public boolean isSuccessful() {
			return resultCode == Activity.RESULT_OK;
		}
	}

	private static class RequestEvent {
		/**
		 * This is null for crop requests, which build their own intent.
		 */
		public Intent requestIntent;
		public int requestCode;

		public RequestEvent(Intent intent) {
			this.requestIntent = intent;
		}
	}

	/**
	 * These are static, so all instances share them, and each camera or crop request overwrites
	 * them. They are read when the matching result arrives.
	 */
	private static Uri CAMERA_OUTPUT_URI = null;
	private static Uri CROP_OUTPUT_URI = null;

	private Configuration mConfig;
	/**
	 * Written inside Observable.create on the io scheduler and read in onActivityResult on the
	 * thread delivering activity results, hence volatile. Each new request overwrites it.
	 */
	private volatile Observer<? super ResultEvent> mResultSubscriber;

	public static Builder builder(DiskCacheFactory diskCacheFactory, IntentHelper intentHelper) {
		return new Builder(diskCacheFactory, intentHelper);
	}

	/**
	 * Setters write into one Configuration that build hands over without copying, so setters
	 * called after build also change that helper.
	 */
	public static class Builder {
		private Configuration mConfig;

		public Builder(DiskCacheFactory diskCacheFactory, IntentHelper intentHelper) {
			mConfig = new Configuration(diskCacheFactory, intentHelper);
		}

		public Builder setCrop(boolean crop) {
			mConfig.crop = crop;
			return this;
		}

		public Builder setAllowMultiple(boolean allowMultiple) {
			mConfig.allowMultiple = allowMultiple;
			return this;
		}

		public DocumentHelper build() {
			return new DocumentHelper(mConfig);
		}
	}

	private DocumentHelper(Configuration config) {
		mConfig = config;
	}

	/**
	 * Each choose method does nothing until subscribed. The activity is then started from the io
	 * scheduler thread, and Uris arrive on the main thread.
	 */
	public Observable<Uri> choosePhoto(final Activity activity, final Fragment fragment) {
		return makeImageResultObservable(
				Observable.just(new ChooseEvent(ChooseEvent.CAPTURE_PHOTO)), activity, fragment
		);
	}

	public Observable<Uri> chooseVideo(final Activity activity, final Fragment fragment) {
		return makeImageResultObservable(
				Observable.just(new ChooseEvent(ChooseEvent.CAPTURE_VIDEO)), activity, fragment
		);
	}

	public Observable<Uri> chooseDocument(final Activity activity, final Fragment fragment) {
		return makeImageResultObservable(
				Observable.just(new ChooseEvent(ChooseEvent.DOCUMENT)), activity, fragment
		);
	}

	/**
	 * count caps a multi-select result. Example: count 3 with 5 picked items emits the first 3
	 * Uris.
	 */
	public Observable<Uri> chooseGallery(final Activity activity, final Fragment fragment, int
			count) {
		return makeImageResultObservable(Observable.just(new ChooseEvent(ChooseEvent.GALLERY,
				count)), activity, fragment
		);
	}

	private Observable<Uri> makeImageResultObservable(Observable<ChooseEvent> chooseObservable,
	                                                  final Activity activity, final Fragment
			                                                  fragment) {
		return chooseObservable
				.flatMap(new Func1<ChooseEvent, Observable<RequestEvent>>() {
					@Override
					public Observable<RequestEvent> call(ChooseEvent chooseEvent) {
						return makeRequestPickObservable(chooseEvent, activity, fragment);
					}
				})
				.flatMap(new Func1<RequestEvent, Observable<? extends ResultEvent>>() {
					@Override
					public Observable<? extends ResultEvent> call(final RequestEvent requestEvent) {
						// By now the activity has been started. This observable only registers the
						// observer and emits once onActivityResult calls onNext. The request's
						// EXTRA_COUNT is copied into the result data, defaulting to
						// Integer.MAX_VALUE for camera requests, which set none.
						return Observable.create(new Observable.OnSubscribe<ResultEvent>() {
							@Override
							public void call(final Subscriber<? super ResultEvent> subscriber) {
								mResultSubscriber = new Observer<ResultEvent>() {
									@Override
									public void onCompleted() {
										subscriber.onCompleted();
									}

									@Override
									public void onError(Throwable e) {
										subscriber.onError(e);
									}

									@Override
									public void onNext(ResultEvent resultEvent) {
										resultEvent.data.putExtra(
												EXTRA_COUNT,
												requestEvent.requestIntent
														.getIntExtra(
																EXTRA_COUNT,
																Integer.MAX_VALUE
														)
										);
										subscriber.onNext(resultEvent);
									}
								};
							}
						});
					}
				})
				.flatMap(new Func1<ResultEvent, Observable<Uri>>() {
					// One result can expand to several Uris when several items were picked.
					@Override
					public Observable<Uri> call(ResultEvent resultEvent) {
						return makeChooseFileObservable(resultEvent);
					}
				})
				.concatMap(new Func1<Uri, Observable<? extends Uri>>() {
					@Override
					public Observable<? extends Uri> call(final Uri uri) {
						// Cropping is skipped when disabled, or when the pick produced Uri.EMPTY
						// (cancelled or failed). Picked Uris are cropped one after another, as
						// one result observer and one crop output Uri are kept.
						if (!mConfig.crop || Uri.EMPTY.equals(uri)) {
							return Observable.just(uri);
						}
						return Observable.just(uri)
								.flatMap(
										new Func1<Uri, Observable<RequestEvent>>() {
											@Override
											public Observable<RequestEvent> call(Uri uri) {
												return makeRequestCropObservable(uri, activity);
											}
										}
								)
								.flatMap(
										new Func1<RequestEvent, Observable<? extends ResultEvent>>() {
											@Override
											public Observable<? extends ResultEvent>
											call(RequestEvent requestEvent) {
												// This observer completes right after its single
												// onNext. onError also ends the inner stream with
												// completion, so a failed crop emits no Uri for that
												// item rather than an error.
												return Observable.create(
														new Observable.OnSubscribe<ResultEvent>() {
															@Override
															public void call(
																	final Subscriber<?
																			super ResultEvent>
																			subscriber) {
																mResultSubscriber =
																		new Observer<ResultEvent>() {
																			// onActivityResult calls this after onNext, which
																			// has already completed the subscriber.
																			@Override
																			public void
																			onCompleted() {

																			}

																			@Override
																			public void onError(
																					Throwable e) {
																				subscriber
																						.onCompleted();
																			}

																			@Override
																			public void onNext
																					(ResultEvent
																					         resultEvent) {
																				subscriber.onNext
																						(resultEvent);
																				subscriber
																				.onCompleted();
																			}
																		};
															}
														}
												);
											}
										}
								)
								.flatMap(
										new Func1<ResultEvent, Observable<? extends Uri>>() {
											@Override
											public Observable<? extends Uri> call(ResultEvent
													                                      resultEvent) {
												return makeChooseFileObservable(resultEvent);
											}
										}
								)
								.onErrorReturn(makeOnErrorReturn())
								;
					}
				})
				.onErrorReturn(makeOnErrorReturn())
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread());
	}

	/**
	 * onErrorReturn emits the returned Uri.EMPTY and then completes, so subscribers never receive
	 * onError. The throwable is logged and its message shown.
	 */
	private Func1<Throwable, Uri> makeOnErrorReturn() {
		return new Func1<Throwable, Uri>() {
			@Override
			public Uri call(Throwable throwable) {
				Timber.tag(TAG).e(throwable, throwable.getMessage());
				// Runs on the io thread; AppManager.toast shows it on the main thread.
				AppManager.toast(throwable.getMessage());
				return Uri.EMPTY;
			}
		};
	}

	/**
	 * Unknown types give an empty stream and start nothing. When a fragment is given, it starts
	 * the request, so the result reaches the fragment's onActivityResult.
	 */
	private Observable<RequestEvent> makeRequestPickObservable(ChooseEvent chooseEvent,
	                                                                  Activity activity, Fragment
			                                                                  fragment) {
		int requestCode;
		Intent intent;

		switch (chooseEvent.mType) {
			case ChooseEvent.GALLERY:
				requestCode = REQUEST_GALLERY;
				intent = mConfig.intentHelper.getPictureIntent(mConfig.allowMultiple);
				intent.putExtra(EXTRA_COUNT, chooseEvent.mCount);
				break;
			case ChooseEvent.CAPTURE_PHOTO:
				requestCode = REQUEST_PHOTO_CAMERA;
				intent = mConfig.intentHelper.getPhotoIntent();
				// The capture intent is wrapped in EXTRA_INTENT. Its EXTRA_OUTPUT is where the
				// camera writes, so that Uri is kept for the result.
				Intent photoIntent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
				CAMERA_OUTPUT_URI = photoIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
				break;
			case ChooseEvent.CAPTURE_VIDEO:
				requestCode = REQUEST_VIDEO_CAMERA;
				intent = mConfig.intentHelper.getVideoIntent();
				Intent videoIntent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
				CAMERA_OUTPUT_URI = videoIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
				break;
			case ChooseEvent.DOCUMENT:
				requestCode = REQUEST_DOCUMENTS;
				intent = mConfig.intentHelper.getDocumentIntent(mConfig.allowMultiple);
				intent.putExtra(EXTRA_COUNT, chooseEvent.mCount);
				break;
			default:
				return Observable.empty();
		}

		RequestEvent requestEvent = new RequestEvent(intent);
		requestEvent.requestCode = requestCode;

		if (fragment != null) {
			fragment.startActivityForResult(intent, requestCode);
		} else {
			activity.startActivityForResult(intent, requestCode);
		}

		return Observable.just(requestEvent);
	}

	/**
	 * Each crop writes to a fresh disk-cache file, and the crop is always started from the
	 * activity.
	 */
	private Observable<RequestEvent> makeRequestCropObservable(Uri uri, Activity activity) {
		CROP_OUTPUT_URI = Uri.fromFile(mConfig.mDiskCacheFactory.getDiskCache().makeFile());
		RequestEvent requestEvent = new RequestEvent(null);
		requestEvent.requestCode = Crop.REQUEST_CROP;

		new Crop(uri).output(CROP_OUTPUT_URI).asSquare().start(activity);
		return Observable.just(requestEvent);
	}

	private Observable<Uri> makeChooseFileObservable(ResultEvent resultEvent) {
		return Observable.just(resultEvent)
				.flatMap(new Func1<ResultEvent, Observable<? extends Uri>>() {
					@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
					@Override
					public Observable<? extends Uri> call(ResultEvent resultEvent) {
						Observable<? extends Uri> result;
						// Any non-OK result, including a cancel, yields a single Uri.EMPTY.
						if (!resultEvent.isSuccessful()) {
							result = Observable.just(Uri.EMPTY);
						} else {
							switch (resultEvent.requestCode) {
								case REQUEST_GALLERY:
								case REQUEST_DOCUMENTS:
									// A single pick comes as getData and multi-select as ClipData.
									// Example: 5 clip items with EXTRA_COUNT 3 give 3 Uris, and
									// with Integer.MAX_VALUE all 5 are given.
									if (resultEvent.data.getData() != null) {
										result = Observable.just(resultEvent.data.getData());
									} else {
										ClipData clipData = resultEvent.data.getClipData();
										List<Uri> uriList = new ArrayList<>();
										int count = resultEvent.data.getIntExtra(
												EXTRA_COUNT, Integer
														.MAX_VALUE
										);
										for (int i = 0; i < Math.min(count, clipData
												.getItemCount()); i++) {
											uriList.add(clipData.getItemAt(i).getUri());
										}
										result = Observable.from(uriList);
									}
									break;
								// The camera reports nothing useful in data, so the output Uri
								// recorded at request time is emitted.
								case REQUEST_PHOTO_CAMERA:
									result = Observable.just(CAMERA_OUTPUT_URI);
									break;
								case REQUEST_VIDEO_CAMERA:
									result = Observable.just(CAMERA_OUTPUT_URI);
									break;
								case Crop.REQUEST_CROP:
									result = Observable.just(CROP_OUTPUT_URI);
									break;
								default:
									result = Observable.just(Uri.EMPTY);
									break;
							}
						}
						return result;
					}
				});
	}

	/**
	 * The host's own onActivityResult must call this. Every result is forwarded, whatever its
	 * request code, to the last registered observer, and the pick observer passes onCompleted on
	 * after one result. With no observer registered, the result is dropped.
	 */
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		Timber.i("requestCode:" + requestCode);
		Timber.i("resultCode:" + resultCode);
		if (mResultSubscriber != null) {
			mResultSubscriber.onNext(new ResultEvent(requestCode, resultCode, data));
			mResultSubscriber.onCompleted();
		}
	}
}
