/*
 * Drives one item's screen: it takes the adapter's callbacks for content, checklist rows and
 * attachments, builds and acts on the options menu, and keeps the shared ItemViewModel in step
 * with storage through ItemManager observables, mostly fire-and-forget. Flows that need another
 * screen start it with a request code through the fragment, and onActivityResult finishes them:
 * 1109 finishes a move and 2001 adds or replaces a reminder. Flows that change the item on the
 * server first save local edits after a confirm dialog, then sync until a server id exists, and
 * only then call the API. View settings (sort, section titles, done rows, lists first) are read
 * and written by the same root-parent dispatch, with in-memory overrides kept for one root.
 */
package com.symezo.android.ui.controllers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.content.FileProvider;
import android.support.v7.view.menu.MenuItemImpl;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.api.models.AttachmentModel;
import com.symezo.android.api.models.PublishModel;
import com.symezo.android.db.rows.ItemRow;
import com.symezo.android.managers.AttachmentManager;
import com.symezo.android.managers.ItemManager;
import com.symezo.android.managers.PermissionsManager;
import com.symezo.android.managers.RemoteStorageManager;
import com.symezo.android.managers.RequestSyncManager;
import com.symezo.android.ui.activities.AssignRolesActivity;
import com.symezo.android.ui.activities.AttachesGalleryActivity;
import com.symezo.android.ui.activities.AudioRecordActivity;
import com.symezo.android.ui.activities.BaseActivity;
import com.symezo.android.ui.activities.EmailHtmlActivity;
import com.symezo.android.ui.activities.ItemSettingsActivity;
import com.symezo.android.ui.activities.MainActivity;
import com.symezo.android.ui.activities.MoveActivity;
import com.symezo.android.ui.activities.NotificationListActivity;
import com.symezo.android.ui.activities.PickLocationActivity;
import com.symezo.android.ui.activities.ReminderSettingsActivity;
import com.symezo.android.ui.activities.SearchItemsActivity;
import com.symezo.android.ui.activities.SettingsActivity;
import com.symezo.android.ui.activities.WebActivity;
import com.symezo.android.ui.dialogs.AudioPlayDialog;
import com.symezo.android.ui.dialogs.ConfirmDialog;
import com.symezo.android.ui.dialogs.ContactDialog;
import com.symezo.android.ui.dialogs.ProgressDialog;
import com.symezo.android.ui.dialogs.TextInputDialog;
import com.symezo.android.ui.fragments.BaseFragment;
import com.symezo.android.ui.interfaces.ItemAdapterListener;
import com.symezo.android.ui.interfaces.OnAttachClickListener;
import com.symezo.android.ui.models.AttachModel;
import com.symezo.android.ui.models.CheckItemModel;
import com.symezo.android.ui.models.CollaborationModel;
import com.symezo.android.ui.models.DateTimeViewModel;
import com.symezo.android.ui.models.ItemShareModel;
import com.symezo.android.ui.models.ItemViewModel;
import com.symezo.android.ui.models.ProfileListsModel;
import com.symezo.android.ui.models.TipModel;
import com.symezo.android.ui.views.ColorsActionView;
import com.symezo.android.utils.Colors;
import com.symezo.android.utils.CryptUtils;
import com.symezo.android.utils.GroupDoListUtils;
import com.symezo.android.utils.GsonInstance;
import com.symezo.android.utils.IntentsUtils;
import com.symezo.android.utils.MyObservers;
import com.symezo.android.utils.NetworkUtils;
import com.symezo.android.utils.attachments.AttachmentHelper;
import com.symezo.android.utils.attachments.DocumentHelper;
import com.symezo.android.utils.attachments.IntentHelper;
import com.symezo.android.utils.attachments.IntentHelperImpl;
import com.symezo.android.utils.attachments.diskcache.DiskCache;
import com.symezo.android.utils.attachments.diskcache.DiskCacheFactory;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;

import retrofit.client.Response;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import timber.log.Timber;

/**
 * Most handlers work on the model returned by getModel(), so a model must be attached before any
 * callback or menu method runs; only onPrepareOptionsMenu checks for a null model.
 */
public class ItemController extends BaseController implements ItemAdapterListener, OnAttachClickListener {

  public static final String TAG = ItemController.class.getSimpleName();

  /**
   * Held weakly, so getFragment() returns null once the fragment has been collected. Only some
   * paths check for null before using it.
   */
  protected WeakReference<BaseFragment> mFragment = new WeakReference<>(null);
  /**
   * Built to allow several picks at once and no crop step; the chooseGallery, choosePhoto,
   * chooseVideo and chooseDocument calls all use it as the source of picked URIs.
   */
  protected DocumentHelper mDocumentHelper;
  private DiskCacheFactory mDiskCacheFactory;
  /**
   * Set true just before MoveActivity is started and cleared at the top of every onActivityResult,
   * so callers can tell that a result is still due.
   */
  private boolean mPendingActivityResult;
  /**
   * Null means the next 2001 result adds a new reminder. A non-null value means the result
   * replaces this attachment.
   */
  private AttachModel mPendingAttachModel; // model which will be replaced inside onActivityResult()
  /**
   * The four mLocal* fields are in-memory overrides used only when the root parent id is -10 and
   * the item id itself is not -10. While a field is null the getter falls back to the prioritised
   * preference, and no value is written to preferences.
   */
  private Boolean mLocalListFirst;
  private Boolean mLocalShowSectionTitles;
  private Boolean mLocalShowDone;
  private Integer mLocalSort;
  /**
   * Set only when a download is started from a click that needs the file right away, and cleared
   * when the progress dialog's view is destroyed.
   */
  private Action0 mOnAttachClickAction;

  public ItemController(BaseActivity activity, BaseFragment fragment) {
    super(activity);
    mFragment = new WeakReference<>(fragment);
    // The disk cache factory is read from AppManager twice, here and in the next line, so the
    // helper and this controller use the factory AppManager returns at construction time.
    mDocumentHelper = DocumentHelper.builder(AppManager.getInstance().getDiskCacheFactory(), new IntentHelperImpl()).setAllowMultiple(true).setCrop(false).build();
    mDiskCacheFactory = AppManager.getInstance().getDiskCacheFactory();
  }

  @Override protected boolean shouldRegisterAppCallback() {
    return false;
  }

  @Override public ItemViewModel getModel() {
    return (ItemViewModel) super.getModel();
  }

  @Override public void onBroadcastReceived(Context context, Intent intent) {
  }

  /**
   * Every result clears mPendingActivityResult, whatever its request code, before the code is
   * checked.
   */
  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    mPendingActivityResult = false;
    // Result of MoveActivity, started by onMove. The new parent id falls back to the current
    // parent when the extra is missing, so an OK result without it moves the item to where it
    // already is.
    if (requestCode == 1109) {
      if (resultCode == Activity.RESULT_OK) {
        long parentId = data.getLongExtra("com.symezo.android.Extra.RESULT_EXTRA", getModel().getParentId());
        onMoveConfirm(parentId);
      } else {
        onMoveCancel();
      }
    } else if (requestCode == 2001) {
      if (resultCode == Activity.RESULT_OK) {
        DateTimeViewModel dateTimeViewModel = data.getParcelableExtra("com.symezo.android.Extra.RESULT_EXTRA");
        if (dateTimeViewModel != null) {
          AttachModel model = AttachmentHelper.makeReminder(dateTimeViewModel, ItemManager.extractTitle(getModel().getContent()), getModel().isAttachesEmpty());
          // When no attachment was waiting, the result is a new reminder. Otherwise the custom
          // fields of the old reminder are copied onto the new one and the model is updated in
          // place.
          if (mPendingAttachModel == null) {
            addAttach(model);
          } else {
            AttachmentHelper.updateReminderWithCustomFields(mPendingAttachModel, model);
            updateAttach(mPendingAttachModel, model);
            // concatWith subscribes to the add only after the remove completes, so the stored row
            // for the old reminder is gone before the new one is written.
            ItemManager.removeAttachmentObservable(mPendingAttachModel).concatWith(ItemManager.addAttachmentObservable(getModel(), model)).subscribe(MyObservers.empty());
          }
        }
      }
      // Cleared for every 2001 result, cancelled ones included, so a later reminder result is
      // never applied to a stale attachment.
      mPendingAttachModel = null;
    }
  }

  @Override public void resetController() {
  }

  public BaseFragment getFragment() {
    return mFragment.get();
  }

  /**
   * Calls the three-argument saveObservable with false as its second flag. The private overload
   * below passes that flag along with a template flag.
   */
  public Observable<ItemViewModel> saveItem(boolean requestSync) {
    return ItemManager.saveObservable(getModel(), false, requestSync);
  }

  public Observable<ItemViewModel> save(boolean requestSync) {
    return ItemManager.saveObservable(getModel(), requestSync);
  }

  private Observable<ItemViewModel> saveItem(boolean onlyItem, boolean requestSync, boolean asTemplate) {
    return ItemManager.saveObservable(getModel(), onlyItem, requestSync, asTemplate);
  }

  @Override public void onContentFocus(boolean focus) {
  }

  @Override public void onContentChange(CharSequence content) {
    getModel().setContent(content);
  }

  @Override public void onEditableChange() {
  }

  /**
   * The progress text is shown only if the fragment is resumed when the picker observable is
   * subscribed. The later hide calls need only a non-null fragment.
   */
  private void attachUriFileFlow(Observable<Uri> uriObservable) {
    bind(uriObservable
        .doOnSubscribe(new Action0() {
          @Override public void call() {
            BaseFragment fragment = getFragment();
            if (fragment != null && fragment.isResumed()) {
              fragment.showProgress(getString(2131296646));
            }
          }
        })
        .observeOn(Schedulers.io())
        .filter(new Func1<Uri, Boolean>() {
          // Null or Uri.EMPTY results are logged and dropped, so a cancelled or failed pick adds
          // nothing and the stream still completes.
          @Override public Boolean call(Uri uri) {
            if (uri == null || Uri.EMPTY.equals(uri)) {
              Timber.e("EMPTY URI RETURNED");
            }
            return uri != null && !Uri.EMPTY.equals(uri);
          }
        })
        .flatMap(AttachmentHelper.doOnAddNew(getContext(), mDiskCacheFactory.getDiskCache()))
        .observeOn(AndroidSchedulers.mainThread()))
        .doOnNext(new Action1<AttachModel>() {
          @Override public void call(AttachModel model) {
            addAttach(model);
          }
        })
        .doOnError(new Action1<Throwable>() {
          @Override public void call(Throwable throwable) {
            BaseFragment fragment = getFragment();
            if (fragment != null) {
              fragment.hideProgress();
            }
            Timber.e(throwable, throwable.getMessage());
            toast(throwable.getMessage());
          }
        })
        .doOnCompleted(new Action0() {
          @Override public void call() {
            BaseFragment fragment = getFragment();
            if (fragment != null) {
              fragment.hideProgress();
            }
          }
        })
        .subscribe(MyObservers.empty());
  }

  protected void addAttach(AttachModel model) {
    getModel().addAttach(model);
  }

  /**
   * Runs only after the user confirms in the delete dialog. ConfirmObserver ignores a false answer
   * and ignores errors.
   */
  @Override public void onDeleteWithPreview(final AttachModel model) {
    showDeleteConfirm(new ConfirmObserver() {
      @Override protected void onConfirm() {
        clearCacheIfNeeded(model);
        removeAttach(model);
      }
    });
  }

  void updateAttach(AttachModel oldModel, AttachModel newModel) {
    getModel().updateAttach(oldModel, newModel);
  }

  /**
   * The attachment leaves the view model at once, while the stored row is removed in the
   * background without waiting for the result.
   */
  void removeAttach(AttachModel model) {
    getModel().removeAttach(model);
    ItemManager.removeAttachmentObservable(model).subscribe(MyObservers.empty());
  }

  @Override public void onImageAttachClick(AttachModel model, View view) {
    Activity activity = getActivity();
    // The gallery opens only when both the item and the attachment have positive ids; an unsaved
    // item or attachment does nothing on click.
    if (activity != null && getModel().getId() > 0 && model.getId() > 0) {
      Intent intent = new Intent(activity, AttachesGalleryActivity.class);
      intent.putExtra("com.symezo.android.Extra.ITEM_ID_EXTRA", getModel().getId());
      intent.putExtra("com.symezo.android.Extra.ATTACH_ID_EXTRA", model.getId());
      activity.startActivity(intent);
    }
  }

  /**
   * Only attachments that were never saved (id zero or below) have their cached file and three
   * thumbnail files deleted. Saved attachments keep their cache entries.
   */
  private void clearCacheIfNeeded(AttachModel model) {
    if (model.getId() <= 0) {
      mDiskCacheFactory.getDiskCache().remove(model.getLocalUri());
      mDiskCacheFactory.getDiskCache().remove(model.getThumb200LocalUri());
      mDiskCacheFactory.getDiskCache().remove(model.getThumb500wLocalUri());
      mDiskCacheFactory.getDiskCache().remove(model.getThumb960wLocalUri());
    }
  }

  /**
   * Sortable ranks are shifted so that the moved row takes the target's place, and every changed
   * row is collected for one batch update. For example, with ranks 1,2,3,4, moving rank 1 onto
   * rank 3 raises 4 to 5 and gives the moved row 4, so the order reads 2,3,4,5. Moving rank 4 onto
   * rank 2 raises 2, 3 and 4 by one and then sets the moved row to 2, so the order reads 1,2,3,4.
   */
  public void onCheckMoved(int fromPosition, int toPosition) {
    List<CheckItemModel> models = getModel().getCheckList();
    CheckItemModel fromModel = models.get(fromPosition);
    CheckItemModel toModel = models.get(toPosition);
    int fromSortableRank = fromModel.getSortableRank();
    int toSortableRank = toModel.getSortableRank();
    Collection<CheckItemModel> toUpdate = new ArrayList<>();
    if (fromSortableRank < toSortableRank) {
      for (CheckItemModel model : models) {
        if (model.getSortableRank() > toSortableRank) {
          model.setSortableRank(model.getSortableRank() + 1);
          toUpdate.add(model);
        }
      }
      fromModel.setSortableRank(toSortableRank + 1);
      toUpdate.add(fromModel);
    } else if (fromSortableRank > toSortableRank) {
      for (CheckItemModel model : models) {
        if (model.getSortableRank() >= toSortableRank) {
          model.setSortableRank(model.getSortableRank() + 1);
          toUpdate.add(model);
        }
      }
      fromModel.setSortableRank(toSortableRank);
      toUpdate.add(fromModel);
    }
    // The list positions are swapped even when both ranks are equal; in that case no rank changes
    // and the batch update receives an empty collection.
    getModel().swapCheck(fromPosition, toPosition);
    ItemManager.updateSortableRankObservable(toUpdate).subscribe(MyObservers.empty());
  }

  @Override public void onRemoveCheckItem(CheckItemModel model) {
    getModel().removeCheck(model);
  }

  @Override public void onAddCheckClick(int position, CheckItemModel model) {
    getModel().addCheckModel(position, model);
  }

  /**
   * The check state changes in the view model first. It is then stored in one of two ways, and an
   * event is recorded and follow-up work decided on afterwards.
   */
  @Override public void onCheckChangedClick(final CheckItemModel model, final boolean isChecked) {
    getModel().checkChange(model, isChecked);

    Observable<Void> observable;
    // A new row that has text is not stored yet, so the whole item is saved with all four flags
    // false and its result is mapped to a single null. An existing row gets only its check state
    // and completed-by data updated.
    if (model.isNew() && !TextUtils.isEmpty(model.getText())) {
      observable = ItemManager.saveObservable(getModel(), false, false, false, false).flatMap(new Func1<ItemViewModel, Observable<Void>>() {
        @Override public Observable<Void> call(ItemViewModel model) {
          return Observable.just(null);
        }
      });
    } else {
      observable = ItemManager.changeCheckObservable(model.getId(), isChecked).flatMap(new Func1<Void, Observable<Void>>() {
        @Override public Observable<Void> call(Void aVoid) {
          return ItemManager.updateCompletedByObservable(getModel().getId(), model);
        }
      });
    }

    // The event is created after the save or update, using the row id as the model holds it at
    // that point.
    observable.flatMap(new Func1<Object, Observable<Void>>() {
      @Override public Observable<Void> call(Object o) {
        return ItemManager.createRtaEventObservable(model.getId(), getModel().getId(), isChecked);
      }
    }).flatMap(new Func1<Void, Observable<Boolean>>() {
      @Override public Observable<Boolean> call(Void aVoid) {
        // When an enhanced, non-template item becomes complete, analytics are logged. If the user
        // belongs to a company and owns the item, a confirm dialog asks whether to archive it.
        if (getModel().isEnhanced() && !getModel().isTemplate() && getModel().isComplete()) {
          AppManager.getAnalytics().completeGdl();
          if (ProfileListsModel.getInstance().hasCompany() && getModel().getOwnerId() == ProfileListsModel.getInstance().getProfileId()) {
            return ConfirmDialog.confirm(getActivity(), AppManager.getString(2131296496), AppManager.getString(2131296466), AppManager.getString(2131296388), AppManager.getString(2131296400)).doOnNext(new Action1<Boolean>() {
              @Override public void call(Boolean archive) {
                if (archive) {
                  // Archiving first waits for a sync with a progress dialog and then marks the
                  // item done through onDone(true). Sync errors are only logged, and onDone is
                  // reached only on completion.
                  ItemController.this.bindWithProgress(RequestSyncManager.getInstance().requestSync(1L, 0L).doOnError(new Action1<Throwable>() {
                    @Override public void call(Throwable throwable) {
                      Timber.e(throwable, throwable.getMessage());
                    }
                  }).doOnCompleted(new Action0() {
                    @Override public void call() {
                      ItemController.this.onDone(true);
                    }
                  }), AppManager.getString(2131296646), false).subscribe(MyObservers.<Void>empty());
                }
              }
            });
          }
        }
        // Any other case emits false. The confirm-dialog branch emits the user's answer instead,
        // so a declined or unshown archive leads to the account sync below.
        return Observable.just(false);
      }
    }).doOnNext(new Action1<Boolean>() {
      @Override public void call(Boolean archive) {
        if (!archive) {
          // A true answer skips this sync, because the archive branch already requests one.
          AppManager.getInstance().getAccount().requestSync(true, true);
        }
      }
    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(MyObservers.<Boolean>empty());
  }

  /**
   * Nothing happens without an activity. When the attachment data has no URL, a toast is shown
   * instead of downloading.
   */
  @Override public void onDownloadAttachClick(final AttachModel model, final boolean isImmediately) {
    final BaseActivity activity = getActivity();
    if (activity != null) {
      final AttachmentManager attachmentManager = AppManager.getInstance().getAttachmentManager();
      final RemoteStorageManager downloadManager = AppManager.getInstance().getRemoteStorageManager();
      final DiskCache diskCache = mDiskCacheFactory.getDiskCache();
      final AttachmentModel.FileS3Data data = attachmentManager.fileData(model.getData(), model.getType());
      if (data != null && data.getUrl() != null) {
        // The output file name comes from the remote URL, so two attachments with the same URL map
        // to the same cache file.
        File outputFile = diskCache.makeFile(AttachmentHelper.makeFileName(data.getUrl()));
        // When the file is needed at once, a progress dialog is shown with positive and cancel
        // buttons. Cancel stops the download for this URL and attachment id.
        if (isImmediately) {
          getFragment().showProgress(getString(2131296646));
          mOnAttachClickAction = AttachmentHelper.onAttachClickAction(model, this);
          getFragment().mProgressDialog.setListener(new ProgressDialog.DialogListener() {
            @Override public void onViewCreated(ProgressDialog dialog) {
              dialog.showButtons();
              dialog.setPositiveText(ItemController.this.getString(2131296699));
              dialog.setNegativeText(ItemController.this.getString(android.R.string.cancel));
            }

            @Override public void onViewDestroyed() {
              mOnAttachClickAction = null;
            }

            @Override public void onPositive() {
            }

            @Override public void onNegative() {
              downloadManager.cancelDownload(data.getUrl(), model.getId());
            }
          });
          // Both branches start the same download and observer. This branch differs only in first
          // showing the dialog and setting mOnAttachClickAction, so the other branch passes
          // whatever value the field already has.
          downloadManager.download(data.getFile().s3, outputFile, model.getId(), model.getSize(), AttachmentHelper.doOnFinishDownload()).subscribe(AttachmentHelper.downloadObserver(getFragment(), model, getModel(), mOnAttachClickAction));
        } else {
          downloadManager.download(data.getFile().s3, outputFile, model.getId(), model.getSize(), AttachmentHelper.doOnFinishDownload()).subscribe(AttachmentHelper.downloadObserver(getFragment(), model, getModel(), mOnAttachClickAction));
        }
      } else {
        toast(getString(2131296509));
      }
    }
  }

  @Override public void onAttachClick(final AttachModel model) {
    BaseActivity activity = getActivity();
    if (activity == null) {
      return;
    }
    // Dispatches on the attachment type stored in the model. Types without a case here do nothing
    // on click.
    switch (model.getType()) {
      // Type 9 holds reminder JSON. The attachment is kept so the 2001 result can replace it, and
      // the settings screen is opened with its current time and recurrence.
      case 9: {
        mPendingAttachModel = model;
        AttachmentModel.DateTimeData reminder = GsonInstance.get().fromJson(model.getData(), AttachmentModel.DateTimeData.class);
        getFragment().startActivityForResult(ReminderSettingsActivity.getIntent(getActivity(), new DateTimeViewModel(model.getId(), reminder.getMillis(), reminder.getRecurringType(), reminder.getRecurringRule())), 2001);
        break;
      }
      case 10: {
        try {
          AttachmentModel.LocationData data = GsonInstance.get().fromJson(model.getData(), AttachmentModel.LocationData.class);
          AttachmentModel.LocationData.MyLocation loc = data.location;
          // Locale.ENGLISH keeps the decimal separator a dot. For example, latitude 48.85,
          // longitude 2.35 and address "A B" give geo:0,0?q=48.850000,2.350000(A%20B), because %f
          // prints six decimals and Uri.encode escapes the space.
          final Uri geoUri = Uri.parse(String.format(Locale.ENGLISH, "geo:0,0?q=%f,%f(%s)", loc.latitude, loc.longitude, Uri.encode(loc.address)));
          final Intent intent = new Intent(Intent.ACTION_VIEW);
          intent.setData(geoUri);
          // Started only when some app can handle the geo intent; otherwise the click does nothing
          // and no exception is raised.
          if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
          }
        } catch (Exception e) {
          toast(e.getMessage());
        }
        break;
      }
      case 11: {
        try {
          AttachmentModel.HtmlData data = GsonInstance.get().fromJson(model.getData(), AttachmentModel.HtmlData.class);
          // Inline HTML, when not empty, is shown directly; otherwise the attachment's own URL is
          // loaded.
          if (!TextUtils.isEmpty(data.html)) {
            WebActivity.openHtml(activity, model.getName(), data.html);
          } else {
            WebActivity.openLink(activity, model.getName(), model.getUrl());
          }
        } catch (Exception e) {
          toast(e.getMessage());
        }
        break;
      }
      case 2: {
        try {
          AttachmentModel.LinkData data = GsonInstance.get().fromJson(model.getData(), AttachmentModel.LinkData.class);
          IntentsUtils.openUrl(activity, data.link.url);
        } catch (Exception e) {
          toast(e.getMessage());
        }
        break;
      }
      // Type 4 shows the contact in a dialog. Tapping an email opens a mail intent to that single
      // address with an empty subject and body, and tapping a phone number calls or texts it.
      case 4: {
        final AttachmentModel.ContactData contactData = GsonInstance.get().fromJson(model.getData(), AttachmentModel.ContactData.class);
        ContactDialog.newInstance(contactData, new ContactDialog.OnContactDataClickListener() {
          @Override public void onClickEmail(String email) {
            IntentsUtils.startActivity(getActivity(), IntentHelper.getEmailIntent(Collections.singletonList(email), "", ""));
          }

          @Override public void onClickPhone(String phone) {
            IntentsUtils.callOrSendSms(getActivity(), phone);
          }
        }).show(getActivity().getSupportFragmentManager(), ContactDialog.TAG);
        break;
      }
      case 12: {
        try {
          // A missing sender becomes an empty string, and recipients without an email are skipped.
          // If the emailHtml object itself is absent, nothing opens.
          AttachmentModel.EmailHtmlData.EmailHtml emailHtml = GsonInstance.get().fromJson(model.getData(), AttachmentModel.EmailHtmlData.class).emailHtml;
          if (emailHtml != null) {
            String from = emailHtml.from == null ? "" : emailHtml.from.email;
            ArrayList<String> to = new ArrayList<>();
            if (emailHtml.to != null) {
              for (AttachmentModel.EmailHtmlData.EmailData data : emailHtml.to) {
                if (data.email != null) {
                  to.add(data.email);
                }
              }
            }
            EmailHtmlActivity.start(activity, from, to, emailHtml.subject, emailHtml.html);
          }
        } catch (Exception e) {
          toast(e.getMessage());
        }
        break;
      }
      // File-backed types. A file is downloaded first when there is no local URI, when a download
      // is already running, or when the local file has been deleted.
      case 5:
      case 6:
      case 7:
      case 8:
      case 16:
      case 17:
      case 18:
      case 19:
      case 27: {
        try { // uri = null || uri != null && file doesn't exist
          if (TextUtils.isEmpty(model.getLocalUri()) || model.isDownloading()) {
            onDownloadAttachClick(model, true);
          } else {
            File localFile = new File(model.getLocalFilePath());
            if (!localFile.exists()) {
              // The stale URI is cleared before the download so later clicks do not try the
              // missing file again.
              model.setLocalUri(""); // reset local uri
              onDownloadAttachClick(model, true);
            } else {
              String mimeType = AttachmentHelper.resolveMimeType(model);
              if (model.getType() == 7) { // audio
                AudioPlayDialog.play(getActivity(), model.getName(), model.getLocalFilePath());
              } else {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // The file is exposed through the FileProvider authority as a content URI. The
                // read-grant flag lets the receiving app open it without storage permission.
                Uri uriToExport = FileProvider.getUriForFile(getActivity(), "com.symezo.android.fileprovider", localFile);
                intent.setDataAndType(uriToExport, mimeType);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                activity.startActivity(intent);
              }
            }
          }
        } catch (Exception e) {
          toast(e.getMessage());
        }
        break;
      }
    }
  }

  @Override public void onRemoveAttachClick(final AttachModel model) {
    showDeleteConfirm(new ConfirmObserver() {
      @Override protected void onConfirm() {
        clearCacheIfNeeded(model);
        removeAttach(model);
      }
    });
  }

  @Override public void onRemoveCollaborator(CollaborationModel model) {
    getModel().removeCollaboration(model);
  }

  @Override public void onCloseTip(TipModel tip) {
  }

  /**
   * Passes true as the second argument along with the new enhanced flag.
   */
  @Override public void onGroupDoList(boolean enhanced) {
    getModel().setEnhanced(enhanced, true);
  }

  @Override public void onOpenDetails(CheckItemModel model) {
  }

  @Override public void onCheckItemFocusLost(CheckItemModel model) {
  }

  @Override public void onCheckItemBackDeleted(CheckItemModel model) {
  }

  /**
   * A type-5 request without the permission flag opens the reminder screen directly, the same path
   * onAddAttach(int) takes for type 5. Every other combination goes through onAddAttach(int).
   */
  public void onAddAttach(int type, boolean permissionGranted) {
    if (type == 5 && !permissionGranted) {
      BaseActivity activity = getActivity();
      if (activity != null) {
        mPendingAttachModel = null;
        getFragment().startActivityForResult(ReminderSettingsActivity.getIntent(activity), 2001);
      }
    } else {
      onAddAttach(type);
    }
  }

  @Override public void onEditAttach(AttachModel model) {
    if (model.getType() == 10) {
      // Only location attachments (type 10) can be edited; the picker is given the existing model
      // and answers on request code 1106.
      getFragment().startActivityForResult(PickLocationActivity.getIntent(getContext(), model), 1106);
    }
  }

  /**
   * Storage-backed types check the write permission first. Without it they only send a permission
   * request and start no picker, so the user must choose again once the permission is granted.
   */
  @Override public void onAddAttach(int type) {
    switch (type) {
      case 0:
      case 10:
      case 11: {
        if (!PermissionsManager.canWriteExternalStorage()) {
          requestWriteExternalStorage(type);
        } else {
          // Gallery, photo, video and document picks all run through attachUriFileFlow, which
          // imports each returned URI. Integer.MAX_VALUE here sets no practical cap on the gallery
          // pick.
          attachUriFileFlow(mDocumentHelper.chooseGallery(getActivity(), getFragment(), Integer.MAX_VALUE));
        }
        break;
      }
      case 1: {
        if (!PermissionsManager.canWriteExternalStorage()) {
          requestWriteExternalStorage(type);
        } else {
          attachUriFileFlow(mDocumentHelper.choosePhoto(getActivity(), getFragment()));
        }
        break;
      }
      case 2: {
        if (!PermissionsManager.canWriteExternalStorage()) {
          requestWriteExternalStorage(type);
        } else {
          attachUriFileFlow(mDocumentHelper.chooseVideo(getActivity(), getFragment()));
        }
        break;
      }
      case 3: {
        if (!PermissionsManager.canWriteExternalStorage()) {
          requestWriteExternalStorage(type);
        } else {
          attachUriFileFlow(mDocumentHelper.chooseDocument(getActivity(), getFragment()));
        }
        break;
      }
      case 4: {
        getFragment().startActivityForResult(PickLocationActivity.getIntent(getContext()), 1106);
        break;
      }
      case 5: {
        BaseActivity activity = getActivity();
        if (activity != null) {
          // Cleared so the 2001 result adds a new reminder instead of replacing one that was
          // clicked earlier.
          mPendingAttachModel = null;
          getFragment().startActivityForResult(ReminderSettingsActivity.getIntent(activity), 2001);
        }
        break;
      }
      case 6: {
        getFragment().startActivityForResult(new Intent(getContext(), AudioRecordActivity.class), 1108);
        break;
      }
      case 7: {
        if (!PermissionsManager.canReadContacts()) {
          requestReadContacts();
        } else {
          Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
          getFragment().startActivityForResult(intent, 1107);
        }
        break;
      }
      // Types 9, 12 and 13 add an empty row at the end of the checklist: a plain row, an enhanced
      // row and a template row.
      case 9: {
        getModel().addCheckModel(getModel().getCheckList().size(), new CheckItemModel(""));
        break;
      }
      case 12: {
        getModel().addCheckModelEnhanced(getModel().getCheckList().size(), new CheckItemModel(""));
        break;
      }
      case 13: {
        getModel().addTemplate(getModel().getCheckList().size(), new CheckItemModel(""));
        break;
      }
    }
  }

  /**
   * Each storage type maps to its own permission request code, so the answer can be tied back to
   * what was being added. A type with no mapping keeps -1, and no request is sent.
   */
  protected void requestWriteExternalStorage(int type) {
    int requestCode = -1;
    switch (type) {
      case 0: {
        requestCode = 8;
        break;
      }
      case 1: {
        requestCode = 5;
        break;
      }
      case 2: {
        requestCode = 6;
        break;
      }
      case 3: {
        requestCode = 9;
        break;
      }
      case 10: {
        requestCode = 11;
        break;
      }
      case 11: {
        requestCode = 12;
        break;
      }
    }
    if (requestCode > -1) {
      PermissionsManager.sendRequestWriteExternalStoragePermission(requestCode);
    }
  }

  protected void requestReadContacts() {
    PermissionsManager.sendRequestContactsPermission();
  }

  @Override public void onCheckItemAdded(int position) {
  }

  @Override public void onCheckItemRemoved() {
  }

  @Override public void onReminderAdded(int position) {
  }

  @Override public void onSettingsClick() {
  }

  public void onCreateGroupDoListFromTemplate(ItemViewModel model) {
    // A template with no non-empty rows is rejected with a toast before the creation dialog is
    // shown.
    if (!model.hasNotEmptyCheckItems()) {
      toast(getString(2131296817));
    } else {
      GroupDoListUtils.showCreateGdlDialog(getActivity(), model, true, true);
    }
  }

  /**
   * Marking done stamps the archive time with the current millis, and marking undone resets it to
   * 0. Name, priority, done state and color are then saved together.
   */
  public void onDone(boolean done) {
    if (done) {
      getModel().setArchiveAt(DateTime.now().getMillis());
    } else {
      getModel().setArchiveAt(0);
    }
    getModel().setDone(done);
    ItemManager.saveObservable(getModel().getId(), getModel().getName(), getModel().isPrioritized(), getModel().isDone(), getModel().getColor()).subscribe(MyObservers.empty());
    if (done) {
      AppManager.getAnalytics().archived();
    }
  }

  private void onChangeName() {
    // The dialog starts with the current name as both its preset text and its second text
    // argument. A confirmed value reaches onChangeName(String) through the observer below.
    TextInputDialog.inputTextObservable(getActivity(), getString(2131296501), getModel().getName(), getModel().getName(), 114689).subscribe(makeChangeNameObserver());
  }

  private void onChangeName(String name) {
    // An empty result is ignored. Otherwise title and name are both set, subclasses are told
    // through onNameChanged, and the same five fields as in onDone are saved.
    if (!TextUtils.isEmpty(name)) {
      getModel().setTitle(name);
      getModel().setName(name);
      onNameChanged(name);
      ItemManager.saveObservable(getModel().getId(), getModel().getName(), getModel().isPrioritized(), getModel().isDone(), getModel().getColor()).subscribe(MyObservers.empty());
    }
  }

  private Observer<? super String> makeChangeNameObserver() {
    return new Observer<String>() {
      @Override public void onCompleted() {
      }

      @Override public void onError(Throwable e) {
      }

      @Override public void onNext(String name) {
        onChangeName(name);
      }
    };
  }

  protected void onNameChanged(String name) {
  }

  /**
   * The target is chosen in this order: the item with id -10 itself, then items under root parent
   * -10 (kept only in memory), inbox, trash, -102, -103, -104, -105, and any other root as a
   * general list. getSortOrder reads back through the same chain, so the two must stay in step.
   */
  public void onSort(int order) {
    long parentId = getModel().getRootParentId();
    if (getModel().getId() == -10L) {
      AppManager.getPreferenceManager().setPrioritisedSortOrder(order);
    } else if (parentId == -10L) {
      mLocalSort = order;
    } else if (parentId == AppManager.getInstance().getAccount().getInboxId()) {
      AppManager.getPreferenceManager().setInboxSortOrder(order);
    } else if (parentId == AppManager.getInstance().getAccount().getTrashId()) {
      AppManager.getPreferenceManager().setTrashSortOrder(order);
    } else if (parentId == -102L) {
      AppManager.getPreferenceManager().setGdlSortOrder(order);
    } else if (parentId == -103L) {
      AppManager.getPreferenceManager().setTemplatesSortOrder(order);
    } else if (parentId == -104L) {
      AppManager.getPreferenceManager().setCompanySortOrder(order);
    } else if (parentId == -105L) {
      AppManager.getPreferenceManager().setRadarSortOrder(order);
    } else {
      AppManager.getPreferenceManager().setListSortOrder(order);
    }
  }

  public boolean isChanged() {
    return getModel().isChanged();
  }

  public boolean isPendingActivityResult() {
    return mPendingActivityResult;
  }

  /**
   * Returns early without a menu or a model. Each item is looked up by id and skipped when the
   * menu does not contain it, so the same code serves menus with different item sets.
   */
  public void onPrepareOptionsMenu(Menu menu) {
    if (menu == null) {
      return;
    }
    if (getModel() == null) {
      return;
    }

    MenuItem edit = menu.findItem(R.id.edit);
    MenuItem done = menu.findItem(R.id.done);
    MenuItem undone = menu.findItem(R.id.undone);
    MenuItem star = menu.findItem(R.id.star);
    MenuItem unstar = menu.findItem(R.id.unstar);
    MenuItem lock = menu.findItem(R.id.lock);
    MenuItem unlock = menu.findItem(R.id.unlock);
    MenuItem share = menu.findItem(R.id.share);
    MenuItem shared = menu.findItem(R.id.shared);
    MenuItem move = menu.findItem(R.id.move);
    MenuItem remove = menu.findItem(R.id.remove);
    MenuItem name = menu.findItem(R.id.name);
    MenuItem emptyTrash = menu.findItem(R.id.empty_trash);
    MenuItem colors = menu.findItem(R.id.colors);
    MenuItem sync = menu.findItem(R.id.sync);
    MenuItem template = menu.findItem(R.id.template);
    MenuItem alreadyInvited = menu.findItem(R.id.item_already_invited);
    MenuItem settings = menu.findItem(R.id.item_settings);

    boolean isDone = getModel().isDone();
    boolean isStarred = getModel().isPrioritized();
    // An item counts as shared when either sharing flag is set.
    boolean isShared = getModel().isShared() || getModel().isSharedStatus();
    boolean isLocked = getModel().isProtected();
    // isRoot() marks a system item, which hides most actions below regardless of the permission
    // flags.
    boolean isSystem = getModel().isRoot();
    boolean isCanEdit = getModel().isCanEdit();
    boolean isTemplate = getModel().isTemplate();
    boolean isEnhanced = getModel().isEnhanced();

    boolean isAllowRemove = getModel().canDelete();
    boolean isAllowEdit = getModel().canEdit();
    getModel().canShare();
    boolean isAllowMove = getModel().canMove();
    getModel().canCopy();

    // Visibility follows what the model allows, and enablement follows isCanEdit, so an action can
    // show yet stay disabled.
    if (edit != null) {
      edit.setVisible(isAllowEdit);
      edit.setEnabled(isCanEdit);
    }
    if (done != null) {
      done.setVisible(!isDone && !isSystem);
      done.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
      done.setEnabled(isCanEdit);
    }
    if (undone != null) {
      // Unlike done, undone is hidden rather than only disabled when the item cannot be edited.
      undone.setVisible(isDone && !isSystem && isCanEdit);
      undone.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
      undone.setEnabled(isCanEdit);
    }
    if (star != null) {
      star.setVisible(!isStarred && !isDone && !isSystem);
      star.setEnabled(isCanEdit);
    }
    if (unstar != null) {
      unstar.setVisible(isStarred && !isDone && !isSystem);
      unstar.setEnabled(isCanEdit);
    }
    if(settings!=null){
      settings.setVisible(isAllowEdit && !isSystem);
    }
    if (lock != null) {
      lock.setVisible(!isLocked && !isDone && !isSystem);
      lock.setEnabled(isCanEdit);
    }
    if (unlock != null) {
      unlock.setVisible(isLocked && !isDone && !isSystem);
      unlock.setEnabled(isCanEdit);
    }
    if (share != null) {
      // Share and shared are exclusive on isShared, and both are hidden for system, done or
      // template items.
      share.setVisible(!isSystem && !isDone && !isShared && !isTemplate);
      share.setEnabled(isCanEdit);
    }
    if (shared != null) {
      shared.setVisible(!isSystem && !isDone && isShared && !isTemplate);
      shared.setEnabled(isCanEdit);
    }
    if (move != null) {
      move.setVisible(isAllowMove && !isDone && !isSystem && !isEnhanced);
      move.setEnabled(isCanEdit);
    }
    if (remove != null) {
      remove.setVisible(isAllowRemove && !isSystem);
      remove.setEnabled(isCanEdit);
    }
    if (name != null) {
      name.setVisible(isAllowEdit && getModel().isList() && !isSystem);
      name.setEnabled(isCanEdit);
    }
    // Shown only on the trash item itself, matched by the account's trash id.
    if (emptyTrash != null) {
      emptyTrash.setVisible(getModel().getId() == AppManager.getInstance().getAccount().getTrashId());
    }
    if (sync != null) {
      sync.setVisible(!getModel().isRootDirectory());
      sync.setEnabled(isCanEdit);
    }
    if (colors != null) {
      boolean visible = !isSystem && !isDone;
      colors.setVisible(visible);
      colors.setEnabled(isCanEdit);
      // The color view is set up only when the item is visible, which avoids configuring a hidden
      // view.
      if (visible) {
        initColorMenuItem(colors);
      }
    }
    if (template != null) {
      // Offered only for a stored, enhanced item that is not already a template.
      template.setVisible(getModel().isEnhanced() && !getModel().isTemplate() && !getModel().isNew());
    }
    if (alreadyInvited != null) {
      alreadyInvited.setVisible(isShared);
    }
  }

  /**
   * Gives the action view the model's type, color and edit flag, then attaches it to the menu
   * item. Other action view types are left alone.
   */
  protected void initColorMenuItem(MenuItem item) {
    if (item.getActionView() instanceof ColorsActionView) {
      ((ColorsActionView) item.getActionView()).setType(getModel().getType()).setColor(getModel().getColor()).setEnabled(getModel().isCanEdit());
      ((ColorsActionView) item.getActionView()).initialize((MenuItemImpl) item, 0);
    }
  }

  /**
   * Returns true when the item was handled. Search, notifications, settings and item settings fall
   * through to false when no activity is available.
   */
  public boolean onOptionsItemSelected(MenuItem item, final BaseFragment fragment) {
    switch (item.getItemId()) {
      case R.id.colors: {
        Intent intent = item.getIntent();
        if (intent != null) {
          // The chosen color arrives as a resource id in the item's intent extras, and some ids
          // stand for actions rather than colors. getExtras() is called without a null check once
          // the intent exists.
          int colorRes = intent.getExtras().getInt("com.symezo.android.COLOR_SELECTED_EXTRA");
          switch (colorRes) {
            case 2131689479:
              // This choice clears done and priority and sets the color from the resource id, then
              // saves all five fields.
              getModel().setDone(false);
              getModel().setPrioritized(false);
              getModel().setColor(AppManager.getColor(colorRes));
              ItemManager.saveObservable(getModel().getId(), getModel().getName(), getModel().isPrioritized(), getModel().isDone(), getModel().getColor()).subscribe(MyObservers.empty());
              break;
            case 2131689480:
              // This choice only turns on priority and saves; the color is left as it was.
              getModel().setDone(false);
              getModel().setPrioritized(true);
              ItemManager.saveObservable(getModel().getId(), getModel().getName(), getModel().isPrioritized(), getModel().isDone(), getModel().getColor()).subscribe(MyObservers.empty());
              break;
            case 2131689481:
              showShareMenu();
              break;
            default:
              // Any other id is treated as a plain color and only the color column is saved.
              onChangeColor(AppManager.getColor(colorRes));
              break;
          }
          // Runs for every branch, so the action view always shows the model's current color
          // afterwards.
          onColorMenuItemSelected(item);
        }
        return true;
      }
      case R.id.unstar: {
        onPrioritize(false);
        return true;
      }
      case R.id.lock: {
        onProtect(true);
        return true;
      }
      case R.id.unlock: {
        onProtect(false);
        return true;
      }
      case R.id.share:
      case R.id.shared:
      case R.id.share_not_shared: {
        showShareMenu();
        return true;
      }
      case R.id.done: {
        onDone(true);
        return true;
      }
      case R.id.undone: {
        onDone(false);
        return true;
      }
      case R.id.name: {
        onChangeName();
        return true;
      }
      case R.id.move: {
        onMove(fragment);
        return true;
      }
      case R.id.remove: {
        onDelete();
        return true;
      }
      case R.id.sync: {
        AppManager.getInstance().getAccount().requestSync(false);
        return true;
      }
      case R.id.star: {
        onPrioritize(true);
        return true;
      }
      case R.id.copy: {
        // The copy is made from the server id, the name and the color as a hex string.
        ItemManager.copy(getModel().getServerId(), getModel().getName(), Colors.toHexString(getModel().getColor())).subscribe(MyObservers.empty());
        return true;
      }
      case R.id.empty_trash: {
        // Trash is emptied only on a confirmed answer, with a progress dialog bound to the
        // fragment passed in.
        ConfirmDialog.confirm(getActivity(), getString(2131296435), "").subscribe(new Action1<Boolean>() {
          @Override public void call(Boolean confirm) {
            if (confirm) {
              fragment.bindWithProgress(ItemManager.emptyTrashObservable(), AppManager.getString(2131296646)).subscribe(MyObservers.empty());
            }
          }
        });
        return true;
      }
      case R.id.search: {
        BaseActivity activity = getActivity();
        if (activity != null) {
          activity.startActivity(new Intent(activity, SearchItemsActivity.class));
          return true;
        }
        break;
      }
      case R.id.template: {
        onTemplate();
        return true;
      }
      case R.id.notifications: {
        BaseActivity activity = getActivity();
        if (activity != null) {
          NotificationListActivity.start(activity);
          return true;
        }
        break;
      }
      case R.id.settings: {
        BaseActivity activity = getActivity();
        if (activity != null) {
          activity.startActivity(new Intent(activity, SettingsActivity.class));
          return true;
        }
        break;
      }
      case R.id.item_already_invited: {
        showAlreadyInvitedMenu();
        return true;
      }
      case R.id.item_settings: {
        BaseActivity activity = getActivity();
        if(activity != null) {
             // An item without a server id yet cannot open its settings; a toast is shown instead,
             // and the menu event still counts as handled.
             if(getModel().getServerId() <=0L){
                 toast(getString(2131296536));
             }else {
                 getFragment().startActivityForResult(ItemSettingsActivity.getIntent(activity,getModel()), 2004);
             }
              return true;
        }
        break;
      }
    }
    return false;
  }

  protected void showAlreadyInvitedMenu() {

  }

  private void onTemplate() {
    // Saved as a template with a sync request. On success the app returns to MainActivity showing
    // id -103, and CLEAR_TOP removes the activities above it. Failures are only logged.
    saveItem(false, true, true)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<ItemViewModel>() {
          @Override public void onCompleted() {
          }

          @Override public void onError(Throwable e) {
            Timber.e(e, "Could not create template - %s", e.toString());
          }

          @Override public void onNext(ItemViewModel model) {
            if (getActivity() != null) {
              getActivity().startActivity(new Intent(getActivity(), MainActivity.class).putExtra("com.symezo.android.Extra.ITEM_ID_EXTRA", -103L).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
          }
        });
  }

  protected void onColorMenuItemSelected(MenuItem item) {
    if (item.getActionView() instanceof ColorsActionView) {
      ((ColorsActionView) item.getActionView()).setType(getModel().getType()).setColor(getModel().getColor());
    }
  }

  /**
   * Only the color column is saved here, not the name, done or priority fields.
   */
  private void onChangeColor(int color) {
    getModel().setColor(color);
    ItemManager.saveColorObservable(getModel().getId(), getModel().getColor()).subscribe(MyObservers.empty());
  }

  /**
   * The priority time is the current millis when set and 0 when cleared, and it is not passed to
   * the save call below, which stores only id, name, priority, done and color.
   */
  public void onPrioritize(boolean priority) {
    getModel().setPrioritized(priority);
    if (priority) {
      getModel().setPrioritizedAt(DateTime.now().getMillis());
    } else {
      getModel().setPrioritizedAt(0);
    }
    ItemManager.saveObservable(getModel().getId(), getModel().getName(), getModel().isPrioritized(), getModel().isDone(), getModel().getColor()).subscribe(new Observer<Void>() {
      @Override public void onCompleted() {
      }

      @Override public void onError(Throwable e) {
      }

      @Override public void onNext(Void o) {
      }
    });
  }

  /**
   * Toggles protection based on the model's current flag.
   */
  public void onProtect() {
    onProtect(!getModel().isProtected());
  }

  private void onProtect(final boolean protect) {
    final BaseActivity activity = getActivity();
    if (activity == null) {
      return;
    }
    Observable<ItemViewModel> itemViewModelObservable;
    // Unsaved edits must be saved first. A declined save makes the observable empty, so no
    // password prompt appears.
    if (isChanged() && getModel().canEdit()) {
      itemViewModelObservable = onSaveObservable(true);
    } else {
      itemViewModelObservable = Observable.just(getModel());
    }

    activity.bind(itemViewModelObservable.flatMap(new Func1<ItemViewModel, Observable<String>>() {
      @Override public Observable<String> call(ItemViewModel itemViewModel) {
        // The password is asked for only when the item has a non-negative id. The title depends on
        // whether protecting or unprotecting.
        return (itemViewModel.getId() >= 0) ? TextInputDialog.inputTextObservable(getActivity(), (protect) ? getString(2131296476) : getString(2131296505), "", getString(2131296461), 129) : Observable.<String>empty();
      }
    })).subscribe(makeProtectObserver(protect));
  }

  private Observer<? super String> makeProtectObserver(final boolean protect) {
    return new Observer<String>() {
      @Override public void onCompleted() {
      }

      @Override public void onError(Throwable e) {
      }

      @Override public void onNext(final String password) {
        if (protect) {
          // Both the plain password and its SHA-1 hash are kept on the model and then stored
          // together.
          getModel().setPassword(password, CryptUtils.SHA1(password));
          onProtectChanged(password);
          // save password
          ItemManager.changePasswordObservable(getModel().getId(), getModel().getPassword(), getModel().getPasswordHash()).subscribe(MyObservers.empty());
          AppManager.getAnalytics().protectItem();
        } else {
          final BaseActivity activity = getActivity();
          if (activity != null) {
            // To unprotect, the entered password is checked against the stored row under a
            // progress dialog. The password fields are cleared and saved only when the check
            // returns true; a wrong password changes nothing.
            activity.bindWithProgress(ItemManager.checkPasswordFlow(Observable.just(password), ItemManager.getItemRowObservable(getModel().getId())).doOnNext(new Action1<Boolean>() {
              @Override public void call(Boolean isUnlocked) {
                if (isUnlocked) {
                  getModel().setPassword("", "");
                  onProtectChanged(password);
                  // save password
                  ItemManager.changePasswordObservable(getModel().getId(), getModel().getPassword(), getModel().getPasswordHash()).subscribe(MyObservers.empty());
                }
              }
            }), getString(2131296646)).subscribe(MyObservers.empty());
          }
        }
      }
    };
  }

  protected void onProtectChanged(String password) {
  }

  /**
   * Asks whether to save. A yes calls the onSaved hook and then saves. A no returns an empty
   * observable, so later flatMap steps in the caller never run.
   */
  private Observable<ItemViewModel> onSaveObservable(final boolean requestSync) {
    return ConfirmDialog.confirm(getActivity(), getString(2131296482), "").flatMap(new Func1<Boolean, Observable<ItemViewModel>>() {
      @Override public Observable<ItemViewModel> call(Boolean saveConfirm) {
        if (saveConfirm) {
          onSaved();
          return saveItem(requestSync);
        } else {
          return Observable.empty();
        }
      }
    });
  }

  protected void onSaved() {
  }

  /**
   * Returns empty without an activity. After the publish stream completes, analytics are logged
   * for enhanced items, and the action receives the share model only if a publish link now exists.
   */
  public Observable<PublishModel> sendObservable(final Action1<ItemShareModel> action) {
    final BaseActivity activity = getActivity();
    return (activity == null) ? Observable.<PublishModel>empty() : activity
        .bindWithProgress(prepareShareObservable(), AppManager.getString(2131296646))
        .doOnCompleted(new Action0() {
          @Override public void call() {
            if (getModel().isEnhanced()) {
              AppManager.getAnalytics().sendGdl();
            }
            if (action != null && !TextUtils.isEmpty(getModel().getPublishLink())) {
              action.call(getModel().getShareModel());
            }
          }
        });
  }

  public Observable<PublishModel> prepareShareObservable() {
    // Offline with no existing publish link stops early with a toast. Offline with a link goes on.
    if (!NetworkUtils.isConnected() && TextUtils.isEmpty(getModel().getPublishLink())) {
      toast(getString(2131296525));
      return Observable.empty();
    } else {
      Observable<ItemViewModel> startObservable = (isChanged()) ? onSaveObservable(false) : Observable.just(getModel());
      return startObservable.flatMap(new Func1<ItemViewModel, Observable<Boolean>>() {
        @Override public Observable<Boolean> call(ItemViewModel model) {
          // No sync is needed for a negative id or an item that already has a server id; otherwise
          // a sync is requested. With id -1 this emits true, but the next step still returns empty
          // because it needs a non-negative id.
          return (model.getId() < 0) ? Observable.just(true) : (model.getServerId() > 0) ? Observable.just(true) : RequestSyncManager.getInstance().requestSync(0L);
        }
      }).flatMap(new Func1<Boolean, Observable<PublishModel>>() {
        @Override public Observable<PublishModel> call(Boolean syncCompleted) {
          if (syncCompleted && getModel().getId() >= 0) {
            // Reloads the item from the local store after the sync so the share model carries
            // server-side values. The cursor is closed in finally even if readItem throws.
            Cursor cursor = AppManager.getInstance().getUIDataProvider().getItemByLocalId(getModel().getId());
            try {
              getModel().readItem(cursor);
            } finally {
              cursor.close();
            }
            return ItemManager.publishObservable(getModel().getShareModel());
          } else {
            return Observable.empty();
          }
        }
      }).doOnNext(new Action1<PublishModel>() {
        @Override public void call(PublishModel publishModel) {
          // The returned publish data is stored on the model; sendObservable reads the publish
          // link afterwards.
          getModel().setPublishModel(publishModel);
        }
      });
    }
  }

  private void onDelete() {
    final BaseActivity activity = getActivity();
    if (activity != null) {
      // The confirm text differs for lists and for single items.
      final String text = getString(getModel().isList() ? 2131296458 : 2131296459);
      ConfirmDialog.confirm(activity, text, "").subscribe(new Observer<Boolean>() {
        @Override public void onCompleted() {
        }

        @Override public void onError(Throwable e) {
        }

        @Override public void onNext(Boolean confirm) {
          if (confirm) {
            onDeleteConfirm();
          }
        }
      });
    }
  }

  protected void onDeleteConfirm() {
    // Deletion is identified by local id, owner and parent, and runs without waiting for the
    // result.
    ItemManager.deleteObservable(getModel().getId(), getModel().getOwnerId(), getModel().getParentId()).subscribe(MyObservers.empty());
  }

  private void onMove(final BaseFragment fragment) {
    final BaseActivity activity = getActivity();
    if (activity != null) {
      Observable<ItemViewModel> saveObservable;
      // Same rule as protecting: pending edits must be confirmed and saved before moving, and
      // declining cancels the move.
      if (isChanged()) {
        saveObservable = onSaveObservable(true);
      } else {
        saveObservable = Observable.just(getModel());
      }
      activity.bind(saveObservable.doOnNext(new Action1<ItemViewModel>() {
        @Override public void call(ItemViewModel model) {
          // Only a stored item opens MoveActivity. The flag is set first so callers see a result
          // is pending until onActivityResult clears it.
          if (model.getId() >= 0) {
            mPendingActivityResult = true;
            Intent intent = new Intent(activity, MoveActivity.class);
            intent.putExtra("com.symezo.android.Extra.ITEM_PARENT_ID_EXTRA", getModel().getParentId());
            intent.putExtra("com.symezo.android.Extra.ITEM_ID_EXTRA", getModel().getId());
            fragment.startActivityForResult(intent, 1109);
          }
        }
      })).subscribe(MyObservers.empty());
    }
  }

  /**
   * Same dispatch order as onSort. Under root parent -10 the in-memory value wins when set, and
   * otherwise the prioritised preference is used.
   */
  public int getSortOrder() {
    long parentId = getModel().getRootParentId();
    int sort;
    if (getModel().getId() == -10L) {
      sort = AppManager.getPreferenceManager().getPrioritisedSortOrder();
    } else if (parentId == -10L) {
      sort = (mLocalSort == null) ? AppManager.getPreferenceManager().getPrioritisedSortOrder() : mLocalSort;
    } else if (parentId == AppManager.getInstance().getAccount().getInboxId()) {
      sort = AppManager.getPreferenceManager().getInboxSortOrder();
    } else if (parentId == AppManager.getInstance().getAccount().getTrashId()) {
      sort = AppManager.getPreferenceManager().getTrashSortOrder();
    } else if (parentId == -102L) {
      sort = AppManager.getPreferenceManager().getGdlSortOrder();
    } else if (parentId == -103L) {
      sort = AppManager.getPreferenceManager().getTemplatesSortOrder();
    } else if (parentId == -104L) {
      sort = AppManager.getPreferenceManager().getCompanySortOrder();
    } else if (parentId == -105L) {
      sort = AppManager.getPreferenceManager().getRadarSortOrder();
    } else {
      sort = AppManager.getPreferenceManager().getListsSortOrder();
    }
    return sort;
  }

  /**
   * Same dispatch as getSortOrder, but for whether section titles are shown.
   */
  public boolean isShowSectionTitles() {
    long parentId = getModel().getRootParentId();
    boolean isShow;
    if (getModel().getId() == -10L) {
      isShow = AppManager.getPreferenceManager().isPrioritizedShowSectionTitles();
    } else if (parentId == -10L) {
      isShow = (mLocalShowSectionTitles == null) ? AppManager.getPreferenceManager().isPrioritizedShowSectionTitles() : mLocalShowSectionTitles;
    } else if (parentId == AppManager.getInstance().getAccount().getInboxId()) {
      isShow = AppManager.getPreferenceManager().isInboxShowSectionTitles();
    } else if (parentId == AppManager.getInstance().getAccount().getTrashId()) {
      isShow = AppManager.getPreferenceManager().isTrashShowSectionTitles();
    } else if (parentId == -102L) {
      isShow = AppManager.getPreferenceManager().isGdlShowSectionTitles();
    } else if (parentId == -103L) {
      isShow = AppManager.getPreferenceManager().isTemplatesShowSectionTitles();
    } else if (parentId == -104L) {
      isShow = AppManager.getPreferenceManager().isCompanyShowSectionTitles();
    } else if (parentId == -105L) {
      isShow = AppManager.getPreferenceManager().isRadarShowSectionTitles();
    } else {
      isShow = AppManager.getPreferenceManager().isListsShowSectionTitles();
    }
    return isShow;
  }

  /**
   * Writes through the same chain. Under root parent -10 only the in-memory field changes and no
   * preference is written.
   */
  protected void onShowSectionTitles(boolean show) {
    long parentId = getModel().getRootParentId();
    if (getModel().getId() == -10L) {
      AppManager.getPreferenceManager().setPrioritizedShowSectionTitles(show);
    } else if (parentId == -10L) {
      mLocalShowSectionTitles = show;
    } else if (parentId == AppManager.getInstance().getAccount().getInboxId()) {
      AppManager.getPreferenceManager().setInboxShowSectionTitles(show);
    } else if (parentId == AppManager.getInstance().getAccount().getTrashId()) {
      AppManager.getPreferenceManager().setTrashShowSectionTitles(show);
    } else if (parentId == -102L) {
      AppManager.getPreferenceManager().setGdlShowSectionTitles(show);
    } else if (parentId == -103L) {
      AppManager.getPreferenceManager().setTemplatesShowSectionTitles(show);
    } else if (parentId == -104L) {
      AppManager.getPreferenceManager().setCompanyShowSectionTitles(show);
    } else if (parentId == -105L) {
      AppManager.getPreferenceManager().setRadarShowSectionTitles(show);
    } else {
      AppManager.getPreferenceManager().setListsShowSectionTitles(show);
    }
  }

  /**
   * Same dispatch, for whether done rows are shown.
   */
  public boolean isShowDone() {
    long parentId = getModel().getRootParentId();
    boolean show;
    if (getModel().getId() == -10L) {
      show = AppManager.getPreferenceManager().isPrioritizedShowDone();
    } else if (parentId == -10L) {
      show = (mLocalShowDone == null) ? AppManager.getPreferenceManager().isPrioritizedShowDone() : mLocalShowDone;
    } else if (parentId == AppManager.getInstance().getAccount().getInboxId()) {
      show = AppManager.getPreferenceManager().isInboxShowDone();
    } else if (parentId == AppManager.getInstance().getAccount().getTrashId()) {
      show = AppManager.getPreferenceManager().isTrashShowDone();
    } else if (parentId == -102L) {
      show = AppManager.getPreferenceManager().isGdlShowDone();
    } else if (parentId == -103L) {
      show = AppManager.getPreferenceManager().isTemplatesShowDone();
    } else if (parentId == -104L) {
      show = AppManager.getPreferenceManager().isCompanyShowDone();
    } else if (parentId == -105L) {
      show = AppManager.getPreferenceManager().isRadarShowDone();
    } else {
      show = AppManager.getPreferenceManager().isListsShowDone();
    }
    return show;
  }

  /**
   * Mirror of isShowDone. Each branch writes the preference that isShowDone reads in the same
   * branch.
   */
  public void onShowDone(boolean isShow) {
    long parentId = getModel().getRootParentId();
    if (getModel().getId() == -10L) {
      AppManager.getPreferenceManager().setPrioritizedShowDone(isShow);
    } else if (parentId == -10L) {
      mLocalShowDone = isShow;
    } else if (parentId == AppManager.getInstance().getAccount().getInboxId()) {
      AppManager.getPreferenceManager().setInboxShowDone(isShow);
    } else if (parentId == AppManager.getInstance().getAccount().getTrashId()) {
      AppManager.getPreferenceManager().setTrashShowDone(isShow);
    } else if (parentId == -102L) {
      AppManager.getPreferenceManager().setGdlShowDone(isShow);
    } else if (parentId == -103L) {
      AppManager.getPreferenceManager().setTemplatesShowDone(isShow);
    } else if (parentId == -104L) {
      AppManager.getPreferenceManager().setCompanyShowDone(isShow);
    } else if (parentId == -105L) {
      AppManager.getPreferenceManager().setRadarShowDone(isShow);
    } else {
      AppManager.getPreferenceManager().setListsShowDone(isShow);
    }
  }

  /**
   * Same dispatch, for whether lists are placed before other rows.
   */
  public boolean isListsFirst() {
    long parentId = getModel().getRootParentId();
    boolean isListsFirst;
    if (getModel().getId() == -10L) {
      isListsFirst = AppManager.getPreferenceManager().isPrioritizedListsFirst();
    } else if (parentId == -10L) {
      isListsFirst = (mLocalListFirst == null) ? AppManager.getPreferenceManager().isPrioritizedListsFirst() : mLocalListFirst;
    } else if (parentId == AppManager.getInstance().getAccount().getInboxId()) {
      isListsFirst = AppManager.getPreferenceManager().isInboxListsFirst();
    } else if (parentId == AppManager.getInstance().getAccount().getTrashId()) {
      isListsFirst = AppManager.getPreferenceManager().isTrashListsFirst();
    } else if (parentId == -102L) {
      isListsFirst = AppManager.getPreferenceManager().isGdlListsFirst();
    } else if (parentId == -103L) {
      isListsFirst = AppManager.getPreferenceManager().isTemplatesListsFirst();
    } else if (parentId == -104L) {
      isListsFirst = AppManager.getPreferenceManager().isCompanyListsFirst();
    } else if (parentId == -105L) {
      isListsFirst = AppManager.getPreferenceManager().isRadarListsFirst();
    } else {
      isListsFirst = AppManager.getPreferenceManager().isListsFirst();
    }
    return isListsFirst;
  }

  /**
   * Mirror of isListsFirst, setting the matching preference or the in-memory field.
   */
  protected void onListsFirst(boolean isFirst) {
    long parentId = getModel().getRootParentId();
    if (getModel().getId() == -10L) {
      AppManager.getPreferenceManager().setPrioritizedListsFirsts(isFirst);
    } else if (parentId == -10L) {
      mLocalListFirst = isFirst;
    } else if (parentId == AppManager.getInstance().getAccount().getInboxId()) {
      AppManager.getPreferenceManager().setInboxListsFirsts(isFirst);
    } else if (parentId == AppManager.getInstance().getAccount().getTrashId()) {
      AppManager.getPreferenceManager().setTrashListsFirsts(isFirst);
    } else if (parentId == -102L) {
      AppManager.getPreferenceManager().setGdlListsFirsts(isFirst);
    } else if (parentId == -103L) {
      AppManager.getPreferenceManager().setTemplatesListsFirsts(isFirst);
    } else if (parentId == -104L) {
      AppManager.getPreferenceManager().setCompanyListsFirsts(isFirst);
    } else if (parentId == -105L) {
      AppManager.getPreferenceManager().setRadarListsFirsts(isFirst);
    } else {
      AppManager.getPreferenceManager().setListsFirsts(isFirst);
    }
  }

  public String getRootParentTag() {
    long parentId = getModel().getRootParentId();
    // Maps the root parent to a tag string for the lists, -10, inbox or trash roots, and returns
    // null for every other root.
    return (parentId == AppManager.getInstance().getAccount().getListsId()) ?
      AppManager.getString(2131296914) :
      (parentId == -10L) ?
        AppManager.getString(2131296915) :
        (parentId == AppManager.getInstance().getAccount().getInboxId()) ?
          AppManager.getString(2131296913) :
          (parentId == AppManager.getInstance().getAccount().getTrashId()) ?
            AppManager.getString(2131296917) : null;
  }

  /**
   * The new parent is applied and the changed flag cleared, so isChanged() does not report the
   * move as a pending edit before the move is stored.
   */
  protected void onMoveConfirm(Long parentId) {
    getModel().setParentId(parentId);
    getModel().setChanged(false);
    ItemManager.moveObservable(parentId, getModel().getId()).subscribe(MyObservers.empty());
  }

  protected void onMoveCancel() {
  }

  @Override public void onRefresh() {
  }

  public void showShareMenu() {
  }

  private void showDeleteConfirm(Observer<Boolean> observer) {
    // The confirm buttons use fixed string resources and a color resource for the dialog.
    ConfirmDialog.confirm(getActivity(), null, getString(2131296434), getString(2131296451), AppManager.getColor(2131689480)).subscribe(observer);
  }

  /**
   * After confirmation, empty checklist rows are removed, the item is synced so it has a server
   * id, and then it is frozen on the server. A confirmed result shows a dialog and calls
   * onFreezed. Any error shows a toast and hides the activity's progress.
   */
  public void toggleFreeze() {
    ConfirmDialog.confirm(getActivity(), getString(2131296492), getString(2131296463), getString(2131296475), getString(2131296390))
        .flatMap(new Func1<Boolean, Observable<Boolean>>() {
          @Override public Observable<Boolean> call(final Boolean confirm) {
            return confirm ?
              freezeObservable(getModel().removeEmptyCheckItems()).flatMap(new Func1<ItemViewModel, Observable<Boolean>>() {
                @Override public Observable<Boolean> call(ItemViewModel model) {
                  return Observable.just(true);
                }
              }) : Observable.just(confirm);
          }
        }).doOnNext(new Action1<Boolean>() {
      @Override public void call(Boolean confirm) {
        if (confirm) {
          dialog(getString(2131296492), getString(2131296464));
          onFreezed();
        }
      }
    }).doOnError(new Action1<Throwable>() {
      @Override public void call(Throwable throwable) {
        toast(getString(2131296527));
        BaseActivity activity = getActivity();
        if (activity != null) {
          activity.hideProgress();
        }
      }
    }).subscribe(MyObservers.empty());
  }

  protected void onFreezed() {
  }

  /**
   * Order matters: local save, then remote sync until a server id exists, then the freeze API call
   * with that id, then a remote sync again. The whole chain runs under one progress dialog.
   */
  private Observable<ItemViewModel> freezeObservable(final ItemViewModel viewModel) {
    return bindWithProgress(syncFullObservable(viewModel).concatMap(new Func1<ItemViewModel, Observable<? extends ItemViewModel>>() {
      @Override public Observable<? extends ItemViewModel> call(final ItemViewModel model) {
        return AppManager.getInstance().getApi().freeze(model.getServerId()).subscribeOn(Schedulers.io()).flatMap(new Func1<Response, Observable<ItemViewModel>>() {
          @Override public Observable<ItemViewModel> call(Response response) {
            return syncRemoteObservable(model);
          }
        });
      }
    }), getString(2131296646), false);
  }

  /**
   * Saves locally when needed and then makes sure the model has a server id.
   */
  private static Observable<ItemViewModel> syncFullObservable(final ItemViewModel model) {
    return syncLocalObservable(model).concatMap(new Func1<ItemViewModel, Observable<? extends ItemViewModel>>() {
      @Override public Observable<? extends ItemViewModel> call(ItemViewModel model) {
        return syncRemoteObservable(model);
      }
    });
  }

  private static Observable<ItemViewModel> syncLocalObservable(final ItemViewModel model) {
    return Observable.just(model).concatMap(new Func1<ItemViewModel, Observable<? extends ItemViewModel>>() {
      @Override public Observable<? extends ItemViewModel> call(ItemViewModel model) {
        // A model with id zero or below has never been stored, so it is saved first. Otherwise it
        // passes through unchanged.
        return (model.getId() <= 0) ? ItemManager.saveObservable(model, false) : Observable.just(model);
      }
    });
  }

  private static Observable<ItemViewModel> syncRemoteObservable(final ItemViewModel model) {
    return Observable.just(model).concatMap(new Func1<ItemViewModel, Observable<? extends ItemViewModel>>() {
      @Override public Observable<? extends ItemViewModel> call(final ItemViewModel model) {
        // Without a server id a sync is requested. A false result is filtered out, so the stream
        // ends with no model and later steps do not run.
        return (model.getServerId() <= 0) ? RequestSyncManager.getInstance().requestSync(0L, true).filter(new Func1<Boolean, Boolean>() {
          @Override public Boolean call(Boolean syncCompleted) {
            return syncCompleted;
          }
        }).flatMap(new Func1<Boolean, Observable<ItemViewModel>>() {
          @Override public Observable<ItemViewModel> call(Boolean aBoolean) {
            // After a successful sync, the server id is copied from the stored row. If the row is
            // missing, the model is emitted with its old server id.
            ItemRow itemRow = AppManager.getInstance().getUIDataProvider().get(model.getId(), ItemRow.class);
            if (itemRow != null) {
              model.setServerId(itemRow.getServerId());
            }
            return Observable.just(model);
          }
        }) : Observable.just(model);
      }
    });
  }

  public void openAssignRoles() {
    BaseActivity activity = getActivity();
    if (activity != null) {
      activity.startActivity(AssignRolesActivity.getIntent(activity, getModel().getAssignRoles()));
    }
  }

  /**
   * Calls onConfirm only for a true answer. Completion and errors are ignored, so a failed dialog
   * does nothing.
   */
  abstract class ConfirmObserver implements Observer<Boolean> {
    @Override public void onCompleted() {
    }

    @Override public void onError(Throwable e) {
    }

    @Override public void onNext(Boolean confirm) {
      if (confirm) {
        onConfirm();
      }
    }

    protected abstract void onConfirm();
  }

}
