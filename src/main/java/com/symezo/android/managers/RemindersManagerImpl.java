/*
 * Keeps reminder attachments of types 9 and 20 in step either with device calendar events or with
 * local alarms, choosing between them by whether calendar write permission is granted. Public
 * entry points take attachment and item rows from callers or load them through the UI data
 * provider. They then pass them to private workers that parse each attachment's JSON for a time
 * and title, collect deletes and creates, send every delete before any create, and write the
 * changed rows back in one update. The row's sync marker ends as 2 on the calendar path, 1 on the
 * alarm path, and 0 where a reminder is removed or its item is in the trash.
 */
package com.symezo.android.managers;

import android.content.Context;

import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.account.SymezoAccount;
import com.symezo.android.api.models.AttachmentModel;
import com.symezo.android.db.dataproviders.UIDataProvider;
import com.symezo.android.db.rows.AttachmentRow;
import com.symezo.android.db.rows.ItemRow;
import com.symezo.android.utils.AlarmUtils;
import com.symezo.android.utils.CalendarUtils;
import com.symezo.android.utils.CalendarUtils.CalendarModel;
import com.symezo.android.utils.CalendarUtils.EventModel;
import com.symezo.android.utils.Strings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import timber.log.Timber;

@SuppressWarnings("WeakerAccess")
public class RemindersManagerImpl implements RemindersManager {
    /**
     * Created eagerly; with the constructor private, getInstance hands out this one shared object.
     */
    private static RemindersManagerImpl sOurInstance = new RemindersManagerImpl();

    public static RemindersManagerImpl getInstance() {
        return sOurInstance;
    }

    private RemindersManagerImpl() {
    }

    /**
     * With calendar permission, alarms for these attachments are cleared first and the rows are
     * written with marker 0, then the calendar pass rewrites them with 2. That order leaves no
     * alarm beside the new calendar event. Without permission, isReinstall is false, so
     * attachments already flagged local are skipped.
     */
    @Override
    public void syncReminders(Context ctx, Collection<AttachmentRow> attaches, Map<String, ItemRow> itemsInDb) {
        if (PermissionsManager.canWriteCalendar()) {
            removeRemindersWithAlarms(ctx, attaches);
            syncRemindersWithCalendar(ctx, attaches, itemsInDb);
        } else {
            syncRemindersWithAlarms(ctx, attaches, itemsInDb, false);
        }
    }

    /**
     * The single item is wrapped in a map keyed by the string of its id, the same key form the
     * workers use when they look up an attachment's item id. The no-permission path ties every
     * attachment in the list to this item, whatever its own item id.
     */
    @Override
    public void syncLocalReminders(Context ctx, Collection<AttachmentRow> list, ItemRow item) {
        if (PermissionsManager.canWriteCalendar()) {
            removeRemindersWithAlarms(ctx, list);
            syncRemindersWithCalendar(ctx, list, Collections.singletonMap(String.valueOf(item.getId()), item));
        } else {
            syncLocalRemindersWithAlarms(ctx, list, item);
        }
    }

    /**
     * Alarms are cleared even without calendar permission; calendar events are looked up and
     * deleted only when permission is granted.
     */
    @Override
    public void removeReminders(Context ctx, Collection<AttachmentRow> attaches) {
        removeRemindersWithAlarms(ctx, attaches);
        if (PermissionsManager.canWriteCalendar()) {
            removeRemindersWithCalendar(ctx, attaches);
        }
    }

    @Override
    public void removeLocalReminders(Context ctx, Collection<AttachmentRow> list) {
        removeReminders(ctx, list);
    }

    /**
     * Asks the provider for attachment rows with the type values 9 and 20 on attach_type, keyed by
     * _id. It then loads the items they point to, where the HashSet folds duplicate item ids, and
     * runs the full sync over them.
     */
    public void syncReminders(Context ctx) {
        UIDataProvider uiDataProvider = AppManager
                .getInstance()
                .getUIDataProvider();
        Map<String, AttachmentRow> attachmentMap = uiDataProvider.get(
                AttachmentRow.class,
                Arrays.asList(String.valueOf(9),
                        String.valueOf(20)),
                "attach_type",
                "_id");
        Set<String> itemIds = new HashSet<>();
        Collection<AttachmentRow> attaches = new ArrayList<>();
        for (AttachmentRow item : attachmentMap.values()) {
            itemIds.add(String.valueOf(item.getItemId()));
            attaches.add(item);
        }
        Map<String, ItemRow> itemsInDb = uiDataProvider.get(
                ItemRow.class,
                itemIds,
                "_id",
                "_id");
        syncReminders(ctx, attaches, itemsInDb);
    }

    /**
     * Same load as syncReminders(ctx), but it keeps only rows flagged local and passes isReinstall
     * true so the alarm worker rebuilds their alarms instead of skipping them.
     */
    public void syncRemindersWithAlarms(Context ctx) {
        UIDataProvider uiDataProvider = AppManager
                .getInstance()
                .getUIDataProvider();
        Map<String, AttachmentRow> attachmentMap = uiDataProvider.get(
                AttachmentRow.class,
                Arrays.asList(String.valueOf(9),
                        String.valueOf(20)),
                "attach_type",
                "_id");
        Set<String> itemIds = new HashSet<>();
        Collection<AttachmentRow> attaches = new ArrayList<>();
        for (AttachmentRow item : attachmentMap.values()) {
            if (item.isCalendarSyncLocal()) {
                itemIds.add(String.valueOf(item.getItemId()));
                attaches.add(item);
            }
        }
        Map<String, ItemRow> itemsInDb = uiDataProvider.get(
                ItemRow.class,
                itemIds,
                "_id",
                "_id");
        syncRemindersWithAlarms(ctx, attaches, itemsInDb, true);
    }

    /**
     * Clears alarms only for rows flagged local and sets their marker to 0.
     */
    public void removeRemindersWithAlarms(Context ctx) {
        removeRemindersWithAlarms(ctx, getRemindersWithAlarms());
    }

    /**
     * Runs the full provider query each time it is called; nothing is cached.
     */
    boolean hasRemindersWithAlarms() {
        return !getRemindersWithAlarms().isEmpty();
    }

    private Collection<AttachmentRow> getRemindersWithAlarms() {
        Collection<AttachmentRow> result = new ArrayList<>();
        UIDataProvider uiDataProvider = AppManager
                .getInstance()
                .getUIDataProvider();
        Map<String, AttachmentRow> attachmentMap = uiDataProvider.get(
                AttachmentRow.class,
                Arrays.asList(String.valueOf(9),
                        String.valueOf(20)),
                "attach_type",
                "_id");
        for (AttachmentRow item : attachmentMap.values()) {
            if (item.isCalendarSyncLocal()) {
                result.add(item);
            }
        }
        return result;
    }

    // TODO: support rec rule for due_date
    private static void syncRemindersWithCalendar(Context ctx, Collection<AttachmentRow> attaches, Map<String, ItemRow> itemsInDb) {
        // Builds time keys for all attachments and fetches the matching events from each selected
        // calendar. For every attachment it then gathers one match per calendar. A trashed item
        // has its matches deleted. Otherwise one fresh event is queued and every old match is
        // deleted, so existing events are replaced rather than edited.
        Collection<AttachmentRow> attachUpdates = new ArrayList<>();

        // get all reminder keys
        String[] attachmentMsList = getKeys(attaches);

        // get our calendars
        Collection<CalendarModel> calendars = getCalendarsToUpdate(ctx);

        // get existed events
        Collection<Map<String, EventModel>> existedEvents = new ArrayList<>();
        for (CalendarModel calendar : calendars) {
            // One map per calendar, searched on its own below, so a reminder present in two
            // calendars yields two matches and both get deleted.
            existedEvents.add(CalendarUtils.getEvents(ctx, calendar.accountName, attachmentMsList));
        }

        Collection<EventModel> eventUpdates = new ArrayList<>();
        Set<String> deleteUpdates = new HashSet<>();
        SymezoAccount account = AppManager.getInstance().getAccount();
        // An item whose parent id equals this trash id counts as deleted, and its reminder events
        // are removed.
        long trashID = account.getTrashId();

        // current date
        Calendar calendar = GregorianCalendar.getInstance();

        for (AttachmentRow attach : attaches) {
            if (attach.getType() != 9 &&
                    attach.getType() != 20) {
                continue;
            }

            // Items are keyed by the string form of their id. A missing item only logs and skips,
            // leaving its events and row as they were.
            ItemRow item = itemsInDb.get(String.valueOf(attach.getItemId()));
            if (item == null) {
                Timber.e("Can't find item for attach to sync reminder!");
                continue;
            }

            List<EventModel> eventModels = new ArrayList<>();

            // get data
            String recRule = "";
            long millis;
            EventModel eventModel;
            String eventTitle;
            try {
                if (attach.getType() == 9) {
                    AttachmentModel.DateTimeData dateTimeData = AttachmentModel.DateTimeData.fromJson(attach.getData());
                    millis = dateTimeData.getMillis();
                    recRule = dateTimeData.getRecurringRule();
                    eventTitle = dateTimeData.getEventTitle();
                } else if (attach.getType() == 20) {
                    AttachmentModel.DueDateData dueDateData = AttachmentModel.DueDateData.fromJson(attach.getData());
                    millis = dueDateData.getMillis();
                    eventTitle = dueDateData.getEventTitle();
                } else {
                    continue;
                }
                // we have existing events in multiple calendar
                for (Map<String, EventModel> existedEventsItem : existedEvents) {
                    // At most one event per calendar map, chosen by findEventModel's first
                    // matching rule.
                    eventModel = findEventModel(existedEventsItem, attach, millis, eventTitle);
                    if (eventModel != null) {
                        eventModels.add(eventModel);
                    }
                }
                // Only tells whether any match exists; the full list is what gets deleted.
                if (!eventModels.isEmpty()) {
                    eventModel = eventModels.get(0);
                } else {
                    eventModel = null;
                }
            } catch (Throwable e) {
                Timber.e(e, e.getMessage());
                continue;
            }

            // The Calendar is reused across the loop; setting then reading millis returns the same
            // value, so events keep the parsed time unchanged.
            calendar.setTimeInMillis(millis);

            if (item.getParentId() == trashID) {
                // With no match on a trashed item, nothing changes and the row is not written.
                if (eventModel != null) {
                    for (EventModel item_ : eventModels) {
                        deleteUpdates.add(String.valueOf(item_.id));
                    }
                    attach.setCalendarSync(0L);
                    attachUpdates.add(attach);
                }
            } else {
                EventModel eventModelUpdate;
                if (eventModel == null) {
                    // No event found: a new one is queued and the marker goes to 2. The flag
                    // argument is true only for type 20.
                    eventModelUpdate = new EventModel(
                            attach.getId(),
                            attach.getServerId(),
                            eventTitle,
                            Strings.trim(item.getPublishLink()),
                            calendar.getTimeInMillis(),
                            (attach.getType() == 20),
                            recRule);
                    eventUpdates.add(eventModelUpdate);
                    attach.setCalendarSync(2L);
                    attachUpdates.add(attach);
                } else {
                    // Builds the same event as the create branch, but also deletes all found
                    // matches so the fresh copy replaces them in every calendar.
                    eventModelUpdate = new EventModel(
                            attach.getId(),
                            attach.getServerId(),
                            eventTitle,
                            Strings.trim(item.getPublishLink()),
                            calendar.getTimeInMillis(),
                            (attach.getType() == 20),
                            recRule);
                    eventUpdates.add(eventModelUpdate);
                    for (EventModel item_ : eventModels) {
                        deleteUpdates.add(String.valueOf(item_.id));
                    }
                    attach.setCalendarSync(2L);
                    attachUpdates.add(attach);
                }
            }
        }

        // Deletes run before creates, so a replaced event is gone before its fresh copy is added.
        CalendarUtils.deleteEvents(ctx, deleteUpdates);

        // The user's reminder lead time in minutes applies to every created event.
        int alertMinutes = AppManager.getPreferenceManager().getReminderTime();
        for (CalendarModel calendarItem : calendars) {
            // Each queued event is created in every selected calendar. With no calendars selected
            // nothing is created, yet rows still get marker 2.
            CalendarUtils.createEvents(ctx, calendarItem.id, calendarItem.accountName, alertMinutes, eventUpdates);
        }

        AppManager
                .getInstance()
                .getUIDataProvider()
                .update(attachUpdates);
    }

    /**
     * Tries these rules in order and the first hit wins: the key of time plus title; the same
     * server id; the same local id; an event at the same time tied to no attachment; and, for type 20 only, the key of
     * the UTC-shifted time plus title. Id rules require a positive id, so unsaved attachments with
     * id 0 don't match every event that also has 0.
     */
    private static EventModel findEventModel(Map<String, EventModel> existedEventsItem, AttachmentRow attach, long millis, String eventTitle) {
        // Tried first: the key built from time and title, which is the same key form getKeys used
        // to fetch these events.
        EventModel eventModel = existedEventsItem.get(EventModel.makeKey(millis, eventTitle));
        if (eventModel == null) {
            // Each fallback scans the whole map; when several events fit, map iteration order
            // decides which one is taken.
            for (EventModel item : existedEventsItem.values()) {
                if (attach.getServerId() > 0 && attach.getServerId() == item.serverId) {
                    eventModel = item;
                    break;
                }
            }
        }
        if (eventModel == null) {
            for (EventModel item : existedEventsItem.values()) {
                if (attach.getId() > 0 && attach.getId() == item.localId) {
                    eventModel = item;
                    break;
                }
            }
        }
        if (eventModel == null) {
            for (EventModel item : existedEventsItem.values()) {
                // Matches an event in this calendar with an equal time that carries no attachment
                // ids, so another attachment's event is not taken.
                if (millis == item.dueDate && item.localId <= 0 && item.serverId <= 0) {
                    eventModel = item;
                    break;
                }
            }
        }
        if (eventModel == null && attach.getType() == 20) {
            // The UTC-shifted key matches the extra key getKeys adds for type 20, so those events
            // were fetched and can be found here.
            eventModel = existedEventsItem.get(EventModel.makeKey(CalendarUtils.toUTC(millis), eventTitle));
        }
        return eventModel;
    }

    /**
     * Collects query keys as strings of millis: one per type 9 attachment and two per type 20
     * (UTC-shifted, then raw). For example, a type 20 at m adds String.valueOf(toUTC(m)) and
     * String.valueOf(m). Other types and parse failures add nothing; empty input gives an empty
     * array.
     */
    private static String[] getKeys(Collection<AttachmentRow> attaches) {
        List<String> keyList = new ArrayList<>();
        for (AttachmentRow attach : attaches) {
            try {
                long millis;
                if (attach.getType() == 9) {
                    AttachmentModel.DateTimeData dateTimeData = AttachmentModel.DateTimeData.fromJson(attach.getData());
                    millis = dateTimeData.getMillis();
                } else if (attach.getType() == 20) {
                    AttachmentModel.DueDateData dueDateData = AttachmentModel.DueDateData.fromJson(attach.getData());
                    millis = dueDateData.getMillis();
                    keyList.add(String.valueOf(CalendarUtils.toUTC(millis)));
                } else {
                    continue;
                }
                keyList.add(String.valueOf(millis));
            } catch (Throwable e) {
                Timber.e(e, e.getMessage());
            }
        }
        return keyList.toArray(new String[0]);
    }

    private static void syncRemindersWithAlarms(Context ctx, Collection<AttachmentRow> attaches, Map<String, ItemRow> itemsInDb, boolean isReinstall) {
        // Alarm counterpart of the calendar sync. A missing item or an unreadable attachment here
        // clears its alarm and sets marker 0 instead of skipping. Kept reminders get marker 1.
        Collection<AttachmentRow> attachUpdates = new ArrayList<>();

        PreferenceManager prefman = AppManager.getPreferenceManager();
        int alertMinutes = prefman.getReminderTime();

        SymezoAccount account = AppManager.getInstance().getAccount();
        long trashID = account.getTrashId();

        // current date
        Calendar calendar = GregorianCalendar.getInstance();
        Calendar today = GregorianCalendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);

        // map update: attach id - event model
        Map<String, EventModel> eventUpdates = new HashMap<>();
        // set update: attach id
        Set<Long> deleteUpdates = new HashSet<>();
        for (AttachmentRow attach : attaches) {
            // Rows already flagged local keep their alarms unless this is a reinstall, which
            // rebuilds them.
            if (!isReinstall && attach.isCalendarSyncLocal()) {
                continue;
            }
            if (attach.getType() != 9 &&
                    attach.getType() != 20) {
                continue;
            }
            ItemRow item = itemsInDb.get(String.valueOf(attach.getItemId()));
            if (item == null) {
                Timber.e("Can't find item for attach to sync reminder!");
                // With the item gone, any alarm for this attachment id is cancelled so it cannot
                // fire for a missing item.
                deleteUpdates.add(attach.getId());
                attach.setCalendarSync(0L);
                attachUpdates.add(attach);
                continue;
            }
            // get data
            String recRule = "";
            long millis;
            EventModel eventModel;
            String eventTitle;
            try {
                if (attach.getType() == 9) {
                    AttachmentModel.DateTimeData dateTimeData = AttachmentModel.DateTimeData.fromJson(attach.getData());
                    millis = dateTimeData.getMillis();
                    recRule = dateTimeData.getRecurringRule();
                    eventTitle = dateTimeData.getEventTitle();
                } else if (attach.getType() == 20) {
                    AttachmentModel.DueDateData dueDateData = AttachmentModel.DueDateData.fromJson(attach.getData());
                    millis = dueDateData.getMillis();
                    eventTitle = dueDateData.getEventTitle();
                } else {
                    continue;
                }
            } catch (Throwable e) {
                Timber.e(e, "Failed to get milliseconds from reminder attachment");
                deleteUpdates.add(attach.getId());
                attach.setCalendarSync(0L);
                attachUpdates.add(attach);
                continue;
            }

            if (item.getParentId() == trashID) {
                deleteUpdates.add(attach.getId());
                attach.setCalendarSync(0L);
                attachUpdates.add(attach);
            } else {
                // As in the calendar path, the reused Calendar returns millis unchanged.
                calendar.setTimeInMillis(millis);
                eventModel = new EventModel(
                        attach.getId(),
                        attach.getServerId(),
                        eventTitle,
                        Strings.trim(item.getPublishLink()),
                        calendar.getTimeInMillis(),
                        (attach.getType() == 20),
                        recRule);
                // Keyed by the attachment's local id string, so two attachments sharing an id
                // leave only the later event.
                eventUpdates.put(String.valueOf(eventModel.localId), eventModel);
                attach.setCalendarSync(1L);
                attachUpdates.add(attach);

            }
        }

        // Alarms are addressed by attachment id; deletes go first, then the creates with the
        // user's lead time.
        AlarmUtils.deleteEvents(ctx, deleteUpdates);
        AlarmUtils.createEvents(ctx, alertMinutes, eventUpdates);

        AppManager
                .getInstance()
                .getUIDataProvider()
                .update(attachUpdates);

    }

    private static void syncLocalRemindersWithAlarms(Context ctx, Collection<AttachmentRow> attaches, ItemRow item) {
        // Single-item version of the alarm sync: every attachment is judged against the given
        // item. Local-flagged rows are always skipped, since there is no reinstall mode, and there
        // is no missing-item case.
        Collection<AttachmentRow> attachUpdates = new ArrayList<>();

        PreferenceManager prefman = AppManager.getPreferenceManager();
        int alertMinutes = prefman.getReminderTime();

        SymezoAccount account = AppManager.getInstance().getAccount();
        long trashID = account.getTrashId();

        // current date
        Calendar calendar = GregorianCalendar.getInstance();
        Calendar today = GregorianCalendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);

        // map update: attach id - event model
        Map<String, EventModel> eventUpdates = new HashMap<>();
        // set update: attach id
        Set<Long> deleteUpdates = new HashSet<>();
        for (AttachmentRow attach : attaches) {
            if (attach.isCalendarSyncLocal()) {
                continue;
            }
            if (attach.getType() != 9 &&
                    attach.getType() != 20) {
                continue;
            }
            // get data
            String recRule = "";
            long millis;
            EventModel eventModel;
            String eventTitle;
            try {
                if (attach.getType() == 9) {
                    AttachmentModel.DateTimeData dateTimeData = AttachmentModel.DateTimeData.fromJson(attach.getData());
                    millis = dateTimeData.getMillis();
                    recRule = dateTimeData.getRecurringRule();
                    eventTitle = dateTimeData.getEventTitle();
                } else if (attach.getType() == 20) {
                    AttachmentModel.DueDateData dueDateData = AttachmentModel.DueDateData.fromJson(attach.getData());
                    millis = dueDateData.getMillis();
                    eventTitle = dueDateData.getEventTitle();
                } else {
                    continue;
                }
            } catch (Throwable e) {
                Timber.e(e, "Failed to get milliseconds from reminder attachment");
                deleteUpdates.add(attach.getId());
                attach.setCalendarSync(0L);
                attachUpdates.add(attach);
                continue;
            }

            // The item is the same for all attachments, so either every kept reminder is dropped
            // as trashed or none is.
            if (item.getParentId() == trashID) {
                deleteUpdates.add(attach.getId());
                attach.setCalendarSync(0L);
                attachUpdates.add(attach);
            } else {
                calendar.setTimeInMillis(millis);
                eventModel = new EventModel(
                        attach.getId(),
                        attach.getServerId(),
                        eventTitle,
                        Strings.trim(item.getPublishLink()),
                        calendar.getTimeInMillis(),
                        (attach.getType() == 20),
                        recRule);
                eventUpdates.put(String.valueOf(eventModel.localId), eventModel);
                attach.setCalendarSync(1L);
                attachUpdates.add(attach);

            }
        }

        AlarmUtils.deleteEvents(ctx, deleteUpdates);
        AlarmUtils.createEvents(ctx, alertMinutes, eventUpdates);

        AppManager
                .getInstance()
                .getUIDataProvider()
                .update(attachUpdates);
    }

    // TODO: support rec rule for due_date
    private static void removeRemindersWithCalendar(Context ctx, Collection<AttachmentRow> attaches) {
        // Finds events the same way as the calendar sync and deletes every match in every selected
        // calendar. Only attachments with at least one match get marker 0; unmatched ones are not
        // written.
        Collection<AttachmentRow> attachUpdates = new ArrayList<>();

        // get all reminder keys
        String[] attachmentMsList = getKeys(attaches);

        // get our calendars
        Collection<CalendarModel> calendars = getCalendarsToUpdate(ctx);

        // get existed events
        Collection<Map<String, EventModel>> existedEvents = new ArrayList<>();
        for (CalendarModel calendar : calendars) {
            existedEvents.add(CalendarUtils.getEvents(ctx, calendar.accountName, attachmentMsList));
        }

        Set<String> idsToDelete = new HashSet<>();
        for (AttachmentRow attach : attaches) {
            // get data
            long millis;
            List<EventModel> eventModels = new ArrayList<>();
            EventModel eventModel;
            String eventTitle;
            try {
                if (attach.getType() == 9) {
                    AttachmentModel.DateTimeData dateTimeData = AttachmentModel.DateTimeData.fromJson(attach.getData());
                    millis = dateTimeData.getMillis();
                    eventTitle = dateTimeData.getEventTitle();
                } else if (attach.getType() == 20) {
                    AttachmentModel.DueDateData dueDateData = AttachmentModel.DueDateData.fromJson(attach.getData());
                    millis = dueDateData.getMillis();
                    eventTitle = dueDateData.getEventTitle();
                } else {
                    // Types other than 9 and 20 fall through to here and are skipped.
                    continue;
                }
                // we have existing events in multiple calendar
                for (Map<String, EventModel> existedEventsItem : existedEvents) {
                    eventModel = findEventModel(existedEventsItem, attach, millis, eventTitle);
                    if (eventModel != null) {
                        eventModels.add(eventModel);
                    }
                }
            } catch (Throwable e) {
                // A parse failure leaves this attachment's events and row untouched.
                Timber.e(e, e.getMessage());
                continue;
            }

            if (!eventModels.isEmpty()) {
                for (EventModel item : eventModels) {
                    idsToDelete.add(String.valueOf(item.id));
                }
                attach.setCalendarSync(0L);
                attachUpdates.add(attach);
            }
        }

        // All ids from all calendars go out in one delete call.
        CalendarUtils.deleteEvents(ctx, idsToDelete);

        AppManager
                .getInstance()
                .getUIDataProvider()
                .update(attachUpdates);
    }

    private static void removeRemindersWithAlarms(Context ctx, Collection<AttachmentRow> attaches) {
        // Runs no lookup: it cancels an alarm by attachment id for every type 9 or 20 attachment,
        // whether or not one was scheduled, and sets each marker to 0.
        Collection<AttachmentRow> attachUpdates = new ArrayList<>();

        Set<Long> deleteUpdates = new HashSet<>();
        for (AttachmentRow attach : attaches) {
            if (attach.getType() != 9 &&
                    attach.getType() != 20) {
                continue;
            }
            deleteUpdates.add(attach.getId());
            // TODO: removeServerId
            attach.setCalendarSync(0L);
            attachUpdates.add(attach);
        }

        AlarmUtils.deleteEvents(ctx, deleteUpdates);

        AppManager
                .getInstance()
                .getUIDataProvider()
                .update(attachUpdates);
    }

    private static Collection<CalendarModel> getCalendarsToUpdate(Context ctx) {
        // Returns the calendars to write to, empty when both calendar preferences are off, and in
        // that case the calendar provider is never queried. It also makes sure the app's own
        // calendar exists and that its visibility matches the preference.
        Collection<CalendarModel> calendarMList = new ArrayList<>();
        PreferenceManager prefman = AppManager.getPreferenceManager();
        boolean includeAppCalendar = prefman.isRemindMyCalendar();
        boolean includeGoogleCalendar = prefman.isRemindGoogleCalendar();
        Set<String> googleCalendarIds = prefman.getGoogleCalendarIds();
        if (!includeAppCalendar && !includeGoogleCalendar) {
            return calendarMList;
        }
        Map<String, CalendarModel> calendarModelMap = CalendarUtils.getCalendars(ctx);
        CalendarModel appCalendarModelNow = null;
        for (CalendarModel item : calendarModelMap.values()) {
            // The app calendar is recognized by account name "com.symezo". Other calendars are
            // picked only by whether their id is in the saved set; the Google flag matters only
            // for the early return above.
            if ("com.symezo".equals(item.accountName)) {
                appCalendarModelNow = item;
                if (includeAppCalendar) {
                    calendarMList.add(appCalendarModelNow);
                }
            } else {
                if (googleCalendarIds.contains(String.valueOf(item.id))) {
                    calendarMList.add(item);
                }
            }
        }
        if (appCalendarModelNow == null) {
            // Created even when only the Google preference is on; it is then created with
            // visibility off. A null result is not added.
            appCalendarModelNow = CalendarUtils.createCalendarWithName(
                    ctx,
                    ctx.getString(R.string.MY_CALENDAR),
                    AppManager.getColor(R.color.colorPrimary),
                    "com.symezo",
                    includeAppCalendar);
            if (includeAppCalendar && appCalendarModelNow != null) {
                calendarMList.add(appCalendarModelNow);
            }
        } else {
            // Writes to the provider only when the stored visibility differs from the preference.
            boolean resendMsg = includeAppCalendar != appCalendarModelNow.isVisible;
            if (resendMsg) {
                appCalendarModelNow.isVisible = includeAppCalendar;
                CalendarUtils.updateCalendar(ctx, appCalendarModelNow);
            }
        }
        return calendarMList;
    }

}
