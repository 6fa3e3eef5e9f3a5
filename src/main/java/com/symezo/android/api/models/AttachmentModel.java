/*
 * Describes one attachment of an item: coordinates, size, type code, main flag, and a raw JSON
 * string in data whose shape depends on the attachment kind. data(Class) parses that string
 * through the shared GsonInstance into one of the nested AttachmentData payload classes, and many
 * payload classes offer toJson, some also a static fromJson, to build or read that string. The
 * date payloads store seconds internally but take and return milliseconds. File-backed payloads
 * implement FileS3Data, so callers can read the URL, swap the FileS3 and serialize any of them
 * through one interface.
 */
package com.symezo.android.api.models;

import android.text.TextUtils;

import com.symezo.android.utils.GsonInstance;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

public class AttachmentModel extends BaseSyncModel {
    public float longitude;
    public float latitude;
    /**
     * Raw JSON of the kind-specific payload; it stays a string here and is only parsed when
     * data(Class) is called.
     */
    public String data;
    public String name;
    public int type;
    public long itemId;
    public long size;
    public boolean isMain;
    private String url = null;

    /**
     * Deserializes data into the class the caller names, so the caller must choose the class that
     * matches this attachment's kind; a JsonParseException propagates when the string cannot be
     * parsed into that class.
     */
    public <T extends AttachmentData> T data(Class<T> clazz) throws JsonParseException {
        return GsonInstance.get().fromJson(data, clazz);
    }

    /**
     * Common shape of a stored file: pixel size, url, a thumbnail set and an s3 member; the
     * constructor fills thumbs and s3, so a freshly built instance has no null nested objects,
     * while url starts null.
     */
    public static class FileS3 {
        public int width;
        public int height;
        public String url;
        public Thumbs thumbs;
        public S3 s3;

        public FileS3() {
            thumbs = new Thumbs();
            s3 = new S3();
        }
    }

    public static class Thumbs {
        /**
         * The JSON keys 200x200, 500w and 960w are not valid Java identifiers, so each thumbnail
         * field is bound to its key explicitly.
         */
        @SerializedName("200x200")
        public Thumb thumb200;

        @SerializedName("500w")
        public Thumb thumb500w;

        @SerializedName("960w")
        public Thumb thumb960w;

        /**
         * Pre-creates all three Thumb objects so code writing into a fresh Thumbs can set their
         * fields without null checks.
         */
        public Thumbs() {
            thumb200 = new Thumb();
            thumb500w = new Thumb();
            thumb960w = new Thumb();
        }
    }

    public static class Thumb {
        public String url;
        public S3 s3;
    }

    /**
     * Thumbnail and target URL pair shared by LinkData and the three cloud-storage payloads.
     */
    public static class Link {
        public String thumb;
        public String url;
    }


    /**
     * Marker type that bounds data(Class); it declares no methods, so any class implementing it
     * can be requested from data.
     */
    public interface AttachmentData {

    }

    /**
     * Email payload read from the email_html key: a sender, an array of recipients, the HTML body
     * and the subject.
     */
    public static class EmailHtmlData implements AttachmentData {
        @SerializedName("email_html")
        public EmailHtml emailHtml;

        /**
         * EmailHtml is a non-static inner class, so each instance is tied to an enclosing
         * EmailHtmlData.
         */
        public class EmailHtml {
            public EmailData from;
            public EmailData[] to;
            public String html;
            public String subject;
        }

        /**
         * Address entry used for from and for each element of to; because it also implements
         * AttachmentData, data(Class) accepts it as a target too.
         */
        public static class EmailData implements AttachmentData {
            public String email;
        }
    }

    public static class HtmlData implements AttachmentData {
        @SerializedName("html")
        public String html;
    }

    public static class DropBoxData implements AttachmentData {
        public Link dropbox;
    }

    public static class OneDriveData implements AttachmentData {
        @SerializedName("one_drive")
        public Link oneDrive;
    }

    public static class GoogleDriveData implements AttachmentData {
        @SerializedName("google_drive")
        public Link googleDrive;
    }

    public static class LinkData implements AttachmentData {
        @SerializedName("link")
        public Link link;

        /**
         * Serializes the whole wrapper, so the output nests the Link under the link key, the same
         * shape data(LinkData.class) reads back.
         */
        public String toJson() {
            return GsonInstance.get().toJson(this);
        }
    }

    public static class DateTimeData implements AttachmentData {
        public DateData datetime;

        /**
         * Takes milliseconds and stores whole seconds by integer division: 1500999 ms becomes 1500
         * s, so getMillis later returns 1500000 and the sub-second part is lost.
         */
        public DateTimeData(long datetime, int recurringType, String eventTitle, String recurringRule) {
            this.datetime = new DateData(datetime / 1000L, recurringType, eventTitle, recurringRule);
        }

        /**
         * Static parser for a JSON string, the counterpart of toJson; unlike data(Class) it needs
         * no AttachmentModel instance.
         */
        public static DateTimeData fromJson(String json) {
            return GsonInstance.get().fromJson(json, DateTimeData.class);
        }

        /**
         * Converts the stored seconds back to milliseconds by multiplying by 1000.
         */
        public long getMillis() {
            return datetime.datetime * 1000L;
        }

        public int getRecurringType() {
            return datetime.recurringType;
        }

        public String getEventTitle() {
            return datetime.eventTitle;
        }

        public String getRecurringRule() {
            return datetime.recurringRule;
        }

        public String toJson() {
            return GsonInstance.get().toJson(this);
        }

        /**
         * Nested value holding the seconds timestamp, recurrence type, event title and recurrence
         * rule; its private fields are read through the outer getters.
         */
        public class DateData {
            private long datetime;
            private int recurringType;
            private String eventTitle;
            private String recurringRule;

            DateData(long datetime, int recurringType, String eventTitle, String recurringRule) {
                this.datetime = datetime;
                this.recurringType = recurringType;
                this.eventTitle = eventTitle;
                this.recurringRule = recurringRule;
            }
        }
    }

    /**
     * Wraps a single role id in a nested Role object; the constructor builds it and getId unwraps
     * it, and toJson/fromJson round-trip that nesting.
     */
    public static class RoleData implements AttachmentData {
        private Role role;

        public RoleData(long id) {
            this.role = new Role(id);
        }

        public static RoleData fromJson(String json) {
            return GsonInstance.get().fromJson(json, RoleData.class);
        }

        public String toJson() {
            return GsonInstance.get().toJson(this);
        }

        public long getId() {
            return role.id;
        }

        /**
         * Package-private nested class with one private id, so the serialized payload is a role
         * object containing only that id.
         */
        class Role {
            private long id;

            Role(long id) {
                this.id = id;
            }
        }
    }

    /**
     * Built either by the default constructor with a zeroed Rta or by fromJson;
     * getLastUncheckedDatetime multiplies the stored seconds by 1000, e.g. 1500 becomes 1500000.
     */
    public static class RtaData implements AttachmentData {
        private Rta rta;

        public RtaData() {
            this.rta = new Rta();
        }

        public static RtaData fromJson(String json) {
            return GsonInstance.get().fromJson(json, RtaData.class);
        }

        public int getLogged() {
            return rta.logged;
        }

        public long getLastUncheckedDatetime() {
            return rta.lastUncheckedDatetime * 1000L;
        }

        /**
         * No setters exist, so these fields change only when Gson fills them while parsing; the
         * default constructor leaves both at 0.
         */
        class Rta {
            private long lastUncheckedDatetime;
            private int logged;
        }
    }

    public static class RtoData implements AttachmentData {
        private Rto rto;

        /**
         * Only eta is set here; logged and the unchecked timestamp stay 0 until an instance comes
         * from fromJson.
         */
        public RtoData(int eta) {
            this.rto = new Rto(eta);
        }

        public static RtoData fromJson(String json) {
            return GsonInstance.get().fromJson(json, RtoData.class);
        }

        public String toJson() {
            return GsonInstance.get().toJson(this);
        }

        public int getEta() {
            return rto.eta;
        }

        /**
         * Mutates the wrapped Rto in place; call toJson afterwards to obtain the updated payload
         * string.
         */
        public void setEta(int minutes) {
            rto.eta = minutes;
        }

        public int getLogged() {
            return rto.logged;
        }

        public long getLastUncheckedDatetime() {
            return rto.lastUncheckedDatetime * 1000L;
        }

        class Rto {
            private long lastUncheckedDatetime;
            private int logged;
            private int eta;

            Rto(int eta) {
                this.eta = eta;
            }
        }
    }

    public static class RecurringTaskData implements AttachmentData {
        public Data recurringTask;

        /**
         * datetime is cut from milliseconds to seconds, but nextRecurringTime is stored exactly as
         * passed, and no getter reads it back.
         */
        public RecurringTaskData(long datetime, int recurringType, long nextRecurringTime, String recurringRule) {
            this.recurringTask = new Data(datetime / 1000L, recurringType, nextRecurringTime, recurringRule);
        }

        public static RecurringTaskData fromJson(String json) {
            return GsonInstance.get().fromJson(json, RecurringTaskData.class);
        }

        public String toJson() {
            return GsonInstance.get().toJson(this);
        }

        public long getMillis() {
            return recurringTask.datetime * 1000L;
        }

        public int getRecurringType() {
            return recurringTask.recurringType;
        }

        public String getRecurringRule() {
            return recurringTask.recurringRule;
        }

        public class Data {
            private long datetime;
            private int recurringType;
            private long nextRecurringTime;
            private String recurringRule;

            Data(long datetime, int recurringType, long nextRecurringTime, String recurringRule) {
                this.datetime = datetime;
                this.recurringType = recurringType;
                this.nextRecurringTime = nextRecurringTime;
                this.recurringRule = recurringRule;
            }
        }
    }

    public static class DueDateData implements AttachmentData {
        public DateData dueDate;

        /**
         * Same millisecond-to-second conversion as DateTimeData: 90000 ms is stored as 90, and
         * getMillis reads it back as 90000.
         */
        public DueDateData(long datetime, String eventTitle) {
            this.dueDate = new DateData(datetime / 1000L, eventTitle);
        }

        public static DueDateData fromJson(String json) {
            return GsonInstance.get().fromJson(json, DueDateData.class);
        }

        public long getMillis() {
            return dueDate.dueDate * 1000L;
        }

        public String getEventTitle() {
            return dueDate.eventTitle;
        }

        public String toJson() {
            return GsonInstance.get().toJson(this);
        }

        public class DateData {
            private long dueDate;
            private String eventTitle;

            DateData(long datetime, String eventTitle) {
                this.dueDate = datetime;
                this.eventTitle = eventTitle;
            }
        }
    }

    public static class AssignData implements AttachmentData {
        public Assign assign;

        public static AssignData fromJson(String json) {
            return GsonInstance.get().fromJson(json, AssignData.class);
        }

        public String toJson() {
            return GsonInstance.get().toJson(this);
        }

        /**
         * Assignee identity plus a nested CompletedBy record with the same four fields;
         * completedBy stays null when the parsed JSON has none.
         */
        public static class Assign {
            public long userId;
            public String email;
            public String firstName;
            public String lastName;
            public CompletedBy completedBy;

            public static class CompletedBy {
                public long userId;
                public String email;
                public String firstName;
                public String lastName;
            }
        }
    }

    public static class LocationData implements AttachmentData {
        /**
         * The field initializer gives the no-argument constructor a non-null empty MyLocation; the
         * two-argument constructor replaces it.
         */
        public MyLocation location = new MyLocation();

        public LocationData() {
        }

        public LocationData(double latitude, double longitude) {
            location = new MyLocation(latitude, longitude);
        }

        public class MyLocation {
            public String address;
            public String city;
            public String country;
            public String place;
            public String region;
            public float longitude;
            public float latitude;

            public MyLocation() {
            }

            public MyLocation(double latitude, double longitude) {
                // Narrowing double to float keeps only about seven significant digits, so very
                // precise coordinates are rounded when stored.
                this.longitude = (float) longitude;
                this.latitude = (float) latitude;
            }
        }
    }

    /**
     * Not an AttachmentData, so the generic data(Class) accessor cannot target it; it is built
     * directly and serialized with toJson.
     */
    public static class ContactData {
        @SerializedName("contact")
        public ContactExtra mExtra;

        /**
         * Together with ContactExtra's defaults, a new contact has empty names and empty arrays
         * rather than nulls.
         */
        public ContactData() {
            mExtra = new ContactExtra();
        }

        public ContactExtra getExtra() {
            return mExtra;
        }

        public String toJson() {
            return GsonInstance.get().toJson(this);
        }

        public static class ContactExtra {
            public String firstName;
            public String lastName;
            public String[] emails;
            public String[] phones;

            public ContactExtra() {
                firstName = "";
                lastName = "";
                emails = new String[] {};
                phones = new String[] {};
            }

            public String getFirstName() {
                return firstName;
            }

            public String getLastName() {
                return lastName;
            }

            public String[] getEmails() {
                // Parsed JSON can set emails to null, so the getter substitutes a fresh empty
                // array; getPhones does the same for phones.
                return emails == null ? new String[] {} : emails;
            }

            public String[] getPhones() {
                return phones == null ? new String[] {} : phones;
            }

            /**
             * Examples: Ann and Lee give "Ann Lee"; names missing with phones ["555"] give "555";
             * no names or phones with emails ["a@b"] give "a@b"; nothing at all gives "".
             */
            public String getFullNameOrPhone() {
                String result = "";
                if (!TextUtils.isEmpty(getFirstName())) {
                    result += getFirstName();
                }

                if (!TextUtils.isEmpty(getLastName())) {
                    result += " " + getLastName();
                }

                // Phones are tried before emails, and each fallback runs only while the result is
                // still empty.
                if (TextUtils.isEmpty(result)) {
                    if (getPhones().length > 0) {
                        result = getPhones()[0];
                    }
                }

                if (TextUtils.isEmpty(result)) {
                    if (getEmails().length > 0) {
                        result = getEmails()[0];
                    }
                }

                // Trimming removes the leading space left when only a last name exists, so " Lee"
                // becomes "Lee"; a first name of only spaces counts as non-empty, skips both
                // fallbacks and trims to "".
                return result.trim();
            }
        }
    }

    public static class LogotypeData implements FileS3Data {
        public FileS3 logotype;

        public LogotypeData() {
            logotype = new FileS3();
        }

        @Override
        public String getUrl() {
            // After setFile(null) this returns null instead of throwing; the other single-field
            // file wrappers follow the same pattern.
            return (logotype != null) ? logotype.url : null;
        }

        @Override
        public void setFile(FileS3 file) {
            logotype = file;
        }

        @Override
        public FileS3 getFile() {
            return logotype;
        }

        @Override
        public String toJson() {
            return GsonInstance.get().toJson(this);
        }
    }

    /**
     * Keeps its FileS3 one level deeper, inside Background.image, so getUrl, getFile and setFile
     * all go through the background field.
     */
    public static class BackgroundData implements FileS3Data {
        public Background background;

        public BackgroundData() {
            background = new Background();
        }

        @Override
        public String getUrl() {
            // Only image is null-checked here; background itself is created by the constructor and
            // never reassigned by the shown methods.
            return (background.image != null) ? background.image.url : null;
        }

        @Override
        public void setFile(FileS3 file) {
            background.image = file;
        }

        @Override
        public FileS3 getFile() {
            return background.image;
        }

        @Override
        public String toJson() {
            return GsonInstance.get().toJson(this);
        }

        public static class Background {
            public FileS3 image;

            public Background() {
                image = new FileS3();
            }
        }
    }

    public static class AudioData implements FileS3Data {
        public FileS3 audio;

        public AudioData() {
            audio = new FileS3();
        }

        @Override
        public String getUrl() {
            return (audio != null) ? audio.url : null;
        }

        @Override
        public void setFile(FileS3 file) {
            audio = file;
        }

        @Override
        public FileS3 getFile() {
            return audio;
        }

        @Override
        public String toJson() {
            return GsonInstance.get().toJson(this);
        }
    }

    public static class VideoData implements FileS3Data {
        public FileS3 video;

        public VideoData() {
            video = new FileS3();
        }

        @Override
        public String getUrl() {
            return (video != null) ? video.url : null;
        }

        @Override
        public void setFile(FileS3 file) {
            video = file;
        }

        @Override
        public FileS3 getFile() {
            return video;
        }

        @Override
        public String toJson() {
            return GsonInstance.get().toJson(this);
        }
    }

    public static class FileData implements FileS3Data {
        public FileS3 file;

        public FileData() {
            file = new FileS3();
        }

        @Override
        public String getUrl() {
            return (file != null) ? file.url : null;
        }

        @Override
        public void setFile(FileS3 fileS3) {
            file = fileS3;
        }

        @Override
        public FileS3 getFile() {
            return file;
        }

        @Override
        public String toJson() {
            return GsonInstance.get().toJson(this);
        }
    }

    public static class PdfData implements FileS3Data {
        public FileS3 pdf;

        public PdfData() {
            pdf = new FileS3();
        }

        @Override
        public String getUrl() {
            return (pdf != null) ? pdf.url : null;
        }

        @Override
        public void setFile(FileS3 fileS3) {
            pdf = fileS3;
        }

        @Override
        public FileS3 getFile() {
            return pdf;
        }

        @Override
        public String toJson() {
            return GsonInstance.get().toJson(this);
        }
    }

    public static class WordData implements FileS3Data {
        public FileS3 word;

        public WordData() {
            word = new FileS3();
        }

        @Override
        public String getUrl() {
            return (word != null) ? word.url : null;
        }

        @Override
        public void setFile(FileS3 file) {
            word = file;
        }

        @Override
        public FileS3 getFile() {
            return word;
        }

        @Override
        public String toJson() {
            return GsonInstance.get().toJson(this);
        }
    }

    public static class PowerPointData implements FileS3Data {
        public FileS3 powerpoint;

        public PowerPointData() {
            powerpoint = new FileS3();
        }

        @Override
        public String getUrl() {
            return (powerpoint != null) ? powerpoint.url : null;
        }

        @Override
        public void setFile(FileS3 file) {
            powerpoint = file;
        }

        @Override
        public FileS3 getFile() {
            return powerpoint;
        }

        @Override
        public String toJson() {
            return GsonInstance.get().toJson(this);
        }
    }

    public static class ExcelData implements FileS3Data {
        public FileS3 excel;

        public ExcelData() {
            excel = new FileS3();
        }

        @Override
        public String getUrl() {
            return (excel != null) ? excel.url : null;
        }

        @Override
        public void setFile(FileS3 file) {
            excel = file;
        }

        @Override
        public FileS3 getFile() {
            return excel;
        }

        @Override
        public String toJson() {
            return GsonInstance.get().toJson(this);
        }
    }

    public static class ReportData implements FileS3Data {
        /**
         * Unlike most file wrappers this field is private, so other code reaches the file only
         * through getFile and setFile.
         */
        private FileS3 report;

        public ReportData() {
            report = new FileS3();
        }

        @Override
        public String getUrl() {
            return (report != null) ? report.url : null;
        }

        @Override
        public void setFile(FileS3 file) {
            report = file;
        }

        @Override
        public FileS3 getFile() {
            return report;
        }

        @Override
        public String toJson() {
            return GsonInstance.get().toJson(this);
        }
    }

    /**
     * Shared contract for file-backed payloads: callers read the URL, replace or fetch the FileS3,
     * and serialize without knowing which wrapper key each class uses.
     */
    public interface FileS3Data extends AttachmentData {
        String getUrl();

        void setFile(FileS3 file);

        FileS3 getFile();

        String toJson();
    }

    public static class ImageData implements FileS3Data {

        /**
         * The only constructor seeds a new FileS3 with the given pixel size and leaves url null,
         * so getUrl returns null until a file carrying a URL is set.
         */
        public ImageData(int width, int height) {
            image = new FileS3();
            image.width = width;
            image.height = height;
        }

        public FileS3 image;

        @Override
        public String getUrl() {
            return (image != null) ? image.url : null;
        }

        @Override
        public void setFile(FileS3 file) {
            image = file;
        }

        @Override
        public FileS3 getFile() {
            return image;
        }

        @Override
        public String toJson() {
            return GsonInstance.get().toJson(this);
        }
    }
}
