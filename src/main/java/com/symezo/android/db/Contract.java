package com.symezo.android.db;

import android.net.Uri;

import com.tjeannin.provigen.ProviGenBaseContract;
import com.tjeannin.provigen.annotation.Column;
import com.tjeannin.provigen.annotation.ContentUri;
import com.tjeannin.provigen.annotation.ContentUriView;
import com.tjeannin.provigen.annotation.ForeignKey;
import com.tjeannin.provigen.annotation.Id;

public interface Contract extends ProviGenBaseContract {
    Uri AUTHORITY_URI = Uri.parse("content://com.symezo.android");

    interface Tables {
        String TABLE_ATTACHMENTS = "attachments";
        String TABLE_ITEMS = "items";
        String TABLE_ITEM_COMMENTS = "item_comments";
        String TABLE_PROFILES = "profiles";
        String TABLE_COLLABORATIONS = "collaborations";
        String TABLE_RECENT_COLLABORATIONS = "recent_collaborations";
        String TABLE_TRUSTED_MAILS = "trusted_mails";
        String TABLE_INVITES = "invites";
        String TABLE_COMPANIES = "companies";
        String TABLE_GROUPS = "groups";
        String TABLE_ROLES = "roles";
        String TABLE_PARTICIPANTS = "participants";
        String TABLE_NOTIFICATIONS = "notifications";
        String TABLE_RTA_HISTORY = "rta_history";
        String TABLE_COMPANY_PROFILES = "company_profiles";
        String TABLE_RTA_EVENTS = "rta_events";
        String TABLE_SOCIAL_ACCOUNTS = "social_accounts";
        String TABLE_FAQ = "faq_text";
        String TABLE_SUGGESTIONS = "suggestions";
    }

    /**
     * SOURCE_ID and TARGET_ID both cascade on delete of their items row, so removing either item
     * drops the suggestion. items_list shows a suggestion only when its sync is 0.
     */
    @ContentUri(authority = "com.symezo.android", tableName = Tables.TABLE_SUGGESTIONS)
    interface Suggestions extends BaseColumns {
        Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, Tables.TABLE_SUGGESTIONS);

        /**
         * Type: INTEGER
         * Server id of elements
         */
        @Column("INTEGER")
        String SERVER_ID = "server_id";

        /**
         * Type: INTEGER
         * id of source items
         */
        @Column("INTEGER")
        @ForeignKey(table = Tables.TABLE_ITEMS, action = "CASCADE", onAction = "ON DELETE", column = Items._ID)
        String SOURCE_ID = "item_source_id";

        /**
         * Type: INTEGER
         * Server id of source items
         */
        @Column("INTEGER")
        String SOURCE_SERVER_ID = "item_source_server_id";


        /**
         * Type: INTEGER
         * id of suggested items
         */
        @Column("INTEGER")
        @ForeignKey(table = Tables.TABLE_ITEMS, action = "CASCADE", onAction = "ON DELETE", column = Items._ID)
        String TARGET_ID = "item_target_id";


        /**
         * Type: INTEGER
         * Server id of suggested items
         */
        @Column("INTEGER")
        String TARGET_SERVER_ID = "item_target_server_id";

    }

    /**
     * Does not extend BaseColumns, so it has no sync, status or timestamp columns. Its only key is
     * the _id declared here.
     */
    @ContentUri(authority = "com.symezo.android", tableName = Tables.TABLE_FAQ)
    interface Faq {
        Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, Tables.TABLE_FAQ);

        /**
         * Type: INTEGER PRIMARY KEY AUTOINCREMENT
         * Id of element
         */
        @Id
        @Column("INTEGER")
        String _ID = "_id";


        /**
         * Title in faq element
         *
         */
        @Column("TEXT")
        String TITLE = "title";


        /**
         * Text in faq element
         *
         */
        @Column("TEXT")
        String TEXT = "text";


        /**
         * Video in faq element
         *
         */
        @Column("TEXT")
        String VIDEO = "video";
    }

    @ContentUri(authority = "com.symezo.android", tableName = Tables.TABLE_SOCIAL_ACCOUNTS)
    interface SocialAccount {
        Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, Tables.TABLE_SOCIAL_ACCOUNTS);

        /**
         * Type: INTEGER
         * Id of account
         */
        @Id
        @Column("INTEGER")
        String _ID = "_id";

        /**
         * Type: INTEGER
         * Id of an item, with which account is related
         */
        @Column("INTEGER")
        String ACCOUNT_ID = "item_account_id";

        /**
         * Type: STRING
         * Name of account
         *
         */
        @Column("TEXT")
        String NAME = "name";

        /**
         * Type: INTEGER
         * Type of social account
         */
        @Column("INTEGER")
        String TYPE = "type";


        /**
         * Type: INTEGER
         * Signed-in state of account
         */
        @Column("INTEGER")
        String SIGNED_IN = "signed_in";
    }

    interface BaseColumns {
        /**
         * Type: INTEGER PRIMARY KEY AUTOINCREMENT
         * Id of element
         */
        @Column("INTEGER")
        @Id
        String _ID = "_id";

        /**
         * Type: INTEGER
         * Client status of item
         */
        @Column("INTEGER")
        String SYNC = "sync";

        /**
         *
         * Type: INTEGER
         * Data status of item
         */
        @Column("INTEGER")
        String STATUS = "status";


        /**
         * Type: INTEGER
         * Time when the element was created.
         */
        @Column("INTEGER")
        String CREATED_AT = "created_at";

        /**
         * Type: INTEGER
         * Time when the element was updated.
         */
        @Column("INTEGER")
        String UPDATED_AT = "updated_at";

        interface QueryParams {
            /**
             * Flag to note that the operation is a batch operation.
             */
            String BATCH_OPERATION = "batch_operation";
        }
    }

    /**
     * Deleting a profile deletes the items it owns. Deleting an item deletes its attachments,
     * comments, collaborations, suggestions (as source or target), rta_history rows naming it as
     * parent, and rta_events rows. These cascades act only while SQLite foreign key enforcement is
     * on for the connection. PARENT_ID and ROOT carry no foreign key, so deleting a parent leaves
     * its children in place. When an insert omits them, ITEM_PERMISSION_INFO and
     * ITEM_LOCAL_PERMISSION_INFO default to -1 and PUBLISH_DOWNLOADABLE to 1. Other columns
     * default to NULL.
     */
    @ContentUri(authority = "com.symezo.android", tableName = Tables.TABLE_ITEMS)
    interface Items extends BaseColumns {
        Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, Tables.TABLE_ITEMS);

        /**
         * Type: INTEGER
         * Server id of item
         */
        @Column("INTEGER")
        String SERVER_ID = "item_server_id";

        /**
         * Type: INTEGER
         * Owner id
         * Associated owner profile to item of corresponding value in _ID column of owner.
         */
        @Column("INTEGER")
        @ForeignKey(table = Tables.TABLE_PROFILES, action = "CASCADE", onAction = "ON DELETE", column = BaseColumns._ID)
        String OWNER_ID = "item_owner_id";

        /**
         * Type: INTEGER
         * Parent id
         * Associated parent to item of corresponding value in _ID column of parent.
         */
        @Column("INTEGER")
        String PARENT_ID = "item_parent_id";

        /**
         * Type: INTEGER
         * Parent server id
         * Associated parent server id to item.
         */
        @Column("INTEGER")
        String PARENT_SERVER_ID = "item_server_parent_id";


        /**
         * Type: INTEGER
         * Root id
         * Associated top-level item to such item.
         */
        @Column("INTEGER")
        String ROOT = "item_root";

        /**
         * Type: INTEGER
         * Level id
         * Level that item is located relative to root.
         */
        @Column("INTEGER")
        String LEVEL = "item_level";


        /**
         * Type: STRING
         * Search column on name and content.
         *
         */
        @Column("TEXT")
        String SEARCH = "item_search";


        /**
         * Type: STRING
         * Name title in item.
         *
         */
        @Column("TEXT")
        String NAME = "item_name";


        /**
         * Type: TEXT
         * Comment to item
         */
        @Column("TEXT")
        String COMMENT = "item_comment";


        /**
         * Type: TEXT
         * Content text of item.
         *
         */
        @Column("TEXT")
        String CONTENT = "item_content";


        /**
         * Type: TEXT
         * Content of item in case of list
         *
         */
        @Column("TEXT")
        String CONTENT_LIST = "item_content_list";


        /**
         * Type: INTEGER
         * Archive date of item.
         *
         */
        @Column("INTEGER")
        String ARCHIVE_AT = "item_archive_at";

        /**
         * Type: INTEGER
         * Prioritized state of item.
         *
         */
        @Column("INTEGER")
        String PRIORITIZED = "item_prioritized";


        /**
         * Type: INTEGER
         * Prioritized at date of item.
         *
         */
        @Column("INTEGER")
        String PRIORITIZED_AT = "item_prioritized_at";


        /**
         * Type: TEXT
         * Password of item.
         *
         */
        @Column("TEXT")
        String PASSWORD = "item_password";


        /**
         * Type: TEXT
         * Hash of password of item.
         *
         */
        @Column("TEXT")
        String PASSWORD_HASH = "item_password_hash";


        /**
         * Type: INTEGER
         * Type of item.
         *
         */
        @Column("INTEGER")
        String TYPE = "item_type";


        /**
         * Type: INTEGER
         * Sortable rank of specifical item.
         *
         */
        @Column("INTEGER")
        String SORTABLE_RANK = "item_sortable_rank";


        /**
         * Type: INTEGER
         * Color of item.
         *
         */
        @Column("INTEGER")
        String COLOR = "item_color";


        /**
         * Type: INTEGER
         * Expiration time of item
         *
         */
        @Column("INTEGER")
        String EXPIRES_AT = "item_expires_at";


        /**
         * Type: INTEGER
         * Enhanced mode of item
         *
         */
        @Column("INTEGER")
        String ENHANCED = "item_enhanced";


        /**
         * Type: INTEGER
         * Template mode of item
         *
         */
        @Column("INTEGER")
        String TEMPLATE = "item_template";


        /**
         * Type: INTEGER
         * Done state of item
         *
         */
        @Column("INTEGER")
        String DONE = "item_done";


        /**
         * Type: REAL
         * Latitude from item on the map
         *
         */
        @Column("REAL")
        String LATITUDE = "item_latitude";


        /**
         * Type: REAL
         * Longitude from item on the map
         *
         */
        @Column("REAL")
        String LONGITUDE = "item_longitude";


        /**
         * Type: INTEGER
         * Permission for item
         *
         */
        @Column("INTEGER")
        String PERMISSION = "item_permission";


        /**
         * Type: INTEGER
         * Share status of item
         *
         */
        @Column("INTEGER")
        String SHARE_STATUS = "item_share_status";


        /**
         * Type: INTEGER
         * Permission info for item
         *
         */
        @Column(value = "INTEGER", defaultValue = "-1")
        String ITEM_PERMISSION_INFO = "item_permission_info";


        /**
         * Type: INTEGER
         * Local permission info for item
         *
         */
        @Column(value = "INTEGER", defaultValue = "-1")
        String ITEM_LOCAL_PERMISSION_INFO = "item_local_permission_info";


        /**
         * Type: INTEGER
         * Synced local permission info for item
         *
         */
        @Column("INTEGER")
        String ITEM_SYNC_LOCAL_PERMISSION_INFO = "item_sync_local_permission_info";



        /**
         * Type: INTEGER (0 , 1)
         * Status of publish.
         *
         */
        @Column("INTEGER")
        String PUBLISH_ENABLED = "item_publish_enabled";


        /**
         * Type: INTEGER
         * Time-stamp on the publish date
         *
         */
        @Column("INTEGER")
        String PUBLISH_EXPIRED_AT = "item_publish_expired_at";


        /**
         * Type: TEXT
         * URL-string of publish.
         *
         */
        @Column("TEXT")
        String PUBLISH_LINK = "item_publish_link";


        /**
         * Type: TEXT
         * Text comment in publish.
         *
         */
        @Column("TEXT")
        String PUBLISH_TEXT = "item_publish_text";


        /**
         * Type: Integer (0, 1)
         * Setting on download file.
         *
         */
        @Column(value = "INTEGER", defaultValue = "1")
        String PUBLISH_DOWNLOADABLE = "item_publish_downloadable";


        /**
         * Type: TEXT
         * Path of item.
         *
         */
        @Column(value = "TEXT")
        String PATH = "item_path";

        /**
         * Type: INTEGER
         * Status of item
         *
         */
        @Column("INTEGER")
        String ITEM_STATUS = "item_status";

        /**
         * Type: INTEGER
         * Comments of item.
         *
         */
        @Column("INTEGER")
        String ITEM_COMMENTS = "item_comments";

        /**
         * Type: INTEGER
         * Number of unread attachments for item.
         *
         */
        @Column("INTEGER")
        String ITEM_UNREAD_ATTACHMENTS = "item_unread_attachments";

        /**
         * Type: INTEGER
         * Number of unread comments for item.
         *
         */
        @Column("INTEGER")
        String ITEM_UNREAD_COMMENTS = "item_unread_comments";



    }

    @ContentUri(authority = "com.symezo.android", tableName = Tables.TABLE_ATTACHMENTS)
    interface Attachments extends BaseColumns {
        Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, Tables.TABLE_ATTACHMENTS);

        /**
         *
         * Index name 'attach_is_main' attachment's is_main column for simplifying searching of such attachements
         */
        String CREATE_INDEX_IS_MAIN = "CREATE INDEX IF NOT EXISTS 'attach_is_main' ON " + Tables.TABLE_ATTACHMENTS + "(" + Attachments.IS_MAIN + ")";


        /**
         * Type: INTEGER
         * Server id of attachment
         */
        @Column("INTEGER")
        String SERVER_ID = "attach_server_id";

        /**
         * Type: INTEGER
         * Item id
         * Associated item to attachment of corresponding value in _ID column of item.
         */
        @ForeignKey(table = Tables.TABLE_ITEMS, action = "CASCADE", onAction = "ON DELETE", column = BaseColumns._ID)
        @Column("INTEGER")
        String ITEM_ID = "attach_item_id";


        /**
         * Type: Integer
         * Is main
         *
         */
        @Column("INTEGER")
        String IS_MAIN = "attach_is_main";

        /**
         * Type: String
         * Local uri of attachment file
         *
         */
        @Column("TEXT")
        String LOCAL_URI = "attach_local_uri";

        /**
         * Type: Integer
         * Flag to determine whether the file is already uploaded into remote storage
         *
         */
        @Column("INTEGER")
        String IS_UPLOADED = "attach_is_uploaded";

        /**
         * Type: Integer
         * is calendar item synchronized
         *
         */
        @Column("INTEGER")
        String CALENDAR_SYNC = "calendar_sync";


        /**
         * Type: Integer
         * Type of attachment
         *
         */
        @Column("INTEGER")
        String ATTACH_TYPE = "attach_type";


        /**
         * Type: String
         * Name title in attachment file.
         *
         */
        @Column("TEXT")
        String ATTACH_NAME = "attach_name";


        /**
         * Type: String
         * Url of attachment file.
         *
         */
        @Column("TEXT")
        String URL = "attach_url";

        /**
         * Type: String
         * Data of attachment file.
         *
         */
        @Column("TEXT")
        String DATA = "attach_data";


        /**
         * Type: TEXT
         * Color of attachment.
         *
         */
        @Column("TEXT")
        String COLOR = "attach_color";

        /**
         * Type: INTEGER
         * Size of attachment.
         *
         */
        @Column("INTEGER")
        String SIZE = "attach_size";


        /**
         * Type: REAL
         * Latitude from attachment on the map
         *
         */
        @Column("REAL")
        String LATITUDE = "attach_latitude";


        /**
         * Type: REAL
         * Longitude from attachment on the map
         *
         */
        @Column("REAL")
        String LONGITUDE = "attach_longitude";


        /**
         * Type: STRING
         * Search column of attachment.
         *
         */
        @Column("TEXT")
        String SEARCH = "attach_search";


        /**
         * Type: INTEGER
         * Owner id
         * Associated owner profile to attachment of corresponding value in _ID column of owner.
         */
        @Column("INTEGER")
        @ForeignKey(table = Tables.TABLE_PROFILES, action = "CASCADE", onAction = "ON DELETE", column = BaseColumns._ID)
        String OWNER_ID = "attach_owner_id";


        /**
         * Type: STRING
         *
         * Local uri for image with width 200 px
         */
        @Column("TEXT")
        String THUMB_200_LOCAL_URI = "thumb_200_attach_local_uri";

        /**
         * Type: INTEGER
         * Size of 200 px thumb
         *
         */
        @Column("INTEGER")
        String THUMB_200_SIZE = "thumb_200_attach_size";

        /**
         * Type: STRING
         *
         * Url for thumb with width 200 px
         */
        @Column("TEXT")
        String THUMB_200_URL = "thumb_200_attach_url";


        /**
         * Type: STRING
         *
         * Local uri for image with width 500 px
         */
        @Column("TEXT")
        String THUMB_500W_LOCAL_URI = "thumb_500w_attach_local_uri";

        /**
         * Type: INTEGER
         * Size of 500 px thumb
         *
         */
        @Column("INTEGER")
        String THUMB_500W_SIZE = "thumb_500w_attach_size";

        /**
         * Type: STRING
         *
         * Url for thumb with width 500 px
         */
        @Column("TEXT")
        String THUMB_500W_URL = "thumb_500w_attach_url";


        /**
         * Type: STRING
         *
         * Local uri for image with width 960 px
         */
        @Column("TEXT")
        String THUMB_960W_LOCAL_URI = "thumb_960w_attach_local_uri";

        /**
         * Type: INTEGER
         * Size of 960 px thumb
         *
         */
        @Column("INTEGER")
        String THUMB_960W_SIZE = "thumb_960w_attach_size";

        /**
         * Type: STRING
         *
         * Url for thumb with width 960 px
         */
        @Column("TEXT")
        String THUMB_960W_URL = "thumb_960w_attach_url";
    }

    /**
     * Deleting a profile cascades to the items and attachments it owns, its rta_events and its
     * company_profiles links. Collaborations, comments, notifications and rta_history refer to
     * profiles without a foreign key, so their views show NULL profile columns once the profile is
     * gone. notifications_list matches on profiles_server_id rather than _id.
     */
    @ContentUri(authority = "com.symezo.android", tableName = Tables.TABLE_PROFILES)
    interface Profiles extends BaseColumns {
        Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, Tables.TABLE_PROFILES);

        /**
         * Type: INTEGER
         * Server id of profile
         */
        @Column("INTEGER")
        String SERVER_ID = "profiles_server_id";


        /**
         * Type: STRING
         * First name of profile.
         *
         */
        @Column("TEXT")
        String FIRST_NAME = "profiles_first_name";


        /**
         * Type: STRING
         * Last name of profile.
         *
         */
        @Column("TEXT")
        String LAST_NAME = "profiles_last_name";


        /**
         * Type: STRING
         * Email of profile.
         *
         */
        @Column("TEXT")
        String EMAIL = "profiles_email";


        /**
         * Type: STRING
         * Inbox username of profile.
         *
         */
        @Column("TEXT")
        String INBOX_USERNAME = "profiles_inbox_username";


        /**
         * Type: STRING
         * Avatar url of profile
         */
        @Column("TEXT")
        String AVATAR = "profiles_avatar";
    }

    /**
     * Rows go with their item through ITEM_COMMENT_ITEM_ID. The user and owner ids carry no
     * foreign key. A local id and a server id are both kept for the item, the user and the owner.
     */
    @ContentUri(authority = "com.symezo.android", tableName = Tables.TABLE_ITEM_COMMENTS)
    interface ItemComments extends BaseColumns {
        Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, Tables.TABLE_ITEM_COMMENTS);

        /**
         * Type: INTEGER
         * Server id of comment
         */
        @Column("INTEGER")
        String ITEM_COMMENT_SERVER_ID = "item_comment_server_id";

        /**
         * Type: INTEGER
         * Id of item.
         *
         */
        @ForeignKey(table = Tables.TABLE_ITEMS, action = "CASCADE", onAction = "ON DELETE", column = BaseColumns._ID)
        @Column("INTEGER")
        String ITEM_COMMENT_ITEM_ID = "item_comment_item_id";

        /**
         * Type: INTEGER
         * Server id of item.
         *
         */
        @Column("INTEGER")
        String ITEM_COMMENT_ITEM_SERVER_ID = "item_comment_item_server_id";


        /**
         * Type: INTEGER
         * User id.
         *
         */
        @Column("INTEGER")
        String ITEM_COMMENT_USER_ID = "item_comment_user_id";


        /**
         * Type: INTEGER
         * Server id of user.
         *
         */
        @Column("INTEGER")
        String ITEM_COMMENT_USER_SERVER_ID = "item_comment_user_server_id";

        /**
         * Type: INTEGER
         * Owner id.
         *
         */
        @Column("INTEGER")
        String ITEM_COMMENT_OWNER_ID = "item_comment_owner_id";


        /**
         * Type: INTEGER
         * Server id of owner.
         *
         */
        @Column("INTEGER")
        String ITEM_COMMENT_OWNER_SERVER_ID = "item_comment_owner_server_id";


        /**
         * Type: TEXT
         * Item_Comment shared by user.
         *
         */
        @Column("TEXT")
        String ITEM_COMMENT_COMMENT = "item_comment_comment";

    }

    /**
     * Only ITEM_ID has a foreign key. OWNER_ID, GROUP_ID and RECIPIENT_ID stay as they are after
     * the row they name is deleted.
     */
    @ContentUri(authority = "com.symezo.android", tableName = Tables.TABLE_COLLABORATIONS)
    interface Collaborations extends BaseColumns {
        Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, Tables.TABLE_COLLABORATIONS);

        /**
         * Type: INTEGER
         * Id of item
         */
        @ForeignKey(table = Tables.TABLE_ITEMS, action = "CASCADE", onAction = "ON DELETE", column = BaseColumns._ID)
        @Column("INTEGER")
        String ITEM_ID = "collaborate_item_id";

        /**
         * Type: INTEGER
         * Id of owner
         * Associated owner profile to item of corresponding value in _ID column of owner.
         */
        @Column("INTEGER")
        String OWNER_ID = "collaborate_owner_id";


        /**
         * Type: INTEGER
         * Id of group
         */
        @Column("INTEGER")
        String GROUP_ID = "collaborate_group_id";


        /**
         * Type: STRING
         * Name of company
         */
        @Column("TEXT")
        String COMPANY_NAME = "collaborate_company_name";


        /**
         * Type: INTEGER
         * Id of recipient
         * Associated recipient profile of corresponding value in _ID column of recipient.
         */
        @Column("INTEGER")
        String RECIPIENT_ID = "collaborate_recipient_id";


        /**
         * Type: Integer
         * Status
         *
         */
        @Column("INTEGER")
        String COLLABORATE_STATUS = "collaborate_status";


        /**
         * Type: INTEGER
         * Expiration time of collaboration
         *
         */
        @Column("INTEGER")
        String EXPIRES_AT = "coll_expires_at";

        /**
         * Type: STRING
         * Comments
         *
         */
        @Column("TEXT")
        String COMMENT = "coll_comment";


        /**
         * Type: INTEGER
         * Permission for item
         *
         */
        @Column("INTEGER")
        String PERMISSION = "coll_permission";
    }

    @ContentUri(authority = "com.symezo.android", tableName = Tables.TABLE_RECENT_COLLABORATIONS)
    interface RecentCollaborations extends BaseColumns {
        Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, Tables.TABLE_RECENT_COLLABORATIONS);

        /**
         * Type: TEXT
         * Email of recent email
         */
        @Column("TEXT")
        String RECENT_COLLABORATIONS_EMAIL = "recent_collaborations_email";


        /**
         * Type: TEXT
         * Name of email recipient
         */
        @Column("TEXT")
        String RECENT_COLLABORATIONS_NAME = "recent_collaborations_name";
    }

    @ContentUri(authority = "com.symezo.android", tableName = Tables.TABLE_TRUSTED_MAILS)
    interface TrustedEmails extends BaseColumns {
        Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, Tables.TABLE_TRUSTED_MAILS);

        /**
         * Type: INTEGER
         * Server id of trusted email
         */
        @Column("INTEGER")
        String SERVER_ID = "trusted_server_id";


        /**
         * Type: STRING
         * Trusted email value
         */
        @Column("TEXT")
        String EMAIL = "trusted_email";
    }

    @ContentUri(authority = "com.symezo.android", tableName = Tables.TABLE_INVITES)
    interface Invites extends BaseColumns {
        Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, Tables.TABLE_INVITES);

        /**
         * Type: INTEGER
         * Server id of invite
         */
        @Column("INTEGER")
        String SERVER_ID = "invites_server_id";


        /**
         * Type: INTEGER
         * Is invite accepted.
         */
        @Column("INTEGER")
        String ACCEPTED = "invites_accepted";


        /**
         * Type: STRING
         * Invite friend email.
         */
        @Column("TEXT")
        String EMAIL = "invites_email";


        /**
         * Type: STRING
         * Bonus of invite.
         */
        @Column("TEXT")
        String BONUS = "invites_bonus";

    }

    @ContentUri(authority = "com.symezo.android", tableName = Tables.TABLE_COMPANIES)
    interface Companies extends BaseColumns {
        Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, Tables.TABLE_COMPANIES);

        /**
         * Type: INTEGER
         * Server id of company
         */
        @Column("INTEGER")
        String COMPANY_SERVER_ID = "company_server_id";


        /**
         * Type: STRING
         * Name of company.
         *
         */
        @Column("TEXT")
        String COMPANY_NAME = "company_name";


        /**
         * Type: INTEGER
         * Server id of company with which profiles are listed
         * As we can request company profiles in different owner and/or group context we need to add this key to clarify which
         * company we list profiles for
         */
        @Column("INTEGER")
        String COMPANY_LIST_SERVER_ID = "company_list_server_id";


        /**
         * Type: INTEGER
         * Id of company with which profiles are listed
         * As we can request company profiles in different owner and/or group context we need to add this key to clarify which
         * company we list profiles for
         */
        @Column("INTEGER")
        String COMPANY_LIST_ID = "company_list_id";
    }

    /**
     * Deleting a group deletes its participants.
     */
    @ContentUri(authority = "com.symezo.android", tableName = Tables.TABLE_GROUPS)
    interface Groups extends BaseColumns {
        Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, Tables.TABLE_GROUPS);

        /**
         * Type: INTEGER
         * Server id of group
         */
        @Column("INTEGER")
        String GROUP_SERVER_ID = "group_server_id";


        /**
         * Type: STRING
         * Name of group.
         *
         */
        @Column("TEXT")
        String GROUP_NAME = "group_name";
    }

    @ContentUri(authority = "com.symezo.android", tableName = Tables.TABLE_ROLES)
    interface Roles extends BaseColumns {
        Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, Tables.TABLE_ROLES);

        /**
         * Type: INTEGER
         * Server id of role
         */
        @Column("INTEGER")
        String ROLE_SERVER_ID = "role_server_id";


        /**
         * Type: STRING
         * Name of role.
         *
         */
        @Column("TEXT")
        String ROLE_NAME = "role_name";
    }

    /**
     * Rows go with their group through PARTICIPANT_GROUP_ID. The user id carries no foreign key.
     */
    @ContentUri(authority = "com.symezo.android", tableName = Tables.TABLE_PARTICIPANTS)
    interface Participants extends BaseColumns {
        Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, Tables.TABLE_PARTICIPANTS);

        /**
         * Type: INTEGER
         * Server id of participant
         */
        @Column("INTEGER")
        String PARTICIPANT_SERVER_ID = "participant_server_id";

        /**
         * Type: STRING
         * First name of participant.
         *
         */
        @Column("TEXT")
        String PARTICIPANT_FIRST_NAME = "participant_first_name";

        /**
         * Type: STRING
         * Last name of participant.
         *
         */
        @Column("TEXT")
        String PARTICIPANT_LAST_NAME = "participant_last_name";

        /**
         * Type: STRING
         * Email of participant.
         *
         */
        @Column("TEXT")
        String PARTICIPANT_EMAIL = "participant_email";


        /**
         * Type: INTEGER
         * Id of group.
         *
         */
        @ForeignKey(table = Tables.TABLE_GROUPS, action = "CASCADE", onAction = "ON DELETE", column = BaseColumns._ID)
        @Column("INTEGER")
        String PARTICIPANT_GROUP_ID = "participant_group_id";


        /**
         * Type: INTEGER
         * Server id of group.
         *
         */
        @Column("INTEGER")
        String PARTICIPANT_GROUP_SERVER_ID = "participant_group_server_id";


        /**
         * Type: INTEGER
         * Id of user.
         *
         */
        @Column("INTEGER")
        String PARTICIPANT_USER_ID = "participant_user_id";


        /**
         * Type: INTEGER
         * Server id of user.
         *
         */
        @Column("INTEGER")
        String PARTICIPANT_USER_SERVER_ID = "participant_user_server_id";


        /**
         * Type: STRING
         * Avatar url of participant
         */
        @Column("TEXT")
        String PARTICIPANT_AVATAR = "participant_avatar";
    }

    /**
     * No foreign keys. The sender is kept only as a server id, which notifications_list matches
     * against profiles_server_id.
     */
    @ContentUri(authority = "com.symezo.android", tableName = Tables.TABLE_NOTIFICATIONS)
    interface Notifications extends BaseColumns {
        Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, Tables.TABLE_NOTIFICATIONS);

        /**
         * Type: INTEGER
         * Server id of notification
         */
        @Column("INTEGER")
        String NOTIFICATION_SERVER_ID = "notification_server_id";


        /**
         * Type: INTEGER
         * Server id of user who sent the notification
         */
        @Column("INTEGER")
        String NOTIFICATION_FROM_USER_SERVER_ID = "notification_from_user_server_id";


        /**
         * Type: INTEGER
         * Server id of related object in notification
         */
        @Column("INTEGER")
        String NOTIFICATION_RELATED_SERVER_ID = "notification_related_server_id";


        /**
         * Type: TEXT
         * Text of notification
         */
        @Column("TEXT")
        String NOTIFICATION_TEXT = "notification_text";


        /**
         * Type: INTEGER
         * Type of notification
         */
        @Column("INTEGER")
        String NOTIFICATION_TYPE = "notification_type";


        /**
         * Type: INTEGER
         * Status of notification
         */
        @Column("INTEGER")
        String NOTIFICATION_STATUS = "notification_status";
    }

    /**
     * RTA_HISTORY_ITEM_PARENT_ID cascades from items, so history rows go with their parent item.
     * The user id has no foreign key.
     */
    @ContentUri(authority = "com.symezo.android", tableName = Tables.TABLE_RTA_HISTORY)
    interface RtaHistory extends BaseColumns {
        Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, Tables.TABLE_RTA_HISTORY);

        /**
         * Type: INTEGER
         * Server id of history
         */
        @Column("INTEGER")
        String RTA_HISTORY_ITEM_SERVER_ID = "rta_history_item_server_id";


        /**
         * Type: INTEGER
         * Id of parent item in history
         */
        @ForeignKey(table = Tables.TABLE_ITEMS, action = "CASCADE", onAction = "ON DELETE", column = BaseColumns._ID)
        @Column("INTEGER")
        String RTA_HISTORY_ITEM_PARENT_ID = "rta_history_item_parent_id";


        /**
         * Type: INTEGER
         * Server id of parent item in history
         */
        @Column("INTEGER")
        String RTA_HISTORY_ITEM_PARENT_SERVER_ID = "rta_history_item_parent_server_id";


        /**
         * Type: INTEGER
         * Id of user who processed history
         */
        @Column("INTEGER")
        String RTA_HISTORY_ITEM_USER_ID = "rta_history_item_user_id";


        /**
         * Type: INTEGER
         * Server id of user who processed history
         */
        @Column("INTEGER")
        String RTA_HISTORY_ITEM_USER_SERVER_ID = "rta_history_item_user_server_id";


        /**
         * Type: INTEGER
         * Check of history
         */
        @Column("INTEGER")
        String RTA_HISTORY_ITEM_CHECKED = "rta_history_item_checked";


        /**
         * Type: INTEGER
         * Time when history was processed
         */
        @Column("INTEGER")
        String RTA_HISTORY_ITEM_PROCESSED_AT = "rta_history_item_processed_at";
    }

    /**
     * Rows go when either their item or their user profile is deleted.
     */
    @ContentUri(authority = "com.symezo.android", tableName = Tables.TABLE_RTA_EVENTS)
    interface RtaEvents extends BaseColumns {
        Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, Tables.TABLE_RTA_EVENTS);

        /**
         * Type: INTEGER
         * Id of item of event
         */
        @ForeignKey(table = Tables.TABLE_ITEMS, action = "CASCADE", onAction = "ON DELETE", column = BaseColumns._ID)
        @Column("INTEGER")
        String RTA_EVENT_ITEM_ID = "rta_event_item_id";


        /**
         * Type: INTEGER
         * Server id of item of event
         */
        @Column("INTEGER")
        String RTA_EVENT_ITEM_SERVER_ID = "rta_event_item_server_id";


        /**
         * Type: INTEGER
         * Id of user of event
         */
        @ForeignKey(table = Tables.TABLE_PROFILES, action = "CASCADE", onAction = "ON DELETE", column = BaseColumns._ID)
        @Column("INTEGER")
        String RTA_EVENT_USER_ID = "rta_event_user_id";


        /**
         * Type: INTEGER
         * Server id of user of event
         */
        @Column("INTEGER")
        String RTA_EVENT_USER_SERVER_ID = "rta_event_user_server_id";


        /**
         * Type: INTEGER
         * Check of event
         */
        @Column("INTEGER")
        String RTA_EVENT_CHECKED = "rta_event_checked";


        /**
         * Type: INTEGER
         * Time of event
         */
        @Column("INTEGER")
        String RTA_EVENT_TIME = "rta_event_time";
    }

    /**
     * Link table between companies and profiles. A row goes when either its company or its profile
     * is deleted. The same pair can be stored twice, and company_profiles_list hides such repeats
     * with DISTINCT.
     */
    @ContentUri(authority = "com.symezo.android", tableName = Tables.TABLE_COMPANY_PROFILES)
    interface CompanyProfiles extends BaseColumns {
        Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, Tables.TABLE_COMPANY_PROFILES);

        /**
         * Type: INTEGER
         * Id of company in company_profiles
         */
        @ForeignKey(table = Tables.TABLE_COMPANIES, action = "CASCADE", onAction = "ON DELETE", column = BaseColumns._ID)
        @Column("INTEGER")
        String COMPANY_PROFILES_COMPANY_ID = "company_profiles_company_id";


        /**
         * Type: INTEGER
         * Id of profile in company_profiles
         */
        @ForeignKey(table = Tables.TABLE_PROFILES, action = "CASCADE", onAction = "ON DELETE", column = BaseColumns._ID)
        @Column("INTEGER")
        String COMPANY_PROFILES_PROFILE_ID = "company_profiles_profile_id";
    }


    /**
     * Holds combined data from {@link com.symezo.android.db.Contract.Items} and
     * {@link com.symezo.android.db.Contract.Profiles}
     */
    @ContentUriView(authority = "com.symezo.android", viewName = Views.ITEMS_LIST, sql =
            "SELECT items._id AS _id, " +
                    "items.status AS status, " +
                    "items.item_owner_id AS item_owner_id, " +
                    "items.created_at AS created_at, " +
                    "items.updated_at AS updated_at, " +
                    "items.item_server_id AS item_server_id, " +
                    "items.item_parent_id AS item_parent_id, " +
                    "items.item_share_status AS item_share_status, " +
                    "items.item_name AS item_name, " +
                    "items.item_content_list AS item_content_list, " +
                    "items.item_content AS item_content, " +
                    "items.item_search AS item_search, " +
                    "items.item_done AS item_done, " +
                    "items.item_archive_at AS item_archive_at, " +
                    "items.item_root AS item_root, " +
                    "items.item_prioritized AS item_prioritized, " +
                    "items.item_prioritized_at AS item_prioritized_at, " +
                    "items.item_password AS item_password, " +
                    "items.item_password_hash AS item_password_hash, " +
                    "items.item_type AS item_type, " +
                    "items.item_sortable_rank AS item_sortable_rank, " +
                    "items.item_color AS item_color, " +
                    "items.item_expires_at AS item_expires_at, " +
                    "items.item_comment AS item_comment, " +
                    "items.item_permission AS item_permission, " +
                    "items.item_path AS item_list_path, " +
                    "items.item_enhanced AS item_enhanced, " +
                    "items.item_template AS item_template, " +
                    "items.item_status AS item_status, " +
                    "items.item_unread_attachments AS item_unread_attachments, " +
                    "items.item_unread_comments AS item_unread_comments, " +
                    "items.item_comments AS item_comments, " +
                    "items.item_permission_info AS item_permission_info, " +
                    "items.item_local_permission_info AS item_local_permission_info, " +
                    "items.item_sync_local_permission_info AS item_sync_local_permission_info, " +
                    "select_attachments._id AS attach_id, " +
                    "select_attachments.attach_type AS attach_type, " +
                    "select_attachments.attach_name AS attach_name, " +
                    "select_attachments.attach_size AS attach_size, " +
                    "select_suggestion._id AS item_list_suggestion_id, " +
                    "select_suggestion.item_source_id AS item_list_suggestion_source_id, " +
                    "select_suggestion.item_target_id AS item_list_suggestion_target_id, " +
                    "select_suggestion.item_name AS item_list_suggestion_target_name, " +
                    "collaborators_concat.item_list_collaborators AS item_list_collaborators, " +
                    "attachments_count.item_list_attach_count AS item_list_attach_count, " +
                    "items_children.item_child_id AS item_child_id, " +
                    "items_children.item_active_child_count AS item_active_child_count, " +
                    "items_children.item_done_child_count AS item_done_child_count, " +
                    "select_owner_name.profiles_email AS item_list_owner_name, " +
                    "select_parent_type.item_type AS item_parent_type " +
                    "FROM items "
                    + " LEFT JOIN (" +
                    "SELECT _id, attach_type, attach_name, attach_size, attach_item_id FROM attachments " +
                    "WHERE attach_is_main=1 " +
                    "AND sync>-2147483648 AND attach_type<=28) AS select_attachments ON (items._id=select_attachments.attach_item_id) "
                    + " LEFT JOIN (" +
                    "SELECT suggestions._id, suggestions.item_source_id, suggestions.item_target_id, items.item_name " +
                    "FROM suggestions " +
                    "JOIN items ON (items._id=suggestions.item_target_id AND suggestions.sync=0)) AS select_suggestion ON (items._id=select_suggestion.item_source_id) "
                    + " LEFT JOIN (SELECT GROUP_CONCAT(profiles_email) AS item_list_collaborators,collaborate_item_id FROM collaborations LEFT JOIN profiles ON (collaborate_recipient_id = profiles._id) WHERE collaborations.sync>-2147483648 GROUP BY collaborate_item_id" +
                    ") AS collaborators_concat ON (items._id=collaborators_concat.collaborate_item_id) "
                    + " LEFT JOIN (SELECT COUNT(_id) AS item_list_attach_count,attach_item_id FROM attachments WHERE attachments.sync>-2147483648 AND attachments.attach_type!=22 AND attachments.attach_type!=23 AND attachments.attach_type!=26 AND attachments.attach_type!=25 AND attachments.attach_type!=21 AND attachments.attach_type!=28 AND attachments.attach_type<=28 GROUP BY attach_item_id" +
                    ") AS attachments_count ON (items._id = attachments_count.attach_item_id) "
                    + " LEFT JOIN (SELECT SUM(item_done) AS item_done_child_count, COUNT(_id) - SUM(item_done) AS item_active_child_count, MAX(_id) AS item_child_id, item_parent_id FROM items WHERE items.sync>-2147483648 GROUP BY item_parent_id" +
                    ") AS items_children ON (items._id = items_children.item_parent_id) "
                    + " LEFT JOIN profiles AS select_owner_name ON (items.item_owner_id = select_owner_name._id) "
                    + " LEFT JOIN items AS select_parent_type ON (items.item_parent_id = select_parent_type._id) "
                    + " WHERE items.sync>-2147483648 GROUP BY items._id")
    interface ItemsList extends BaseColumns {
        // The items_list view returns one row per item whose sync is above -2147483648
        // (Integer.MIN_VALUE). The attachment, collaborator and child subqueries also leave out
        // rows at that value. Every join is a LEFT JOIN, so an item with no main attachment,
        // suggestion, collaborator, counted attachment or child still appears, with NULL in those
        // columns. GROUP BY items._id collapses the rows that the attachment or suggestion joins
        // multiply. SQLite then takes the joined values from one row of the group, with no defined
        // order. Each alias in the SQL matches a constant below, and a changed alias no longer
        // matches its constant. The SQL spells table and column names out literally, so renaming a
        // constant in Items, Attachments, Suggestions, Collaborations or Profiles leaves the view
        // unchanged. Of the BaseColumns, the view selects _id, status, created_at and updated_at.
        // This constant is named CONTENT_URI_LIST, not CONTENT_URI as in the other interfaces.
        Uri CONTENT_URI_LIST = Uri.withAppendedPath(AUTHORITY_URI, Views.ITEMS_LIST);

        // Taken from the item's attachments with attach_is_main=1, sync above Integer.MIN_VALUE
        // and attach_type at most 28. A main attachment with a higher type leaves these columns
        // NULL. When several attachments qualify, GROUP BY keeps values from one of them, and
        // which one is not defined.
        @Column("INTEGER")
        String ATTACH_ID = "attach_id";

        @Column("INTEGER")
        String ATTACH_TYPE = "attach_type";

        @Column("TEXT")
        String ATTACH_NAME = "attach_name";

        @Column("INTEGER")
        String SIZE = "attach_size";

        // Only suggestions with sync = 0 are joined, and only when item_target_id matches an
        // existing items row. Other suggestions leave these columns NULL. The target item is not
        // filtered by sync. SUGGESTION_TARGET_NAME is the target item's item_name. When a source
        // item has several such suggestions, one is kept without a defined choice.
        @Column("INTEGER")
        String SUGGESTION_ID = "item_list_suggestion_id";

        @Column("INTEGER")
        String SUGGESTION_SOURCE_ID = "item_list_suggestion_source_id";

        @Column("INTEGER")
        String SUGGESTION_TARGET_ID = "item_list_suggestion_target_id";

        @Column("TEXT")
        String SUGGESTION_TARGET_NAME = "item_list_suggestion_target_name";

        // Recipient emails joined by GROUP_CONCAT with its default comma separator, in no set
        // order. Only collaborations whose sync is above Integer.MIN_VALUE are included. A
        // collaboration whose recipient has no profile row adds nothing, and the value is NULL
        // when no email is found.
        @Column("INTEGER")
        String COLLABORATORS = "item_list_collaborators";

        // Counts the item's attachments whose sync is above Integer.MIN_VALUE and whose
        // attach_type is at most 28, leaving out types 21, 22, 23, 25, 26 and 28. Example:
        // attachments of types 1, 22 and 30 count as 1. The value is NULL, not 0, when nothing is
        // counted. Changing the set of counted types means editing the view SQL.
        @Column("INTEGER")
        String ATTACH_COUNT = "item_list_attach_count";

        // MAX(_id) over the item's children, so it is the child with the highest local id, not one
        // chosen by name or rank.
        @Column("INTEGER")
        String CHILD_ID = "item_child_id";

        // Computed as COUNT(_id) - SUM(item_done) over the child rows, which assumes item_done
        // holds 0 or 1. Example: five children with item_done 1, 1, 0, 0, 0 give 3 active and 2
        // done. A child whose item_done is NULL counts as active. If every child has NULL, SUM is
        // NULL and so is this value.
        @Column("INTEGER")
        String ACTIVE_CHILD_COUNT = "item_active_child_count";

        // SUM(item_done) over the children whose sync is above Integer.MIN_VALUE. It is NULL, not
        // 0, for an item with no such children.
        @Column("INTEGER")
        String DONE_CHILD_COUNT = "item_done_child_count";

        // Filled from the owner profile's profiles_email, not from its name columns. It is NULL
        // when item_owner_id matches no profile.
        @Column("TEXT")
        String OWNER_NAME = "item_list_owner_name";

        // The view renames items.item_path to item_list_path. Queries on items_list must therefore
        // use this constant, not Items.PATH.
        @Column("TEXT")
        String PATH = "item_list_path";

        // The item_type of the items row matched by item_parent_id. It is NULL when no row
        // matches, and the parent is not filtered by sync.
        @Column("INTEGER")
        String PARENT_TYPE = "item_parent_type";

        @Column("INTEGER")
        String SERVER_ID = "item_server_id";

        @Column("INTEGER")
        String OWNER_ID = "item_owner_id";

        @Column("INTEGER")
        String PARENT_ID = "item_parent_id";

        @Column("INTEGER")
        String ROOT = "item_root";

        @Column("TEXT")
        String SEARCH = "item_search";

        @Column("TEXT")
        String NAME = "item_name";

        @Column("TEXT")
        String COMMENT = "item_comment";

        @Column("TEXT")
        String CONTENT = "item_content";

        @Column("TEXT")
        String CONTENT_LIST = "item_content_list";

        @Column("INTEGER")
        String ARCHIVE_AT = "item_archive_at";

        @Column("INTEGER")
        String PRIORITIZED = "item_prioritized";

        @Column("INTEGER")
        String PRIORITIZED_AT = "item_prioritized_at";

        @Column("TEXT")
        String PASSWORD = "item_password";

        @Column("TEXT")
        String PASSWORD_HASH = "item_password_hash";

        @Column("INTEGER")
        String TYPE = "item_type";

        @Column("INTEGER")
        String SORTABLE_RANK = "item_sortable_rank";

        @Column("INTEGER")
        String COLOR = "item_color";

        @Column("INTEGER")
        String EXPIRES_AT = "item_expires_at";

        @Column("INTEGER")
        String ENHANCED = "item_enhanced";

        @Column("INTEGER")
        String TEMPLATE = "item_template";

        @Column("INTEGER")
        String DONE = "item_done";

        @Column("INTEGER")
        String PERMISSION = "item_permission";

        @Column("INTEGER")
        String SHARE_STATUS = "item_share_status";

        @Column("INTEGER")
        String ITEM_PERMISSION_INFO = "item_permission_info";

        @Column("INTEGER")
        String ITEM_LOCAL_PERMISSION_INFO = "item_local_permission_info";

        @Column("INTEGER")
        String ITEM_SYNC_LOCAL_PERMISSION_INFO = "item_sync_local_permission_info";

        @Column("INTEGER")
        String ITEM_STATUS = "item_status";

        @Column("INTEGER")
        String ITEM_COMMENTS = "item_comments";

        @Column("INTEGER")
        String ITEM_UNREAD_ATTACHMENTS = "item_unread_attachments";

        @Column("INTEGER")
        String ITEM_UNREAD_COMMENTS = "item_unread_comments";

        // Extends BaseColumns.QueryParams, so BATCH_OPERATION is available alongside these keys.
        interface QueryParams extends BaseColumns.QueryParams {
            String ATTACH_THUMB_WIDTH = "attach_thumb_width";

            String LIMIT = "limit";
        }
    }

    /**
     * Holds combined data from {@link com.symezo.android.db.Contract.RtaHistory} and
     * {@link com.symezo.android.db.Contract.Profiles}
     */
    @ContentUriView(authority = "com.symezo.android", viewName = Views.RTA_HISTORY_LIST, sql =
            "SELECT DISTINCT rta_history._id AS _id, " +
                    "rta_history.rta_history_item_server_id AS rta_history_item_server_id, " +
                    "rta_history.rta_history_item_parent_id AS rta_history_item_parent_id, " +
                    "rta_history.rta_history_item_parent_server_id AS rta_history_item_parent_server_id, " +
                    "rta_history.rta_history_item_user_id AS rta_history_item_user_id, " +
                    "rta_history.rta_history_item_user_server_id AS rta_history_item_user_server_id, " +
                    "rta_history.rta_history_item_checked AS rta_history_item_checked, " +
                    "rta_history.rta_history_item_processed_at AS rta_history_item_processed_at, " +
                    "table_users.profiles_first_name AS rta_history_item_user_first_name, " +
                    "table_users.profiles_last_name AS rta_history_item_user_last_name, " +
                    "table_users.profiles_email AS rta_history_item_user_email, " +
                    "table_users.profiles_avatar AS rta_history_item_user_avatar " +
                    "FROM rta_history " +
                    "LEFT JOIN profiles AS table_users ON (rta_history.rta_history_item_user_id=table_users._id)")
    interface RtaHistoryList extends BaseColumns {
        /**
         * Joins the user profile by the local rta_history_item_user_id. The name, email and avatar
         * columns are NULL when that id matches no profile. No sync filter applies.
         */
        Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, Views.RTA_HISTORY_LIST);

        /**
         * Type: INTEGER
         * Server id of history
         */
        @Column("INTEGER")
        String RTA_HISTORY_ITEM_SERVER_ID = "rta_history_item_server_id";


        /**
         * Type: INTEGER
         * Id of parent item in history
         */
        @Column("INTEGER")
        String RTA_HISTORY_ITEM_PARENT_ID = "rta_history_item_parent_id";


        /**
         * Type: INTEGER
         * Server id of parent item in history
         */
        @Column("INTEGER")
        String RTA_HISTORY_ITEM_PARENT_SERVER_ID = "rta_history_item_parent_server_id";


        /**
         * Type: INTEGER
         * Id of user who processed history
         */
        @Column("INTEGER")
        String RTA_HISTORY_ITEM_USER_ID = "rta_history_item_user_id";


        /**
         * Type: INTEGER
         * Server id of user who processed history
         */
        @Column("INTEGER")
        String RTA_HISTORY_ITEM_USER_SERVER_ID = "rta_history_item_user_server_id";

        /**
         * Type: INTEGER
         * Check of history
         */
        @Column("INTEGER")
        String RTA_HISTORY_ITEM_CHECKED = "rta_history_item_checked";


        /**
         * Type: INTEGER
         * Time when history was processed
         */
        @Column("INTEGER")
        String RTA_HISTORY_ITEM_PROCESSED_AT = "rta_history_item_processed_at";


        /**
         * Type: String
         * Name of user
         */
        @Column("TEXT")
        String RTA_HISTORY_ITEM_USER_FIRST_NAME = "rta_history_item_user_first_name";


        /**
         * Type: String
         * Last name of user
         */
        @Column("TEXT")
        String RTA_HISTORY_ITEM_USER_LAST_NAME = "rta_history_item_user_last_name";


        /**
         * Type: String
         * Email of user
         */
        @Column("TEXT")
        String RTA_HISTORY_ITEM_USER_EMAIL = "rta_history_item_user_email";


        /**
         * Type: String
         * Avatar identifier of user
         */
        @Column("TEXT")
        String RTA_HISTORY_ITEM_USER_AVATAR = "rta_history_item_user_avatar";

    }

    /**
     * Holds combined data from {@link com.symezo.android.db.Contract.Profiles} and
     * {@link com.symezo.android.db.Contract.CompanyProfiles}
     */
    @ContentUriView(authority = "com.symezo.android", viewName = Views.COMPANY_PROFILES_LIST, sql =
            "SELECT DISTINCT table_profiles._id AS _id, " +
                    "table_profiles.profiles_server_id AS profiles_server_id, " +
                    "table_profiles.profiles_first_name AS profiles_first_name, " +
                    "table_profiles.profiles_last_name AS profiles_last_name, " +
                    "table_profiles.profiles_email AS profiles_email, " +
                    "table_profiles.profiles_avatar AS profiles_avatar " +
                    "FROM company_profiles JOIN profiles AS table_profiles ON (company_profiles.company_profiles_profile_id=table_profiles._id)")
    interface CompanyProfilesList extends BaseColumns {
        /**
         * Uses an inner JOIN, so link rows whose profile is missing are dropped. The view exposes
         * only profile columns. DISTINCT over them shows a profile linked to several companies
         * once. _id here is the profile's _id, so the Profiles column constants apply to this
         * view.
         */
        Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, Views.COMPANY_PROFILES_LIST);
    }

    /**
     * Holds combined data from {@link com.symezo.android.db.Contract.Notifications} and
     * {@link com.symezo.android.db.Contract.Profiles}
     */
    @ContentUriView(authority = "com.symezo.android", viewName = Views.NOTIFICATIONS_LIST, sql =
            "SELECT DISTINCT notifications._id AS _id, " +
                    "notifications.created_at AS created_at, " +
                    "notifications.updated_at AS updated_at, " +
                    "notifications.sync AS sync, " +
                    "notifications.status AS status, " +
                    "notifications.notification_server_id AS notification_server_id, " +
                    "notifications.notification_from_user_server_id AS notification_from_user_server_id, " +
                    "notifications.notification_type AS notification_type, " +
                    "notifications.notification_related_server_id AS notification_related_server_id, " +
                    "notifications.notification_text AS notification_text, " +
                    "notifications.notification_status AS notification_status, " +
                    "table_users.profiles_email AS notification_user_email, " +
                    "table_users.profiles_first_name AS notification_user_first_name, " +
                    "table_users.profiles_last_name AS notification_user_last_name, " +
                    "table_users.profiles_avatar AS notification_user_avatar " +
                    "FROM notifications " +
                    "LEFT JOIN profiles AS table_users ON (notifications.notification_from_user_server_id=table_users.profiles_server_id)")
    interface NotificationList extends BaseColumns {
        // The sender profile is joined on profiles_server_id, not on the local _id. Sender columns
        // are filled only when a profile with that server id is stored, and are NULL otherwise. If
        // two profile rows share a server id and differ, DISTINCT keeps both, and the notification
        // appears twice. No sync filter applies, and sync and status are selected.
        Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, Views.NOTIFICATIONS_LIST);

        @Column("INTEGER")
        String NOTIFICATION_SERVER_ID = "notification_server_id";

        @Column("INTEGER")
        String NOTIFICATION_FROM_USER_SERVER_ID = "notification_from_user_server_id";

        @Column("INTEGER")
        String NOTIFICATION_RELATED_SERVER_ID = "notification_related_server_id";

        @Column("TEXT")
        String NOTIFICATION_TEXT = "notification_text";

        @Column("INTEGER")
        String NOTIFICATION_TYPE = "notification_type";

        @Column("INTEGER")
        String NOTIFICATION_STATUS = "notification_status";

        /**
         * Type: STRING
         * First name of creator of notification.
         *
         */
        @Column("TEXT")
        String NOTIFICATION_USER_FIRST_NAME = "notification_user_first_name";


        /**
         * Type: STRING
         * Last name of creator of notification.
         *
         */
        @Column("TEXT")
        String NOTIFICATION_USER_LAST_NAME = "notification_user_last_name";


        /**
         * Type: STRING
         * Email of creator of notification.
         *
         */
        @Column("TEXT")
        String NOTIFICATION_USER_EMAIL = "notification_user_email";


        /**
         * Type: STRING
         * Avatar url of profile
         */
        @Column("TEXT")
        String NOTIFICATION_USER_AVATAR = "notification_user_avatar";
    }

    /**
     * Holds combined data from {@link com.symezo.android.db.Contract.ItemComments} and
     * {@link com.symezo.android.db.Contract.Profiles}
     */
    @ContentUriView(authority = "com.symezo.android", viewName = Views.ITEM_COMMENTS_LIST, sql =
            "SELECT item_comments._id AS _id, " +
                    "item_comments.sync AS sync, " +
                    "item_comments.status AS status, " +
                    "item_comments.item_comment_server_id AS item_comment_server_id, " +
                    "item_comments.item_comment_item_id AS item_comment_item_id, " +
                    "item_comments.item_comment_item_server_id AS item_comment_item_server_id, " +
                    "item_comments.item_comment_user_id AS item_comment_user_id, " +
                    "item_comments.item_comment_user_server_id AS item_comment_user_server_id, " +
                    "item_comments.item_comment_owner_id AS item_comment_owner_id, " +
                    "item_comments.item_comment_owner_server_id AS item_comment_owner_server_id, " +
                    "item_comments.item_comment_comment AS item_comment_comment, " +
                    "item_comments.created_at AS created_at, " +
                    "item_comments.updated_at AS updated_at, " +
                    "table_owners.profiles_first_name AS item_comment_owner_first_name, " +
                    "table_owners.profiles_last_name AS item_comment_owner_last_name, " +
                    "table_owners.profiles_email AS item_comment_owner_email, " +
                    "table_owners.profiles_avatar AS item_comment_owner_avatar " +
                    "FROM item_comments " +
                    "LEFT JOIN profiles AS table_owners ON (item_comments.item_comment_owner_id=table_owners._id)")
    interface ItemCommentsList extends BaseColumns {
        // Author details come from the profile matching item_comment_owner_id, not
        // item_comment_user_id. They are NULL when no such profile is stored. No sync filter
        // applies, and sync and status are selected.
        Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, Views.ITEM_COMMENTS_LIST);

        @Column("INTEGER")
        String ITEM_COMMENT_SERVER_ID = "item_comment_server_id";

        @Column("INTEGER")
        String ITEM_COMMENT_ITEM_ID = "item_comment_item_id";

        @Column("INTEGER")
        String ITEM_COMMENT_ITEM_SERVER_ID = "item_comment_item_server_id";

        @Column("INTEGER")
        String ITEM_COMMENT_USER_ID = "item_comment_user_id";

        @Column("INTEGER")
        String ITEM_COMMENT_USER_SERVER_ID = "item_comment_user_server_id";

        @Column("INTEGER")
        String ITEM_COMMENT_OWNER_ID = "item_comment_owner_id";

        @Column("INTEGER")
        String ITEM_COMMENT_OWNER_SERVER_ID = "item_comment_owner_server_id";

        @Column("TEXT")
        String ITEM_COMMENT_COMMENT = "item_comment_comment";

        /**
         * Type: STRING
         * First name of owner.
         *
         */
        @Column("TEXT")
        String ITEM_COMMENT_OWNER_FIRST_NAME = "item_comment_owner_first_name";


        /**
         * Type: STRING
         * Last name of owner.
         *
         */
        @Column("TEXT")
        String ITEM_COMMENT_OWNER_LAST_NAME = "item_comment_owner_last_name";


        /**
         * Type: STRING
         * Email of owner.
         *
         */
        @Column("TEXT")
        String ITEM_COMMENT_OWNER_EMAIL = "item_comment_owner_email";


        /**
         * Type: STRING
         * Avatar url of owner
         */
        @Column("TEXT")
        String ITEM_COMMENT_OWNER_AVATAR = "item_comment_owner_avatar";

    }

    /**
     * Holds combined data from {@link com.symezo.android.db.Contract.Collaborations} and
     * {@link com.symezo.android.db.Contract.Profiles}
     */
    @ContentUriView(authority = "com.symezo.android", viewName = Views.COLLABORATION_LIST, sql =
            "SELECT collaborations._id AS _id, " +
                    "collaborations.sync AS sync, " +
                    "collaborations.status AS status, " +
                    "collaborations.created_at AS created_at, " +
                    "collaborations.updated_at AS updated_at, " +
                    "collaborations.collaborate_item_id AS collaborate_item_id, " +
                    "collaborations.collaborate_owner_id AS collaborate_owner_id, " +
                    "collaborations.collaborate_group_id AS collaborate_group_id, " +
                    "collaborations.collaborate_recipient_id AS collaborate_recipient_id, " +
                    "collaborations.collaborate_status AS collaborate_status, " +
                    "collaborations.coll_expires_at AS coll_expires_at, " +
                    "collaborations.coll_comment AS coll_comment, " +
                    "collaborations.coll_permission AS coll_permission, " +
                    "collaborations.collaborate_company_name AS collaborate_company_name, " +
                    "recipients.profiles_first_name AS coll_list_recipient_first_name, " +
                    "recipients.profiles_last_name AS coll_list_recipient_last_name, " +
                    "owners.profiles_first_name||' '||owners.profiles_last_name AS coll_list_owner_name, " +
                    "recipients.profiles_email AS coll_list_recipient_email, " +
                    "recipients.profiles_server_id AS collaborate_recipient_server_id, " +
                    "recipients.profiles_avatar AS coll_list_recipient_avatar, " +
                    "owners.profiles_email AS coll_list_owner_email, " +
                    "owners.profiles_avatar AS coll_list_owner_avatar " +
                    "FROM collaborations " +
                    "LEFT JOIN profiles AS owners ON (collaborations.collaborate_owner_id=owners._id) " +
                    "LEFT JOIN profiles AS recipients ON (collaborations.collaborate_recipient_id=recipients._id)")
    interface CollaborationsList extends BaseColumns {
        // Owner and recipient are joined to profiles through their local _id. OWNER_NAME is first
        // name, a space and last name joined with ||, which yields NULL if either part is NULL:
        // "A" and "B" give "A B". RECIPIENT_SERVER_ID comes from the recipient's profile row, not
        // from the collaborations table. No sync filter applies, unlike the collaborator list in
        // items_list.
        Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, Views.COLLABORATION_LIST);

        @Column("INTEGER")
        String ITEM_ID = "collaborate_item_id";

        @Column("INTEGER")
        String OWNER_ID = "collaborate_owner_id";

        @Column("INTEGER")
        String GROUP_ID = "collaborate_group_id";

        @Column("TEXT")
        String COMPANY_NAME = "collaborate_company_name";

        @Column("INTEGER")
        String RECIPIENT_ID = "collaborate_recipient_id";

        @Column("INTEGER")
        String COLLABORATE_STATUS = "collaborate_status";

        @Column("INTEGER")
        String EXPIRES_AT = "coll_expires_at";

        @Column("TEXT")
        String COMMENT = "coll_comment";

        @Column("INTEGER")
        String PERMISSION = "coll_permission";

        /**
         * Type: STRING
         * Email of owner.
         *
         */
        @Column("TEXT")
        String OWNER_EMAIL = "coll_list_owner_email";


        /**
         * Type: STRING
         * Avatar url of owner
         */
        @Column("TEXT")
        String OWNER_AVATAR = "coll_list_owner_avatar";


        /**
         * Type: STRING
         * First name of recipient.
         *
         */
        @Column("TEXT")
        String RECIPIENT_FIRST_NAME = "coll_list_recipient_first_name";


        /**
         * Type: STRING
         * Last name of recipient.
         *
         */
        @Column("TEXT")
        String RECIPIENT_LAST_NAME = "coll_list_recipient_last_name";


        /**
         * Type: STRING
         * Email of recipient.
         *
         */
        @Column("TEXT")
        String RECIPIENT_EMAIL = "coll_list_recipient_email";


        /**
         * Type: STRING
         * Avatar url of recipient
         */
        @Column("TEXT")
        String RECIPIENT_AVATAR = "coll_list_recipient_avatar";


        /**
         * Type: INTEGER
         * Server id of recipient
         */
        @Column("INTEGER")
        String RECIPIENT_SERVER_ID = "collaborate_recipient_server_id";


        /**
         * Type: STRING
         * Full Name of owner.
         *
         */
        @Column("TEXT")
        String OWNER_NAME = "coll_list_owner_name";


        /**
         * Type: INTEGER
         * Server id of item
         */
        @Column("INTEGER")
        String ITEM_SERVER_ID = "collaborate_item_server_id";

    }

    interface Views {
        String COLLABORATION_LIST = "collaborations_list";
        String ITEM_COMMENTS_LIST = "item_comments_list";
        String NOTIFICATIONS_LIST = "notifications_list";
        String RTA_HISTORY_LIST = "rta_history_list";
        String COMPANY_PROFILES_LIST = "company_profiles_list";
        String ITEMS_LIST = "items_list";
        String ATTACHES_LIST = "attaches_list";
    }
}
