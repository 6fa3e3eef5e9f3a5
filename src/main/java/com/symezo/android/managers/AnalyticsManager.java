/*
 * Declares the contract through which app code reports analytics events. It has lifecycle hooks
 * that take a Context or Activity, two error-reporting overloads, and one method per tracked user
 * action. Where an event needs detail, callers pass a constant from the nested enums rather than
 * free text, so each detail comes from a fixed set. Values groups the enums used as method
 * parameters, while Label, Action and Category keep their string tags in private fields.
 */
package com.symezo.android.managers;

import android.app.Activity;
import android.content.Context;

import com.symezo.android.ui.models.ProfileViewModel;

public interface AnalyticsManager {
    void start(Context context);
    void activityCreate(Activity activity);
    void activityStart(Activity activity);
    void activityStop(Activity activity);
    void sendError(String text);
    /**
     * This overload pairs a Throwable with the message; the one above carries text alone.
     */
    void sendError(Throwable e, String text);

    //top navigation bar options
    void openPriorities();
    void openLists();
    void openInbox();
    void openTrash();
    void openGdl();
    void openTemplates();

    //bottom navigation bar options
    void createTemplate();
    void openCompany();

    //issues when creating a new item
    void newItem();

    //issues when creating a new item via share extension
    void newItem(Values.Via via);

    //actions on a selected item
    void massEdit(Values.Action action);
    void changeElementColor();
    void archived();
    void protectItem();
    void wrongProtectPassword();

    //invite user
    void inviteGdl();

    //group do list
    void createGdlTask(int category);
    void addGdlAssign();
    void addGdlAttachment(int type);
    void sendGdl();
    void completeGdl();

    //new list created
    void newList(boolean filter);

    //out of space related
    void spacePopupShown(Values.Space space, Values.Premium premium);
    void spacePopupUpgradeClicked(Values.Space space, Values.Premium premium);

    //login logout registration
    void login(boolean failed, ProfileViewModel profile, Values.Social social);
    void signup(boolean failed, ProfileViewModel profile, Values.Social social);
    void logout();

    //message center
    void openRadar();

    //upgrade
    void upgrade();

    //item addition actions
    void addButtonClicked(Values.ItemAdd itemAdd);

    //move action
    void move();

    //notes
    void notesPopupShown(int count);
    void notesPopupUpgrade(int count);
    void notesPopupReferral(int count);

    void signOut();

    //referral link shared on social platform
    void postRefLinkToSocial(Values.Network network);

    //referral link copied to clipboard
    void shareLink();

    //referral link shared to other applications
    void sendLink();

    //referral link share for sending from mobile
    void sendReferral();

    //activate template
    void activateTemplate();

    enum Label {
        ALL("all"),
        SHARED("shared"),
        ITEM("item"),
        SHOW("show"),
        MASS("mass"),
        ATTACHMENT("attachment"),
        BUTTON("strange.button"),
        BACKGROUND("background"),
        ACCOUNT("account"),
        INVITE("invite");

        private final String name;

        Label(String s) {
            name = s;
        }
    }

    enum Action {
        VIEW("view"),
        RENAME("rename"),
        ACTION("action"),
        DELETE("delete"),
        DONE("done"),
        SEARCH("search"),
        SORT("sort"),
        MASS("mass"),
        EDIT("edit"),
        CREATE("create"),
        ADD("add"),
        SHARE("share"),
        CHANGE("change"),
        CONNECT("add"),
        OPEN("open");
        private final String name;

        Action(String s) {
            name = s;
        }

    }

    enum Category {
        ITEM("item"),
        LIST("list"),
        SETTING("settings"),
        APP("app"),
        WIDGET_LIST("widget_list");

        private final String name;

        Category(String s) {
            name = s;
        }
    }

    interface Values {
        /**
         * Each folder carries an explicit number from 1 to 9 in declaration order, and getValue
         * returns it. This differs from ordinal(), which starts at 0, so RADAR gives 9 here but
         * has ordinal 8.
         */
        enum RootFolder { PRIORITY(1), LIST(2), INBOX(3), TRASH(4), RECENT(5), GDL(6), TEMPLATES(7), COMPANY(8), RADAR(9);


            private final int value;

            RootFolder(int t) {
                value = t;
            }

            public int getValue() {
                return value;
            }
        }

        enum ItemAdd {
            /**
             * The tags are display words rather than constant names. For example, GDL.getName()
             * returns "GroupDoList".
             */
            NOTE("Note"), LIST("List"), PHOTO("Photo"), FILE("File"), CHECKLIST("Checklist"), GDL("GroupDoList"), TEMPLATE("Template");

            private final String name;

            ItemAdd(String s) {
                name = s;
            }

            public String getName() {
                return name;
            }
        }

        /**
         * This nested Action is separate from the top-level Action enum. massEdit names
         * Values.Action explicitly because, inside this interface, an unqualified Action would
         * resolve to the top-level type.
         */
        enum Action {
            ARCHIVE("Archive"), PRIORITIZE("Prioritize"), MOVE("Move"), TRASH("Trash");


            private final String name;

            Action(String s) {
                name = s;
            }

            public String getName() {
                return name;
            }
        }

        /**
         * Network is used for referral posts, and Social is used for login and signup. TWITTER and
         * FACEBOOK appear in both with the same tags, but they are different types and cannot be
         * swapped.
         */
        enum Network {
            GOOGLE_PLUS("Google Plus"), TWITTER("Twitter"), FACEBOOK("Facebook");


            private final String name;

            Network(String s) {
                name = s;
            }

            public String getName() {
                return name;
            }
        }

        enum Social {
            NIL("nil"), GOOGLE("Google"), TWITTER("Twitter"), FACEBOOK("Facebook"), SYMEZO("Symezo");


            private final String name;

            Social(String s) {
                name = s;
            }

            public String getName() {
                return name;
            }
        }

        enum Space {
            SPACE_50(50), SPACE_75(75), SPACE_100(100);


            private final int value;

            Space(int v) {
                value = v;
            }

            public int getValue() {
                return value;
            }
        }

        /**
         * Premium wraps a boolean as an enum so it can be passed next to Space; TRUE.getValue()
         * returns true and FALSE.getValue() returns false.
         */
        enum Premium {
            TRUE(true), FALSE(false);


            private final boolean value;

            Premium(boolean v) {
                value = v;
            }

            public boolean getValue() {
                return value;
            }
        }

        /**
         * SHARE_EXTENSION is the only way listed, and its getName() returns "Share Extension".
         */
        enum Via {
            SHARE_EXTENSION("Share Extension");


            private final String name;

            Via(String s) {
                name = s;
            }

            public String getName() {
                return name;
            }

        }
    }
}
