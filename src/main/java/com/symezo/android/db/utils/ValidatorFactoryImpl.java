/*
 * Checks that a database row has its required fields before the row is used, throwing
 * ValidationException at the first check that fails. A caller gets the shared factory from
 * getInstance, then asks get for the validator of a concrete row class. The lookup is by exact
 * class, and the map is filled once in the constructor. Every validator here returns the same row
 * it was given, so a call can sit inline in an expression. The two base validators only return the
 * row; most overrides call super first and then run their own checks in a fixed order, so the
 * first missing field decides the message.
 */
package com.symezo.android.db.utils;

import android.text.TextUtils;

import com.symezo.android.db.rows.AttachmentRow;
import com.symezo.android.db.rows.CollaborationRow;
import com.symezo.android.db.rows.CompanyProfileRow;
import com.symezo.android.db.rows.CompanyRow;
import com.symezo.android.db.rows.FaqRow;
import com.symezo.android.db.rows.GroupRow;
import com.symezo.android.db.rows.InviteRow;
import com.symezo.android.db.rows.ItemCommentRow;
import com.symezo.android.db.rows.ItemRow;
import com.symezo.android.db.rows.ParticipantRow;
import com.symezo.android.db.rows.ProfileRow;
import com.symezo.android.db.rows.RecentCollaborationRow;
import com.symezo.android.db.rows.RoleRow;
import com.symezo.android.db.rows.RtaEventRow;
import com.symezo.android.db.rows.RtaHistoryItemRow;
import com.symezo.android.db.rows.SocialAccountRow;
import com.symezo.android.db.rows.SuggestionRow;
import com.symezo.android.db.rows.TrustedMailsRow;
import com.symezo.android.db.rows.UserNotificationRow;
import com.symezo.android.db.rows.base.BaseRow;
import com.symezo.android.db.rows.base.Row;
import com.symezo.android.db.rows.base.SyncRow;
import com.symezo.android.managers.ValidationManager;
import com.symezo.android.utils.Strings;

import java.util.HashMap;
import java.util.Map;

public class ValidatorFactoryImpl implements ValidatorFactory {
    public static final String TAG = ValidatorFactoryImpl.class.getSimpleName();

    /**
     * Keyed by exact row class and written only in the constructor, so get finds a validator only
     * for the classes registered there and never for a subclass of one.
     */
    private final Map<Class, Validator> mValidators = new HashMap<>();

    /**
     * Created lazily by getInstance and shared by every caller after that.
     */
    private static ValidatorFactoryImpl sInstance;

    public static ValidatorFactoryImpl getInstance() {
        // The first check skips the lock once the instance exists; the second, inside the lock,
        // stops two threads that both passed the first check from each creating an instance.
        if(sInstance == null) {
            synchronized (ValidatorFactoryImpl.class) {
                if(sInstance == null) {
                    sInstance = new ValidatorFactoryImpl();
                }
            }
        }
        return sInstance;
    }

    /**
     * Protected, so a subclass can build a factory with the same registrations; ordinary callers
     * go through getInstance.
     */
    protected ValidatorFactoryImpl() {

        mValidators.put(ItemRow.class, new ItemValidator());
        mValidators.put(AttachmentRow.class, new AttachmentValidator());
        mValidators.put(TrustedMailsRow.class, new TrustedMailsValidator());
        mValidators.put(InviteRow.class, new InvitesValidator());
        mValidators.put(SocialAccountRow.class, new SocialAccountValidator());
        mValidators.put(ProfileRow.class, new ProfileValidator());
        mValidators.put(CollaborationRow.class, new CollaborationValidator());
        mValidators.put(RecentCollaborationRow.class, new RecentCollaborationValidator());
        mValidators.put(SuggestionRow.class, new SuggestionValidator());
        mValidators.put(ItemCommentRow.class, new ItemCommentValidator());
        mValidators.put(CompanyRow.class, new CompanyValidator());
        mValidators.put(GroupRow.class, new GroupValidator());
        mValidators.put(RoleRow.class, new RoleValidator());
        mValidators.put(ParticipantRow.class, new ParticipantValidator());
        mValidators.put(UserNotificationRow.class, new UserNotificationValidator());
        mValidators.put(FaqRow.class, new FaqValidator());
        // These three row classes get a validator that adds no checks, so get returns a
        // pass-through for them instead of throwing.
        mValidators.put(RtaEventRow.class, new EmptyValidator());
        mValidators.put(RtaHistoryItemRow.class, new EmptyValidator());
        mValidators.put(CompanyProfileRow.class, new EmptyValidator());
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends Row> Validator<T> get(final Class<T> clazz) {
        // The map holds raw Validator values, so this assignment is an unchecked cast; it holds
        // only because the constructor paired each class key with a validator for that same class.
        Validator<T> validator = mValidators.get(clazz);
        // Any class not registered in the constructor reaches this branch: get(RtaEventRow.class)
        // succeeds, while an unregistered row class throws.
        if (validator == null) {
            throw new IllegalArgumentException("Can't find appropriate validator");
        }
        return validator;
    }

    /**
     * Pass-through base for rows bounded by BaseRow; subclasses add their checks after calling it.
     */
    private static class BaseValidator<T extends BaseRow> implements Validator<T> {

        @Override
        public T validate(T row) {
            return row;
        }

    }

    /**
     * The same pass-through for rows bounded by SyncRow; the separate class exists because the
     * type bound differs.
     */
    private static class BaseSyncValidator<T extends SyncRow> implements Validator<T> {
        @Override
        public T validate(T row) {
            return row;
        }
    }

    /**
     * Adds nothing to the base pass-through; the constructor registers it for three row classes.
     */
    private class EmptyValidator extends BaseValidator<RtaEventRow> {
    }

    private class FaqValidator extends BaseValidator<FaqRow> {

        @Override
        public FaqRow validate(FaqRow row) {
            super.validate(row);

            // TextUtils.isEmpty treats both null and the empty string as missing, so a null title
            // fails here as well.
            if (TextUtils.isEmpty(row.getTitle())) {
                throw new ValidationException("Faq title must be non-empty");
            }

            if (TextUtils.isEmpty(row.getText())) {
                throw new ValidationException("Faq text must be non-empty");
            }

            return row;
        }

    }

    private static class UserNotificationValidator extends BaseValidator<UserNotificationRow> {

        @Override
        public UserNotificationRow validate(UserNotificationRow row) {
            super.validate(row);

            // Zero and negative ids are both rejected, and the row's toString goes into the
            // message to show which row failed.
            if (row.getServerId() <= 0) {
                throw new ValidationException("empty server id: " + row.toString());
            }

            return row;
        }

    }

    private static class ParticipantValidator extends BaseValidator<ParticipantRow> {

        @Override
        public ParticipantRow validate(ParticipantRow row) {
            super.validate(row);

            // The checks run in this order, so a row missing both its server id and its email
            // reports only the server id.
            if (row.getServerId() <= 0) {
                throw new ValidationException("empty server id: " + row.toString());
            }
            // The group id and the group server id are checked separately, so a row with one set
            // but not the other still fails.
            if (row.getGroupId() <= 0) {
                throw new ValidationException("empty group id: " + row.toString());
            }
            if (row.getGroupServerId() <= 0) {
                throw new ValidationException("empty group server id: " + row.toString());
            }
            if (TextUtils.isEmpty(row.getEmail())) {
                throw new ValidationException("empty email: " + row.toString());
            }

            return row;
        }

    }

    private static class RoleValidator extends BaseValidator<RoleRow> {

        @Override
        public RoleRow validate(RoleRow row) {
            super.validate(row);

            if (row.getServerId() <= 0) {
                throw new ValidationException("empty server id: " + row.toString());
            }
            // A role needs a positive server id first, then a name that is neither null nor empty.
            if (TextUtils.isEmpty(row.getName())) {
                throw new ValidationException("empty name: " + row.toString());
            }

            return row;
        }

    }

    private static class GroupValidator extends BaseValidator<GroupRow> {

        @Override
        public GroupRow validate(GroupRow row) {
            super.validate(row);

            if (row.getServerId() <= 0) {
                throw new ValidationException("empty server id: " + row.toString());
            }
            if (TextUtils.isEmpty(row.getName())) {
                throw new ValidationException("empty name: " + row.toString());
            }

            return row;
        }

    }

    private static class CompanyValidator extends BaseValidator<CompanyRow> {

        @Override
        public CompanyRow validate(CompanyRow row) {
            super.validate(row);

            if (row.getServerId() <= 0) {
                throw new ValidationException("empty server id: " + row.toString());
            }
            // A company also needs a positive list server id, checked after its own server id and
            // before its name.
            if (row.getListServerId() <= 0) {
                throw new ValidationException("empty list server id: " + row.toString());
            }
            if (TextUtils.isEmpty(row.getName())) {
                throw new ValidationException("empty name: " + row.toString());
            }

            return row;
        }

    }

    private static class ItemCommentValidator extends BaseSyncValidator<ItemCommentRow> {

        @Override
        public ItemCommentRow validate(ItemCommentRow row) {
            super.validate(row);

            // A comment must reference an item and an owner, carry text, and have a positive
            // creation time; each missing field produces its own message.
            if(row.getItemId() <= 0) {
                throw new ValidationException("empty item id: " + row.toString());
            }
            if(row.getOwnerId() <= 0) {
                throw new ValidationException("empty owner id: " + row.toString());
            }

            if(TextUtils.isEmpty(row.getComment())) {
                throw new ValidationException("empty comment: " + row.toString());
            }
            if(row.getCreatedAt() <= 0) {
                throw new ValidationException("empty created at: " + row.toString());
            }

            return row;
        }
    }

    /**
     * Registers SuggestionRow with no checks beyond the pass-through base.
     */
    private static class SuggestionValidator extends BaseSyncValidator<SuggestionRow> {
    }

    private static class ItemValidator extends BaseSyncValidator<ItemRow> {

        @Override
        public ItemRow validate(ItemRow row) {
            super.validate(row);

            // Every check in this method is skipped when isFullUpdate returns true, so only
            // partial updates are held to these rules. A prioritized item must also carry a
            // prioritized-at time.
            if(!row.isFullUpdate() && row.isPrioritized() && row.getPrioritizedAt() <= 0) {
                throw new ValidationException("prioritized date not specified:" + row.toString());
            }
            // A done item must carry a positive archive time.
            if(!row.isFullUpdate() && row.isDone() && row.getArchiveAt() <= 0) {
                throw new ValidationException("archive date not specified:" + row.toString());
            }
            // A non-positive parent id is accepted only when the item is a root.
            if(!row.isFullUpdate() && row.getParentId() <= 0 && !row.isRoot()) {
                throw new ValidationException("empty parent id:" + row.toString());
            }
            if(!row.isFullUpdate() && TextUtils.isEmpty(row.getPath())) {
                throw new ValidationException("empty path:" + row.toString());
            }
            // The level is the number of slashes minus one, so a path such as "/5/7/" has three
            // slashes and gives level 2. This value is computed for every row, but it is compared
            // only for partial updates.
            int pathLevel = Strings.substringCount(row.getPath(), "/") - 1;
            if(!row.isFullUpdate() && pathLevel != row.getLevel()) {
                // Only this failure passes a code of 0 and a bundle built by ValidationManager
                // from the row id, so whoever catches it can tell a level mismatch apart from the
                // other failures and identify the row.
                throw new ValidationException(
                        "path level different from level:" + row.toString(),
                        0,
                        ValidationManager.createDifferentLevelValidationBundle(row.getId())
                );
            }

            return row;
        }

    }

    private static class AttachmentValidator extends BaseSyncValidator<AttachmentRow> {

        @Override
        public AttachmentRow validate(AttachmentRow row) {
            super.validate(row);

            // Unlike most validators here, these messages leave out the row's toString.
            if(row.getOwnerId() <= 0) {
                throw new ValidationException("owner id is empty");
            }
            if(row.getItemId() <= 0) {
                throw new ValidationException("item id is empty");
            }
            if(TextUtils.isEmpty(row.getName())) {
                throw new ValidationException("empty name");
            }
            // A type of zero passes, and only negative types count as unknown.
            if(row.getType() < 0) {
                throw new ValidationException("unknown attach");
            }


            return row;
        }

    }

    private static class TrustedMailsValidator extends BaseSyncValidator<TrustedMailsRow> {

        @Override
        public TrustedMailsRow validate(TrustedMailsRow row) {
            super.validate(row);

            // Only presence is checked: any non-null, non-empty string passes, whatever its
            // format.
            if(TextUtils.isEmpty(row.getEmail())) {
                throw new ValidationException("email id is empty");
            }

            return row;
        }

    }

    private static class InvitesValidator extends BaseSyncValidator<InviteRow> {

        @Override
        public InviteRow validate(InviteRow row) {
            super.validate(row);

            if(TextUtils.isEmpty(row.getEmail())) {
                throw new ValidationException("email id is empty");
            }

            return row;
        }

    }

    /**
     * RecentCollaborationRow passes with no checks.
     */
    private static class RecentCollaborationValidator extends BaseValidator<RecentCollaborationRow> {
    }

    private static class CollaborationValidator extends BaseSyncValidator<CollaborationRow> {

        @Override
        public CollaborationRow validate(CollaborationRow row) {
            super.validate(row);

            if(row.getItemId() <= 0) {
                throw new ValidationException("item id is empty");
            }
            if(row.getOwnerId() <= 0) {
                throw new ValidationException("owner id is empty");
            }
            // A collaboration needs at least one target. Either a positive group id or a positive
            // recipient id is enough, and the row fails only when both are zero or negative.
            if(row.getGroupId() <= 0 && row.getRecipientId() <= 0) {
                throw new ValidationException("recipient id and group id are empty at the same time");
            }

            return row;
        }

    }

    private static class ProfileValidator extends BaseValidator<ProfileRow> {

        @Override
        public ProfileRow validate(ProfileRow row) {

            // The email is the only field a profile must carry.
            if(TextUtils.isEmpty(row.getEmail())) {
                throw new ValidationException("email id is empty");
            }

            return row;
        }

    }

    private static class SocialAccountValidator extends BaseValidator<SocialAccountRow> {

        @Override
        public SocialAccountRow validate(SocialAccountRow row) {
            super.validate(row);

            if(row.getAccountId() <= 0) {
                throw new ValidationException("account id is empty");
            }
            // Here a type of zero fails, unlike attachments, where only negative types are
            // rejected.
            if(row.getType() <= 0) {
                throw new ValidationException("type is empty");
            }

            return row;
        }

    }

}
