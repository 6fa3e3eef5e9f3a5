/*
 * Builds the short subtitle text for lists and shared items from counts and collaborator data. It
 * picks plural string resources so that each number agrees with its noun.
 */
package com.symezo.android.utils;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.symezo.android.App;
import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.ui.models.ListItemModel;
import com.symezo.android.ui.models.ProfileListsModel;

public class ItemUtils {

    /**
     * collaborators is a comma-separated list of names. For a GDL item, the text is the general
     * label followed by task counts instead. A read-only suffix is added whenever the item cannot
     * be edited.
     */
    public static SpannableStringBuilder makeSharedDescription (ListItemModel listItem) {
        SpannableStringBuilder desc;
        if (listItem.isGdl) {
            desc = new SpannableStringBuilder(AppManager.getString(R.string.general)).append(", ");
            desc.append(makeGdlTasksDescription(listItem));
        } else {
            String[] colArray = listItem.collaborators.split(",");
            if (ProfileListsModel.getInstance().getProfileId() != listItem.ownerId) {
                // When the current profile is not the owner, the owner's name replaces the first
                // entry so that it leads the text.
                colArray[0] = listItem.ownerName;
            }
            // Example: collaborators "a,b,c" seen by the owner gives three names, and "a" is not
            // the owner, so the plural form is used with "a" and a count of 2. A single name, or a
            // first name equal to the owner's, uses the plain shared-with text.
            if (colArray.length != 1 && !TextUtils.equals(colArray[0], listItem.ownerName)) {
                desc = new SpannableStringBuilder(AppManager.getContext().getResources().getQuantityString(
                        R.plurals.shared_with_more, colArray.length - 1, colArray[0], colArray.length - 1));
            } else {
                desc = new SpannableStringBuilder(AppManager.getString(R.string.shared_with, colArray[0]));
            }
        }
        if (!listItem.isCanEdit()) {
            desc.append(", ").append(AppManager.getString(R.string.read_only));
        }

        return desc;
    }

    public static String makeGdlTasksDescription(ListItemModel listItem) {
        String title;
        // With 3 active and 2 done tasks, all is 5, and the text combines a 5-task count with a
        // 2-checked count.
        if (listItem.activeChildCount > 0 && listItem.doneChildCount > 0) {
            int all = listItem.activeChildCount + listItem.doneChildCount;
            title = String.format(AppManager.getString(R.string.pattern_number_of_all_and_done_tasks),
                    AppManager.getQuantityString(R.plurals.number_of_tasks, all, all),
                    AppManager.getQuantityString(R.plurals.number_of_checked_tasks, listItem.doneChildCount, listItem.doneChildCount));
        } else if (listItem.activeChildCount > 0) {
            title = AppManager.getQuantityString(R.plurals.number_of_tasks,
                    listItem.activeChildCount, listItem.activeChildCount);
        } else {
            // Also reached when both counts are 0, which gives a zero checked-tasks text.
            title = AppManager.getQuantityString(R.plurals.number_of_checked_tasks,
                    listItem.doneChildCount, listItem.doneChildCount);
        }
        return title;
    }

    public static String makeListDescription(int activeCount, int archivedCount) {
        return makeListDescription(activeCount, archivedCount, false);
    }

    public static String makeWidgetListDescription(int activeCount, int archivedCount) {
        return makeListDescription(activeCount, archivedCount, true);
    }

    private static String makeListDescription(int activeCount, int archivedCount, boolean forWidget) {
        StringBuilder builder = new StringBuilder();
        // Widgets always show the active count, even when it is 0. Lists show it only when it is
        // positive, so 0 active and 0 archived gives an empty string.
        if (forWidget || activeCount > 0) {
            builder.append(
                    App.getRes().getQuantityString(R.plurals.active_tasks, activeCount, activeCount));
            // Adds the separator only when an archived part follows.
            if (archivedCount > 0)
                builder.append(", ");
        }
        if (archivedCount > 0) {
            builder.append(
                    App.getRes().getQuantityString(R.plurals.archived_tasks, archivedCount, archivedCount));
        }
        return builder.toString();
    }
}
