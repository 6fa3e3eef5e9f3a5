/*
 * Bridges a wearable device and the phone's item store, running each request on the IntentService
 * worker thread, which handles queued intents one at a time. The static starters pack an action
 * and extras into an Intent, and onHandleIntent checks authentication and then dispatches to one
 * private handler. Sending builds a note or list data item, puts it through the Wearable DataApi
 * and, only if that succeeds, sends a path message to every connected node. Create, open and check
 * requests act on local items through ItemManager and the UI data provider. Each Wearable call
 * builds, blocks on and disconnects its own GoogleApiClient, so no client state is shared between
 * calls.
 */
package com.symezo.android.wear;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;

import com.symezo.android.App;
import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.commons.Constants;
import com.symezo.android.db.dataproviders.UIDataProvider;
import com.symezo.android.managers.ItemManager;
import com.symezo.android.ui.activities.ItemActivity;
import com.symezo.android.ui.activities.MainActivity;
import com.symezo.android.ui.models.CheckItemModel;
import com.symezo.android.ui.models.ItemViewModel;
import com.symezo.android.ui.models.ListItemModel;
import com.symezo.shared.model.CheckItem;
import com.symezo.shared.model.Item;
import com.symezo.shared.utils.WearUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * Service class to implement wear functionality.
 */
public class WearUtilityService extends IntentService {

    /**
     * Action and extra names are built from these prefixes, so the starters and the switch in
     * onHandleIntent must use the same constants.
     */
    private static final String ACTION_BASE = "com.symezo.android.Actions";
    private static final String EXTRA_BASE = "com.symezo.android.Extra";

    protected static final String ACTION_SEND_ITEM = ACTION_BASE + ".SEND_ITEM";
    protected static final String ACTION_CREATE_ITEM = ACTION_BASE + ".CREATE_ITEM";
    protected static final String ACTION_OPEN_ITEM = ACTION_BASE + ".OPEN_ITEM";
    protected static final String ACTION_CHECK_ITEM = ACTION_BASE + ".CHECK_ITEM";

    /**
     * EXTRA_ITEM_DATA carries a String for create requests but a boolean for check requests, so
     * each reader must use the matching getter.
     */
    protected static final String EXTRA_ITEM_PARENT_ID = EXTRA_BASE + ".EXTRA_ITEM_PARENT_ID";
    protected static final String EXTRA_ITEM_ID = EXTRA_BASE + ".EXTRA_ITEM_ID";
    protected static final String EXTRA_ITEM_TYPE = EXTRA_BASE + ".EXTRA_ITEM_TYPE";
    protected static final String EXTRA_ITEM_DATA = EXTRA_BASE + ".EXTRA_ITEM_DATA";

    /**
     * Starts the service to send an item to wear device.
     */
    public static void sendItem(long itemId, int type) {
        // The type decides the data item in sendItemInternal: 0 sends a note, 1 sends a list, and
        // any other value is only logged.
        App.getContext().startService(new Intent(App.getContext(), WearUtilityService.class)
                .setAction(ACTION_SEND_ITEM)
                .putExtra(EXTRA_ITEM_ID, itemId)
                .putExtra(EXTRA_ITEM_TYPE, type));
    }

    /**
     * Starts the service to create an item from wear device.
     */
    public static void createItem(long parentItemId, int type, String data) {
        // The type selects the handler in createItemInternal: 0 creates a note, 1 a list and 2 a
        // check item under the parent; other values are ignored.
        App.getContext().startService(new Intent(App.getContext(), WearUtilityService.class)
                .setAction(ACTION_CREATE_ITEM)
                .putExtra(EXTRA_ITEM_PARENT_ID, parentItemId)
                .putExtra(EXTRA_ITEM_TYPE, type)
                .putExtra(EXTRA_ITEM_DATA, data));
    }

    /**
     * Starts the service to open an item from wear device.
     */
    public static void openItem(long itemId) {
        // The item opens on the phone: lists in MainActivity, other items in ItemActivity.
        App.getContext().startService(new Intent(App.getContext(), WearUtilityService.class)
                .setAction(ACTION_OPEN_ITEM)
                .putExtra(EXTRA_ITEM_ID, itemId));
    }

    /**
     * Starts the service to set a check item done status from wear device.
     */
    public static void checkItem(long itemId, boolean checked) {
        // The done flag rides under EXTRA_ITEM_DATA as a boolean and defaults to false when read.
        App.getContext().startService(new Intent(App.getContext(), WearUtilityService.class)
                .setAction(ACTION_CHECK_ITEM)
                .putExtra(EXTRA_ITEM_ID, itemId)
                .putExtra(EXTRA_ITEM_DATA, checked));
    }

    public WearUtilityService() {
        // IntentService uses this name for its worker thread.
        super(WearUtilityService.class.getSimpleName());
    }

    /**
     * Handles incoming intents.
     * Sends items to wear devices, creates, opens and checks items from wear device.
     *
     * @param intent the intent to handle
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Timber.d("onHandleIntent(): action=" + intent.getAction());

        // Check authentication (error code 0: not authenticated)
        if(!AppManager.getInstance().getAccount().isAuthenticated()) {
            sendError(0);
            return;
        }

        // Any exception thrown by a handler, such as a database or Play services failure, is
        // reported to wear as error code -1 instead of stopping the service.
        try {
            // An action that matches no case does nothing; a null action makes the string switch
            // throw, which the catch turns into error -1.
            switch (intent.getAction()) {

                case ACTION_SEND_ITEM:
                    // Missing extras default to -1, so a send without a type reaches the
                    // unknown-type branch of sendItemInternal.
                    sendItemInternal(
                            intent.getLongExtra(EXTRA_ITEM_ID, -1),
                            intent.getIntExtra(EXTRA_ITEM_TYPE, -1)
                    );
                    break;

                case ACTION_CREATE_ITEM:
                    // A missing parent reads as -1, which createNote and createList treat as a
                    // negative parent and map to -10.
                    createItemInternal(
                            intent.getLongExtra(EXTRA_ITEM_PARENT_ID, -1),
                            intent.getIntExtra(EXTRA_ITEM_TYPE, -1),
                            intent.getStringExtra(EXTRA_ITEM_DATA)
                    );
                    break;

                case ACTION_OPEN_ITEM:
                    openItemInternal(
                            intent.getLongExtra(EXTRA_ITEM_ID, -1)
                    );
                    break;

                case ACTION_CHECK_ITEM:
                    // Without the extra, the item is marked not done.
                    checkItemInternal(
                            intent.getLongExtra(EXTRA_ITEM_ID, -1),
                            intent.getBooleanExtra(EXTRA_ITEM_DATA, false)
                    );
                    break;
            }

        } catch (Exception e) {
            // Error code -1: general failure
            sendError(-1);
        }
    }

    /**
     * The error is a path-only message built by WearUtils.createPath from "/error" and the code,
     * sent with an empty payload to every connected node.
     */
    private void sendError(int errorCode) {
        Timber.e("sendError(): errorCode=" + errorCode);
        sendMessage(WearUtils.createPath("/error", errorCode));
    }

    /**
     * Sending has two steps: the data item is stored first and the message then tells the watch
     * which path to read, so the message is skipped if the put fails.
     */
    private void sendItemInternal(long itemId, int type) {
        Timber.d("sendItemInternal(): itemId=" + itemId + ", type=" + type);

        // Create data request
        PutDataRequest putDataRequest = null;
        String pathPrefix = null;
        // Type 0 maps to a note under "/note" and 1 to a list under "/list"; any other type leaves
        // the request null and is only logged, with no error message sent to wear.
        switch (type) {
            case 0:
                putDataRequest = createNoteDataRequest(itemId);
                pathPrefix = "/note";
                break;

            case 1:
                putDataRequest = createListDataRequest(itemId);
                pathPrefix = "/list";
                break;

            default:
                break;
        }
        if(putDataRequest == null) {
            onError("sendItemInternal(): unknown type=" + type);
            return;
        }

        // Put data item
        boolean success = putDataItem(putDataRequest);

        // Send message
        if(success) {
            // For a list with itemId 42 the message path is built from "/list" and 42, the same
            // prefix used to choose the request.
            sendMessage(WearUtils.createPath(pathPrefix, itemId));
        }
    }

    /**
     * The title argument is the raw text from wear; createNote stores it as content while
     * createList and createCheckItem use it as the new item's text.
     */
    private void createItemInternal(long parentItemId, int type, String title) {
        Timber.d("createItemInternal(): parentItemId=" + parentItemId
                + ", type=" + type + ", data=" + title);

        switch (type) {

            case 0:
                createNote(parentItemId, title);
                break;

            case 1:
                createList(parentItemId, title);
                break;

            case 2:
                createCheckItem(parentItemId, title);
                break;

            default:
                break;
        }
    }

    private void openItemInternal(long itemId) {
        Timber.d("openItemInternal(): itemId=" + itemId);

        // Get item
        ItemViewModel model = getItem(itemId);
        // An unknown item is logged only; no activity opens and nothing is sent back.
        if(model == null) {
            onError("openItemInternal(): null model for itemId=" + itemId);
            return;
        }

        // Open an item activity
        Intent intent = (model.isList())?
                MainActivity.createIntent(App.getContext(),
                        model.getParentId(),
                        model.getId(),
                        model.getName(),
                        model.getType(),
                        model.getColor(),
                        -10L) :
                ItemActivity.createIntent(App.getContext(),
                        model.getParentId(),
                        model.getId(),
                        model.getName(),
                        null,
                        model.getType(),
                        model.getColor(),
                        -10L,
                        null,
                        model.isEnhanced(),
                        model.isTemplate(),
                        model.getRtoEta(),
                        model.getPlainPassword());
        // Lists open in MainActivity and all other items in ItemActivity; FLAG_ACTIVITY_NEW_TASK
        // is needed because the activity is started from a service context, not from an activity.
        App.getContext().startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * A negative parentId selects prioritized items, excluding those whose parent is the trash;
     * otherwise it selects the children of parentId. In both cases the sort, done filter and
     * lists-first order come from the prioritized preferences.
     */
    private PutDataRequest createListDataRequest(long parentId) {
        Timber.d("createListDataRequest(): itemId=" + parentId);

        // List data provider
        UIDataProvider.CursorListBuilder listBuilder = AppManager.getInstance().getUIDataProvider().makeListBuilder();
        if (parentId < 0) {
            listBuilder.onlyPriorities(true)
                    .withoutParentIds(Collections.singletonList(String.valueOf(AppManager.getInstance().getAccount().getTrashId())));
        } else {
            listBuilder.parentId(parentId);
        }

        // Items of the list, without sub-lists
        Cursor listCursor = listBuilder
                .withoutLists(true)
                .appendSort(AppManager.getPreferenceManager().getPrioritisedSortOrder())
                .showDone(AppManager.getPreferenceManager().isPrioritizedShowDone())
                .showListsFirst(AppManager.getPreferenceManager().isPrioritizedListsFirst())
                .build();
        // Each row becomes an Item: stored type 1 maps to 1 and everything else to 0, and type 2
        // sets the boolean flag. For example, a row of type 2 gives 0 and true, and a row of type
        // 1 gives 1 and false.
        List<DataMap> listItems = new ArrayList<DataMap>();
        while (listCursor.moveToNext()) {
            ListItemModel model = new ListItemModel();
            model.read(listCursor);

            listItems.add(new Item(
                    model.id,
                    model.name,
                    (model.content != null) ? model.content.toString() : null,
                    (model.type == 1) ? 1 : 0,
                    model.type == 2,
                    model.mUpdatedAt
            ).toDataMap());
        }
        // The cursor is closed only after every row has been copied into a DataMap.
        listCursor.close();

        // The original parentId, negative for the prioritized view, goes into the request so the
        // list path matches the one sendItemInternal messages.
        return WearUtils.createListPutDataRequest(listItems, parentId);
    }

    /**
     * When the item is not found the DataMap stays null and is still handed to WearUtils with the
     * itemId.
     */
    private PutDataRequest createNoteDataRequest(long itemId) {
        Timber.d("createNoteDataRequest(): itemId=" + itemId);

        // Get item
        ItemViewModel model = getItemWithCheckList(itemId);
        DataMap noteItem = null;
        if (model != null) {

            Item item = new Item(
                    model.getId(),
                    model.getName(),
                    (model.getContent() != null) ? model.getContent().toString() : null,
                    (model.getType() == 1) ? 1 : 0,
                    model.getType() == 2,
                    model.getUpdatedAt()
            );
            // Check items are attached only when a non-empty checklist was loaded, which
            // getItemWithCheckList does only for type 2 items.
            if (model.getCheckList() != null && !model.getCheckList().isEmpty()) {

                List<CheckItem> checkList = new ArrayList<>(model.getCheckList().size());
                for (CheckItemModel check : model.getCheckList()) {
                    checkList.add(new CheckItem(
                            check.getId(),
                            (check.getText() != null) ? check.getText().toString(): null,
                            check.isDone()
                    ));
                }

                item.setCheckItems(checkList);
            }

            noteItem = item.toDataMap();
        }

        return WearUtils.createItemPutDataRequest(noteItem, itemId);
    }

    /**
     * Returns true only when the client connected and the put status succeeded; await blocks with
     * no timeout, which is acceptable on the service's worker thread.
     */
    private boolean putDataItem(PutDataRequest dataRequest) {
        Timber.d("putDataItem()");

        // Create Google API client
        GoogleApiClient client = createGoogleApiClient();
        boolean success = false;
        if (client != null) {

            // Request data item
            PendingResult<DataApi.DataItemResult> result = Wearable.DataApi.putDataItem(client, dataRequest);
            DataApi.DataItemResult item = result.await();

            // Check error
            if (!item.getStatus().isSuccess()) {
                onError("putDataItem(): " + item.getStatus().getStatusMessage());

            } else {
                success = true;
            }

            // disconnect client
            client.disconnect();
        }

        return success;
    }

    /**
     * The payload is empty; the path alone carries the meaning.
     */
    private void sendMessage(String path){
        sendMessage(path, new byte[0]);
    }

    private void sendMessage(String path, byte[] data){
        Timber.d("sendMessage(): path= " + path);

        // Create Google API client
        GoogleApiClient client = createGoogleApiClient();
        // If no client can connect within the timeout, the message is dropped after the failure is
        // logged in createGoogleApiClient.
        if (client == null) {
            return;
        }

        // Send message
        for (String id: WearUtils.getRemoteNodeIds(client)) {

            // Send message request
            PendingResult<MessageApi.SendMessageResult> result = Wearable.MessageApi.sendMessage(client, id, path, data);
            // Nodes are sent to one after another, each awaited in turn; a failure for one node is
            // logged and the loop moves on to the rest.
            MessageApi.SendMessageResult event = result.await();

            // check error
            if (!event.getStatus().isSuccess()) {
                onError("sendMessage(): " + event.getStatus().getStatusMessage());
            }
        }

        // disconnect client
        client.disconnect();
    }

    /**
     * Connects synchronously with a 5000 ms timeout and returns null when not connected, so
     * callers must null-check; the caller owns the client and must disconnect it.
     */
    private GoogleApiClient createGoogleApiClient() {
        Timber.d("createGoogleApiClient()");

        // Create Google API client
        GoogleApiClient client = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .build();

        // Connect with timeout
        ConnectionResult connectResult = client.blockingConnect(5000, TimeUnit.MILLISECONDS);
        if(!client.isConnected()) {
            onError("createGoogleApiClient(): " + connectResult.getErrorMessage());
            client = null;
        }

        return client;
    }

    /**
     * Failures are only logged here; no message reaches the wear device.
     */
    private void onError(String message) {
        Timber.e(message);
    }

    /**
     * A negative parent becomes -10, which marks the note prioritized; then any parent of 0 or
     * below is replaced. For example, parentItemId -1 gives -10, prioritized, then the default
     * priorities list with prioritizedAt set to now, while parentItemId 0 stays unprioritized and
     * goes to the inbox.
     */
    private void createNote(long parentItemId, String data) {
        Timber.d("createNote(): parentItemId=" + parentItemId + ", data=" + data);

        ItemViewModel model = new ItemViewModel();
        model.setId(-1);
        model.setType(0);
        model.setParentId((parentItemId < 0)? -10 : parentItemId);
        model.setItemNew(true);
        model.setTitle(getString(R.string.new_note));
        model.setColor(ItemManager.getDefaultColor());
        model.setRootParentId(-10);
        if(model.getParentId() == -10) {
            model.setPrioritized(true);
        }

        if(model.getParentId() <= 0) {
            if(model.isPrioritized()) {
                model.setParentId(AppManager.getInstance().getUIDataProvider().getDefaultPrioritiesId());
                model.setPrioritizedAt(GregorianCalendar.getInstance().getTimeInMillis());
            } else {
                model.setParentId(AppManager.getInstance().getAccount().getInboxId());
            }
        }

        model.setCreatedAt(GregorianCalendar.getInstance().getTimeInMillis());
        model.setContent(data);
        // The name is derived after the content is set, because getNewItemTitle receives the whole
        // model, including the wear text.
        model.setName(ItemManager.getNewItemTitle(model));

        ItemManager.save(model, false, true);
    }

    private void createList(long parentItemId, String data) {
        Timber.d("createList(): parentItemId=" + parentItemId + ", data=" + data);

        // Negative parents are mapped to -10, as in createNote.
        ItemManager.createNewList(data, (parentItemId < 0)? -10 : parentItemId);
    }

    private void createCheckItem(long parentItemId, String data) {
        Timber.d("createCheckItem(): parentItemId=" + parentItemId + ", data=" + data);

        // Get item
        ItemViewModel model = getItemWithCheckList(parentItemId);
        if(model == null) {
            onError("createCheckItem(): null model for itemId=" + parentItemId);
            return;

        }

        // Add and save new check model
        model.addCheckModel(model.getCheckList().size(), new CheckItemModel(data));
        ItemManager.save(model, false, true);
    }

    /**
     * The log tag reads checkItem() although the method is checkItemInternal.
     */
    private void checkItemInternal(long itemId, boolean done) {
        Timber.d("checkItem(): itemId=" + itemId + ", checked=" + done);

        ItemManager.changeCheck(itemId, done, true);
    }

    /**
     * Reads only the first row; returns null when the cursor is null or empty, and closes any
     * cursor it gets.
     */
    private ItemViewModel getItem(long itemId) {
        ItemViewModel model = null;

        // Get cursor of an item
        Cursor cursor = AppManager.getInstance().getUIDataProvider().getItemByLocalId(itemId);
        if (cursor != null) {

            // Create model
            if (cursor.moveToNext()) {
                model = new ItemViewModel();
                model.readItem(cursor);
            }

            cursor.close();
        }

        return model;
    }

    /**
     * Only type 2 items get their checklist loaded, using the CHECK_LIST projection, the item's
     * children and sort order 3; other items come back without one.
     */
    private ItemViewModel getItemWithCheckList(long itemId) {
        ItemViewModel model = getItem(itemId);
        if (model != null &&
                model.getType() == 2) {

            // Get item check list
            Cursor checkListCursor = AppManager.getInstance().getUIDataProvider().makeListBuilder()
                    .projection(Constants.Item.Projections.CHECK_LIST)
                    .parentId(itemId)
                    .appendSort(3)
                    .build();

            // Read check list
            if (checkListCursor != null) {
                model.readCheckList(checkListCursor);
                checkListCursor.close();
            }
        }

        return model;
    }
}
