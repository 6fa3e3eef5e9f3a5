/*
 * Holds app-wide constants in nested interfaces plus one final class: MIME-type groups for
 * attachments, an item column projection, comparators for attachment and item rows, login provider
 * tags, and helpers that build backend addresses. Fields of nested interfaces are implicitly
 * public static final, so each array and comparator is a single shared instance. The arrays can
 * still be changed element by element, so every reader sees any write to them. The Server helpers
 * read the symezo.server system property on every call, so setting or clearing it changes the API
 * URL, the S3 endpoint and S3 links from then on.
 */
package com.symezo.android.commons;

import com.symezo.android.api.models.ItemModel;
import com.symezo.android.db.rows.AttachmentRow;
import com.symezo.android.db.rows.ItemRow;
import com.google.common.primitives.Ints;

import java.util.Comparator;

@SuppressWarnings("unused")
public final class Constants {

    public interface Attachment {

        /**
         * Each array is a flat list of MIME strings for one document family, so a membership test
         * is a linear scan unless the caller builds a set.
         */
        interface MimeTypes {

            String[] WORD_MIME_TYPES = new String[]{
                    "application/msword",
                    "application/vnd.ms-word.document.macroEnabled.12",
                    "application/vnd.ms-word.template.macroEnabled.12",
                    "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                    "application/vnd.openxmlformats-officedocument.wordprocessingml.template",
                    "application/vnd.oasis.opendocument.text",
            };
            String[] POWERPOINT_MIME_TYPES = new String[]{
                    "application/vnd.openxmlformats-officedocument.presentationml.presentation",
                    "application/vnd.ms-powerpoint.presentation.macroEnabled.12",
                    "application/vnd.ms-powerpoint",
                    "application/vnd.openxmlformats-officedocument.presentationml.template",
                    "application/vnd.ms-powerpoint.presentation.macroEnabled.12",
                    "application/vnd.openxmlformats-officedocument.presentationml.slideshow",
                    "application/vnd.ms-powerpoint.slideshow.macroEnabled.12",
                    "application/vnd.oasis.opendocument.presentation",
                    "application/vnd.ms-powerpoint.template.macroEnabled.12"
            };
            String[] EXCEL_MIME_TYPES = new String[]{
                    "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                    "application/vnd.ms-excel.sheet.macroEnabled.12",
                    "application/vnd.ms-excel.sheet.binary.macroEnabled.12",
                    "application/vnd.openxmlformats-officedocument.spreadsheetml.template",
                    "application/vnd.ms-excel",
                    "application/vnd.ms-excel.template.macroEnabled.12",
                    "text/comma-separated-values",
                    "text/csv"
            };
            String[] PDF_MIME_TYPES = new String[]{
                    "application/pdf"
            };
            String[] IMAGE_EXCLUDE_MIME_TYPES = new String[]{
                    "image/photoshop",
                    "image/psd",
                    "image/x-photoshop",
                    "image/x-psd",
                    "image/vnd.adobe.photoshop",
            };
        }

        interface Comparators {
            /**
             * A listed type's index is its sort rank, so type 9 ranks 0 and sorts first and type 8
             * ranks 5 and sorts last among the listed types.
             */
            int[] ATTACH_TYPE_PRIORITY = new int[]{9, 5, 6, 7, 10, 8};
            // Types not listed in ATTACH_TYPE_PRIORITY sort after all listed ones
            Comparator<AttachmentRow> ATTACH_PRIORITY = new Comparator<AttachmentRow>() {
                @Override
                public int compare(AttachmentRow lhs, AttachmentRow rhs) {
                    // Ints.indexOf returns the first matching index or -1, and -1 becomes rank
                    // 100, above the largest listed index of 5. For example, type 3 against type 8
                    // compares 100 with 5. Two unlisted types compare equal, so a stable sort
                    // keeps their input order.
                    int lIndx = Ints.indexOf(ATTACH_TYPE_PRIORITY, lhs.getType());
                    if (lIndx == -1) lIndx = 100;
                    int rIndx = Ints.indexOf(ATTACH_TYPE_PRIORITY, rhs.getType());
                    if (rIndx == -1) rIndx = 100;
                    return Ints.compare(lIndx, rIndx);
                }
            };
        }
    }

    public interface Item {
        interface Projections {
            /**
             * Fixed list of item columns to request together, so rows read through it only carry
             * these fields.
             */
            String[] CHECK_LIST = new String[]{
                    "_id",
                    "item_server_id",
                    "created_at",
                    "updated_at",
                    "item_owner_id",
                    "item_done",
                    "item_archive_at",
                    "item_content",
                    "item_sortable_rank",
                    "item_prioritized",
                    "item_prioritized_at",
                    "item_unread_attachments",
                    "item_unread_comments",
                    "item_comments",
                    "item_permission_info",
                    "item_local_permission_info",
                    "item_sync_local_permission_info",
                    "item_child_id",
            };
        }


        interface Comparators {
            Comparator<ItemRow> BY_SERVER_ID = new Comparator<ItemRow>() {
                @Override
                public int compare(ItemRow lhs, ItemRow rhs) {
                    // Explicit less-than and equality tests rather than subtraction, so large id
                    // values cannot overflow the int result; the order is ascending.
                    return lhs.getServerId() < rhs.getServerId() ? -1 : lhs.getServerId() == rhs.getServerId() ? 0 : 1;
                }
            };
            Comparator<ItemRow> BY_ROW_LEVEL = new Comparator<ItemRow>() {
                @Override
                public int compare(ItemRow lhs, ItemRow rhs) {
                    return lhs.getLevel() < rhs.getLevel() ? -1 : lhs.getLevel() == rhs.getLevel() ? 0 : 1;
                }
            };
            /**
             * Ascending by the public level field, with equal levels giving 0; the wildcard type
             * lets it be passed wherever a comparator over ItemModel or a supertype is expected.
             */
            Comparator<? super ItemModel> BY_MODEL_LEVEL = new Comparator<ItemModel>() {
                @Override
                public int compare(ItemModel lhs, ItemModel rhs) {
                    return lhs.level < rhs.level ? -1 : lhs.level == rhs.level ? 0 : 1;
                }
            };
        }
    }

    public enum Provider {
        /**
         * Each constant pairs a lowercase identifier string with an integer version; two constants
         * share version 2.
         */
        FACEBOOK("facebook", 2), GOOGLE("google", 2), TWITTER("twitter", 1);

        public final String value;
        public final int version;

        Provider(String value, int version) {
            this.value = value;
            this.version = version;
        }

    }

    /**
     * Where the app's backend is. The system property symezo.server (e.g. http://localhost:8080, the stand-in server in
     * stubs/) points the API and the S3 store at that host; without it the given addresses are used.
     */
    public static final class Server {

        /**
         * Null when the property is unset, which every other helper here tests to fall back to its
         * fixed default.
         */
        public static String base() {
            return System.getProperty("symezo.server");
        }

        public static String apiUrl() {
            // With a base B set, the result is B followed by /api/2; base() is read twice, so both
            // reads must see the same property value.
            return base() == null ? "https://api.notes.example/api/2" : base() + "/api/2";
        }

        /** Points the S3 client at the server, path-style, when the setting is given. */
        public static void pointS3(com.amazonaws.services.s3.AmazonS3 s3) {
            // Does nothing when unset, leaving the client's own endpoint. Path-style access is
            // needed because links built by s3Link then carry the bucket in the path rather than
            // the host name.
            if (base() != null) {
                s3.setEndpoint(base());
                s3.setS3ClientOptions(new com.amazonaws.services.s3.S3ClientOptions().withPathStyleAccess(true));
            }
        }

        public static String s3Link(String bucket, String key) {
            // The default puts the bucket in the host name; with a base set the link is
            // base/bucket/key. The key is inserted as given, with no URL encoding.
            return base() == null ? String.format("https://%1$s.s3.amazonaws.com/%2$s", bucket, key) : base() + "/" + bucket + "/" + key;
        }
    }
}
