/*
 * Stand-in for the app's backend (part of StubServer): the REST routes the app calls under /api/2 and an
 * in-memory store behind them. It keeps what the app sends and answers from that, in the JSON shapes the app's
 * models parse (snake_case keys, JSON booleans, DateTime fields as {"date","timezone","timezone_type"} objects,
 * other times as Unix seconds). 401 is sent only for a missing or unknown access_token.
 */
package com.symezo.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Backend {

    /** Plan limits of a free account. */
    static final int SPACE_MB = 1024, NOTES = 1000, INVITE_BONUS_MB = 100;

    static final class HttpError extends RuntimeException {
        final int status;
        final JsonObject body;

        HttpError(int status, String message) {
            this(status, status, message);
        }

        HttpError(int status, int code, String message) {
            super(message);
            this.status = status;
            this.body = json("error", json("code", code, "message", message));
        }
    }

    static final class User {
        long id, createdAt, updatedAt, inbox, lists, trash;
        String email, password, hash, firstName = "", lastName = "", resetToken, avatarType;
        byte[] avatar;
        int avatarVersion, bonusMb, premium;
        long premiumExpired;
        JsonObject settings = json("update_time", 0);
        final Map<String, JsonObject> devices = new LinkedHashMap<>();
        final List<JsonObject> trusted = new ArrayList<>(), invites = new ArrayList<>(), alerts = new ArrayList<>();
        final List<Note> notes = new ArrayList<>();
        final List<long[]> suggestions = new ArrayList<>(); // {id, sourceItem, targetItem}
    }

    static final class Item {
        long id, owner, parent, createdAt, updatedAt, serverUpdatedAt, archiveAt, prioritizedAt, seq;
        String name = "", content, color, password;
        int type, status, rank, priority, unreadAttachments, unreadComments;
        float latitude, longitude;
        boolean template, enhanced;
        String publishCode;
        boolean published, downloadable;
        long publishExpiredAt;
    }

    static final class Share {
        long id, item, dueDate;
        String email, comment;
        int permission, status;
    }

    static final class Attachment {
        long id, userId, itemId, createdAt, updatedAt, size;
        String name, data;
        int type;
        boolean isMain;
        double latitude, longitude;
    }

    static final class Note {
        long id, fromUser, relatedId, createdAt, updatedAt;
        int type, status;
        String text;
    }

    private interface Handler {
        Object handle(StubServer.Req r) throws Exception;
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final boolean auth;
        final Handler handler;

        Route(String method, String path, boolean auth, Handler handler) {
            this.method = method;
            this.pattern = Pattern.compile(path.replace("{id}", "(\\d+)") + "/?");
            this.auth = auth;
            this.handler = handler;
        }
    }

    private static final Gson GSON = new Gson();
    private final List<Route> mRoutes = new ArrayList<>();
    private final Map<Long, User> mUsers = new LinkedHashMap<>();
    private final Map<Long, Item> mItems = new LinkedHashMap<>();
    private final List<Share> mShares = new ArrayList<>();
    private final Map<Long, Attachment> mAttachments = new LinkedHashMap<>();
    private final Map<Long, JsonObject> mComments = new LinkedHashMap<>();
    private final List<long[]> mRtaHistory = new ArrayList<>(); // {id, item, user, checked, time}
    private final List<long[]> mDeleted = new ArrayList<>(); // {seq, user, item}
    private final List<long[]> mShareChanges = new ArrayList<>(); // {seq, user, action, item, parent}
    private final Map<String, String> mSocial = new HashMap<>(); // provider:token -> email
    private final Map<Long, Map<Long, String>> mRoles = new HashMap<>(); // company -> role id -> name
    private final JsonArray mFaq = new JsonArray(), mReleases = new JsonArray(), mAlertScreens = new JsonArray();
    private long mNextId = 1, mSeq = 1;

    Backend() {
        mFaq.add(json("title", "How do I add a note?", "text", "Tap the add button on any list and type your note.", "video", null));
        mFaq.add(json("title", "How do I share a list?", "text", "Open the list, choose Share and enter the e-mail address of the person you want to work with.", "video", null));
        mFaq.add(json("title", "Where are deleted notes?", "text", "Deleted notes stay in the Trash until you empty it.", "video", null));
        long now = now();
        mReleases.add(json("id", 1, "version", "2.15", "created_at", date(now), "updated_at", date(now), "changes", jsonArray(
                json("id", 1, "description", "Attachments can be downloaded and shared from the gallery.", "image", null),
                json("id", 2, "description", "Lists can be shared with a group.", "image", null))));
        routes();
    }

    // ---------------------------------------------------------------- JSON helpers

    static JsonObject json(Object... kv) {
        JsonObject obj = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] != null) obj.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
        }
        return obj;
    }

    static JsonArray jsonArray(Object... items) {
        JsonArray arr = new JsonArray();
        for (Object item : items) arr.add(item instanceof JsonElement ? (JsonElement) item : GSON.toJsonTree(item));
        return arr;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** A PHP DateTime object as the app's GsonInstance parses it; null for 0 (unset). */
    static JsonObject date(long seconds) {
        if (seconds <= 0) return null;
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return json("date", f.format(new Date(seconds * 1000)), "timezone", "UTC", "timezone_type", 3);
    }

    private long id() {
        return mNextId++;
    }

    // ---------------------------------------------------------------- dispatch

    synchronized Object api(StubServer.Req r) throws Exception {
        for (Route route : mRoutes) {
            Matcher m = route.pattern.matcher(r.path);
            if (!route.method.equals(r.method) || !m.matches()) continue;
            r.groups = new String[m.groupCount() + 1];
            for (int g = 0; g <= m.groupCount(); g++) r.groups[g] = m.group(g);
            if (route.auth) {
                String token = r.query.containsKey("access_token") ? r.query.get("access_token").get(0) : null;
                r.user = userByToken(token);
                if (r.user == null) throw new HttpError(401, "Invalid access token");
            }
            return route.handler.handle(r);
        }
        throw new HttpError(404, "No route " + r.method + " " + r.path);
    }

    private void route(String method, String path, boolean auth, Handler handler) {
        mRoutes.add(new Route(method, path, auth, handler));
    }

    private void routes() {
        // auth
        route("POST", "/auth/signup", false, r -> signUp(r));
        route("POST", "/auth/signin", false, r -> {
            User u = userByEmail(r.param("email"));
            if (u == null || u.password == null || !u.password.equals(r.param("password"))) throw new HttpError(403, 403, "Invalid e-mail or password");
            return signedIn(u, r, false);
        });
        route("POST", "/auth/social", false, r -> social(r));
        route("POST", "/auth/password/reset", false, r -> {
            User u = userByEmail(r.param("email"));
            if (u == null) throw new HttpError(404, 404, "No account with this e-mail");
            u.resetToken = UUID.randomUUID().toString().replace("-", "");
            System.out.println("[mail to " + u.email + "] Reset your password: " + r.base + "/auth/password/reset/" + u.resetToken);
            return null;
        });
        // profile
        route("GET", "/profiles", true, r -> profile(r.user, r));
        route("PUT", "/profiles", true, r -> {
            if (r.param("profile[first_name]") != null) r.user.firstName = r.param("profile[first_name]");
            if (r.param("profile[last_name]") != null) r.user.lastName = r.param("profile[last_name]");
            r.user.updatedAt = now();
            return profile(r.user, r);
        });
        route("DELETE", "/profiles", true, r -> {
            deleteUser(r.user);
            return null;
        });
        route("POST", "/profiles/avatar", true, r -> {
            StubServer.Part file = r.parts.get("file");
            if (file == null) throw new HttpError(422, "file missing");
            r.user.avatar = file.bytes;
            r.user.avatarType = file.contentType == null || file.contentType.endsWith("/") ? "image/jpeg" : file.contentType;
            r.user.avatarVersion++;
            r.user.updatedAt = now();
            return json();
        });
        route("GET", "/profiles/settings", true, r -> {
            JsonObject s = r.user.settings.deepCopy();
            s.add("groups", s.has("groups") ? s.get("groups") : new JsonArray());
            s.add("companies", s.has("companies") ? s.get("companies") : new JsonArray());
            return s;
        });
        route("POST", "/profiles/settings", true, r -> {
            if (r.json == null || !r.json.isJsonObject()) throw new HttpError(422, "settings JSON expected");
            JsonObject s = r.json.getAsJsonObject();
            for (String key : new String[]{"groups", "companies"}) {
                s.remove(key);
                if (r.user.settings.has(key)) s.add(key, r.user.settings.get(key));
            }
            r.user.settings = s;
            return json();
        });
        route("POST", "/profiles/premium", true, r -> {
            throw new HttpError(400, 400, "The purchase could not be verified");
        });
        route("POST", "/profiles/password/change", true, r -> {
            if (r.user.password != null && !r.user.password.equals(r.param("password_old"))) return json("error", json("code", 422, "message", "Wrong current password"));
            if (r.param("password") == null || r.param("password").isEmpty()) return json("error", json("code", 422, "message", "The new password is empty"));
            r.user.password = r.param("password");
            return json();
        });
        route("POST", "/profiles/signout", true, r -> {
            r.user.devices.remove(String.valueOf(r.param("device_id")));
            return null;
        });
        route("GET", "/profiles/notifications", true, r -> {
            long from = r.paramLong("from_id", 0);
            int limit = r.paramInt("limit", 20), unread = 0;
            JsonArray list = new JsonArray();
            for (int i = r.user.notes.size() - 1; i >= 0; i--) {
                Note n = r.user.notes.get(i);
                if (n.status != 1) unread++;
                if ((from <= 0 || n.id < from) && list.size() < limit) list.add(note(n, r));
            }
            return json("unread", unread, "notifications", list);
        });
        route("POST", "/profiles/notifications/read", true, r -> {
            for (Note n : r.user.notes) if (r.all("ids[]").contains(String.valueOf(n.id))) n.status = 1;
            return json();
        });
        route("POST", "/profiles/notifications/read-all", true, r -> {
            for (Note n : r.user.notes) n.status = 1;
            return json();
        });
        route("POST", "/ping", true, r -> {
            device(r.user, r);
            int unread = 0;
            for (Note n : r.user.notes) if (n.status != 1) unread++;
            return json("notifications", json("unread", unread));
        });
        route("GET", "/trusted_sender_emails", true, r -> jsonArray(r.user.trusted.toArray()));
        route("POST", "/trusted_sender_emails", true, r -> {
            String email = r.param("trustedSenderEmail[email]");
            if (email == null || !email.contains("@")) throw new HttpError(422, 422, "A valid e-mail is required");
            for (JsonObject t : r.user.trusted) if (t.get("email").getAsString().equalsIgnoreCase(email)) return t;
            JsonObject t = json("id", id(), "email", email);
            r.user.trusted.add(t);
            return t;
        });
        route("DELETE", "/trusted_sender_emails/{id}", true, r -> {
            r.user.trusted.removeIf(t -> t.get("id").getAsLong() == r.id(1));
            return null;
        });
        // items and sync
        route("GET", "/items", true, r -> jsonArray(view(item(r.user.inbox), r.user, r), view(item(r.user.lists), r.user, r), view(item(r.user.trash), r.user, r)));
        route("GET", "/items/changes", true, r -> changes(r));
        route("GET", "/items/shares/changes", true, r -> {
            long since = r.paramLong("last_modified", 0);
            JsonArray changes = new JsonArray();
            for (long[] c : mShareChanges) if (c[1] == r.user.id && c[0] > since) changes.add(json("action", c[2], "item_id", c[3], "parent_id", c[4]));
            return json("changes", changes);
        });
        route("PATCH", "/items/update-multiple", true, r -> updateMultiple(r));
        route("POST", "/items", true, r -> {
            Item parent = mItems.get(r.paramLong("item[pid]", 0));
            if (parent == null || !canEdit(parent, r.user)) parent = item(r.user.inbox);
            Item it = newItem(parent.owner, parent.id, "");
            apply(it, k -> r.param("item[" + k + "]"));
            if (it.createdAt <= 0) it.createdAt = now();
            return view(it, r.user, r);
        });
        route("GET", "/items/{id}", true, r -> {
            Item it = visible(r.id(1), r.user);
            if (!empty(it.password) && r.param("password") != null && !it.password.equals(r.param("password"))) throw new HttpError(403, 403, "Wrong password");
            return view(it, r.user, r);
        });
        route("DELETE", "/items/{id}", true, r -> {
            // A collaborator deleting the item shared with them leaves the share: it ends as declined.
            Item shared = visible(r.id(1), r.user);
            if (shared.owner != r.user.id && r.paramInt("force", 0) == 1 && shareOn(shared, r.user.email) != null) return answerShare(r, -1);
            Item it = editable(r.id(1), r.user);
            if (it.parent == 0) throw new HttpError(403, "A root list can't be deleted");
            if (r.paramInt("force", 0) == 1) {
                deleteTree(it);
            } else {
                it.status = 3;
                touch(it);
            }
            return json();
        });
        route("POST", "/items/{id}/move/(\\d+)", true, r -> {
            Item it = editable(r.id(1), r.user), parent = editable(r.id(2), r.user);
            for (Item p = parent; p != null; p = mItems.get(p.parent)) if (p == it) throw new HttpError(422, "Can't move an item into itself");
            it.parent = parent.id;
            touchTree(it);
            return json();
        });
        route("POST", "/items/trash", true, r -> {
            for (Item it : new ArrayList<>(mItems.values())) {
                if (mItems.containsKey(it.id) && it.owner == r.user.id && (it.parent == r.user.trash || it.status == 3) && it.parent != 0) deleteTree(it);
            }
            return json();
        });
        route("POST", "/items/{id}/freeze", true, r -> view(touchTree(editable(r.id(1), r.user)), r.user, r));
        route("POST", "/items/{id}/copy", true, r -> {
            Item src = visible(r.id(1), r.user);
            Item target = r.param("pid") != null ? editable(r.paramLong("pid", 0), r.user) : mItems.get(src.owner == r.user.id ? src.parent : r.user.inbox);
            Item copy = copyTree(src, target);
            if (r.param("name") != null) copy.name = r.param("name");
            if (r.param("color") != null) copy.color = r.param("color");
            if (r.param("force") == null) copy.template = false;   // a plain copy of a template is the GDL made from it
            return view(copy, r.user, r);
        });
        route("POST", "/items/{id}/password", true, r -> {
            Item it = visible(r.id(1), r.user);
            return json("success", empty(it.password) || it.password.equals(r.param("password")));
        });
        route("POST", "/items/add-to-account", true, r -> {
            Item pub = null;
            for (Item it : mItems.values()) if (r.param("code") != null && r.param("code").equals(it.publishCode) && it.published) pub = it;
            if (pub == null) return json("error", json("code", 404, "message", "This link is no longer available"));
            if (!empty(pub.password) && !pub.password.equals(r.param("password"))) return json("error", json("code", 403, "message", "Wrong password"));
            Item sub = mItems.get(r.paramLong("sub_item_id", 0));
            Item src = sub != null && isInTree(sub, pub) ? sub : pub;
            copyTree(src, item(r.user.inbox));
            return json();
        });
        // sharing
        route("POST", "/items/{id}/share", true, r -> {
            Item it = owned(r.id(1), r.user);
            for (String email : r.all("emails[]")) share(it, r, email);
            return json();
        });
        route("POST", "/items/{id}/share-on-group/(\\d+)", true, r -> {
            Item it = owned(r.id(1), r.user);
            JsonElement groups = r.user.settings.get("groups");
            if (groups != null) for (JsonElement g : groups.getAsJsonArray()) {
                if (g.getAsJsonObject().get("id").getAsLong() != r.id(2)) continue;
                for (JsonElement p : g.getAsJsonObject().getAsJsonArray("participants")) share(it, r, p.getAsJsonObject().get("email").getAsString());
                return json();
            }
            throw new HttpError(404, "No such group");
        });
        route("POST", "/items/{id}/share/accept", true, r -> answerShare(r, 1));
        route("POST", "/items/{id}/share/reject", true, r -> answerShare(r, -1));
        route("DELETE", "/items/{id}/share", true, r -> {
            Item it = mItems.get(r.id(1));
            String email = r.param("email");
            if (it == null || email == null) throw new HttpError(404, "No such share");
            if (it.owner != r.user.id && !email.equalsIgnoreCase(r.user.email)) throw new HttpError(403, "Not allowed");
            Share s = shareOn(it, email);
            if (s == null) throw new HttpError(404, "No such share");
            mShares.remove(s);
            unshare(it, email);
            touch(it);
            return json();
        });
        route("POST", "/items/{id}/publish", true, r -> {
            Item it = visible(r.id(1), r.user);
            if (it.publishCode == null) it.publishCode = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
            if (r.param("enabled") != null) it.published = r.paramBool("enabled", false);
            if (r.param("downloadable") != null) it.downloadable = r.paramBool("downloadable", false);
            if (r.param("expired_at") != null) it.publishExpiredAt = r.paramLong("expired_at", 0);
            String link = r.base + "/p/" + it.publishCode;
            return json("enabled", it.published, "item_id", it.id, "link", link, "text", it.name + " " + link,
                    "downloadable", it.downloadable, "expired_at", it.publishExpiredAt);
        });
        // comments
        route("GET", "/items/{id}/comments", true, r -> {
            Item it = visible(r.id(1), r.user);
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject c : mComments.values()) {
                if (c.get("item_id").getAsLong() == it.id && (r.param("id") == null || c.get("id").getAsLong() < r.paramLong("id", 0))) list.add(c);
            }
            int limit = r.paramInt("limit", list.size());
            JsonArray out = new JsonArray();
            for (JsonObject c : list.subList(Math.max(0, list.size() - limit), list.size())) {
                JsonObject copy = c.deepCopy();
                User owner = mUsers.get(c.get("user_id").getAsLong());
                if (owner != null) copy.add("owner", profile(owner, r));
                out.add(copy);
            }
            return out;
        });
        route("POST", "/items/{id}/comments", true, r -> {
            Item it = visible(r.id(1), r.user);
            JsonObject c = json("id", id(), "user_id", r.user.id, "item_id", it.id, "comment", r.param("comment"), "created_at", r.paramLong("created_at", now()));
            mComments.put(c.get("id").getAsLong(), c);
            it.unreadComments++;
            touch(it);
            return c;
        });
        route("POST", "/comments/delete", true, r -> {
            for (String id : r.all("ids[]")) {
                JsonObject c = mComments.get(Long.parseLong(id));
                if (c == null) continue;
                Item it = mItems.get(c.get("item_id").getAsLong());
                if (c.get("user_id").getAsLong() == r.user.id || (it != null && it.owner == r.user.id)) mComments.remove(Long.parseLong(id));
                if (it != null) touch(it);
            }
            return json();
        });
        route("POST", "/items/comments/count", true, r -> {
            JsonObject counts = new JsonObject();
            for (String id : r.all("ids[]")) {
                int n = 0;
                for (JsonObject c : mComments.values()) if (c.get("item_id").getAsString().equals(id)) n++;
                counts.addProperty(id, n);
            }
            return counts;
        });
        route("POST", "/items/rta", true, r -> rta(r));
        route("GET", "/items/{id}/rta/history", true, r -> {
            Item it = visible(r.id(1), r.user);
            List<long[]> list = new ArrayList<>();
            for (int i = mRtaHistory.size() - 1; i >= 0; i--) if (mRtaHistory.get(i)[1] == it.id) list.add(mRtaHistory.get(i));
            JsonArray out = new JsonArray();
            int offset = r.paramInt("offset", 0), limit = r.paramInt("limit", 20);
            for (long[] h : list.subList(Math.min(offset, list.size()), Math.min(list.size(), offset + limit))) {
                User u = mUsers.get(h[2]);
                out.add(json("id", h[0], "user", u == null ? null : profile(u, r), "checked", h[3] == 1, "processed_at", h[4]));
            }
            return out;
        });
        // attachments
        route("POST", "/attachments/by_items", true, r -> {
            JsonArray out = new JsonArray();
            for (String id : r.all("ids[]")) {
                Item it = mItems.get(Long.parseLong(id));
                if (it == null || !isVisible(it, r.user)) continue;
                for (Attachment at : mAttachments.values()) if (at.itemId == it.id) out.add(attachment(at));
            }
            return out;
        });
        route("POST", "/attachments", true, r -> {
            Attachment at = new Attachment();
            at.id = id();
            at.userId = r.user.id;
            at.createdAt = r.paramLong("attachment[created_at]", now());
            writeAttachment(at, r);
            mAttachments.put(at.id, at);
            return attachment(at);
        });
        route("PUT", "/attachments/{id}", true, r -> {
            Attachment at = mAttachments.get(r.id(1));
            if (at == null || !isVisible(mItems.get(at.itemId), r.user)) throw new HttpError(404, "No such attachment");
            writeAttachment(at, r);
            return attachment(at);
        });
        route("DELETE", "/attachments/{id}", true, r -> {
            Attachment at = mAttachments.get(r.id(1));
            if (at == null || !isVisible(mItems.get(at.itemId), r.user)) throw new HttpError(404, "No such attachment");
            mAttachments.remove(at.id);
            touch(mItems.get(at.itemId));
            return null;
        });
        // invites, roles, common data
        route("GET", "/invites", true, r -> jsonArray(r.user.invites.toArray()));
        route("POST", "/invites", true, r -> {
            outer:
            for (String email : r.all("emails[]")) {
                for (JsonObject i : r.user.invites) if (i.get("invited_email").getAsString().equalsIgnoreCase(email)) continue outer;
                if (email.equalsIgnoreCase(r.user.email)) continue;
                r.user.invites.add(json("id", id(), "user_id", r.user.id, "invited_email", email, "bonus", "0",
                        "created_at", date(now()), "updated_at", date(now())));
            }
            return jsonArray(r.user.invites.toArray());
        });
        route("GET", "/invites/links", true, r -> json("link", r.base + "/invite/" + r.user.id));
        route("GET", "/companies/{id}/roles", true, r -> {
            JsonArray out = new JsonArray();
            for (Map.Entry<Long, String> e : mRoles.computeIfAbsent(r.id(1), k -> new LinkedHashMap<>()).entrySet()) out.add(json("id", e.getKey(), "name", e.getValue()));
            return out;
        });
        route("POST", "/companies/{id}/roles", true, r -> {
            long id = id();
            mRoles.computeIfAbsent(r.id(1), k -> new LinkedHashMap<>()).put(id, r.param("company_role[name]"));
            return json("id", id, "name", r.param("company_role[name]"));
        });
        route("PUT", "/companies/{id}/roles/(\\d+)", true, r -> {
            Map<Long, String> roles = mRoles.get(r.id(1));
            if (roles == null || !roles.containsKey(r.id(2))) throw new HttpError(404, "No such role");
            roles.put(r.id(2), r.param("company_role[name]"));
            return json("id", r.id(2), "name", r.param("company_role[name]"));
        });
        route("DELETE", "/companies/{id}/roles/(\\d+)", true, r -> {
            Map<Long, String> roles = mRoles.get(r.id(1));
            if (roles == null || roles.remove(r.id(2)) == null) throw new HttpError(404, "No such role");
            return json();
        });
        route("GET", "/common/faq", true, r -> mFaq);
        route("GET", "/releases", true, r -> mReleases);
        route("GET", "/alerts", true, r -> jsonArray(r.user.alerts.toArray()));
        route("GET", "/alerts/screens", true, r -> mAlertScreens);
        route("DELETE", "/alerts", true, r -> {
            r.user.alerts.removeIf(al -> r.all("ids[]").contains(al.get("id").getAsString()));
            return json();
        });
        route("GET", "/ai/items/suggestions", true, r -> {
            JsonArray out = new JsonArray();
            for (long[] s : r.user.suggestions) {
                Item src = mItems.get(s[1]), target = mItems.get(s[2]);
                if (src != null && target != null) out.add(json("id", s[0], "source", view(src, r.user, r), "target", view(target, r.user, r)));
            }
            return out;
        });
        route("POST", "/ai/items/suggestions/{id}/accept", true, r -> {
            long[] s = suggestion(r);
            Item src = mItems.get(s[1]), target = mItems.get(s[2]);
            if (src != null && target != null && canEdit(src, r.user) && canEdit(target, r.user)) {
                src.parent = target.id;
                touchTree(src);
            }
            return json();
        });
        route("POST", "/ai/items/suggestions/{id}/reject", true, r -> {
            suggestion(r);
            return json();
        });
    }

    // ---------------------------------------------------------------- users

    private User userByToken(String token) {
        if (token == null) return null;
        for (User u : mUsers.values()) if (token.equals(u.hash)) return u;
        return null;
    }

    private User userByEmail(String email) {
        if (email == null) return null;
        for (User u : mUsers.values()) if (u.email.equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    private Object signUp(StubServer.Req r) {
        String email = r.param("email"), password = r.param("password");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new HttpError(422, 422, "Please enter a valid e-mail address");
        if (password == null || password.isEmpty()) throw new HttpError(422, 422, "Please enter a password");
        if (userByEmail(email) != null) throw new HttpError(422, 422, "This e-mail is already registered");
        User u = newUser(email.trim());
        u.password = password;
        return signedIn(u, r, true);
    }

    private Object social(StubServer.Req r) {
        String provider = r.param("provider"), token = r.param("access_token") != null ? r.param("access_token") : r.param("oauth_token");
        if (provider == null || empty(token)) throw new HttpError(422, 422, "Provider and token are required");
        String email = mSocial.containsKey(provider + ":" + token) ? mSocial.get(provider + ":" + token) : r.param("email");
        if (empty(email)) throw new HttpError(422, 422, "An e-mail address is required");
        mSocial.put(provider + ":" + token, email);
        User u = userByEmail(email);
        boolean isNew = u == null;
        if (isNew) u = newUser(email.trim());
        return signedIn(u, r, isNew);
    }

    private User newUser(String email) {
        User u = new User();
        u.id = id();
        u.email = email;
        u.hash = UUID.randomUUID().toString().replace("-", "");
        u.createdAt = u.updatedAt = now();
        mUsers.put(u.id, u);
        u.inbox = newItem(u.id, 0, "inbox").id;
        u.lists = newItem(u.id, 0, "items").id;
        u.trash = newItem(u.id, 0, "trash").id;
        for (long rootId : new long[]{u.inbox, u.lists, u.trash}) {
            mItems.get(rootId).status = -1;
            mItems.get(rootId).type = 1;
        }
        for (User inviter : mUsers.values()) {
            for (JsonObject i : inviter.invites) {
                if (i.get("invited_email").getAsString().equalsIgnoreCase(email)) {
                    i.addProperty("bonus", String.valueOf(INVITE_BONUS_MB * 1024 * 1024)); // in bytes
                    i.add("updated_at", date(now()));
                    inviter.bonusMb += INVITE_BONUS_MB;
                    notify(inviter, u, 5, u.email + " accepted your invitation", u.id);
                }
            }
        }
        return u;
    }

    private JsonObject signedIn(User u, StubServer.Req r, boolean isNew) {
        device(u, r);
        return json("is_new", isNew, "hash", u.hash, "email", u.email, "profile", profile(u, r));
    }

    private void device(User u, StubServer.Req r) {
        String deviceId = r.param("device_id");
        if (deviceId != null) u.devices.put(deviceId, json("device_token", r.param("device_token"), "device_type", r.param("device_type"),
                "version", r.param("version"), "registration_id", r.param("registration_id"), "seen_at", now()));
    }

    private void deleteUser(User u) {
        for (long root : new long[]{u.inbox, u.lists, u.trash}) {
            Item it = mItems.get(root);
            if (it != null) deleteTree(it);
        }
        mShares.removeIf(s -> s.email.equalsIgnoreCase(u.email));
        mUsers.remove(u.id);
    }

    JsonObject profile(User u, StubServer.Req r) {
        long usedBytes = 0;
        int notes = 0;
        for (Attachment at : mAttachments.values()) if (at.userId == u.id) usedBytes += at.size;
        for (Item it : mItems.values()) if (it.owner == u.id && it.parent != 0) notes++;
        return json("id", u.id, "email", u.email, "first_name", u.firstName, "last_name", u.lastName,
                "avatar", u.avatar == null ? null : r.base + "/avatars/" + u.id + "?v=" + u.avatarVersion,
                "inbox_username", "u" + u.id, "premium", u.premium, "premium_expired", date(u.premiumExpired),
                "space", json("total", (float) (SPACE_MB + u.bonusMb), "used", usedBytes / (1024f * 1024f)),
                "notes", json("total", NOTES, "used", notes),
                "created_at", date(u.createdAt), "updated_at", date(u.updatedAt));
    }

    private void notify(User to, User from, int type, String text, long relatedId) {
        Note n = new Note();
        n.id = id();
        n.fromUser = from == null ? 0 : from.id;
        n.type = type;
        n.text = text;
        n.relatedId = relatedId;
        n.createdAt = n.updatedAt = now();
        to.notes.add(n);
    }

    private JsonObject note(Note n, StubServer.Req r) {
        User from = mUsers.get(n.fromUser);
        return json("id", n.id, "type", n.type, "related_id", n.relatedId, "text", n.text, "status", n.status,
                "from_user", from == null ? null : profile(from, r), "created_at", date(n.createdAt), "updated_at", date(n.updatedAt));
    }

    // ---------------------------------------------------------------- items

    private Item newItem(long owner, long parent, String name) {
        Item it = new Item();
        it.id = id();
        it.owner = owner;
        it.parent = parent;
        it.name = name;
        it.createdAt = it.updatedAt = now();
        mItems.put(it.id, it);
        touch(it);
        return it;
    }

    private Item item(long id) {
        return mItems.get(id);
    }

    private Item touch(Item it) {
        if (it != null) {
            it.seq = ++mSeq;
            it.serverUpdatedAt = now();
        }
        return it;
    }

    private Item touchTree(Item top) {
        for (Item it : tree(top)) touch(it);
        return top;
    }

    /** The item and all its descendants, parents first. */
    private List<Item> tree(Item top) {
        List<Item> out = new ArrayList<>();
        out.add(top);
        for (int i = 0; i < out.size(); i++) for (Item it : mItems.values()) if (it.parent == out.get(i).id) out.add(it);
        return out;
    }

    private boolean isInTree(Item it, Item top) {
        for (Item p = it; p != null; p = mItems.get(p.parent)) if (p == top) return true;
        return false;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    /** The share that makes it visible to u: on the item or an ancestor, not declined. */
    private Share shareFor(Item it, User u) {
        for (Item p = it; p != null; p = mItems.get(p.parent)) {
            Share s = shareOn(p, u.email);
            if (s != null && s.status != -1) return s;
        }
        return null;
    }

    private Share shareOn(Item it, String email) {
        for (Share s : mShares) if (s.item == it.id && s.email.equalsIgnoreCase(email)) return s;
        return null;
    }

    private boolean isVisible(Item it, User u) {
        return it != null && (it.owner == u.id || shareFor(it, u) != null);
    }

    private boolean canEdit(Item it, User u) {
        if (it.owner == u.id) return true;
        Share s = shareFor(it, u);
        return s != null && s.status == 1 && (s.permission & 2) != 0;
    }

    private Item visible(long id, User u) {
        Item it = mItems.get(id);
        if (!isVisible(it, u)) throw new HttpError(404, "No such item");
        return it;
    }

    private Item editable(long id, User u) {
        Item it = visible(id, u);
        if (!canEdit(it, u)) throw new HttpError(403, "Not allowed");
        return it;
    }

    private Item owned(long id, User u) {
        Item it = visible(id, u);
        if (it.owner != u.id) throw new HttpError(403, "Only the owner can share this item");
        return it;
    }

    /** Depth in the owner's tree: roots are 1. */
    private int depth(Item it) {
        int d = 0;
        for (Item p = it; p != null; p = mItems.get(p.parent)) d++;
        return d;
    }

    /** The item as u sees it: a list shared with u hangs under u's inbox. */
    JsonObject view(Item it, User u, StubServer.Req r) {
        long parent = it.parent;
        int lvl = depth(it);
        Share share = null;
        int permission = 31;
        if (it.owner != u.id) {
            share = shareFor(it, u);
            Item top = mItems.get(share.item);
            lvl = 2 + depth(it) - depth(top);
            if (top == it) parent = u.inbox;
            permission = (share.permission & 2) != 0 && share.status == 1 ? 1 | 2 | 8 | 16 : 0;
        }
        JsonArray shares = new JsonArray();
        for (Share s : mShares) if (s.item == it.id) shares.add(share(s));
        User owner = mUsers.get(it.owner);
        return json("id", it.id, "user_id", it.owner, "created_at", date(it.createdAt), "updated_at", date(it.updatedAt),
                "server_updated_at", date(it.serverUpdatedAt), "archive_at", date(it.archiveAt), "prioritized_at", date(it.prioritizedAt),
                "name", it.name, "content", it.content, "type", it.type, "level", lvl - 1, "lvl", lvl, "status", it.status,
                "sortable_rank", it.rank, "parent_id", parent, "color", it.color, "priority_status", it.priority, "password", it.password,
                "latitude", it.latitude, "longitude", it.longitude, "template", it.template, "enhanced", it.enhanced,
                "permission_mask", permission, "owner", owner == null ? null : profile(owner, r),
                "unread", json("attachments", it.unreadAttachments, "comments", it.unreadComments),
                "share", share == null || share.item != it.id ? null : share(share), "shares", shares);
    }

    private JsonObject share(Share s) {
        User recipient = userByEmail(s.email);
        return json("id", s.id, "item_id", s.item, "recipient_id", recipient == null ? 0 : recipient.id, "recipient_email", s.email,
                "recipient", recipient == null ? null : json("first_name", recipient.firstName, "last_name", recipient.lastName),
                "comment", s.comment, "due_date", date(s.dueDate), "permission", s.permission, "status", s.status);
    }

    private interface Fields {
        String get(String name);
    }

    /** Applies the item fields present in the request; "pid" moves the item. */
    private void apply(Item it, Fields f) {
        String v;
        if ((v = f.get("name")) != null) it.name = v;
        if ((v = f.get("content")) != null) it.content = v;
        if ((v = f.get("created_at")) != null) it.createdAt = Long.parseLong(v);
        if ((v = f.get("updated_at")) != null) it.updatedAt = Long.parseLong(v);
        if ((v = f.get("type")) != null) it.type = Integer.parseInt(v);
        if ((v = f.get("sortable_rank")) != null) it.rank = Integer.parseInt(v);
        if ((v = f.get("status")) != null) it.status = Integer.parseInt(v);
        if ((v = f.get("password")) != null) it.password = v;
        if ((v = f.get("priority_status")) != null) it.priority = Integer.parseInt(v);
        if ((v = f.get("prioritized_at")) != null) it.prioritizedAt = Long.parseLong(v);
        if ((v = f.get("archive_at")) != null) it.archiveAt = Long.parseLong(v);
        if ((v = f.get("color")) != null) it.color = v;
        if ((v = f.get("enhanced")) != null) it.enhanced = Boolean.parseBoolean(v) || "1".equals(v);
        if ((v = f.get("template")) != null) it.template = Boolean.parseBoolean(v) || "1".equals(v);
        if ((v = f.get("unread][attachments")) != null) it.unreadAttachments = Integer.parseInt(v);
        if ((v = f.get("unread][comments")) != null) it.unreadComments = Integer.parseInt(v);
        if ((v = f.get("pid")) != null && Long.parseLong(v) != it.parent && it.parent != 0) {
            Item parent = mItems.get(Long.parseLong(v));
            if (parent != null && parent.owner == it.owner && !isInTree(parent, it)) {
                it.parent = parent.id;
                touchTree(it);
            }
        }
        touch(it);
    }

    private Object changes(StubServer.Req r) {
        long since = r.paramLong("last_modified", -1);
        List<Item> changed = new ArrayList<>();
        for (Item it : mItems.values()) if ((since <= 0 || it.seq > since) && isVisible(it, r.user)) changed.add(it);
        final Map<Long, Integer> depth = new HashMap<>();
        for (Item it : changed) depth.put(it.id, depth(it));
        changed.sort(Comparator.<Item>comparingInt(it -> depth.get(it.id)).thenComparingLong(it -> it.id));
        int offset = r.paramInt("offset", 0), limit = r.paramInt("limit", Integer.MAX_VALUE);
        JsonArray items = new JsonArray(), deleted = new JsonArray();
        for (Item it : changed.subList(Math.min(offset, changed.size()), (int) Math.min(changed.size(), (long) offset + limit))) items.add(view(it, r.user, r));
        if (since > 0) for (long[] d : mDeleted) if (d[1] == r.user.id && d[0] > since) deleted.add(String.valueOf(d[2]));
        return json("items", items, "deleted", deleted, "last_modified", mSeq);
    }

    private Object updateMultiple(StubServer.Req r) {
        Pattern key = Pattern.compile("items\\[(\\d+)\\]\\[(.+)\\]");
        Map<Long, Map<String, String>> byItem = new LinkedHashMap<>();
        for (String k : r.form.keySet()) {
            Matcher m = key.matcher(k);
            if (m.matches()) byItem.computeIfAbsent(Long.parseLong(m.group(1)), x -> new HashMap<>()).put(m.group(2), r.param(k));
        }
        JsonArray items = new JsonArray(), errors = new JsonArray();
        for (Map.Entry<Long, Map<String, String>> e : byItem.entrySet()) {
            Item it = mItems.get(e.getKey());
            if (it == null || !canEdit(it, r.user)) {
                errors.add(json("id", e.getKey(), "error", it == null ? "Item not found" : "Not allowed"));
                continue;
            }
            apply(it, e.getValue()::get);
            items.add(view(it, r.user, r));
        }
        return json("items", items, "errors", errors);
    }

    private void deleteTree(Item top) {
        List<Item> items = tree(top);
        List<Long> viewers = new ArrayList<>();
        for (User u : mUsers.values()) if (isVisible(top, u)) viewers.add(u.id);
        long seq = ++mSeq;
        for (Item it : items) {
            for (long viewer : viewers) mDeleted.add(new long[]{seq, viewer, it.id});
            mItems.remove(it.id);
            mShares.removeIf(s -> s.item == it.id);
            mAttachments.values().removeIf(at -> at.itemId == it.id);
            mComments.values().removeIf(c -> c.get("item_id").getAsLong() == it.id);
        }
    }

    private Item copyTree(Item src, Item target) {
        Map<Long, Long> ids = new HashMap<>();
        Item top = null;
        for (Item it : tree(src)) {
            Item copy = newItem(target.owner, it == src ? target.id : ids.get(it.parent), it.name);
            ids.put(it.id, copy.id);
            copy.content = it.content;
            copy.type = it.type;
            copy.status = it.status == 3 ? 0 : it.status;
            copy.rank = it.rank;
            copy.priority = it.priority;
            copy.color = it.color;
            copy.latitude = it.latitude;
            copy.longitude = it.longitude;
            copy.template = it.template;
            copy.enhanced = it.enhanced;
            copy.archiveAt = it.archiveAt;
            copy.prioritizedAt = it.prioritizedAt;
            for (Attachment at : new ArrayList<>(mAttachments.values())) {
                if (at.itemId != it.id) continue;
                Attachment c = new Attachment();
                c.id = id();
                c.userId = target.owner;
                c.itemId = copy.id;
                c.createdAt = c.updatedAt = now();
                c.name = at.name;
                c.data = at.data;
                c.type = at.type;
                c.size = at.size;
                c.isMain = at.isMain;
                c.latitude = at.latitude;
                c.longitude = at.longitude;
                mAttachments.put(c.id, c);
            }
            if (top == null) top = copy;
        }
        return top;
    }

    // ---------------------------------------------------------------- sharing

    private void share(Item it, StubServer.Req r, String email) {
        if (email == null || !email.contains("@")) throw new HttpError(422, 422, "A valid e-mail is required");
        if (email.equalsIgnoreCase(r.user.email)) throw new HttpError(422, 422, "You can't share with yourself");
        Share s = shareOn(it, email);
        boolean isNew = s == null;
        if (isNew) {
            s = new Share();
            s.id = id();
            s.item = it.id;
            s.email = email.trim();
            mShares.add(s);
        }
        s.permission = r.paramInt("permission", 1);
        s.comment = r.param("comment");
        s.dueDate = r.paramLong("due_date", 0);
        touchTree(it);
        User recipient = userByEmail(email);
        if (recipient != null && isNew) {
            mShareChanges.add(new long[]{mSeq, recipient.id, 1, it.id, recipient.inbox});
            notify(recipient, r.user, 1, r.user.email + " shared \"" + it.name + "\" with you", it.id);
        }
    }

    private Object answerShare(StubServer.Req r, int status) {
        Item it = mItems.get(r.id(1));
        Share s = it == null ? null : shareOn(it, r.user.email);
        if (s == null) throw new HttpError(404, "No such share");
        s.status = status;
        touchTree(it);
        User owner = mUsers.get(it.owner);
        if (owner != null) notify(owner, r.user, status == 1 ? 2 : 3, r.user.email + (status == 1 ? " accepted " : " declined ") + "\"" + it.name + "\"", it.id);
        if (status == -1) unshare(it, r.user.email);
        return json();
    }

    /** The recipient no longer sees the item: a share change and deletions for its tree. */
    private void unshare(Item it, String email) {
        User recipient = userByEmail(email);
        if (recipient == null || isVisible(it, recipient)) return;
        long seq = ++mSeq;
        mShareChanges.add(new long[]{seq, recipient.id, 2, it.id, recipient.inbox});
        for (Item x : tree(it)) mDeleted.add(new long[]{seq, recipient.id, x.id});
    }

    // ---------------------------------------------------------------- attachments and RTA

    private JsonObject attachment(Attachment at) {
        return json("id", at.id, "user_id", at.userId, "item_id", at.itemId, "created_at", date(at.createdAt), "updated_at", date(at.updatedAt),
                "name", at.name, "type", at.type, "size", at.size, "is_main", at.isMain, "latitude", at.latitude, "longitude", at.longitude,
                "data", at.data);
    }

    private void writeAttachment(Attachment at, StubServer.Req r) {
        Item it = editable(r.paramLong("attachment[item_id]", at.itemId), r.user);
        at.itemId = it.id;
        if (r.param("attachment[name]") != null) at.name = r.param("attachment[name]");
        if (r.param("attachment[type]") != null) at.type = r.paramInt("attachment[type]", 0);
        if (r.param("attachment[data]") != null) at.data = r.param("attachment[data]");
        if (r.param("attachment[is_main]") != null) at.isMain = r.paramBool("attachment[is_main]", false);
        if (r.param("attachment[size]") != null) at.size = r.paramLong("attachment[size]", 0);
        if (r.param("attachment[latitude]") != null) at.latitude = Double.parseDouble(r.param("attachment[latitude]"));
        if (r.param("attachment[longitude]") != null) at.longitude = Double.parseDouble(r.param("attachment[longitude]"));
        at.updatedAt = now();
        it.unreadAttachments++;
        touch(it);
    }

    /** RTA time tracking: unchecking starts the item's timer, checking stops it and adds the time to "logged". */
    private Object rta(StubServer.Req r) {
        Map<Long, Attachment> changed = new LinkedHashMap<>();
        if (r.json != null) for (JsonElement e : r.json.getAsJsonArray()) {
            JsonObject ev = e.getAsJsonObject();
            Item it = visible(ev.get("item_id").getAsLong(), r.user);
            long time = ev.get("time").getAsLong();
            boolean checked = ev.get("checked").getAsBoolean();
            Attachment at = null;
            for (Attachment x : mAttachments.values()) if (x.itemId == it.id && x.type == 26) at = x;
            if (at == null) {
                at = new Attachment();
                at.id = id();
                at.userId = r.user.id;
                at.itemId = it.id;
                at.type = 26;
                at.name = "rta";
                at.createdAt = now();
                at.data = json("rta", json("last_unchecked_datetime", 0, "logged", 0)).toString();
                mAttachments.put(at.id, at);
            }
            JsonObject rta = GSON.fromJson(at.data, JsonObject.class).getAsJsonObject("rta");
            long last = rta.get("last_unchecked_datetime").getAsLong(), logged = rta.get("logged").getAsLong();
            if (!checked && last == 0) last = time;
            if (checked && last > 0) {
                logged += Math.max(0, time - last);
                last = 0;
            }
            at.data = json("rta", json("last_unchecked_datetime", last, "logged", logged)).toString();
            at.updatedAt = now();
            mRtaHistory.add(new long[]{id(), it.id, r.user.id, checked ? 1 : 0, time});
            touch(it);
            changed.put(at.id, at);
        }
        JsonArray out = new JsonArray();
        for (Attachment at : changed.values()) out.add(attachment(at));
        return out;
    }

    private long[] suggestion(StubServer.Req r) {
        for (Iterator<long[]> i = r.user.suggestions.iterator(); i.hasNext(); ) {
            long[] s = i.next();
            if (s[0] == r.id(1)) {
                i.remove();
                return s;
            }
        }
        throw new HttpError(404, "No such suggestion");
    }

    // ---------------------------------------------------------------- set up by the company's admin (no app route)

    /** Makes the user the owner of a new company with its own list; the app gets it with the settings. */
    synchronized long addCompany(String email, String name) {
        User u = userByEmail(email);
        Item list = newItem(u.id, 0, name);
        list.type = 1;
        long id = id();
        JsonArray companies = u.settings.has("companies") ? u.settings.getAsJsonArray("companies") : new JsonArray();
        companies.add(json("id", id, "name", name, "item_id", list.id, "users", jsonArray(json("id", u.id, "email", u.email,
                "first_name", u.firstName, "last_name", u.lastName))));
        u.settings.add("companies", companies);
        mRoles.computeIfAbsent(id, k -> new LinkedHashMap<>());
        return id;
    }

    /** The company's admin files the owner's item (with its tree) into the company's list; the app gets it with the next sync. */
    synchronized void addToCompany(String email, long company, long itemId) {
        for (JsonElement c : userByEmail(email).settings.getAsJsonArray("companies")) {
            if (c.getAsJsonObject().get("id").getAsLong() == company) item(itemId).parent = c.getAsJsonObject().get("item_id").getAsLong();
        }
        touchTree(item(itemId));
    }

    /** The AI proposes moving the item source into target (server ids); returns the suggestion's id. */
    synchronized long addSuggestion(String email, long source, long target) {
        long id = id();
        userByEmail(email).suggestions.add(new long[]{id, source, target});
        return id;
    }

    /** Adds a screen that alerts (tips) can be shown on; returns its id. */
    synchronized int addAlertScreen(String name, String title) {
        int id = (int) id();
        mAlertScreens.add(json("id", id, "name", name, "title", title));
        return id;
    }

    /** Adds an alert (a tip) for the user on the screen, shown from an hour ago for a day; returns its id. */
    synchronized long addAlert(String email, int screen, String title, String text) {
        long id = id();
        userByEmail(email).alerts.add(json("id", id, "alert_screen_id", screen, "title", title, "text", text,
                "start_at", date(now() - 3600), "finish_at", date(now() + 86400),
                "color_header", "#2196F3", "color_header_text", "#FFFFFF", "color_content", "#E3F2FD", "created_at", date(now()), "updated_at", date(now())));
        return id;
    }

    /**
     * A plan a store purchase left that has already ended: account type and its end, in Unix seconds.
     * The stand-in sells nothing, so a plan that has not ended is refused.
     */
    synchronized void setPremium(String email, int type, long expiresAt) {
        if (expiresAt >= now()) throw new IllegalArgumentException("only an ended plan can be set");
        User u = userByEmail(email);
        u.premium = type;
        u.premiumExpired = expiresAt;
        u.updatedAt = now();
    }

    /** Turns group do-lists on or off in the user's settings, as the plan that includes them does. */
    synchronized void setGdlEnabled(String email, boolean enabled) {
        userByEmail(email).settings.add("gdl", json("enabled", enabled));
    }

    /** The company's roles by name. */
    synchronized List<String> roles(long company) {
        return new ArrayList<>(mRoles.computeIfAbsent(company, k -> new LinkedHashMap<>()).values());
    }

    // ---------------------------------------------------------------- public pages (outside /api/2)

    boolean isPublicPage(String path) {
        return path.startsWith("/avatars/") || path.startsWith("/p/") || path.startsWith("/invite/") || path.startsWith("/auth/password/reset/");
    }

    synchronized Object page(StubServer.Req r) throws Exception {
        String[] seg = r.path.split("/");
        String last = seg[seg.length - 1];
        if (r.path.startsWith("/avatars/")) {
            User u = mUsers.get(Long.parseLong(last));
            if (u == null || u.avatar == null) throw new HttpError(404, "No avatar");
            return new StubServer.Resp(200, u.avatarType, u.avatar);
        }
        if (r.path.startsWith("/p/")) {
            for (Item it : mItems.values()) {
                if (!last.equals(it.publishCode) || !it.published || (it.publishExpiredAt > 0 && it.publishExpiredAt < now())) continue;
                StringBuilder html = new StringBuilder("<html><body><h1>" + StubServer.esc(it.name) + "</h1>");
                if (it.content != null) html.append("<p>").append(StubServer.esc(it.content)).append("</p>");
                html.append("<ul>");
                for (Item child : tree(it)) if (child != it) html.append("<li>").append(StubServer.esc(child.name)).append("</li>");
                return html(html.append("</ul></body></html>").toString());
            }
            throw new HttpError(404, "This link is no longer available");
        }
        if (r.path.startsWith("/invite/")) {
            User u = mUsers.get(Long.parseLong(last));
            if (u == null) throw new HttpError(404, "No such invitation");
            return html("<html><body><p>" + StubServer.esc(u.email) + " invites you to Symezo. Install the app and sign up.</p></body></html>");
        }
        User u = null;
        for (User x : mUsers.values()) if (last.equals(x.resetToken)) u = x;
        if (u == null) throw new HttpError(404, "This reset link is no longer valid");
        if ("POST".equals(r.method) && !empty(r.param("password"))) {
            u.password = r.param("password");
            u.resetToken = null;
            return html("<html><body><p>Your password was changed.</p></body></html>");
        }
        return html("<html><body><form method=\"post\"><p>New password for " + StubServer.esc(u.email)
                + "</p><input type=\"password\" name=\"password\"/><input type=\"submit\" value=\"Save\"/></form></body></html>");
    }

    private static StubServer.Resp html(String s) {
        return new StubServer.Resp(200, "text/html; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
    }
}
