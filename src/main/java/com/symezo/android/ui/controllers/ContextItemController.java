/*
 * Handles the popup menu and taps for items shown in a list. It implements the list adapter's and
 * popup menu's listener interfaces and reads the chosen item from the local UI data provider into
 * an ItemViewModel, which it holds as the controller's model. Menu choices then go to the
 * inherited ItemController handlers, which act on whichever item was read last. A tap runs one
 * Boolean observable, which may be a join-request confirmation, a sync, a password check, an AI
 * suggestion dialog or a template action sheet; a true result opens a list or item screen.
 * Prioritize, delete and move pair each action with its reverse so an undo snackbar can replay it.
 */
package com.symezo.android.ui.controllers;

import android.content.Intent;
import android.database.Cursor;
import android.support.design.widget.Snackbar;
import android.text.Html;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;

import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.api.models.ItemModel;
import com.symezo.android.api.models.PublishModel;
import com.symezo.android.db.dataproviders.UIDataProvider;
import com.symezo.android.db.rows.ItemRow;
import com.symezo.android.managers.ItemManager;
import com.symezo.android.managers.RequestSyncManager;
import com.symezo.android.managers.SoundManager;
import com.symezo.android.ui.activities.BaseActivity;
import com.symezo.android.ui.activities.ItemActivity;
import com.symezo.android.ui.activities.MainActivity;
import com.symezo.android.ui.adapters.ListItemAdapter;
import com.symezo.android.ui.dialogs.ConfirmDialog;
import com.symezo.android.ui.dialogs.MessageDialog;
import com.symezo.android.ui.dialogs.SuggestionDialog;
import com.symezo.android.ui.fragments.BaseFragment;
import com.symezo.android.ui.fragments.HomeScreenItemListFragment;
import com.symezo.android.ui.fragments.ItemListFragment;
import com.symezo.android.ui.models.InviteModel;
import com.symezo.android.ui.models.ItemShareModel;
import com.symezo.android.ui.models.ItemViewModel;
import com.symezo.android.ui.models.ListItemModel;
import com.symezo.android.ui.models.ProfileListsModel;
import com.symezo.android.ui.models.TipModel;
import com.symezo.android.ui.views.ContextMenuView;
import com.symezo.android.ui.views.PopupMenuView;
import com.symezo.android.ui.views.SnackbarHelper;
import com.symezo.android.ui.views.TipView;
import com.symezo.android.utils.GroupDoListUtils;
import com.symezo.android.utils.MyObservers;
import com.symezo.android.utils.attachments.IntentHelper;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;

import retrofit.client.Response;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public class ContextItemController extends ItemController implements ListItemAdapter.ViewListener,
		PopupMenuView.ViewListener {
	/**
	 * Root list id passed to every MainActivity or ItemActivity opened from onModelClick; it stays
	 * 0 until setRootParentId is called.
	 */
	private long mRootParentId;

	public ContextItemController(BaseActivity activity, BaseFragment fragment) {
		super(activity, fragment);
		// Holds the fragment weakly, so getFragment can return null once it is gone, which the
		// entry points below check.
		mFragment = new WeakReference<>(fragment);
		// Starts with an empty model so getModel has a value before the first item is read.
		setModel(new ItemViewModel());
	}

	@Override
	protected boolean shouldRegisterAppCallback() {
		return false;
	}

	@Override
	public boolean onMenuItemClick(final MenuItem item) {
		// Returns false only when the fragment is gone; otherwise the click counts as handled at
		// once, and the actual action runs later, after the optional password check.
		BaseFragment baseFragment = getFragment();
		if (baseFragment == null) {
			return false;
		}
		final Observable<Boolean> loadItem;

		// protected items ask for the password first, except for a few menu actions
		if (getModel().isProtected()
				&& item.getItemId() != 2131821009
				&& item.getItemId() != R.id.copy
				&& item.getItemId() != R.id.invite) {
			// Only the first Boolean of the pair is kept, and it decides whether the action runs;
			// the String half is dropped here, whereas onModelClick stores it as the plain
			// password.
			loadItem = ItemManager.checkPasswordObservable(getActivity(), getModel().getId())
					.flatMap(new Func1<Pair<Boolean, String>, Observable<Boolean>>() {
						@Override
						public Observable<Boolean> call(Pair<Boolean, String> pair) {
							return Observable.just(pair.first);
						}
					});
		} else {
			// Unprotected items and the exempted menu ids run the action without a prompt.
			loadItem = Observable.just(true);
		}
		baseFragment.bind(loadItem)
				.subscribe(new Action1<Boolean>() {
					@Override
					public void call(Boolean load) {
						// onOptionsItemSelected runs only on a true emission, so a false result
						// leaves the item untouched.
						if (load) {
							onOptionsItemSelected(item, baseFragment);
						}
					}
				});
		return true;
	}

	@Override
	public void prepareMenu(Menu menu) {
		ItemViewModel model = getModel();
		if (menu == null || model == null) {
			return;
		}
		// The base class prepares the menu first; the lines below then override visibility for
		// this popup.
		onPrepareOptionsMenu(menu);
		MenuItem changeName = menu.findItem(R.id.change_name);
		MenuItem invite = menu.findItem(R.id.invite);
		MenuItem doneItem = menu.findItem(R.id.done);
		MenuItem undoneItem = menu.findItem(R.id.undone);
		MenuItem priority = menu.findItem(R.id.prioritize);
		MenuItem unPriority = menu.findItem(R.id.un_prioritize);
		MenuItem protect = menu.findItem(R.id.protect);
		MenuItem unProtect = menu.findItem(R.id.un_protect);
		MenuItem share = menu.findItem(R.id.share);
		MenuItem shared = menu.findItem(R.id.shared);
		MenuItem changeColor = menu.findItem(R.id.change_color);
		// Two separate model checks: isCanEdit sets the enabled state and canEdit sets rename
		// visibility, so an entry can be shown yet disabled.
		boolean isCanEdit = getModel().isCanEdit();
		boolean canChangeName = getModel().canEdit();
		getModel().canDelete();
		getModel().canShare();
		getModel().canMove();
		getModel().canCopy();

		if (invite != null) {
			invite.setVisible(false);
		}
		if (changeName != null) {
			// Rename appears only for lists, and only when the model allows editing.
			changeName.setVisible(canChangeName && model.isList());
			changeName.setEnabled(isCanEdit);
		}
		if (doneItem != null) {
			doneItem.setVisible(false);
		}
		if (undoneItem != null) {
			undoneItem.setVisible(false);
		}
		if (priority != null) {
			// Exactly one of prioritize and un-prioritize is visible, chosen by the model's
			// current flag.
			priority.setVisible(!model.isPrioritized());
			priority.setEnabled(isCanEdit);
		}
		if (unPriority != null) {
			unPriority.setVisible(model.isPrioritized());
			unPriority.setEnabled(isCanEdit);
		}
		if (protect != null) {
			protect.setVisible(false);
		}
		if (unProtect != null) {
			unProtect.setVisible(false);
		}
		if (share != null) {
			share.setVisible(false);
		}
		if (shared != null) {
			shared.setVisible(false);
		}
		if (changeColor != null) {
			changeColor.setVisible(false);
		}
	}


	public void showContextMenu(final ContextMenuView view, final long itemId) {
		// Passes a null shared flag, so the value read from the database stands.
		showContextMenu(view, itemId, null);
	}

	private void showContextMenu(final ContextMenuView view, final long itemId, final Boolean isShared) {
		BaseFragment fragment = getFragment();
		if (fragment != null) {
			// Disabling the view stops a second tap from starting another read while this one is
			// pending; it is re-enabled only when the model arrives.
			view.setEnabled(false);
			// combineLatest waits for both the read and a 70 ms timer, so the popup appears no
			// sooner than 70 ms after the tap. For example, a 10 ms read shows the popup at about
			// 70 ms, while a 200 ms read shows it at about 200 ms.
			fragment.bind(Observable.combineLatest(makeReadItemObservable(itemId),
							Observable.timer(70, TimeUnit.MILLISECONDS),
							new Func2<ItemViewModel, Long, ItemViewModel>() {
								@Override
								public ItemViewModel call(ItemViewModel item, Long aLong) {
									return item;
								}
							}))
					.subscribeOn(Schedulers.computation())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Action1<ItemViewModel>() {
						@Override
						public void call(ItemViewModel model) {
							// A non-null flag from the list row overrides the shared state read
							// from the database.
							if (isShared != null) {
								model.setIsShared(isShared);
							}
							// Replaces the controller's model before the popup opens, so
							// prepareMenu and onMenuItemClick see this item.
							setModel(model);
							view.setEnabled(true);
							view.showPopup(ContextItemController.this, view);
						}
					});
		}
	}

	/**
	 * Reads into a fresh model and emits it, so each subscription gets its own instance. The read
	 * runs on whichever thread subscribes.
	 */
	public Observable<ItemViewModel> makeReadItemObservable(final long itemId) {
		return Observable.create(new Observable.OnSubscribe<ItemViewModel>() {
			@Override
			public void call(Subscriber<? super ItemViewModel> subscriber) {
				UIDataProvider dataProvider = AppManager.getInstance().getUIDataProvider();
				Cursor cursor = dataProvider.getItemByLocalId(itemId);
				ItemViewModel model = new ItemViewModel().readItem(cursor);
				// The cursor is closed once the model has been read; a null or already closed
				// cursor is skipped.
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
				subscriber.onNext(model);
				subscriber.onCompleted();
			}
		});
	}

	private void readModel(Cursor cursor) {
		getModel().readItem(cursor);
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}


	public void onAcceptShare(long id) {
		// Status 1 accepts and onRejectShare sends -1; nothing here reacts to the outcome.
		ItemManager.changeShareStatusObservable(id, 1).subscribe(MyObservers.empty());
	}

	public void onRejectShare(long id) {
		ItemManager.changeShareStatusObservable(id, -1).subscribe(MyObservers.empty());
	}



	@Override
	public void onModelClick(final ListItemModel model) {
		Observable<Boolean> loadItemObservable;
		// Matches items with collaborators whose owner is not the current profile and that are not
		// company list items.
		if (!TextUtils.isEmpty(model.collaborators)
				&& ProfileListsModel.getInstance().getProfileId() != model.ownerId
				&& !model.isCompanyListItem()) {
			// Status 0 shows the join-request confirmation. Accepting shows progress and lets
			// acceptObservable decide whether to open; declining emits false.
			if (model.mShareStatus == 0) {
				loadItemObservable = ConfirmDialog.confirm(getActivity(), getString(R.string.do_you_want_to_accept_this_join_request), "")
						.flatMap(new Func1<Boolean, Observable<Boolean>>() {
							@Override
							public Observable<Boolean> call(Boolean accept) {
								if (accept) {
									return showProgressObservable()
											.flatMap(new Func1<Void, Observable<Boolean>>() {
												@Override
												public Observable<Boolean> call(Void aVoid) {
													return ItemManager.acceptObservable(model.id);
												}
											});
								} else {
									return Observable.just(false);
								}
							}
						});
			} else if (model.isGdl && !model.isTemplate) {
				// sync only when nothing is stored locally yet
				loadItemObservable = Observable.just(AppManager.getInstance().getUIDataProvider().getCount(model.id) <= 0)
						.flatMap(new Func1<Boolean, Observable<Boolean>>() {
							@Override
							public Observable<Boolean> call(Boolean needToSync) {
								if (needToSync) {
									return showProgressObservable()
											.flatMap(new Func1<Void, Observable<Boolean>>() {
												@Override
												public Observable<Boolean> call(Void aVoid) {
													return RequestSyncManager.getInstance().requestSync(model.id, 0);
												}
											});
								} else {
									return Observable.just(true);
								}
							}
						});
			} else {
				loadItemObservable = Observable.just(true);
			}
		} else if (model.isProtected()) {
			loadItemObservable = ItemManager.checkPasswordObservable(getActivity(), model.id)
					.flatMap(new Func1<Pair<Boolean, String>, Observable<Boolean>>() {
						@Override
						public Observable<Boolean> call(Pair<Boolean, String> pair) {
							// Keeps the entered password on the row model so ItemActivity.open
							// receives it through getPlainPassword.
							model.setPlainPassword(pair.second);
							return Observable.just(pair.first);
						}
					});
		} else if (model.showSuggestions()) {
			if (AppManager.getPreferenceManager().getAiEnabled()) {
				String title = String.format(getString(R.string.suggestion_message), model.suggestionTargetName);
				loadItemObservable = SuggestionDialog.suggestion(getActivity(), title)
						.flatMap(new Func1<Pair<Boolean, Boolean>, Observable<Boolean>>() {
							@Override
							public Observable<Boolean> call(Pair<Boolean, Boolean> result) {
								// The second flag turns AI off when true; the preference is set to
								// its inverse and the settings sync time is stamped with the
								// current time.
								Boolean disable = result.second;
								AppManager.getPreferenceManager().setAiEnabled(!disable);
								AppManager.getPreferenceManager().setSettingsLastSyncTime(DateTime.now().getMillis());
								Boolean agree = result.first;
								// The smart move runs under its own subscription, and the item
								// opens whatever the user chose, because true is always returned
								// here.
								ItemManager.smartMoveObservable(model.suggestionId, model.suggestionTargetId, model.suggestionSourceId, agree)
										.subscribe(MyObservers.<Void>empty());
								return Observable.just(true);
							}
						});
			} else {
				loadItemObservable = Observable.just(true);
			}
		} else if (AppManager.getPreferenceManager().getGdlEnabled() && model.isTemplate && model.isGdl) {
				// The template sheet is offered only from these two fragment types; from other
				// fragments the template opens directly.
				if (getFragment() instanceof ItemListFragment || getFragment() instanceof HomeScreenItemListFragment) {
					Observable<Integer> templateActionObservable;
					if (getFragment() instanceof HomeScreenItemListFragment)
						templateActionObservable = ((HomeScreenItemListFragment) getFragment()).showTemplateBottomSheetView();
					else
						templateActionObservable = ((ItemListFragment) getFragment()).showTemplateBottomSheetView();
					loadItemObservable = templateActionObservable
							.flatMap(new Func1<Integer, Observable<Boolean>>(){
								@Override
								public Observable<Boolean> call(Integer actionId){
									Observable<Boolean> result;
									// Action 1 opens the template. Action 2 copies it to the
									// company, and action 0 shows the create dialog; neither opens
									// the item, and neither does any other value.
									switch (actionId) {
										case 1:
											result = Observable.just(true);
											break;
										case 2:
											shareToCompanyInternal(model.id);
											result = Observable.just(false);
											break;
										case 0:
                                            // Reads a full ItemViewModel from the database, since
                                            // the dialog needs more than the list row holds.
                                            Cursor cursor = AppManager.getInstance().getUIDataProvider().getItemByLocalId(model.id);
                                            ItemViewModel itemModel = new ItemViewModel().readItem(cursor);
                                            if (cursor != null && !cursor.isClosed())
                                                cursor.close();
                                            GroupDoListUtils.showCreateGdlDialog(getActivity(), itemModel, true, false);
											result = Observable.just(false);
											break;
										default:
											result = Observable.just(false);
											break;
									}
									return result;
								}
							});
				} else {
                    loadItemObservable = Observable.just(true);
				}
		} else {
			loadItemObservable = Observable.just(true);
		}
		// Opening activities and hiding progress must happen on the main thread. hideProgress runs
		// on completion even when no progress was shown.
		loadItemObservable.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<Boolean>() {
					@Override
					public void onCompleted() {
						BaseActivity activity = getActivity();
						if (activity != null) {
							activity.hideProgress();
						}
					}

					@Override
					public void onError(Throwable e) {
						BaseActivity activity = getActivity();
						if (activity != null) {
							activity.hideProgress();
							activity.toast(getString(R.string.something_went_wrong));
						}
					}

					@Override
					public void onNext(Boolean open) {
						if (open) {
							// Lists open in MainActivity and ordinary items in ItemActivity. A
							// check item instead opens its parent, read by parentId, while still
							// passing the child's plain password.
							if (model.isList()) {
								MainActivity.open(getActivity(), model.parentId, model.id, model.name, model.type, model.color, mRootParentId);
							} else if (!model.isCheckItem()) {
								ItemActivity.open(getActivity(), model.parentId, model.id, model.getTitle(),
										model.type, model.color, model.getPlainPassword(), mRootParentId);
							} else {
								ItemRow parent = ((ItemRow) AppManager.getInstance().getReaderFactory().reader(ItemRow.class)
										.first(AppManager.getInstance().getUIDataProvider().getItemByLocalId(model.parentId)));
								ItemActivity.open(getActivity(), parent.getParentId(), parent.getId(), parent.getName(),
										parent.getType(), parent.getColor(), model.getPlainPassword(), mRootParentId);
							}
						}
					}
				});
	}

	private Observable<Void> showProgressObservable() {
		// Falls back to a single null emission so the flatMap chains continue when the activity is
		// gone.
		BaseActivity activity = getActivity();
		return activity != null
				? activity.showProgressObservable()
				: Observable.just((Void) null);
	}

	@Override
	public void onContextClick(ContextMenuView contextMenu, ListItemModel model) {
		// The shared flag is set on the freshly read model before the menu is shown.
		showContextMenu(contextMenu, model.id, model.isShared());
	}

	@Override
	public void onAcceptCollaboration(ListItemModel model) {
		onAcceptShare(model.id);
	}

	@Override
	public void onRejectCollaboration(ListItemModel model) {
		onRejectShare(model.id);
	}

	@Override
	public void onShowTip(TipView tipView) {}

	@Override
	public void onCloseTip(TipModel tip) {

	}

	public void setRootParentId(long rootParentId) {
		mRootParentId = rootParentId;
	}

	/**
	 * The snackbar currently offering undo, held weakly, with its listener, so a newer action can
	 * retire the older undo offer.
	 */
	private Pair<WeakReference<Snackbar>, SnackbarHelper.ResultListener> mLastSnackbar;

	/**
	 * Returns null in this class, so performActions just runs the action with no undo; subclasses
	 * may return a real snackbar.
	 */
	protected Snackbar makeSnackbar(String text) {
		return null;
	}

	@Override
	public void onPrioritize(boolean isPrioritize) {
		// The change sets the flag for this one id and the reverse restores it. For example,
		// isPrioritize true gives prioritize(ids, true) with an undo of prioritize(ids, false).
		super.onPrioritize(isPrioritize);
		String snackBarText = getString(isPrioritize ? R.string.added_to_priority : R.string.removed_from_priority);
		Set<Long> ids = new HashSet<>(Arrays.asList(getModel().getId()));
		Observable<Void> change = ItemManager.prioritizeItemsObservable(ids, isPrioritize);
		Observable<Void> unchange = ItemManager.prioritizeItemsObservable(ids, !isPrioritize);
		performActions(change, unchange, snackBarText);
	}



	@Override
	protected void onDeleteConfirm() {
		long parentId = getModel().getParentId();
		long id = getModel().getId();
		Observable<Void> deleteObservable = ItemManager.deleteObservable(id, getModel().getOwnerId(), parentId);
		// Undo moves the item back to its parent, and is offered only when that parent is neither
		// trash nor the company item; deleting from those runs once with no undo.
		if (parentId != AppManager.getInstance().getAccount().getTrashId()
				&& parentId != ProfileListsModel.getInstance().getCompanyItemId()) {
			Observable<Void> restoreObservable = ItemManager.moveObservable(parentId, id);
			performActions(deleteObservable, restoreObservable, getString(R.string.removed));
		} else {
			deleteObservable.subscribe(MyObservers.<Void>empty());
		}
	}

	@Override
	protected void onMoveConfirm(Long newParentId) {
		// The old parent is captured before the model is updated. For example, moving from parent
		// 5 to 9 runs move(9, id), and undo runs move(5, id).
		long oldParentId = getModel().getParentId();
		getModel().setParentId(newParentId);
		Observable<Void> moveObservable = ItemManager.moveObservable(newParentId, getModel().getId());
		Observable<Void> unmoveObservable = ItemManager.moveObservable(oldParentId, getModel().getId());
		performActions(moveObservable, unmoveObservable, getString(R.string.moved));
	}

	protected void performActions(final Observable<Void> actionObservable,
								  final Observable<Void> undoneActionObservable, String text) {
		// The weak reference may already be cleared, which leaves lastSnackbar null.
		Snackbar lastSnackbar = mLastSnackbar != null ? mLastSnackbar.first.get() : null;
		final Snackbar newSnackbar = makeSnackbar(text);

		if (newSnackbar == null) {
			actionObservable.subscribe(MyObservers.<Void>empty());
			return;
		} else if (lastSnackbar != null && mLastSnackbar != null) {
			mLastSnackbar.second.onHide();
			mLastSnackbar.first.clear();
		}
		// The undo snackbar is built only when the action completes, so a failed action offers no
		// undo.
		actionObservable.doOnCompleted(new Action0() {
					@Override
					public void call() {
						SnackbarHelper.ResultListener resultListener = new SnackbarResultListener(undoneActionObservable);
						Snackbar snackbar = SnackbarHelper.show(newSnackbar, resultListener, getString(R.string.undone));
						mLastSnackbar = new Pair<>(new WeakReference<>(snackbar), resultListener);
					}
				})
				.subscribe(MyObservers.<Void>empty());
	}

	@Override
	public Observable<PublishModel> prepareShareObservable() {
		return super.prepareShareObservable();
	}

	/**
	 * Shows progress, reads the item with the same 70 ms minimum as the popup, makes it the model
	 * and copies it to the company. Success plays the share sound and shows a message dialog.
	 */
	private void shareToCompanyInternal(final long id){
		final BaseFragment fragment = getFragment();
		if (fragment != null) {
			fragment.showProgress(getString(R.string.copying_to_dots));
			fragment.bind(Observable.combineLatest(makeReadItemObservable(id),
							Observable.timer(70, TimeUnit.MILLISECONDS),
							new Func2<ItemViewModel, Long, ItemViewModel>() {
								@Override
								public ItemViewModel call(ItemViewModel item, Long aLong) {
									return item;
								}
							}))
					.subscribeOn(Schedulers.computation())
					.observeOn(AndroidSchedulers.mainThread())
					.flatMap(new Func1<ItemViewModel, Observable<Response>>() {
						@Override
						public Observable<Response> call(ItemViewModel model) {
							// Must come before shareToCompanyObservable, which reads the share
							// model from getModel.
							setModel(model);
							return shareToCompanyObservable();
						}
					})
					.doOnError(new Action1<Throwable>() {
						@Override
						public void call(Throwable throwable) {
							fragment.hideProgress();
							// An IllegalArgumentException comes from the server-id check and is
							// shown as a toast. Any other error opens an email intent that invites
							// the company address, with the profile's names, the item name and its
							// publish link.
							if (throwable instanceof IllegalArgumentException) {
								AppManager.toast(throwable.getMessage());
							} else {

								ProfileListsModel profile = ProfileListsModel.getInstance();
								InviteModel invite = InviteModel
										.newCompanyModel(ProfileListsModel.getInstance().getCompanyId(), ProfileListsModel.getInstance().getCompanyName());
								Intent intent = IntentHelper.getEmailIntent(Collections.singletonList(invite.email),
										getString(R.string.user_invite_email_subject,
												profile.getName(),
												profile.getLastName(),
												getModel().getName()),
										Html.fromHtml(getString(R.string.user_invite_email_body,
												getModel().getName(),
												getModel().getPublishLink(),
												"https://app.example/")));
								BaseActivity activity = getActivity();
								if (activity != null) activity.startActivity(intent);
							}
						}
					})
					.doOnNext(new Action1<Response>() {
						@Override
						public void call(Response inviteResponse) {
							SoundManager.playSound(AppManager.getContext(), SoundManager.getDefaultShareSoundUri());
						}
					})
					.map(new Func1<Response, String>() {
						@Override
						public String call(Response inviteResponse) {
							return AppManager.getString(R.string.successfully_copied);
						}
					})
					.flatMap(new Func1<String, Observable<Void>>() {
						@Override
						public Observable<Void> call(String summaryMessage) {
							// Progress is hidden before the success dialog is shown.
							fragment.hideProgress();

							return MessageDialog.showWithObservable(getActivity(), null, summaryMessage);
						}
					}).subscribe(new Observer<Void>() {
						@Override
						public void onCompleted() {

						}

						@Override
						public void onError(Throwable throwable) {
							// Runs after the doOnError handler for the same error, so each failure
							// also logs and shows this toast.
							Timber.e(throwable, "Failed to share item");
							fragment.hideProgress();
							AppManager.toast("Failed to share item");
						}

						@Override
						public void onNext(Void aVoid) {

						}
					});
		}
	}

	private Observable<Response> shareToCompanyObservable() {
		// getShareModel is evaluated when this method is called, not on subscription.
		return Observable.just(getModel().getShareModel())
				.flatMap(new Func1<ItemShareModel, Observable<Response>>() {
					@Override
					public Observable<Response> call(ItemShareModel model) {
						// A server id of zero or less gives an IllegalArgumentException instead of
						// a copy request.
						if (model.getServerId() <= 0) {
							return Observable.error(new IllegalArgumentException(getString(R.string.cant_share_toilet_paper)));
						}
						return ItemManager.copyTemplateToCompany(model.getServerId(), model.getName())
								.flatMap(new Func1<ItemModel, Observable<Response>>() {
									@Override
									public Observable<Response> call(ItemModel itemModel) {
										// Maps the copied ItemModel to a null Response, so
										// downstream only learns that the copy succeeded.
										return Observable.just(null);
									}
								})
								.doOnNext(new Action1<Response>() {
									@Override
									public void call(Response response) {
										// Each successful copy requests an account sync, and
										// completion records the share in analytics.
										AppManager.getInstance().getAccount().requestSync(false, true);
									}
								}).doOnCompleted(new Action0() {
									@Override
									public void call() {
										AppManager.getAnalytics().shareLink();
									}
								});
					}
				})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread());
	}

	/**
	 * Pressing undo subscribes to the stored reverse action. Both undo and hide clear the snackbar
	 * reference held in mLastSnackbar.
	 */
	private class SnackbarResultListener implements SnackbarHelper.ResultListener {
		private Observable mUndoneAction;

		public SnackbarResultListener(Observable undoneAction) {
			mUndoneAction = undoneAction;
		}

		@Override
		public void onShow() {

		}

		@Override
		public void onAction() {
			mUndoneAction.subscribe(MyObservers.empty());
			mLastSnackbar.first.clear();
		}

		@Override
		public void onHide() {
			mLastSnackbar.first.clear();
		}
	}


}
