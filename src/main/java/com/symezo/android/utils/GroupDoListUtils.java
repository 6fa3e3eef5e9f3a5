/*
 * Turns a template item into a new group do-list through an Rx chain. The user picks a name,
 * colour and optional location in a dialog. The template is then saved and synced, if needed, so
 * that it has a server id. The server is asked to copy it, and the copy is synced. The stages
 * share two captured objects: gdlModel, which holds the dialog's choices, and a one-slot array,
 * which holds the copy's server id for use on completion. After success the new item can be looked
 * up locally, given the chosen location as an attachment, and opened in ItemActivity.
 */
package com.symezo.android.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.api.models.ItemModel;
import com.symezo.android.db.rows.ItemRow;
import com.symezo.android.managers.ItemManager;
import com.symezo.android.managers.RequestSyncManager;
import com.symezo.android.ui.activities.ItemActivity;
import com.symezo.android.ui.dialogs.CreateGroupDoListDialog;
import com.symezo.android.ui.dialogs.MessageDialog;
import com.symezo.android.ui.models.AttachModel;
import com.symezo.android.ui.models.ItemViewModel;

import java.util.Collections;

import retrofit.RetrofitError;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class GroupDoListUtils {
    /**
     * The progress dialog is shown only after the user confirms. It is dismissed on both success
     * and error. openGdl and finishActivity are acted on only after the whole chain completes.
     */
    public static void showCreateGdlDialog(final FragmentActivity activity,
                                           final ItemViewModel model,
                                           final boolean openGdl,
                                           final boolean finishActivity) {
        final ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(AppManager.getString(R.string.creating_group_do_list));
        dialog.setCancelable(false);
        // A one-element array lets the anonymous classes write the copy's id while the variable
        // itself stays final.
        final long[] serverId = new long[1];
        final ItemViewModel gdlModel = new ItemViewModel();
        CreateGroupDoListDialog.show(activity,
                activity.getString(R.string.group_do_list),
                model.getName(),
                activity.getString(R.string.create),
                model.getColor())
                .map(new Func1<ItemViewModel, ItemViewModel>() {
                    @Override
                    public ItemViewModel call(ItemViewModel viewModel) {
                        gdlModel.setName(viewModel.getName());
                        gdlModel.setColor(viewModel.getColor());
                        if (viewModel.getLocation() != null) {
                            gdlModel.addLocation(viewModel.getLocation());
                        }
                        // Returns the template, not the dialog's result, so the later stages
                        // operate on the template; the user's choices live in gdlModel.
                        return model;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<ItemViewModel>() {
                    @Override
                    public void call(ItemViewModel model) {
                        dialog.show();
                    }
                })
                // @formatter:off
                // sync template
                .concatMap(new Func1<ItemViewModel, Observable<ItemViewModel>>() {
                    @Override
                    public Observable<ItemViewModel> call(ItemViewModel model) {
                        return syncTemplateObservable(model);
                    }
                })
                // copy template
                .flatMap(new Func1<ItemViewModel, Observable<ItemModel>>() {
                    @Override
                    public Observable<ItemModel> call(ItemViewModel resultModel) {
                        // Checks the captured template's server id rather than resultModel. A
                        // value still not positive after syncing becomes an
                        // IllegalArgumentException, and onError shows the generic failure message.
                        return model.getServerId() <= 0 ?
                                Observable.error(new IllegalArgumentException("Illegal serverId: " + model.getServerId())) :
                                ItemManager.copy(model.getServerId(), gdlModel.getName(), Colors.toHexString(gdlModel.getColor()));
                    }
                })
                // sync gdl
                .flatMap(new Func1<ItemModel, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(ItemModel itemModel) {
                        AppManager.getAnalytics().activateTemplate();
                        // Stored for onCompleted, which opens the copy by this id.
                        serverId[0] = itemModel.id;
                        return RequestSyncManager.getInstance().requestSync(serverId[0], 0);
                    }
                }).subscribe(new Subscriber<Boolean>() {
            @Override
            public void onCompleted() {
                dialog.dismiss();
                if (openGdl) {
                    GroupDoListUtils.openGdl(activity, serverId[0], model.getRootParentId(), gdlModel.getLocation());
                }
                if (finishActivity) {
                    activity.finish();
                }
            }

            @Override
            public void onError(Throwable e) {
                // Only an HTTP 404 with a response maps to the "template deleted" message. A
                // network error carries no response, so it gets the generic message.
                dialog.dismiss();
                // a 404 from the server means the template no longer exists
                boolean templateNotFound = e instanceof RetrofitError
                        && ((RetrofitError) e).getResponse() != null
                        && ((RetrofitError) e).getResponse().getStatus() == 404;
                String errorMessage = AppManager.getString(templateNotFound ?
                        R.string.template_has_been_deleted : R.string.failed_to_create_group_do_list);
                MessageDialog.show(activity,
                        activity.getString(R.string.error),
                        errorMessage
                );
            }

            @Override
            public void onNext(Boolean aBoolean) {
            }
        });
        // @formatter:on
    }

    /**
     * Runs the database lookups on the io scheduler and opens the item on the main thread. If no
     * local row matches serverId, the lookup emits null and nothing opens. A thrown error shows a
     * short toast instead.
     */
    private static void openGdl(final Activity activity, final long serverId, final long rootParentId, final AttachModel model) {
        Observable.create(new Observable.OnSubscribe<ItemRow>() {
            @Override
            public void call(Subscriber<? super ItemRow> subscriber) {
                // Queries by item_server_id and indexes the returned map by the same id as a
                // string.
                ItemRow itemRow = (ItemRow) AppManager.getInstance().getUIDataProvider()
                        .get(ItemRow.class, Collections.singletonList(String.valueOf(serverId)),
                                "item_server_id", "item_server_id").get(String.valueOf(serverId));
                subscriber.onNext(itemRow);
                subscriber.onCompleted();
            }
        }).flatMap(new Func1<ItemRow, Observable<ItemRow>>() {
            @Override
            public Observable<ItemRow> call(final ItemRow itemRow) {
                Observable<ItemRow> observable;

                if (model != null) {
                    Cursor cursor = AppManager.getInstance().getUIDataProvider().getItemByServerId(serverId);
                    ItemViewModel itemViewModel = new ItemViewModel().readItem(cursor);
                    // The cursor is closed as soon as the view model has been read from it.
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }

                    // Emits the looked-up row only after the attachment has been added, so the
                    // item opens with the location in place.
                    observable = ItemManager.addAttachmentObservable(itemViewModel, model).flatMap(new Func1<Void, Observable<ItemRow>>() {
                        @Override
                        public Observable<ItemRow> call(Void aVoid) {
                            return Observable.just(itemRow);
                        }
                    });
                } else {
                    observable = Observable.just(itemRow);
                }

                return observable;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ItemRow>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(activity, activity.getString(R.string.error), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(ItemRow itemRow) {
                if (itemRow != null) {
                    ItemActivity.open(activity, itemRow.getParentId(), itemRow.getId(), itemRow.getName(), itemRow.getType(), itemRow.getColor(), rootParentId);
                }
            }
        });
    }

    /**
     * Runs the two steps in order, because the sync needs a saved local row. First it saves the
     * template when it has no local id. Then it requests a sync when it has no server id. The
     * filter passes only true emissions, so a sync that never reports true emits no model. After a
     * successful sync the row is re-read by local id, and its server id is copied onto the model.
     * If no row is found, the model passes on with its old server id.
     */
    private static Observable<ItemViewModel> syncTemplateObservable(final ItemViewModel model) {
        // @formatter:off
        // save the template locally if needed, then sync it to get its server id
        return Observable.just(model).concatMap(new Func1<ItemViewModel, Observable<? extends ItemViewModel>>() {
            @Override
            public Observable<? extends ItemViewModel> call(ItemViewModel model) {
                Observable<ItemViewModel> observable = Observable.just(model);
                if (model.getId() <= 0) {
                    observable = ItemManager.saveObservable(model, false);
                }
                return observable;
            }
        }).concatMap(new Func1<ItemViewModel, Observable<? extends ItemViewModel>>() {
            @Override
            public Observable<? extends ItemViewModel> call(final ItemViewModel model) {
                Observable<ItemViewModel> observable = Observable.just(model);
                if (model.getServerId() <= 0) {
                    observable = RequestSyncManager.getInstance().requestSync(0, true)
                            .filter(new Func1<Boolean, Boolean>() {
                                @Override
                                public Boolean call(Boolean syncCompleted) {
                                    return syncCompleted;
                                }
                            })
                            .flatMap(new Func1<Boolean, Observable<ItemViewModel>>() {
                                @Override
                                public Observable<ItemViewModel> call(Boolean aBoolean) {
                                    ItemRow row = AppManager.getInstance().getUIDataProvider().get(model.getId(), ItemRow.class);
                                    if (row != null) {
                                        model.setServerId(row.getServerId());
                                    }
                                    return Observable.just(model);
                                }
                            });
                }
                return observable;
            }
        });
        // @formatter:on
    }
}
