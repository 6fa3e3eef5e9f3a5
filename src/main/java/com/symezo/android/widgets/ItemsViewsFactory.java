/*
 * Supplies the rows of a widget's collection view from a database cursor. refreshData picks either
 * prioritized items outside the trash or the children of one parent, applies the matching
 * show-done and sort preferences, counts the list rows, and loads reminder attachments keyed by
 * item id string. getViewAt reads one cursor row into a model and fills the row layout with a
 * colored name and preview, an optional group header, and one detail line. The detail line is
 * chosen in this order: protected note, list counts, reminder, attachment count, creation time.
 * The cursor, list count and reminder map are rebuilt on onCreate and onDataSetChanged, read by
 * getViewAt, and the cursor is closed in onDestroy.
 */
package com.symezo.android.widgets;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Binder;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.api.models.AttachmentModel;
import com.symezo.android.db.dataproviders.UIDataProvider;
import com.symezo.android.db.rows.AttachmentRow;
import com.symezo.android.ui.models.ListItemModel;
import com.symezo.android.utils.DateTimeUtils;
import com.symezo.android.utils.DbUtils;
import com.symezo.android.utils.ItemUtils;
import com.symezo.android.utils.RemoteViewsUtils;
import com.symezo.android.utils.Strings;
import com.symezo.android.utils.ToolbarUtils;
import com.symezo.android.utils.attachments.AttachmentHelper;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ItemsViewsFactory implements RemoteViewsService.RemoteViewsFactory {

	private final int mAppWidgetId;
	private final Context mCtx;
	/**
	 * True when the launch intent carries item id -10 or no item id at all; it is passed to
	 * MainActivity in each row's fill-in intent.
	 */
	private final boolean mPrioritized;
	private final long mItemId;

	/**
	 * Replaced on every refresh; it is null while the account is not authenticated, which makes
	 * getCount return 0 so the host shows the empty view.
	 */
	private Cursor mCursor;
	/**
	 * Number of cursor rows whose item_type is 1; getViewAt uses it as the position of the first
	 * non-list row.
	 */
	private int mListsCount;
	/**
	 * Reminder attachment rows keyed by the item id as a string; an item appears only if
	 * getReminders returned it.
	 */
	private Map<String, List<AttachmentRow>> mAttachments;
	private boolean mShowDone;

	public ItemsViewsFactory(Context context, Intent launchIntent) {
		mCtx = context;
		// The widget id defaults to 0 when the extra is absent.
		mAppWidgetId = launchIntent.getIntExtra(
				AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
		// -10 stands for the prioritized list
		mItemId = launchIntent.getLongExtra("com.symezo.android.Extra.ITEM_ID_EXTRA",
				-10L);
		mPrioritized = mItemId == -10L;
	}

	@Override
	public void onCreate() {
		refreshData();
	}

	@Override
	public void onDataSetChanged() {
		// The host process calls this through Binder, so the caller's identity is cleared while
		// the database is read, which makes the queries run as this app. The finally block
		// restores it even if refreshData throws.
		final long identityToken = Binder.clearCallingIdentity();
		try {
			refreshData();
		} finally {
			Binder.restoreCallingIdentity(identityToken);
		}
	}

	@Override
	public void onDestroy() {
		if (mCursor != null)
			mCursor.close();
	}

	@Override
	public int getCount() {
		return mCursor == null ? 0 : mCursor.getCount();
	}

	@Override
	@SuppressWarnings("deprecation")
	public RemoteViews getViewAt(int position) {
		RemoteViews item = new RemoteViews(mCtx.getPackageName(),
				R.layout.widget_item);

		// If the row can't be reached, for example because the cursor shrank, a blank row layout
		// is returned without a click intent.
		if (mCursor != null && mCursor.moveToPosition(position)) {
			ListItemModel model = new ListItemModel();
			model.read(mCursor);

			setNameAndPreview(item, model);

			boolean isList = model.isList();
			String groupName = mCtx
					.getString(isList ? R.string.folders
							: R.string.items);
			item.setTextViewText(R.id.group, groupName);
			// Shows the header on row 0 when it is a list, and on the non-list row whose position
			// equals the list count. For example, with 3 lists the items header is on row 3. This
			// only lines up when the sort puts lists first.
			boolean requirementExp = isList && position == 0;
			boolean requirementDone = !isList && position == mListsCount;
			boolean anyReq = requirementExp || requirementDone;

			item.setViewVisibility(R.id.group, anyReq ? View.VISIBLE : View.GONE);

			int attachmentsCount = getAttachmentsCount(model);
			int color = getSecondaryColor(model.isDone());

			// Only the first matching branch sets the detail line, so a protected note never shows
			// its reminder or attachment count.
			if (model.isProtected()) {
				String protectedNoteDate = AppManager
						.getString(R.string.redacted_note_time);
				setDetails(item, protectedNoteDate, R.drawable.ic_lock, color);

			} else if (isList) {
				setDetails(
						item,
						ItemUtils.makeWidgetListDescription(
								model.activeChildCount, model.doneChildCount),
						color);
			} else if (hasReminders(model)) {
				setReminder(item, model, color);

			} else if (attachmentsCount > 0) {
				setDetails(item, String.valueOf(attachmentsCount),
						R.drawable.ic_attach_file_grey600_18dp, color);
			} else {
				setDetails(item, DateTimeUtils.createdAtTime(model.createdAt),
						color);
			}

			// These extras are merged on click into the template PendingIntent that the provider
			// set on the list, so each row opens MainActivity with its own item.
			Intent fillInIntent = new Intent();
			fillInIntent.putExtra("com.symezo.android.Extra.ITEM_ID_EXTRA", model.id);
			fillInIntent.putExtra("com.symezo.android.Extra.ITEM_PARENT_ID_EXTRA", model.parentId);
			fillInIntent.putExtra("com.symezo.android.Extra.ITEM_TITLE_EXTRA", model.name);
			fillInIntent.putExtra("com.symezo.android.Extra.ITEM_TYPE_EXTRA", model.type);
			fillInIntent.putExtra("com.symezo.android.Extra.ITEM_COLOR_EXTRA", model.color);
			fillInIntent.putExtra("com.symezo.android.Extra.ITEM_PROTECTED_EXTRA",
					model.isProtected());
			fillInIntent.putExtra("com.symezo.android.Extra.ONLY_PRIORITIES_EXTRA", mPrioritized);

			item.setOnClickFillInIntent(R.id.item, fillInIntent);
		}

		return item;
	}

	@Override
	public RemoteViews getLoadingView() {
		// Returning null lets the host use its default loading view.
		return null;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions and hasStableIds is false, so the host can't match rows across
		// refreshes by id.
		return position;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	private void setNameAndPreview(RemoteViews item, ListItemModel model) {
		int color = ToolbarUtils.resolveColor(model.prioritized,
				model.isShared(), model.isDone(), model.color);
		// The type icon is gray on the default color and white on any resolved color.
		int iconColor = ToolbarUtils.isDefault(color) ? AppManager
				.getColor(R.color.icon_color_gray) : Color.WHITE;

		item.setTextColor(R.id.item_name, getPrimaryColor(model.isDone()));

        RemoteViewsUtils.setColorFilter(item, R.id.preview, color);
        item.setImageViewResource(R.id.item_type, AttachmentHelper.getModelPreviewResource(model));
        RemoteViewsUtils.setColorFilter(item, R.id.item_type, iconColor);

		Spannable title = new SpannableStringBuilder(Strings.trim(model.name));

		if (model.isDone()) {
			title = Strings.doStrikeText(title);
		}
		item.setTextViewText(R.id.item_name, title);
	}

	private void setReminder(RemoteViews item, ListItemModel model, int color) {
		// hasReminders was checked before this call, so the list is present and non-empty here.
		long reminderTime = getReminderTime(mAttachments.get(String
				.valueOf(model.id)));
		// Done items keep the secondary color. Otherwise the accent color marks a reminder due
		// today or tomorrow, and any other date keeps the secondary color.
		int reminderColor = model.isDone() ? color : isReminderAccent(
				reminderTime) ? AppManager
				.getColor(R.color.notification_accent_color) : color;

		setDetails(item, DateTimeUtils.toRemindTime(reminderTime),
				R.drawable.ic_bell_grey, reminderColor);
	}

	private boolean hasReminders(ListItemModel model) {
		return mAttachments.containsKey(String.valueOf(model.id))
				&& !mAttachments.get(String.valueOf(model.id)).isEmpty();
	}

	private int getAttachmentsCount(ListItemModel model) {
		String itemId = String.valueOf(model.id);
		// Reminder rows are subtracted from the attachment total. For example, attachCount 3 with
		// one reminder row gives 2, and a result of 0 falls through to the creation-time detail.
		return mAttachments.containsKey(itemId) ? model.attachCount
				- mAttachments.get(itemId).size() : model.attachCount;
	}

	private static boolean isReminderAccent(long reminderTime) {
		Calendar today = Calendar.getInstance();
		Calendar remind = Calendar.getInstance();
		remind.setTimeInMillis(reminderTime);
		// Adding one day to a clone rolls over the year, so on Dec 31 the "tomorrow" check matches
		// Jan 1 of the next year because the year is compared as well.
		Calendar tomorrow = (Calendar) today.clone();
		tomorrow.add(Calendar.DAY_OF_YEAR, 1);

		// Compares year and day of year. True when the reminder falls on today's day or the next one.
		return (today.get(Calendar.YEAR) == remind.get(Calendar.YEAR)
				&& today.get(Calendar.DAY_OF_YEAR) == remind.get(Calendar.DAY_OF_YEAR))
				|| (tomorrow.get(Calendar.YEAR) == remind.get(Calendar.YEAR)
						&& tomorrow.get(Calendar.DAY_OF_YEAR) == remind.get(Calendar.DAY_OF_YEAR));
	}

	private long getReminderTime(List<AttachmentRow> attachmentRows) {
		// Sorts the shared list in place, ascending by reminder time parsed from each row's JSON
		// data.
		Collections.sort(attachmentRows, new Comparator<AttachmentRow>() {
			@Override
			public int compare(AttachmentRow lhs, AttachmentRow rhs) {
				return getReminderTimeMillis(lhs.getData()) > getReminderTimeMillis(rhs
						.getData()) ? 1 : -1;
			}
		});

		// Returns the earliest reminder at or after now, or the latest one if all have passed. For
		// example, with reminders at 9:00 and 11:00, now at 10:00 gives 11:00, and now at 12:00
		// also gives 11:00.
		long now = System.currentTimeMillis();

		for (AttachmentRow row : attachmentRows) {
			if (getReminderTimeMillis(row.getData()) >= now) {
				return getReminderTimeMillis(row.getData());
			}
		}

		// Needs a non-empty list; the hasReminders check before setReminder ensures this.
		return getReminderTimeMillis(attachmentRows.get(
				attachmentRows.size() - 1).getData());
	}

	private long getReminderTimeMillis(String data) {
		return AttachmentModel.DateTimeData.fromJson(data).getMillis();
	}

	protected void refreshData() {
		// While signed out, only the cursor is dropped; mAttachments and mListsCount keep their
		// previous values, but getCount returns 0 so no rows are built.
		if (!AppManager.getInstance().getAccount().isAuthenticated()) {
			DbUtils.releaseCursor(mCursor);
			mCursor = null;

			return;
		}

		// Reset before the recount below, since the factory is reused across refreshes.
		mListsCount = 0;

		UIDataProvider.CursorListBuilder builder = AppManager.getInstance()
				.getUIDataProvider().makeListBuilder();

		if (mItemId == -10L) {
			mShowDone = AppManager.getPreferenceManager()
					.isPrioritizedShowDone();

			// Prioritized mode lists only prioritized items and excludes those whose parent is the
			// account's trash; the sort order and show-done flag come from the prioritized
			// preferences.
			builder.onlyPriorities(true)
					.withoutParentIds(
							Arrays.asList(String.valueOf(AppManager
									.getInstance().getAccount().getTrashId())))
					.appendSort(
							AppManager.getPreferenceManager()
									.getPrioritisedSortOrder());
		} else {
			mShowDone = AppManager.getPreferenceManager().isInboxShowDone();
			// Any other id lists that item's children using the inbox sort order and show-done
			// preference.
			builder.parentId(mItemId).appendSort(
					AppManager.getPreferenceManager().getInboxSortOrder());
		}

		// The old cursor is released only after the new query is built, just before the new cursor
		// replaces it.
		DbUtils.releaseCursor(mCursor);
		mCursor = builder.showDone(mShowDone).build();

		List<String> itemsIds = new LinkedList<String>();

		// One pass collects every row id and counts lists. The cursor is left after its last row,
		// which is harmless because getViewAt moves to each position explicitly.
		if (mCursor.moveToFirst()) {
			do {
				itemsIds.add(String.valueOf(mCursor.getLong(mCursor
						.getColumnIndex("_id"))));

				// item type 1 is a list
				if (mCursor.getInt(mCursor.getColumnIndex("item_type")) == 1) {
					mListsCount++;
				}

			} while (mCursor.moveToNext());
		}

		// Only reminders for the items currently in the cursor are loaded.
		mAttachments = AppManager.getInstance().getUIDataProvider()
				.getReminders(itemsIds);
	}

	private int getSecondaryColor(boolean done) {
		return AppManager.getColor(done ? R.color.done_color
				: R.color.secondary_text_color);
	}

	private int getPrimaryColor(boolean done) {
		return AppManager.getColor(done ? R.color.done_color
				: R.color.textColorStandard);
	}

	private void setDetails(RemoteViews item, String text, int color) {
		item.setTextViewText(R.id.details_text, text);
		item.setTextColor(R.id.details_text, color);

		// Rows are reused, so the text-only variant hides the icon explicitly.
		item.setViewVisibility(R.id.details_space, View.VISIBLE);
		item.setViewVisibility(R.id.details_icon, View.GONE);
		item.setViewVisibility(R.id.details_text, View.VISIBLE);
	}

	private void setDetails(RemoteViews item, String text, int iconRes,
			int color) {
		// The shared part runs first and hides the icon, and the icon is shown again only after it
		// has been set and tinted.
		setDetails(item, text, color);

		item.setImageViewResource(R.id.details_icon, iconRes);
        RemoteViewsUtils.setColorFilter(item, R.id.details_icon, color);

		item.setViewVisibility(R.id.details_icon, View.VISIBLE);
	}
}
