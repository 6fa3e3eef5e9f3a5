/*
 * Static helpers that build, describe and classify attachment models. Factory methods turn a URI,
 * contact, address, date, link, assignee or role into an AttachModel whose integer type selects
 * its kind and whose data holds a JSON payload. Lookups map that type code to labels, plural
 * phrases, size text and preview drawables, and they infer the type code from a URI or MIME type.
 * Merge helpers fold the JSON of an edited attachment into an existing one. The nested RxJava
 * callbacks feed this logic into pipelines: ProcessAttachFunction copies and validates picked
 * files, and DownloadObserver reports download progress back to the owning fragment and item view
 * model.
 */
package com.symezo.android.utils.attachments;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.symezo.android.App;
import com.symezo.android.AppManager;
import com.symezo.android.api.models.AttachmentModel;
import com.symezo.android.commons.Constants;
import com.symezo.android.db.rows.AttachmentRow;
import com.symezo.android.db.rows.ItemRow;
import com.symezo.android.db.rows.RoleRow;
import com.symezo.android.managers.NotifyManager;
import com.symezo.android.managers.PermissionsManager;
import com.symezo.android.managers.RemoteStorageManager;
import com.symezo.android.ui.fragments.BaseFragment;
import com.symezo.android.ui.interfaces.OnAttachClickListener;
import com.symezo.android.ui.models.AddressModel;
import com.symezo.android.ui.models.AttachModel;
import com.symezo.android.ui.models.CollaborationModel;
import com.symezo.android.ui.models.DateTimeViewModel;
import com.symezo.android.ui.models.ItemViewModel;
import com.symezo.android.ui.models.ListItemModel;
import com.symezo.android.ui.models.ProfileListsModel;
import com.symezo.android.ui.models.RecurringViewModel;
import com.symezo.android.utils.ContentResolverUtils;
import com.symezo.android.utils.GsonInstance;
import com.symezo.android.utils.Strings;
import com.symezo.android.utils.UriHelper;
import com.symezo.android.utils.attachments.diskcache.DiskCache;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;

import rx.Observable;
import rx.Observer;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;

import timber.log.Timber;

public class AttachmentHelper {
    /**
     * Attachment type codes that a plain item (ItemViewModel.isItem) may hold at most once;
     * isSingletonItemAttachment reads this list, and 25 is the type makeRto builds.
     */
    private static final List<Integer> SINGLETON_ITEM_ATTACHMENTS = new ArrayList<>();
    /**
     * Type codes limited to one per check item: 21 (makeAssign), 28 (makeRole), 20 (makeDueDate),
     * 9 (makeReminder) and 24 (makeRecurringTask).
     */
    private static final List<Integer> SINGLETON_CHECK_ITEM_ATTACHMENTS = new ArrayList<>();
    /**
     * Type codes that isReadonlyAttachment reports as read-only.
     */
    private static final List<Integer> READONLY_ATTACHMENTS = new ArrayList<>();

    static {
        // The lists are filled once, at class load, and are never changed afterwards, so the
        // contains checks below always see the same codes.
        SINGLETON_ITEM_ATTACHMENTS.add(22);
        SINGLETON_ITEM_ATTACHMENTS.add(23);
        SINGLETON_ITEM_ATTACHMENTS.add(25);
        SINGLETON_CHECK_ITEM_ATTACHMENTS.add(21);
        SINGLETON_CHECK_ITEM_ATTACHMENTS.add(28);
        SINGLETON_CHECK_ITEM_ATTACHMENTS.add(20);
        SINGLETON_CHECK_ITEM_ATTACHMENTS.add(9);
        SINGLETON_CHECK_ITEM_ATTACHMENTS.add(24);
        READONLY_ATTACHMENTS.add(26);
    }

    /**
     * Builds "type label, size" text, or "type label downloaded/total" while a download is
     * running. For example, with size 3000, percent 50 and type 5, the label is followed by "
     * 2Kb/3Kb", because 1500 and 3000 bytes round up to 2 and 3 kilobytes.
     */
    public static String makeDescription(long attachSize, int downloadPercent, int attachmentType, String attachmentName) {
        String res = "";
        res += makeTypeDescription(attachmentType, attachmentName);

        // Only 1 to 99 counts as in progress; 0 and 100 both show only the full size.
        boolean hasDownloadInProgress = downloadPercent < 100 && downloadPercent > 0;

        if (attachSize > 0 && hasDownloadInProgress) {
            if (!TextUtils.isEmpty(res)) {
                res += " ";
            }
            // The downloaded share is computed in long arithmetic before the divide, so fractional
            // bytes are truncated before makeSizeDescription rounds up.
            res += makeSizeDescription(attachSize * downloadPercent / 100) + "/";
        }

        if (attachSize > 0) {
            // Outside a download the size is separated by a comma. This also happens when the type
            // label is empty, so an unlabeled type yields text that starts with ", ".
            if (!hasDownloadInProgress) {
                res += ", ";
            }

            res += makeSizeDescription(attachSize);
        }

        return res;
    }

    /**
     * Reminders (AttachModel.isReminder) get recurrence text instead of a type label and size; the
     * attachment name is never passed here.
     */
    public static String makeDescription(AttachModel attachModel, int downloadPercent) {
        return attachModel.isReminder()
                ? makeReminderDescription(attachModel)
                : makeDescription(attachModel.getSize(), downloadPercent, attachModel.getType(), null);
    }

    /**
     * Parses the reminder's JSON data as DateTimeData and uses its recurring type and rule to pick
     * the text. Recurring type 6 uses a fixed string; any other type puts the lowercased
     * recurrence name into a format string.
     */
    private static String makeReminderDescription(AttachModel attachModel) {
        AttachmentModel.DateTimeData dateTimeData = GsonInstance.get().fromJson(attachModel.getData(), AttachmentModel.DateTimeData.class);
        RecurringViewModel recurringModel = new RecurringViewModel(dateTimeData.getRecurringType(), dateTimeData.getRecurringRule());

        return recurringModel.getRecurringType() == 6
                ? AppManager.getString(2131296702)
                : AppManager.getString(2131296603, AppManager.getString(recurringModel.getNameResId()).toLowerCase());
    }

    public static String makeDescription(long attachSize, int downloadPercent, int attachmentType) {
        return makeDescription(attachSize, downloadPercent, attachmentType, null);
    }

    /**
     * Maps a type code to its single label from resources. Codes not listed, such as 1, 3 or 20,
     * return an empty string, and makeDescription then omits the label.
     */
    public static String makeTypeDescription(int type, String name) {
        String description = "";

        Context context = App.getContext();
        switch (type) {
            case 2:
                description = context.getString(2131296373);
                break;
            case 4:
                description = context.getString(2131296362);
                break;
            case 5:
                description = context.getString(2131296368);
                break;
            case 6:
                description = context.getString(2131296372);
                break;
            case 7:
                description = context.getString(2131296361);
                break;
            case 8:
                description = context.getString(2131296365);
                break;
            case 9:
                description = context.getString(2131296371);
                break;
            case 10:
                // Type 10 is what makeLocation builds. Its label is the attachment's own name with
                // underscores turned into spaces, and a generic string is used only when the
                // trimmed name is empty.
                description = Strings.trim(name).replace("_", " ");
                if (TextUtils.isEmpty(description)) {
                    description = context.getString(2131296369);
                }
                break;
            case 11:
                description = context.getString(2131296367);
                break;
            case 12:
                description = context.getString(2131296364);
                break;
            case 13:
                description = context.getString(2131296366);
                break;
            case 14:
                description = context.getString(2131296370);
                break;
            case 15:
                description = context.getString(2131296363);
                break;
            // The document-like codes 16 to 19, which resolveAttachTypeByMimeType gives to PDF,
            // Word, PowerPoint and Excel, share one label with code 27.
            case 16:
            case 17:
            case 18:
            case 19:
            case 27:
                description = context.getString(2131296839);
                break;
        }

        return description;
    }

    /**
     * Summarizes attachments grouped by type. Insertion order of the map decides which type is
     * named first. The map must not be empty: with zero entries the else branch calls next() on an
     * empty iterator, which throws NoSuchElementException.
     */
    public static String getAttachesDescription(LinkedHashMap<Integer, Integer> countsByType) {
        String description;

        // One type gives a single plural phrase; two types join both phrases around a connecting
        // string resource.
        if (countsByType.size() == 1) {
            Integer type = countsByType.keySet().iterator().next();
            description = makeListDescription(type, countsByType.get(type));
        } else if (countsByType.size() == 2) {
            Iterator<Integer> iterator = countsByType.keySet().iterator();
            Integer type1, type2;
            type1 = iterator.next();
            type2 = iterator.next();
            description = makeListDescription(type1, countsByType.get(type1)) + " " + AppManager.getString(2131296348) + " " + makeListDescription(type2, countsByType.get(type2));
        } else {
            // With three or more types only the first entry is spelled out, and the rest are
            // folded into one count.
            Integer type = countsByType.keySet().iterator().next();
            Integer maxCount = countsByType.get(type);

            // Starts at minus the first entry's count so that the sum of all counts leaves just
            // the others. For example, counts {5:3, 6:2, 7:1} give -3 + 6 = 3.
            int otherCount = -maxCount;

            for (Integer value : countsByType.values()) {
                otherCount += value;
            }
            description = makeListDescription(type, countsByType.get(type)) + " " + AppManager.getString(2131296349) + " " + AppManager.getQuantityString(2131623936, otherCount, otherCount);
        }

        return description;
    }

    /**
     * Returns a quantity string for a type code, passing the count both as the plural selector and
     * as the format argument so the number appears in the text.
     */
    public static String makeListDescription(int type, int plural) {
        Resources res = App.getRes();

        String description;
        switch (type) {
            case 2:
                description = res.getQuantityString(2131623948, plural, plural);
                break;
            case 4:
                description = res.getQuantityString(2131623938, plural, plural);
                break;
            case 5:
                description = res.getQuantityString(2131623943, plural, plural);
                break;
            case 6:
                description = res.getQuantityString(2131623947, plural, plural);
                break;
            case 7:
                description = res.getQuantityString(2131623937, plural, plural);
                break;
            case 8:
            case 16:
            case 17:
            case 18:
            case 19:
                description = res.getQuantityString(2131623940, plural, plural);
                break;
            case 9:
                description = res.getQuantityString(2131623946, plural, plural);
                break;
            case 10:
                description = res.getQuantityString(2131623944, plural, plural);
                break;
            case 11:
                description = res.getQuantityString(2131623942, plural, plural);
                break;
            case 13:
                description = res.getQuantityString(2131623941, plural, plural);
                break;
            case 14:
                description = res.getQuantityString(2131623945, plural, plural);
                break;
            case 15:
                description = res.getQuantityString(2131623939, plural, plural);
                break;
            // Codes with no phrase of their own, such as 12 or 20, use the generic plural, which
            // is the same one getAttachesDescription uses for its "others" count.
            default:
                description = res.getQuantityString(2131623936, plural, plural);
                break;
        }

        return description;
    }

    /**
     * Formats a byte count with binary units, rounding up to whole units.
     */
    public static String makeSizeDescription(long size) {
        String sizePattern;
        int divider;
        // The comparisons are strict, so exactly 1024 bytes prints as "1024b" and 1025 bytes as
        // "2Kb". The divider is an int, and 1024^3 still fits in that range.
        if (size > 1024 * 1024 * 1024) {
            sizePattern = "Gb";
            divider = 1024 * 1024 * 1024;
        } else if (size > 1024 * 1024) {
            sizePattern = "Mb";
            divider = 1024 * 1024;
        } else if (size > 1024) {
            sizePattern = "Kb";
            divider = 1024;
        } else {
            sizePattern = "b";
            divider = 1;
        }

        // Locale.ENGLISH keeps the digits Western whatever the device locale is. The float
        // division followed by ceil means any remainder bumps the value up by one unit.
        return String.format(Locale.ENGLISH, "%.0f%s", Math.ceil((float) size / divider), sizePattern);
    }

    /**
     * Loads the preview drawable for a type and tints it with a color from resources unless the
     * type is in the document range 13 to 19.
     */
    public static Drawable makePreviewDrawable(int attachType) {
        Drawable drawable = AppManager.getDrawable(getPreviewResource(attachType));

        // document-like previews keep their own colors
        switch (attachType) {
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
                break;
            default:
                // SRC_ATOP paints the color only over the icon's opaque pixels, so the shape is
                // kept while its color is replaced.
                drawable.setColorFilter(AppManager.getColor(2131689481), PorterDuff.Mode.SRC_ATOP);
                break;
        }
        return drawable;
    }

    /**
     * Type code to drawable resource for an attachment preview; unknown codes, including 0, share
     * one fallback resource.
     */
    public static int getPreviewResource(int attachType) {
        int previewRes;
        switch (attachType) {
            case 1:
            case 12:
                previewRes = 2130837803;
                break;
            case 2:
                previewRes = 2130837801;
                break;
            case 3:
                previewRes = 2130837808;
                break;
            case 4:
                previewRes = 2130837792;
                break;
            case 5:
                previewRes = 2130837809;
                break;
            case 6:
                previewRes = 2130837817;
                break;
            case 7:
                previewRes = 2130837813;
                break;
            case 8:
            case 27:
                previewRes = 2130837798;
                break;
            case 9:
                previewRes = 2130837812;
                break;
            case 10:
                previewRes = 2130837802;
                break;
            case 11:
                previewRes = 2130837800;
                break;
            case 13:
                previewRes = 2130837799;
                break;
            case 14:
                previewRes = 2130837806;
                break;
            case 15:
                previewRes = 2130837796;
                break;
            case 16:
                previewRes = 2130837807;
                break;
            case 17:
                previewRes = 2130837818;
                break;
            case 18:
                previewRes = 2130837810;
                break;
            case 19:
                previewRes = 2130837797;
                break;
            default:
                previewRes = 2130837874;
                break;
        }
        return previewRes;
    }

    /**
     * Picks the list-row icon for a ListItemModel. Shared models always get one icon, whatever
     * their type; otherwise model.type chooses which branch decides.
     */
    public static int getModelPreviewResource(ListItemModel model) {
        int previewRes;
        if (model.isShared()) {
            previewRes = 2130837783;
        } else {
            // Type 0 rows are attachments and repeat getPreviewResource's mapping, except that
            // codes 17, 18 and 19 pick different resources here.
            switch (model.type) {
                case 0:
                    switch (model.attachType) {
                        case 1:
                        case 12:
                            previewRes = 2130837803;
                            break;
                        case 2:
                            previewRes = 2130837801;
                            break;
                        case 3:
                            previewRes = 2130837808;
                            break;
                        case 4:
                            previewRes = 2130837792;
                            break;
                        case 5:
                            previewRes = 2130837809;
                            break;
                        case 6:
                            previewRes = 2130837817;
                            break;
                        case 7:
                            previewRes = 2130837813;
                            break;
                        case 8:
                        case 27:
                            previewRes = 2130837798;
                            break;
                        case 9:
                            previewRes = 2130837812;
                            break;
                        case 10:
                            previewRes = 2130837802;
                            break;
                        case 11:
                            previewRes = 2130837800;
                            break;
                        case 13:
                            previewRes = 2130837799;
                            break;
                        case 14:
                            previewRes = 2130837806;
                            break;
                        case 15:
                            previewRes = 2130837796;
                            break;
                        case 16:
                            previewRes = 2130837807;
                            break;
                        case 17:
                            previewRes = 2130837794;
                            break;
                        case 18:
                            previewRes = 2130837814;
                            break;
                        case 19:
                            previewRes = 2130837815;
                            break;
                        default:
                            // For a type with no icon of its own, the icon also depends on whether
                            // the model reports any attachments.
                            previewRes = model.attachCount > 0 ? 2130837874 : 2130837865;
                            break;
                    }
                    break;

                case 1:
                    // Type 1 rows check isLists, then isInbox, then isTrash, in that order, so the
                    // first flag that is true wins.
                    previewRes = model.isLists()
                            ? 2130837888
                            : model.isInbox()
                            ? 2130837887
                            : model.isTrash()
                            ? 2130837857
                            : 2130837864;
                    break;

                // Type 2 rows use isGdl and then isTemplate; isTemplate is read only when isGdl is
                // true.
                case 2:
                    previewRes = model.isGdl
                            ? model.isTemplate
                            ? 2130837866
                            : 2130837862
                            : 2130837861;
                    break;

                case 4:
                    previewRes = 2130837885;
                    break;

                default:
                    previewRes = 2130837973;
                    break;
            }
        }
        return previewRes;
    }

    /**
     * Default item name for an item created from an attachment: types 5, 6, 7 and 9 use a fixed
     * string each, and every other type reuses the attachment's own name.
     */
    public static String makeItemModelNameByAttachModel(AttachModel attachModel) {
        String itemName;

        switch (attachModel.getType()) {
            case 5:
                itemName = AppManager.getString(2131296588);
                break;
            case 6:
                itemName = AppManager.getString(2131296590);
                break;
            case 7:
                itemName = AppManager.getString(2131296586);
                break;
            case 9:
                itemName = AppManager.getString(2131296589);
                break;
            default:
                itemName = attachModel.getName();
                break;
        }

        return itemName;
    }

    /**
     * Builds an unsaved AttachModel for a local file or content URI, stamped with the current
     * time. The caller supplies the type code; it is not inferred here.
     */
    public static AttachModel makeUiModelFromUri(Uri localUri, long itemId, boolean isTitle, int type) {
        AttachModel attachModel = new AttachModel();

        attachModel.setLocalUri(localUri.toString());
        attachModel.setCreatedAt(GregorianCalendar.getInstance().getTimeInMillis());
        attachModel.setItemId(itemId);
        attachModel.setIsMain(isTitle);
        attachModel.setType(type);
        // The display name comes from the URI's "name" query parameter, which is null when absent.
        // ProcessAttachFunction passes a URI built with UriHelper.appendName.
        attachModel.setName(localUri.getQueryParameter("name"));

        // Only file: URIs can be measured with File.length(); for other schemes the size is left
        // at the model's default.
        if ("file".equals(localUri.getScheme())) {
            File inputFile = new File(localUri.getPath());
            attachModel.setSize(inputFile.length());
        }

        return attachModel;
    }


    /**
     * Creates a type 20 attachment whose data holds the given day at local midnight together with
     * a title derived from the item name. Item id and main flag are left unset.
     */
    public static AttachModel makeDueDate(long millis, String attachTitle, String itemName) {
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTimeInMillis(millis);
        // Clears the time fields in the device's default time zone, so any instant during a day,
        // such as 15:42, is stored as that day's 00:00:00.000.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // getEventTitle is passed 20 here so that it chooses the due-date format string.
        AttachmentModel.DueDateData dueDateData = new AttachmentModel.DueDateData(calendar.getTimeInMillis(), getEventTitle(20, itemName));

        AttachModel attachModel = new AttachModel();
        attachModel.setType(20);
        attachModel.setName(attachTitle);
        attachModel.setData(dueDateData.toJson());
        attachModel.setCreatedAt(GregorianCalendar.getInstance().getTimeInMillis());
        return attachModel;

    }

    /**
     * Creates a type 25 attachment whose JSON data carries only the order number.
     */
    public static AttachModel makeRto(int orderNumber, String attachTitle) {
        AttachmentModel.RtoData rtoData = new AttachmentModel.RtoData(orderNumber);

        AttachModel attachModel = new AttachModel();
        attachModel.setType(25);
        attachModel.setName(attachTitle);
        attachModel.setData(rtoData.toJson());
        attachModel.setCreatedAt(GregorianCalendar.getInstance().getTimeInMillis());
        return attachModel;
    }

    /* ***********************************************
     * RecurringTask
     *************************************************/
    public static AttachModel makeRecurringTask(DateTimeViewModel dateTimeViewModel, String title) {
        // Unpacks the date, recurring type and rule from the view model; the view model's own name
        // is not used, only the title passed in.
        return makeRecurringTask(dateTimeViewModel.getCalendarMillis(), dateTimeViewModel.getRecurringType(), title, dateTimeViewModel.getRecurringRule());
    }

    /**
     * Creates a type 24 attachment. The third RecurringTaskData argument is always 0L from this
     * path.
     */
    private static AttachModel makeRecurringTask(long millis, int recurringType, String attachTitle, String rule) {
        AttachmentModel.RecurringTaskData recurringTaskData = new AttachmentModel.RecurringTaskData(millis, recurringType, 0L, rule);

        AttachModel attachModel = new AttachModel();
        attachModel.setType(24);
        attachModel.setName(attachTitle);
        attachModel.setData(recurringTaskData.toJson());
        attachModel.setCreatedAt(GregorianCalendar.getInstance().getTimeInMillis());
        return attachModel;
    }

    /* ***********************************************
     * Reminder
     *************************************************/

    public static AttachModel makeReminder(DateTimeViewModel dateTimeViewModel, String itemName, boolean isTitle) {
        // Unlike makeRecurringTask, the attachment name comes from the view model, and the item
        // name is used only to build the event title.
        return makeReminder(dateTimeViewModel.getCalendarMillis(), dateTimeViewModel.getRecurringType(), dateTimeViewModel.getName(), itemName, isTitle, dateTimeViewModel.getRecurringRule());
    }

    /**
     * Creates a type 9 attachment whose DateTimeData carries the instant, recurrence and an event
     * title. isTitle marks it as the item's main attachment.
     */
    private static AttachModel makeReminder(long millis, int recurringType, String attachTitle, String itemName, boolean isTitle, String rule) {
        AttachmentModel.DateTimeData dateTimeData = new AttachmentModel.DateTimeData(millis, recurringType, getEventTitle(9, itemName), rule);

        AttachModel attachModel = new AttachModel();
        attachModel.setType(9);
        attachModel.setName(attachTitle);
        attachModel.setData(dateTimeData.toJson());
        attachModel.setCreatedAt(GregorianCalendar.getInstance().getTimeInMillis());
        attachModel.setIsMain(isTitle);
        return attachModel;
    }

    /**
     * Builds the calendar event title for a due date (type 20) or any other type. An empty title
     * is only logged, and it is still formatted into the string.
     */
    private static String getEventTitle(int attachType, String title) {
        if (TextUtils.isEmpty(title)) {
            Timber.w("getEventTitle(): empty parentName=%s", title);
        }

        // HTML is stripped from the title before it is formatted, because item names may contain
        // markup.
        return AppManager.getString(
                attachType == 20
                        ? 2131296869
                        : 2131296900,
                Strings.trimHtml(title)
        );
    }

    /**
     * Merges an edited recurring task into the stored one and writes the result into newAttach.
     * Fields present in the new data win; fields only in the old data are kept. Either argument
     * being null makes this a no-op.
     */
    public static void updateRecurringTask(AttachModel updateAttach, AttachModel newAttach) {
        if (updateAttach == null || newAttach == null) {
            return;
        }

        AttachmentModel.RecurringTaskData updateRecurringData = AttachmentModel.RecurringTaskData.fromJson(updateAttach.getData());
        AttachmentModel.RecurringTaskData newRecurringData = AttachmentModel.RecurringTaskData.fromJson(newAttach.getData());
        // When the stored data cannot be parsed, the new data is only re-serialized, with nothing
        // merged.
        if (updateRecurringData != null) {
            JsonElement updateElement = GsonInstance.get().toJsonTree(updateRecurringData.recurringTask);
            JsonObject updateObject = updateElement.getAsJsonObject();

            JsonElement newElement = GsonInstance.get().toJsonTree(newRecurringData.recurringTask);
            JsonObject newObject = newElement.getAsJsonObject();

            // The merged object is re-wrapped under "recurring_task", which is the root key this
            // method expects the stored JSON to have.
            JsonObject result = updateJsonObject(updateObject, newObject);

            JsonObject jsonObject = new JsonObject();
            jsonObject.add("recurring_task", result);

            newAttach.setData(jsonObject.toString());
        } else {
            // Re-serializing normalizes the new data to the same JSON shape that
            // RecurringTaskData.toJson produces.
            newAttach.setData(newRecurringData.toJson());
        }
    }

    /**
     * Same merge as updateRecurringTask, applied to the "due_date" object of DueDateData.
     */
    public static void updateDueDate(AttachModel updateAttach, AttachModel newAttach) {
        if (updateAttach == null || newAttach == null) {
            return;
        }

        AttachmentModel.DueDateData updateDueData = AttachmentModel.DueDateData.fromJson(updateAttach.getData());
        AttachmentModel.DueDateData newDueData = AttachmentModel.DueDateData.fromJson(newAttach.getData());
        if (updateDueData != null) {
            JsonElement updateElement = GsonInstance.get().toJsonTree(updateDueData.dueDate);
            JsonObject updateObject = updateElement.getAsJsonObject();

            JsonElement newElement = GsonInstance.get().toJsonTree(newDueData.dueDate);
            JsonObject newObject = newElement.getAsJsonObject();

            JsonObject result = updateJsonObject(updateObject, newObject);

            JsonObject jsonObject = new JsonObject();
            jsonObject.add("due_date", result);

            newAttach.setData(jsonObject.toString());
        } else {
            newAttach.setData(newDueData.toJson());
        }
    }

    /**
     * Same merge as updateRecurringTask, applied to the "datetime" object of DateTimeData, so
     * custom fields kept only in the stored reminder survive an edit.
     */
    public static void updateReminderWithCustomFields(AttachModel updateAttach, AttachModel newAttach) {
        if (updateAttach == null || newAttach == null) {
            return;
        }

        AttachmentModel.DateTimeData updateDateTimeData = AttachmentModel.DateTimeData.fromJson(updateAttach.getData());
        AttachmentModel.DateTimeData newDateTimeData = AttachmentModel.DateTimeData.fromJson(newAttach.getData());

        if (updateDateTimeData != null) {
            JsonElement updateElement = GsonInstance.get().toJsonTree(updateDateTimeData.datetime);
            JsonObject updateObject = updateElement.getAsJsonObject();

            JsonElement newElement = GsonInstance.get().toJsonTree(newDateTimeData.datetime);
            JsonObject newObject = newElement.getAsJsonObject();

            JsonObject updatedObject = updateJsonObject(updateObject, newObject);

            JsonObject datetimeObject = new JsonObject();
            datetimeObject.add("datetime", updatedObject);

            newAttach.setData(datetimeObject.toString());
        } else {
            newAttach.setData(newDateTimeData.toJson());
        }
    }

    /**
     * Shallow key merge in which the new object takes priority. For example, old {a:1, b:2} and
     * new {b:3, c:4} give {b:3, c:4, a:1}. Nested objects are replaced whole, not merged.
     */
    private static JsonObject updateJsonObject(JsonObject updateJsonObject, JsonObject newJsonObject) {
        JsonObject result = new JsonObject();

        Set<Map.Entry<String, JsonElement>> entries = newJsonObject.entrySet();
        for (Map.Entry<String, JsonElement> entry : entries) {
            result.add(entry.getKey(), entry.getValue());
        }

        entries = updateJsonObject.entrySet();
        for (Map.Entry<String, JsonElement> entry : entries) {
            // The has() check keeps old values from overwriting keys already copied from the new
            // object.
            if (!newJsonObject.has(entry.getKey())) {
                result.add(entry.getKey(), entry.getValue());
            }
        }

        return result;
    }

    /**
     * Creates a type 10 attachment from a geocoded address. Coordinates and the place, city,
     * region and country parts come from the Android Address, and both the name and the address
     * text come from addressModel.text.
     */
    public static AttachModel makeLocation(AddressModel addressModel, long id, boolean isTitle) {
        AttachModel attachModel = new AttachModel();
        AttachmentModel.LocationData locationData = new AttachmentModel.LocationData(addressModel.address.getLatitude(), addressModel.address.getLongitude());
        locationData.location.address = addressModel.text;
        locationData.location.place = addressModel.address.getFeatureName();
        locationData.location.city = addressModel.address.getLocality();
        locationData.location.region = addressModel.address.getAdminArea();
        locationData.location.country = addressModel.address.getCountryName();

        attachModel.setData(GsonInstance.get().toJson(locationData));
        attachModel.setName(addressModel.text);
        attachModel.setCreatedAt(GregorianCalendar.getInstance().getTimeInMillis());
        attachModel.setItemId(id);
        attachModel.setIsMain(isTitle);
        attachModel.setType(10);
        return attachModel;
    }

    /**
     * Creates a type 4 attachment by reading the picked contact from the contacts provider. The
     * name is whatever getFullNameOrPhone derives from the extracted data.
     */
    public static AttachModel makeContact(Uri contactUri, long itemId, boolean isTitle) {
        AttachModel attachModel = new AttachModel();

        attachModel.setCreatedAt(GregorianCalendar.getInstance().getTimeInMillis());
        attachModel.setItemId(itemId);
        attachModel.setIsMain(isTitle);
        attachModel.setType(4);
        AttachmentModel.ContactData contactData = makeContractData(App.getContext(), contactUri);
        attachModel.setData(contactData.toJson());
        attachModel.setName(contactData.getExtra().getFullNameOrPhone());

        return attachModel;
    }

    /**
     * Reads id and display name from the contact URI, then collects that contact's phone numbers
     * and emails. If the contact row is missing, the result is an empty ContactData.
     */
    private static AttachmentModel.ContactData makeContractData(Context context, Uri contactUri) {
        AttachmentModel.ContactData contactData = new AttachmentModel.ContactData();

        ContentResolver cr = context.getContentResolver();
        // Only the first row is used; column indexes 0, 1 and 2 follow this projection's order.
        Cursor contactCursor = cr.query(contactUri, new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER}, null, null, null);

        if (contactCursor != null && contactCursor.moveToNext()) {
            String id = contactCursor.getString(0);

            String name = contactCursor.getString(1);

            if (contactCursor.getInt(2) == 1) {
            }

            // The whole display name goes into firstName; it is not split into first and last.
            contactData.mExtra.firstName = name;

            // Phone numbers are read only when the contacts permission check passes. Emails are
            // queried below either way.
            if (PermissionsManager.canReadContacts()) {
                Cursor phonesCursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + id, null, null);

                if (phonesCursor != null && phonesCursor.moveToFirst()) {
                    // A HashSet drops duplicate numbers, so the resulting array has no fixed
                    // order.
                    Set<String> phones = new HashSet<>();
                    do {
                        phones.add(phonesCursor.getString(0));
                    } while (phonesCursor.moveToNext());

                    contactData.mExtra.phones = phones.toArray(new String[phones.size()]);
                }

                // Each cursor is closed after use; the null and isClosed guards cover queries that
                // returned no cursor.
                if (phonesCursor != null && !phonesCursor.isClosed()) {
                    phonesCursor.close();
                }
            }

            // The contact id is concatenated into the selection string, and emails are
            // de-duplicated the same way phone numbers are.
            Cursor mailCursor = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Email.DATA},
                    ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=" + id, null, null);

            if (mailCursor != null && mailCursor.moveToFirst()) {
                Set<String> emails = new HashSet<>();
                do {
                    emails.add(mailCursor.getString(0));
                } while (mailCursor.moveToNext());

                contactData.mExtra.emails = emails.toArray(new String[emails.size()]);
            }

            if (mailCursor != null && !mailCursor.isClosed()) {
                mailCursor.close();
            }

        }

        // The contact cursor is closed last, after the queries that depend on its id have
        // finished.
        if (contactCursor != null && !contactCursor.isClosed()) {
            contactCursor.close();
        }

        return contactData;
    }

    /**
     * Appends a generated display name to the recording file's URI. Quoted parts of the Joda
     * pattern are literals, so the name reads as "Audio Record", then day.month, then 12-hour
     * hour:minute, ending in ".m4a".
     */
    public static Uri makeAudioRecordUri(File outputFile) {
        return UriHelper.appendName(Uri.fromFile(outputFile), DateTime.now().toString("'Audio Record' dd.MM hh:mm.'m4a'"));
    }

    /**
     * Creates a type 2 link attachment for an item, with a thumbnail URL. The name is the title as
     * given, even when it is empty.
     */
    public static AttachModel makeLink(long itemId, String title, String link, String thumb) {
        AttachModel attachModel = new AttachModel();

        attachModel.setCreatedAt(GregorianCalendar.getInstance().getTimeInMillis());
        attachModel.setItemId(itemId);
        attachModel.setType(2);
        AttachmentModel.LinkData linkData = new AttachmentModel.LinkData();
        AttachmentModel.Link linkModel = new AttachmentModel.Link();
        linkModel.url = link;
        linkModel.thumb = thumb;
        linkData.link = linkModel;
        attachModel.setData(linkData.toJson());
        attachModel.setName(title);

        return attachModel;
    }

    /**
     * Variant with no item id and no thumbnail; an empty title falls back to the link itself as
     * the name.
     */
    public static AttachModel makeLink(String title, String link) {
        AttachModel attach = new AttachModel();

        attach.setCreatedAt(GregorianCalendar.getInstance().getTimeInMillis());
        attach.setType(2);
        AttachmentModel.LinkData linkData = new AttachmentModel.LinkData();
        AttachmentModel.Link linkModel = new AttachmentModel.Link();
        linkModel.url = link;
        linkData.link = linkModel;
        attach.setData(linkData.toJson());
        attach.setName(!TextUtils.isEmpty(title) ? title : link);

        return attach;
    }

    public static AttachModel makeAssign(CollaborationModel collaborationModel) {
        return makeAssign(collaborationModel.getRecipientServerId(), collaborationModel.getRecipientEmail(), collaborationModel.getRecipientFirstName(), collaborationModel.getRecipientLastName());
    }

    /**
     * Creates a type 21 assignment naming the recipient; the attachment name is the recipient's
     * email. updatedAt equals createdAt, so the model starts out unmodified.
     */
    public static AttachModel makeAssign(long recipientId, String recipientEmail, String recipientFirstName, String recipientLastName) {
        AttachmentModel.AssignData.Assign assign = new AttachmentModel.AssignData.Assign();

        assign.userId = recipientId;
        assign.email = recipientEmail;
        assign.firstName = recipientFirstName;
        assign.lastName = recipientLastName;

        AttachmentModel.AssignData assignData = new AttachmentModel.AssignData();
        assignData.assign = assign;

        AttachModel attach = new AttachModel();
        attach.setType(21);
        attach.setName(recipientEmail);
        attach.setData(assignData.toJson());
        attach.setCreatedAt(GregorianCalendar.getInstance().getTimeInMillis());
        attach.setUpdatedAt(attach.getCreatedAt());

        return attach;
    }

    /**
     * Creates a type 21 attachment that has only a completedBy block filled from the current
     * profile; the assignee fields are left unset.
     */
    public static AttachModel makeCompletedByAssign() {
        long id = ProfileListsModel.getInstance().getProfileServerId();
        String email = ProfileListsModel.getInstance().getProfileEmail();
        String firstName = ProfileListsModel.getInstance().getName();
        String lastName = ProfileListsModel.getInstance().getLastName();

        AttachmentModel.AssignData.Assign.CompletedBy completedBy = new AttachmentModel.AssignData.Assign.CompletedBy();
        completedBy.userId = id;
        completedBy.email = email;
        completedBy.firstName = firstName;
        completedBy.lastName = lastName;

        AttachmentModel.AssignData.Assign assign = new AttachmentModel.AssignData.Assign();
        assign.completedBy = completedBy;

        AttachmentModel.AssignData assignData = new AttachmentModel.AssignData();
        assignData.assign = assign;

        AttachModel attachModel = new AttachModel();
        attachModel.setType(21);
        attachModel.setName(email);
        attachModel.setData(assignData.toJson());
        attachModel.setCreatedAt(GregorianCalendar.getInstance().getTimeInMillis());
        attachModel.setUpdatedAt(attachModel.getCreatedAt());

        return attachModel;
    }

    /**
     * Stamps the current profile as completer on an existing assignment, keeping its assignee
     * fields, and bumps updatedAt. The stored data must already contain an assign object.
     */
    public static void updateCompletedByAssign(AttachModel assignAttach) {
        long id = ProfileListsModel.getInstance().getProfileServerId();
        String email = ProfileListsModel.getInstance().getProfileEmail();
        String firstName = ProfileListsModel.getInstance().getName();
        String lastName = ProfileListsModel.getInstance().getLastName();

        AttachmentModel.AssignData.Assign.CompletedBy completedBy = new AttachmentModel.AssignData.Assign.CompletedBy();
        completedBy.userId = id;
        completedBy.email = email;
        completedBy.firstName = firstName;
        completedBy.lastName = lastName;

        // The parsed data is changed and then written back, because changing the parsed object
        // alone does not change the attachment's data string.
        AttachmentModel.AssignData assignData = assignAttach.data(AttachmentModel.AssignData.class);
        AttachmentModel.AssignData.Assign assign = assignData.assign;
        assign.completedBy = completedBy;
        assignAttach.setData(assignData.toJson());
        assignAttach.setUpdatedAt(GregorianCalendar.getInstance().getTimeInMillis());
    }

    /**
     * Removes only the completer, keeping the assignee, and re-serializes the data with a new
     * updatedAt.
     */
    public static void deleteCompletedByAssign(AttachModel assignAttach) {
        AttachmentModel.AssignData assignData = assignAttach.data(AttachmentModel.AssignData.class);
        assignData.assign.completedBy = null;
        assignAttach.setData(assignData.toJson());
        assignAttach.setUpdatedAt(GregorianCalendar.getInstance().getTimeInMillis());
    }

    /**
     * Creates a type 28 attachment whose data holds only the role's server id; getRoleName later
     * resolves that id to a name.
     */
    public static AttachModel makeRole(long roleServerId, String title) {
        AttachmentModel.RoleData role = new AttachmentModel.RoleData(roleServerId);
        AttachModel attach = new AttachModel();
        attach.setType(28);
        attach.setName(title);
        attach.setData(role.toJson());
        attach.setCreatedAt(GregorianCalendar.getInstance().getTimeInMillis());
        return attach;
    }

    public static String resolveMimeType(AttachModel attachModel) {
        String mimeType;
        MimeTypeMap mime = MimeTypeMap.getSingleton();

        // Looks in the name, then the local URI, then the remote URL; a later source is tried only
        // if every earlier one gave no extension.
        String ext = MimeTypeMap.getFileExtensionFromUrl(attachModel.getName());
        if (TextUtils.isEmpty(ext)) {
            ext = MimeTypeMap.getFileExtensionFromUrl(attachModel.getLocalUri());
        }

        if (TextUtils.isEmpty(ext)) {
            ext = MimeTypeMap.getFileExtensionFromUrl(attachModel.getUrl());
        }

        mimeType = mime.getMimeTypeFromExtension(ext);

        // A wildcard result makes resolveAttachTypeByMimeType return 0 if it is fed back there,
        // because that method treats any type starting with "*" as unknown.
        if (TextUtils.isEmpty(mimeType)) {
            mimeType = "*/*";
        }

        return mimeType;
    }

    /**
     * Infers an attachment type code from a URI. It returns 0 when nothing matches.
     */
    public static int resolveAttachTypeByUri(Uri localUri) {
        int type = 0;
        // Compared by identity with Uri.EMPTY, so only that shared instance counts as empty here.
        if (localUri == null || localUri == Uri.EMPTY) {
            return type;
        }


        MimeTypeMap mime = MimeTypeMap.getSingleton();

        // A URI without a scheme is treated as a plain file path.
        String localUriScheme = Strings.trim(localUri.getScheme());
        if (TextUtils.isEmpty(localUriScheme)) {
            localUriScheme = "file";
        }
        // File URIs rely on the extension alone; an extension with no known MIME type gives 8, the
        // generic file code.
        if (localUriScheme.equals("file")) {
            String ext = MimeTypeMap.getFileExtensionFromUrl(localUri.toString());
            String mimeType = mime.getMimeTypeFromExtension(ext);
            if (TextUtils.isEmpty(mimeType)) {
                type = 8;
            } else {
                type = resolveAttachTypeByMimeType(mimeType);
            }
        } else {
            // For other schemes the content resolver's reported type is read as well as the
            // extension's type.
            String mimeTypeWithScheme = ContentResolverUtils.getFileType(App.getContext(), localUri);
            String extension = MimeTypeMap.getFileExtensionFromUrl(localUri.toString());
            String mimeType = mime.getMimeTypeFromExtension(extension);
            // The MIME type from the extension is preferred; the resolver's type is used only when
            // the extension gives none.
            if (!TextUtils.isEmpty(mimeTypeWithScheme) || !TextUtils.isEmpty(mimeType)) {
                if (!TextUtils.isEmpty(mimeType)) {
                    type = resolveAttachTypeByMimeType(mimeType);
                } else {
                    type = resolveAttachTypeByMimeType(mimeTypeWithScheme);
                }
            } else {
                // With no MIME type at all, a URI text starting with the contacts authority gives
                // 4 and an http or https scheme gives 2; anything else stays 0.
                if (localUri.toString().startsWith("com.android.contacts")) {
                    type = 4;
                } else if (localUri.getScheme().startsWith("http")) {
                    type = 2;
                }
            }
        }

        return type;
    }

    /**
     * Maps a MIME type to a type code. Order matters: the Word, PowerPoint, Excel and PDF lists
     * are checked before the broad image, video and audio prefixes.
     */
    public static int resolveAttachTypeByMimeType(String mimeType) {
        int type;
        // Empty or wildcard types give 0, the code resolveAttachTypeByUri also returns when it
        // finds nothing.
        if (TextUtils.isEmpty(mimeType) || mimeType.startsWith("*")) {
            type = 0;
        } else if (Arrays.asList(Constants.Attachment.MimeTypes.WORD_MIME_TYPES).contains(mimeType)) {
            type = 17;
        } else if (Arrays.asList(Constants.Attachment.MimeTypes.POWERPOINT_MIME_TYPES).contains(mimeType)) {
            type = 18;
        } else if (Arrays.asList(Constants.Attachment.MimeTypes.EXCEL_MIME_TYPES).contains(mimeType)) {
            type = 19;
        } else if (Arrays.asList(Constants.Attachment.MimeTypes.PDF_MIME_TYPES).contains(mimeType)) {
            type = 16;

        } else if (mimeType.startsWith("image") && !Arrays.asList(Constants.Attachment.MimeTypes.IMAGE_EXCLUDE_MIME_TYPES).contains(mimeType)) {
            type = 5;
        } else if (mimeType.startsWith("video")) {
            type = 6;
        } else if (mimeType.startsWith("audio")) {
            type = 7;
        } else if (mimeType.equals("text")) {
            // Only the bare string "text" gives 11; a full type such as "text/plain" falls through
            // to 8.
            type = 11;
        } else {
            type = 8;
        }
        return type;
    }

    /**
     * Extract file name + ext from full file path or new created name from url
     *
     * @param path source path for receiving file: local uri or Url
     * @return file name
     */
    public static String makeFileName(String path) {
        // An empty path is rejected up front; null also counts as empty for TextUtils.isEmpty.
        if (TextUtils.isEmpty(path)) {
            throw new IllegalArgumentException("Empty url!");
        }

        // The whole path is URL-encoded before parsing, and the last path segment of the result is
        // taken as the name.
        Uri url = Uri.parse(URLEncoder.encode(path));
        String nameWithExtension = url.getLastPathSegment();

        // When MimeTypeMap finds no extension but the name has a dot after its first character,
        // the text after the last dot is used. For example, "archive." has an empty text there, so
        // it becomes "bin".
        String ext = MimeTypeMap.getFileExtensionFromUrl(nameWithExtension);
        if (TextUtils.isEmpty(ext) && nameWithExtension.lastIndexOf(".") > 0) {
            ext = url.getLastPathSegment().substring(nameWithExtension.lastIndexOf(".") + 1);
            if (TextUtils.isEmpty(ext)) {
                ext = "bin";
            }
        }

        // The name part drops everything from the last dot; a leading dot, as in ".hidden", keeps
        // the whole name.
        int index = nameWithExtension.lastIndexOf(".");
        String namePart;

        if (index > 0) {
            namePart = nameWithExtension.substring(0, index);
        } else {
            namePart = nameWithExtension;
        }

        // A millisecond timestamp keeps copies of the same name apart. For example, "photo.jpg"
        // becomes "photo_<millis>.jpg"; with no extension found the result ends in a bare dot.
        return String.format(Locale.ENGLISH, "%s_%d.%s", namePart, System.currentTimeMillis(), ext);
    }

    /**
     * Wraps the click as an Rx Action0 that holds the listener only weakly.
     */
    public static Action0 onAttachClickAction(AttachModel attachModel, OnAttachClickListener callback) {
        return new AttachClickAction(attachModel, callback);
    }

    /**
     * Action for a download stream that stores the downloaded file's URI when a result carries no
     * error.
     */
    public static Action1<RemoteStorageManager.RemoteModel> doOnFinishDownload() {
        return new OnCompleteDownloadAction();
    }

    /**
     * Func1 for flatMap over picked URIs; each URI becomes one AttachModel or an error Observable.
     */
    public static Func1<Uri, Observable<AttachModel>> doOnAddNew(Context context, DiskCache diskCache) {
        return new ProcessAttachFunction(context, diskCache);
    }

    /**
     * Observer that mirrors download progress into the attachment, the item view model and the
     * fragment's progress dialog.
     */
    public static Observer<? super RemoteStorageManager.RemoteModel> downloadObserver(BaseFragment fragment, AttachModel attachModel, ItemViewModel itemViewModel, Action0 onCompleted) {
        return new DownloadObserver(fragment, attachModel, itemViewModel, onCompleted);
    }

    /**
     * True only when the attachment type is limited to one per item for this kind of item. A model
     * that is neither an item nor a check item is never limited.
     */
    public static boolean isSingletonItemAttachment(ItemViewModel model, int attachmentType) {
        return (model.isItem() && SINGLETON_ITEM_ATTACHMENTS.contains(attachmentType))
                || (model.isCheckItem() && SINGLETON_CHECK_ITEM_ATTACHMENTS.contains(attachmentType));
    }

    /**
     * Membership in READONLY_ATTACHMENTS, which holds only 26.
     */
    public static boolean isReadonlyAttachment(int attachmentType) {
        return READONLY_ATTACHMENTS.contains(attachmentType);
    }

    /**
     * Returns the given name, or the owning item's name from the data provider when the given name
     * is empty; it stays empty if no item row exists.
     */
    public static String getAttachmentName(long itemId, String attachmentName) {
        String result = attachmentName;
        if (TextUtils.isEmpty(result)) {
            ItemRow item = AppManager.getInstance().getUIDataProvider().get(itemId, ItemRow.class);
            if (item != null) {
                result = item.getName();
            }
        }

        return result;
    }

    /**
     * Display name of whoever completed an assignment, or null when the model, its assign block or
     * its completedBy block is absent.
     */
    public static String getCompletedByName(AttachModel model) {
        String name = null;
        if (model != null) {
            AttachmentModel.AssignData assignData = model.data(AttachmentModel.AssignData.class);
            if (assignData.assign != null && assignData.assign.completedBy != null) {
                AttachmentModel.AssignData.Assign.CompletedBy completedBy = assignData.assign.completedBy;
                name = makeName(completedBy.firstName, completedBy.lastName, completedBy.email);
            }
        }
        return name;
    }

    public static String getAssignName(AttachModel model) {
        String name = null;
        if (model != null) {
            AttachmentModel.AssignData assignData = model.data(AttachmentModel.AssignData.class);
            if (assignData.assign != null) {
                name = makeName(assignData.assign.firstName, assignData.assign.lastName, assignData.assign.email);
            }
        }
        return name;
    }

    /**
     * Unlike getAssignName, this assumes the parsed data has an assign object; only a null model
     * returns null.
     */
    public static String getAssignEmail(AttachModel model) {
        return model != null
                ? model.data(AttachmentModel.AssignData.class).assign.email
                : null;
    }

    public static long getAssignUserId(AttachModel model) {
        return model != null
                ? model.data(AttachmentModel.AssignData.class).assign.userId
                : 0L;
    }

    /**
     * Returns 0 when the model is null or no completer is recorded, so 0 means "nobody" to
     * callers.
     */
    public static long getCompletedByUserId(AttachModel model) {
        long id = 0L;
        if (model != null) {
            AttachmentModel.AssignData.Assign assign = model.data(AttachmentModel.AssignData.class).assign;
            if (assign.completedBy != null) {
                id = assign.completedBy.userId;
            }
        }
        return id;
    }

    /**
     * Server id of a role attachment's role, or 0 for a null model.
     */
    public static long getRoleId(AttachModel model) {
        return model != null
                ? model.data(AttachmentModel.RoleData.class).getId()
                : 0L;
    }

    /**
     * Resolves the role id against the roles loaded in ProfileListsModel; an unknown id gives
     * null.
     */
    public static String getRoleName(AttachModel model) {
        String name = null;
        if (model != null) {
            RoleRow role = ProfileListsModel.getInstance().getRole(model.data(AttachmentModel.RoleData.class).getId());
            name = role != null
                    ? role.getName()
                    : null;
        }
        return name;
    }


    /**
     * Joins the first and last name with a space; when both are empty it falls back to the email,
     * which may also be null.
     */
    private static String makeName(String firstName, String lastName, String email) {
        StringBuilder nameBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(firstName)) {
            nameBuilder.append(firstName).append(" ");
        }

        if (!TextUtils.isEmpty(lastName)) {
            nameBuilder.append(lastName);
        }

        // The trim removes the trailing space left when only a first name is given; for example,
        // first "A" with no last name gives "A".
        String name = nameBuilder.toString().trim();
        if (TextUtils.isEmpty(name)) {
            name = email;
        }
        return name;
    }

    /**
     * Action0 that forwards a click to the listener only while the listener is still reachable.
     */
    private static class AttachClickAction implements Action0 {
        /**
         * A weak reference, so a pending action does not keep the listener or its screen in
         * memory.
         */
        private WeakReference<OnAttachClickListener> mItemControllerWeakReference;
        private AttachModel mAttachModel;

        public AttachClickAction(AttachModel attachModel, OnAttachClickListener itemController) {
            mItemControllerWeakReference = new WeakReference<>(itemController);
            mAttachModel = attachModel;
        }

        @Override
        public void call() {
            // If the listener has been collected, the click is dropped silently.
            OnAttachClickListener itemController = mItemControllerWeakReference.get();
            if (itemController != null) {
                itemController.onAttachClick(mAttachModel);
            }
        }
    }

    /**
     * Turns a picked URI into a cached local copy and an AttachModel. It checks account limits
     * both before and after the copy, checks free space, and fixes image rotation or builds video
     * thumbnails before emitting.
     */
    private static class ProcessAttachFunction implements Func1<Uri, Observable<AttachModel>> {

        private Context mContext;
        private DiskCache mDiskCache;

        public ProcessAttachFunction(Context context, DiskCache diskCache) {
            mDiskCache = diskCache;
            mContext = context;
        }

        public Context getContext() {
            return mContext;
        }

        public DiskCache getDiskCache() {
            return mDiskCache;
        }

        /**
         * Each call runs its blocking steps (copy, EXIF read, thumbnail generation) synchronously
         * on the calling thread and returns an already-finished Observable.
         */
        @Override
        public Observable<AttachModel> call(Uri uri) {
            Observable<AttachModel> process;

            // The type comes from the original URI, before the copy, so content-provider MIME data
            // is still available.
            int attachType = resolveAttachTypeByUri(uri);

            ContentResolverUtils.FileInfo fileInfo = ContentResolverUtils.getFileInfo(getContext(), uri);

            // First limit check uses the size reported for the source, so an oversized file is
            // rejected before anything is copied.
            if (!AppManager.getInstance().getAttachmentManager().isLessThanAvailableForAccount(fileInfo.length)) {
                NotifyManager.showAttachFreeSpaceLimit();
                process = Observable.error(new IllegalArgumentException(mContext.getString(2131296551)));
            } else {
                File inputFile;
                try {
                    // Appends the reported extension when the name lacks it. For example, "scan"
                    // with "pdf" becomes "scan.pdf", and makeFileName then makes that
                    // "scan_<millis>.pdf".
                    String fileName = fileInfo.name;
                    if (!fileName.endsWith(fileInfo.ext)) {
                        fileName += "." + fileInfo.ext;
                    }
                    // The copy goes into the disk cache under a timestamped name; an IOException
                    // is returned as an error Observable, not thrown.
                    inputFile = FileUtils.copyFileFromUri(getContext(), uri, getDiskCache().makeFile(makeFileName(fileName)));
                } catch (IOException e) {
                    return Observable.error(e);
                }

                // Rechecked on the real copy because the reported length may differ. Each
                // rejection deletes the copy so no orphan file remains in the cache.
                if (!AppManager.getInstance().getAttachmentManager().isLessThanAvailableForAccount(inputFile)) {
                    inputFile.delete();
                    NotifyManager.showAttachFreeSpaceLimit();
                    process = Observable.error(new IllegalArgumentException(mContext.getString(2131296551)));
                } else if (!AppManager.getInstance().getAttachmentManager().isEnoughSpaceFor(inputFile)) {
                    // A separate device free-space check with its own notification; the copy is
                    // deleted first here as well.
                    inputFile.delete();
                    String tittleText = AppManager.getString(2131296553);
                    String commonText = AppManager.getString(2131296550, "100%");

                    NotifyManager.showFreeLimitText(tittleText, commonText);
                    process = Observable.error(new IllegalArgumentException(commonText));
                } else {
                    // The model points at the cached copy but keeps the source's original name
                    // through the "name" query parameter; item id 0 and isMain false leave it
                    // unattached.
                    AttachModel attachModel = makeUiModelFromUri(UriHelper.appendName(Uri.fromFile(inputFile), fileInfo.name), 0, false, attachType);

                    switch (attachModel.getType()) {
                        // For images, the EXIF rotation of the copy is used. When that is missing
                        // or zero, the orientation reported by the content resolver for the
                        // original URI is converted, and the file is rotated in place.
                        case 5:
                            int rotation = ExifUtil.getRotation(inputFile);

                            if (rotation <= 0) {
                                rotation = ExifUtil.convertRotationToExifRotationType(ContentResolverUtils.getImageOrientation(getContext(), uri));
                            }

                            BitmapUtil.rotateImageIfNeeded(inputFile, rotation);
                            break;
                        // For videos, a temporary row is passed to the attachment manager, and the
                        // thumbnail URIs are taken from the first row it returns.
                        case 6:
                            AttachmentRow attachmentRow = new AttachmentRow();
                            attachmentRow.setLocalUri(attachModel.getLocalUri());
                            attachmentRow.setType(attachModel.getType());

                            AttachmentRow thumbnail = (AttachmentRow) AppManager.getInstance().getAttachmentManager().updateAttachesWithThumbs(attachmentRow).iterator().next();
                            attachModel.setThumb200LocalUri(thumbnail.getThumb200LocalUri());
                            attachModel.setThumb500wLocalUri(thumbnail.getThumb500wLocalUri());
                            break;
                    }

                    // Emits exactly one model; every failure path above returns an error instead.
                    process = Observable.just(attachModel);
                }
            }

            return process;
        }
    }

    /**
     * Persists the local file URI for the downloaded attachment id; results that carry an
     * exception are ignored.
     */
    private static class OnCompleteDownloadAction implements Action1<RemoteStorageManager.RemoteModel> {
        @Override
        public void call(RemoteStorageManager.RemoteModel remoteModel) {
            if (remoteModel.e == null) {
                AppManager.getInstance().getUIDataProvider().updateAttachmentLocalUri(remoteModel.attachId, Uri.fromFile(remoteModel.local).toString());
            }
        }
    }

    /**
     * Observer for one attachment download. The fragment, view model and completion callback are
     * held weakly so a running download cannot keep the screen alive.
     */
    private static class DownloadObserver implements Observer<RemoteStorageManager.RemoteModel> {
        private WeakReference<BaseFragment> mFragmentWeakReference;
        /**
         * Last progress value seen; onCompleted reads its local file, so at least one onNext must
         * come before completion.
         */
        private RemoteStorageManager.RemoteModel mRemoteModel;
        private WeakReference<ItemViewModel> mItemViewModelWeakReference;
        private WeakReference<Action0> mOnCompletedWeakReference;
        /**
         * Held strongly, because the same instance is looked up in the view model's attachment
         * list to find the row to refresh.
         */
        private AttachModel attach;


        public DownloadObserver(BaseFragment fragment, AttachModel attachModel, ItemViewModel itemViewModel, Action0 onCompleted) {
            mFragmentWeakReference = new WeakReference<>(fragment);
            mItemViewModelWeakReference = new WeakReference<>(itemViewModel);
            mOnCompletedWeakReference = new WeakReference<>(onCompleted);
            attach = attachModel;
        }

        private BaseFragment getFragment() {
            return mFragmentWeakReference.get();
        }

        /**
         * When the view model is gone, a fresh empty one is returned instead of null.
         */
        private ItemViewModel getModel() {
            return mItemViewModelWeakReference.get() != null
                    ? mItemViewModelWeakReference.get()
                    : new ItemViewModel();
        }

        /**
         * Updates are applied only while the fragment exists, is added and is not being removed,
         * so nothing touches a detached fragment.
         */
        private boolean ensureReferences(BaseFragment fragment, ItemViewModel itemViewModel) {
            return fragment != null
                    && !fragment.isRemoving()
                    && fragment.isAdded()
                    && itemViewModel != null;
        }

        /**
         * Marks the attachment as downloaded at 100%, cancels its notification, refreshes its row
         * and hides the progress dialog.
         */
        @Override
        public void onCompleted() {
            BaseFragment fragment = getFragment();
            ItemViewModel itemViewModel = getModel();
            if (ensureReferences(fragment, itemViewModel)) {
                // The notification is keyed by the attachment id.
                NotifyManager.cancel(attach.getId());

                attach.setDownloading(false);
                attach.setLocalUri(Uri.fromFile(mRemoteModel.local).toString());
                attach.setDownloadPercent(100);

                itemViewModel.notifyChange(20, itemViewModel.getAttachments().indexOf(attach));
                // The completion action runs only if it is still reachable and the progress dialog
                // is visible, and that check is made before the dialog is hidden.
                Action0 onCompleted = mOnCompletedWeakReference.get();
                if (onCompleted != null) {
                    if (fragment.mProgressDialog != null && fragment.mProgressDialog.isVisible()) {
                        onCompleted.call();
                    }
                }
                fragment.hideProgress();
            }
        }

        /**
         * Hides the progress dialog, clears the local URI so the attachment counts as not
         * downloaded, and refreshes its row.
         */
        @Override
        public void onError(Throwable e) {
            BaseFragment fragment = getFragment();
            ItemViewModel itemViewModel = getModel();
            if (ensureReferences(fragment, itemViewModel)) {
                fragment.hideProgress();

                // An empty string is stored here, not null.
                attach.setLocalUri("");
                attach.setDownloading(false);

                itemViewModel.notifyChange(20, itemViewModel.getAttachments().indexOf(attach));
            }
        }

        /**
         * Each progress event updates the percentage and the downloading flag and refreshes the
         * attachment's row.
         */
        @Override
        public void onNext(RemoteStorageManager.RemoteModel remoteModel) {
            // Stored before the reference check so that onCompleted has the result even if this
            // event's UI update is skipped.
            mRemoteModel = remoteModel;
            BaseFragment fragment = getFragment();
            ItemViewModel itemViewModel = getModel();

            if (ensureReferences(fragment, itemViewModel)) {
                attach.setDownloadPercent(remoteModel.downloadPercent);
                attach.setDownloading(true);

                // The dialog text uses the "downloaded/total" form of makeDescription; for
                // example, 50% of 3000 bytes shows the type label and then "2Kb/3Kb".
                if (fragment.mProgressDialog != null && fragment.mProgressDialog.isVisible()) {
                    fragment.mProgressDialog.setProgress(makeDescription(attach.getSize(), remoteModel.downloadPercent, attach.getType()));
                }
                itemViewModel.notifyChange(20, itemViewModel.getAttachments().indexOf(attach));
            }
        }
    }
}
