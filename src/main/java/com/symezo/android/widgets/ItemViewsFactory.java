/*
 * Supplies the rows of the single-item widget list from one item read out of the local data
 * provider. refreshData rebuilds an ItemViewModel on creation and on every data-set change, and
 * onDataSetChanged then broadcasts the item's title and toolbar color so the widget header can be
 * rebuilt. The list is a flat run of sections: attachment previews, reminders, check items, one
 * content row, attachments and collaborators. getItemViewType and getTypedPosition walk those
 * sections in the same order to pick a row builder and the index inside its section, and every row
 * gets a fill-in intent carrying the same item's extras.
 */
package com.symezo.android.widgets;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Binder;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.api.models.AttachmentModel;
import com.symezo.android.commons.Constants;
import com.symezo.android.ui.models.AttachModel;
import com.symezo.android.ui.models.CheckItemModel;
import com.symezo.android.ui.models.CollaborationModel;
import com.symezo.android.ui.models.ItemViewModel;
import com.symezo.android.utils.CollaborationUtils;
import com.symezo.android.utils.DateTimeUtils;
import com.symezo.android.utils.Images;
import com.symezo.android.utils.RemoteViewsUtils;
import com.symezo.android.utils.Strings;
import com.symezo.android.utils.ToolbarUtils;
import com.symezo.android.utils.attachments.AttachmentHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Calendar;

public class ItemViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    private static final String TAG = ItemViewsFactory.class.getSimpleName();

    /**
     * Shared by all factory instances, so getReminder locks it while setting and reading the time.
     */
    private static Calendar sCalendar = Calendar.getInstance();

    private final Context mCtx;
    private final long mItemId;
    private final int mAppWidgetId;
    /**
     * Avatar size in pixels, used as both width and height of collaborator avatars.
     */
    private final int mAvatarSize;

    /**
     * Replaced wholesale by refreshData; null only before the first refresh, which getCount and
     * the row builders check.
     */
    private ItemViewModel mModel;

    /**
     * Reads the same extra keys that ItemWidget.getRemoteAdapterIntent writes; a missing item id
     * becomes -1, which refreshData treats as no item.
     */
    public ItemViewsFactory(Context ctx, Intent intent) {
        mCtx = ctx;
        mItemId = intent.getLongExtra("com.symezo.android.Extra.ITEM_ID_EXTRA", -1);
        mAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        mAvatarSize = AppManager.getRes().getDimensionPixelSize(R.dimen.sr_avatar_size);
    }

    @Override
    public void onCreate() {
        refreshData();
    }

    /**
     * The reload runs first so the broadcast below reflects the freshly read model.
     */
    @Override
    public void onDataSetChanged() {
        // Data is read with this process's own identity instead of the calling one
        final long identityToken = Binder.clearCallingIdentity();
        try {
            refreshData();
        } finally {
            Binder.restoreCallingIdentity(identityToken);
        }

        // REFRESH_ITEM_WIDGET is the action ItemWidget.onReceive handles by calling configure for
        // this widget id.
        Intent refresh = new Intent("com.symezo.android.Actions.REFRESH_ITEM_WIDGET");
        refresh.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        // When the item could not be read, only the widget id is sent and the receiver falls back
        // to its placeholder title, color and item id -1.
        if (mModel.isItemRead()) {
            refresh.putExtra("com.symezo.android.Extra.ITEM_ID_EXTRA", mItemId);
            refresh.putExtra("com.symezo.android.Extra.ITEM_TITLE_EXTRA", mModel.getName());
            int toolbarColor = ToolbarUtils.resolveToolbarColor(mModel.isPrioritized(), mModel.isShared(), mModel.isDone(), mModel.getColor());
            refresh.putExtra("com.symezo.android.Extra.ITEM_COLOR_EXTRA", toolbarColor);
        }
        mCtx.sendBroadcast(refresh);
    }

    @Override
    public void onDestroy() {
    }

    /**
     * One content row plus each section's size, e.g. 2 previews, 1 reminder, 3 check items, 2
     * attachments and 1 collaborator give 10 rows; a null or unready model gives 0 so the empty
     * view shows.
     */
    @Override
    public int getCount() {
        return mModel != null && mModel.isReady() ? 1 /* content */ + getWithPreviewCount() + getCheckItemsCount() + getRemindersCount() + getAttachmentsCount() + getCollaboratorsCount() : 0;
    }

    @SuppressWarnings("ConstantConditions")
    private int getWithPreviewCount() {
        return mModel.getWithPreview().size();
    }

    @SuppressWarnings("ConstantConditions")
    private int getCheckItemsCount() {
        return mModel.getCheckList().size();
    }

    @SuppressWarnings("ConstantConditions")
    private int getRemindersCount() {
        return mModel.getReminders().size();
    }

    @SuppressWarnings("ConstantConditions")
    private int getAttachmentsCount() {
        return mModel.getAttachments().size();
    }

    @SuppressWarnings("ConstantConditions")
    private int getCollaboratorsCount() {
        return mModel.getCollaborators().size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        // We construct a remote views item based on our widget item xml file, and set the
        // text based on the position.
        RemoteViews rv;
        // Both position helpers must follow the same section order, or a row would be built with
        // another section's index.
        switch (getItemViewType(position)) {
            case 0: // with preview
                rv = getWithPreviewView(getTypedPosition(position));
                break;
            case 1: // check item
                rv = getCheckItem(getTypedPosition(position));
                break;
            case 2: // content
                rv = getContentView();
                break;
            case 3: // attachment
                rv = getAttachment(getTypedPosition(position));
                break;
            case 4: // collaborator
                rv = getCollaborator(getTypedPosition(position));
                break;
            case 5: // reminder
                rv = getReminder(getTypedPosition(position));
                break;
            default:
                throw new IllegalStateException("Can't create appropriate view holder for item position " + position);
        }
        return rv;
    }

    @Override
    public RemoteViews getLoadingView() {
        // No custom loading view; the default one is used
        return null;
    }

    /**
     * Matches the six type codes 0 to 5 returned by getItemViewType.
     */
    @Override
    public int getViewTypeCount() {
        return 6;
    }

    /**
     * Ids are positions, which is why hasStableIds reports false: a row's id shifts whenever an
     * earlier section grows or shrinks.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Starts from a fresh model each time, so nothing from an earlier read survives; only the
     * first row of the item cursor is read.
     */
    protected void refreshData() {
        mModel = new ItemViewModel();
        Cursor itemCursor = mItemId == -1 ? null : AppManager.getInstance().getUIDataProvider().getItemByLocalId(mItemId);
        if (itemCursor != null) {
            try {
                if (itemCursor.moveToFirst()) {
                    mModel.readItem(itemCursor);
                }
            } finally {
                itemCursor.close();
            }
        }
        // Child data is loaded only for an item that was actually read, since each query uses the
        // model's id or owner id.
        if (mModel.isItemRead()) {
            readAttachments();
            readChecklist();
            readCollaborators();
            readOwner();
        }
    }

    /**
     * The fill-in intent is merged into the template set by ItemWidget.getTemplatePendingIntent,
     * so every row, whatever its section, opens the same item; a null model leaves the row without
     * a click action.
     */
    protected static void setPendingIntent(RemoteViews rv, int viewId, ItemViewModel model) {
        if (model != null) {
            // Set the on-click intent for this particular item
            Intent fillInIntent = new Intent();
            fillInIntent.putExtra("com.symezo.android.Extra.ITEM_ID_EXTRA", model.getId());
            fillInIntent.putExtra("com.symezo.android.Extra.ITEM_PARENT_ID_EXTRA", model.getParentId());
            fillInIntent.putExtra("com.symezo.android.Extra.ITEM_TITLE_EXTRA", model.getName());
            fillInIntent.putExtra("com.symezo.android.Extra.ITEM_TYPE_EXTRA", model.getType());
            fillInIntent.putExtra("com.symezo.android.Extra.ITEM_COLOR_EXTRA", model.getColor());
            rv.setOnClickFillInIntent(viewId, fillInIntent);
        }
    }

    @SuppressWarnings("ConstantConditions")
    private RemoteViews getContentView() {
        RemoteViews rv = new RemoteViews(mCtx.getPackageName(), R.layout.widget_item_content);
        if (mModel != null) {
            // String content is parsed as HTML, while any other content is set unchanged.
            if (mModel.getContent() instanceof String) {
                rv.setTextViewText(R.id.txt_content, Html.fromHtml(mModel.getContent().toString()));
            } else {
                rv.setTextViewText(R.id.txt_content, mModel.getContent());
            }
            rv.setTextViewText(R.id.txt_created_at, DateTimeUtils.createdAtTime(mModel.getCreatedAt()));
            setPendingIntent(rv, R.id.card_view, mModel);
            // The top divider separates content from the sections above it, so it shows only when
            // previews, reminders or check items exist.
            rv.setViewVisibility(R.id.divider_top, getWithPreviewCount() > 0 || getRemindersCount() > 0 || getCheckItemsCount() > 0 ? View.VISIBLE : View.GONE);
        }
        return rv;
    }

    private RemoteViews getWithPreviewView(int typedPosition) {
        RemoteViews rv = new RemoteViews(mCtx.getPackageName(), R.layout.widget_task_with_preview_list_item);
        if (mModel != null && typedPosition < getWithPreviewCount()) {
            AttachModel attachment = mModel.getWithPreview().get(typedPosition);
            // For attachments of type 10, underscores in the name are shown as spaces.
            if (attachment.getType() == 10) {
                rv.setTextViewText(R.id.txt_name, attachment.getName().replaceAll("_", " "));
            } else {
                rv.setTextViewText(R.id.txt_name, attachment.getName());
            }
            rv.setTextViewText(R.id.txt_description, AttachmentHelper.makeDescription(attachment.getSize(), 100, attachment.getType()));
            setPreview(rv, R.id.img_icon, attachment);
            setPendingIntent(rv, R.id.attachment_container, mModel);
        }
        return rv;
    }

    private RemoteViews getCheckItem(int typedPosition) {
        RemoteViews rv = new RemoteViews(mCtx.getPackageName(), R.layout.widget_task_check_item_list_item);
        if (mModel != null && typedPosition < getCheckItemsCount()) {
            CheckItemModel checkItem = mModel.getCheckList().get(typedPosition);
            // Done items get the sr_black_alpha_100 color, the checked checkbox frame and
            // struck-through text; open items get sr_black_54 and the unchecked frame.
            final int color = AppManager.getColor(checkItem.isDone() ? R.color.sr_black_alpha_100 : R.color.sr_black_54);
            rv.setImageViewResource(R.id.chk_done, checkItem.isDone() ? android.support.v7.appcompat.R.drawable.abc_btn_check_to_on_mtrl_015 : android.support.v7.appcompat.R.drawable.abc_btn_check_to_on_mtrl_000);
            RemoteViewsUtils.setColorFilter(rv, R.id.chk_done, color);
            SpannableStringBuilder text = new SpannableStringBuilder(checkItem.getText());
            Strings.applyColor(text, color);
            if (checkItem.isDone()) {
                Strings.doStrikeText(text);
            }
            rv.setTextViewText(R.id.txt_item_name, text);
            // Only the first check row draws a divider, and only when previews or reminders sit
            // above it.
            rv.setViewVisibility(R.id.divider_top, typedPosition == 0 && (getWithPreviewCount() > 0 || getRemindersCount() > 0) ? View.VISIBLE : View.GONE);
            setPendingIntent(rv, R.id.check_item_container, mModel);
        }
        return rv;
    }

    @SuppressWarnings("ConstantConditions")
    private RemoteViews getReminder(int typedPosition) {
        RemoteViews rv = new RemoteViews(mCtx.getPackageName(), R.layout.widget_task_reminder_list_item);
        if (mModel != null && typedPosition < getRemindersCount()) {
            AttachModel attachment = mModel.getReminders().get(typedPosition);
            AttachmentModel.DateTimeData data = AttachmentModel.DateTimeData.fromJson(attachment.getData());
            // The lock covers both the set and the read, since another factory could move the
            // shared calendar in between.
            synchronized (sCalendar) {
                sCalendar.setTimeInMillis(data.getMillis());
                rv.setTextViewText(R.id.txt_reminder, AppManager.getString(R.string.remind_me_part, DateTimeUtils.toRemindTime(sCalendar.getTimeInMillis()).toLowerCase()));
            }
            RemoteViewsUtils.setColorFilter(rv, R.id.img_alarm, AppManager.getColor(R.color.sr_primary));
            rv.setTextColor(R.id.txt_reminder, AppManager.getColor(R.color.sr_black_54));
            // Only the first reminder gets a divider, and only when previews precede it.
            rv.setViewVisibility(R.id.divider_top, typedPosition == 0 && getWithPreviewCount() > 0 ? View.VISIBLE : View.GONE);
            setPendingIntent(rv, R.id.reminder_container, mModel);
        }
        return rv;
    }

    /**
     * Unlike the other sections, attachment rows leave their divider visibility untouched.
     */
    @SuppressWarnings("ConstantConditions")
    private RemoteViews getAttachment(int typedPosition) {
        RemoteViews rv = new RemoteViews(mCtx.getPackageName(), R.layout.widget_task_attachment_list_item);
        if (mModel != null && typedPosition < getAttachmentsCount()) {
            AttachModel attach = mModel.getAttachments().get(typedPosition);
            rv.setTextViewText(R.id.txt_name, attach.getName());
            rv.setTextViewText(R.id.txt_description, AttachmentHelper.makeDescription(attach.getSize(), 100, attach.getType()));
            setPreview(rv, R.id.img_icon, attach);
            setPendingIntent(rv, R.id.attachment_container, mModel);
        }
        return rv;
    }

    @SuppressWarnings("ConstantConditions")
    private RemoteViews getCollaborator(int typedPosition) {
        RemoteViews rv = new RemoteViews(mCtx.getPackageName(), R.layout.widget_task_collaborator_list_item);
        if (mModel != null && typedPosition < getCollaboratorsCount()) {
            CollaborationModel collaboration = mModel.getCollaborators().get(typedPosition);
            // When owner and recipient are the same account, the row shows the owner with the me
            // label and owner avatar; otherwise it shows the recipient, their collaboration status
            // and their avatar.
            if (collaboration.getOwnerId() == collaboration.getRecipientId()) {
                rv.setTextViewText(R.id.txt_name, collaboration.getDisplayOwner());
                rv.setTextViewText(R.id.txt_description, AppManager.getString(R.string.me));
                rv.setImageViewBitmap(R.id.img_icon, Images.loadAvatar(mCtx, collaboration.getOwnerAvatar(), mAvatarSize, mAvatarSize));
            } else {
                rv.setTextViewText(R.id.txt_name, collaboration.getDisplayName());
                rv.setTextViewText(R.id.txt_description, CollaborationUtils.getStatusText(collaboration.getCollaborateStatus(), 0));
                rv.setImageViewBitmap(R.id.img_icon, Images.loadAvatar(mCtx, collaboration.getRecipientAvatar(), mAvatarSize, mAvatarSize));
            }
            // The first collaborator always gets a divider, because the content row always
            // precedes this section.
            rv.setViewVisibility(R.id.divider_top, typedPosition == 0 ? View.VISIBLE : View.GONE);
            setPendingIntent(rv, R.id.collaborator_container, mModel);
        }
        return rv;
    }

    private void readAttachments() {
        Cursor cursor = AppManager.getInstance().getUIDataProvider().getAttachmentListByItemLocalId(mModel.getId());
        if (cursor != null) {
            try {
                mModel.readAttachments(cursor);
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * Check items are read as child items of this item, using the CHECK_LIST projection with an
     * added sort.
     */
    private void readChecklist() {
        Cursor cursor = AppManager.getInstance().getUIDataProvider().makeListBuilder()
                .projection(Constants.Item.Projections.CHECK_LIST)
                .parentId(mModel.getId())
                .appendSort(3).build();
        if (cursor != null) {
            try {
                mModel.readCheckList(cursor);
            } finally {
                cursor.close();
            }
        }
        // The model is ready only once the check items' attachments and sub-list counters are read.
        List<String> checkIds = new ArrayList<>();
        // Ids are passed as strings in one batch, so all check items' attachments come from a
        // single query.
        for (CheckItemModel check : mModel.getCheckList()) checkIds.add(String.valueOf(check.getId()));
        Cursor attachments = AppManager.getInstance().getUIDataProvider().getAttachmentListByItemsLocalIds(checkIds.toArray(new String[0]));
        try {
            mModel.readCheckItemAttachments(attachments);
        } finally {
            if (attachments != null) attachments.close();
        }
        // This call stays last: per the comment above, readiness depends on it, and getCount
        // returns 0 until the model is ready.
        mModel.readCheckItemChecklistCounters(null);
    }

    private void readCollaborators() {
        Cursor cursor = AppManager.getInstance().getUIDataProvider().getCollaboratorsListByItemLocalId(mModel.getId());
        if (cursor != null) {
            try {
                mModel.readCollaborators(cursor);
            } finally {
                cursor.close();
            }
        }
    }

    private void readOwner() {
        Cursor cursor = AppManager.getInstance().getUIDataProvider().getProfileByLocalIdAsCursor(mModel.getOwnerId());
        try {
            mModel.readOwner(cursor);
        } finally {
            cursor.close();
        }
    }

    /**
     * Converts a list position to an index inside its section by subtracting each earlier
     * section's size; with the sizes from getCount, position 8 passes 2 previews, 1 reminder, 3
     * check items and the content row, leaving attachment index 1.
     */
    private int getTypedPosition(int position) {
        if (position >= getWithPreviewCount()) {
            position -= getWithPreviewCount();
            if (position >= getRemindersCount()) {
                position -= getRemindersCount();
                if (position >= getCheckItemsCount()) {
                    position -= getCheckItemsCount();
                    // The content row is the single slot right after the check items, and it maps
                    // to index 0.
                    if (position != 0) { // content view
                        position--;
                        if (position >= getAttachmentsCount()) {
                            position -= getAttachmentsCount();
                            if (position < getCollaboratorsCount()) {
                                return position;
                            } else {
                                position -= getCollaboratorsCount();
                            }
                        } else {
                            return position;
                        }
                    } else {
                        return position;
                    }
                } else {
                    return position;
                }
            } else {
                return position;
            }
        } else {
            return position;
        }
        // Reached only for positions past the last collaborator, that is at or beyond getCount.
        throw new IllegalArgumentException("Can't define position type");
    }

    /**
     * Same walk as getTypedPosition but returns the type code; with the sizes above, position 6
     * lands on the content row and returns 2.
     */
    private int getItemViewType(int position) {
        if (position < getWithPreviewCount()) { // item view representing start with attachments preview
            return 0;
        } else {
            position -= getWithPreviewCount();
            if (position < getRemindersCount()) { // item view representing reminder
                return 5;
            } else {
                position -= getRemindersCount();
                if (position < getCheckItemsCount()) { // item view representing checkbox item
                    return 1;
                } else {
                    position -= getCheckItemsCount();
                    if (position != 0) { // item view representing attachment
                        position--;
                        if (position < getAttachmentsCount()) {
                            return 3;
                        } else {
                            position -= getAttachmentsCount();
                            if (position < getCollaboratorsCount()) {
                                return 4;
                            } else {
                                position -= getCollaboratorsCount();
                            }
                        }
                    } else { // item view representing content
                        return 2;
                    }
                }
            }
        }
        throw new IllegalArgumentException("Can't define position type");
    }

    /**
     * Sets the icon for the attachment type and tints it with the primary color, except for types
     * 13 to 19, whose icons keep their own colors.
     */
    private static RemoteViews setPreview(RemoteViews rv, int resId, AttachModel item) {
        rv.setImageViewResource(resId, AttachmentHelper.getPreviewResource(item.getType()));
        switch (item.getType()) {
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
                break;
            default:
                RemoteViewsUtils.setColorFilter(rv, resId, AppManager.getColor(R.color.sr_primary));
                break;
        }
        return rv;
    }
}
