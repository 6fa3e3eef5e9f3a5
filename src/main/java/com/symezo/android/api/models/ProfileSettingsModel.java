/*
 * Holds a user's profile settings as a tree of nested objects mapped from JSON, using
 * @SerializedName where a JSON key differs from the Java name. Field initializers create the
 * folders, attachments, notifications, ai, gdl and rto sections, so a freshly constructed model
 * has them non-null. The groups and companies lists have no initializer and stay null until set.
 */
package com.symezo.android.api.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProfileSettingsModel extends BaseModel {

    public FoldersModel folders = new FoldersModel();
    public Attachments attachments = new Attachments();

    public NotificationModel notifications = new NotificationModel();

    public AiModel ai = new AiModel();

    public GdlModel gdl = new GdlModel();
    public RtoModel rto = new RtoModel();

    public long updateTime;

    public List<UserGroupExtendedModel> groups;
    public List<CompanyModel> companies;

    public class UserGroupExtendedModel {

        public class UserGroupParticipant {
            private long id;
            private String email;
            private String firstName;
            private String lastName;
            private ProfileModel user;

            public long getId() {
                return id;
            }

            /**
             * Falls back to the participant's own fields whenever hasUser is false, so an entry
             * whose user has id 0 reports its own email.
             */
            public String getEmail() {
                return hasUser() ? user.email : email;
            }

            public String getFirstName() {
                return hasUser() ? user.firstName : firstName;
            }

            public String getLastName() {
                return hasUser() ? user.lastName : lastName;
            }

            /**
             * Only a linked user supplies an avatar; without one this returns null.
             */
            public String getAvatar() {
                return hasUser() ? user.avatar : null;
            }

            /**
             * Returns 0 when there is no linked user with a positive id.
             */
            public long getUserId() {
                return hasUser() ? user.id : 0;
            }

            /**
             * A user counts only if its id is positive; a present user with id 0 is treated as
             * absent.
             */
            public boolean hasUser() {
                return user != null && user.id > 0;
            }
        }

        public long id;
        public String name;
        public List<UserGroupParticipant> participants;

    }

    public class CompanyModel {
        public long id;
        public String name;
        /**
         * The JSON key item_id fills listId.
         */
        @SerializedName("item_id")
        public long listId;
        public List<ProfileModel> users;
    }

    public class FoldersModel {

    }

    public class Attachments {
        public Extra upload = new Extra();

        public class Extra {
            public boolean allowLargeMediaWifiOnly;
            /**
             * Upload and download each get their own Extra, both starting with maxSize 1024 and
             * the wifi-only flag off.
             */
            public long maxSize = 1024;
        }

        public Extra download = new Extra();
    }

    public class NotificationModel {

        public SharedModel shared = new SharedModel();

        public class SharedModel {

            public class EventModel {

                public class Push {
                    public boolean push;
                }

                public class Events {
                    public Push add = new Push();
                    public Push edit = new Push();
                    public Push delete = new Push();
                    public Push complete = new Push();
                }

                public Events events = new Events();

            }

            @SerializedName("my")
            public EventModel eventsMy = new EventModel();

            @SerializedName("other")
            public EventModel eventsOther = new EventModel();

            public class EmailPushModel {
                public boolean email;
                public boolean push;
            }

            /**
             * JSON key invite fills the field named my, and accept_reject fills the field named
             * other, so rename by the annotation, not the field name.
             */
            @SerializedName("invite")
            public EmailPushModel my = new EmailPushModel();
            @SerializedName("accept_reject")
            public EmailPushModel other = new EmailPushModel();
        }

        public class Invite {

            public class BonusModel {

            }

            public BonusModel getBonus = new BonusModel();
        }

        public Invite invite = new Invite();
    }

    public class AiModel {

        public class ItemsModel {

            /**
             * Both flags start as true in a newly constructed ItemsModel.
             */
            public boolean enabled = true;
            public boolean confirmation = true;

        }

        public ItemsModel items = new ItemsModel();

    }

    public class GdlModel {
        public boolean enabled;
    }

    public class RtoModel {
        public boolean enabled;
    }

}
