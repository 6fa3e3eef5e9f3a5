package com.symezo.android.jobs.attachments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.symezo.android.AppHost;
import com.symezo.android.AppManager;
import com.symezo.android.AuthFlow;
import com.symezo.android.R;
import com.symezo.android.api.SymezoApiImpl;
import com.symezo.android.api.models.AttachmentModel;
import com.symezo.android.api.models.ItemModel;
import com.symezo.android.jobs.items.ItemSteps;
import com.symezo.android.ui.adapters.AddAttachAdapter;
import com.symezo.android.ui.fragments.AddAttachmentFragment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import static org.robolectric.Shadows.shadowOf;
import static com.symezo.android.jobs.checklists.CheckSteps.itemFragment;

/** Steps the attachment tests share: sign up, open a new note, pick from the chooser sheet, hand back a picker's result. */
final class AttachSteps {

    private AttachSteps() {
    }

    /** Signed in on the main screen; the user has allowed storage and contacts before, and storage is mounted. */
    static Activity signedIn() {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        org.robolectric.Robolectric.buildContentProvider(MediaScanner.class).create(android.provider.MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS);
        return AuthFlow.signUp(AppHost.launch(), "ann@example.com", "secret1");
    }

    /** The note's attach button opens the chooser sheet. */
    static AddAttachmentFragment openChooser(Activity item) {
        itemFragment(item).getView().findViewById(R.id.float_button).performClick();
        AppHost.settle();
        return (AddAttachmentFragment) itemFragment(item).getChildFragmentManager().findFragmentByTag(AddAttachmentFragment.TAG);
    }

    /** Taps the chooser's row for the attach type, and returns the picker intent the app started for a result. */
    static Intent choose(Activity item, int type) {
        while (shadowOf(item).getNextStartedActivityForResult() != null) ;
        AddAttachmentFragment sheet = openChooser(item);
        RecyclerView recycler = (RecyclerView) sheet.getDialog().findViewById(R.id.recycler_view);
        AddAttachAdapter adapter = (AddAttachAdapter) recycler.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getModel(i).type == type) {
                recycler.findViewHolderForAdapterPosition(i).itemView.performClick();
                // the file pickers start from an io thread
                AppHost.settleUntil(() -> shadowOf(item).peekNextStartedActivityForResult() != null || AppHost.top() != item);
                ShadowActivity.IntentForResult started = null;
                for (ShadowActivity.IntentForResult next; (next = shadowOf(item).getNextStartedActivityForResult()) != null; ) started = next;
                return started == null ? null : started.intent;
            }
        }
        throw new AssertionError("no type " + type);
    }

    /**
     * The picker hands its result back, as the system does; the picked files are copied on an io
     * thread, so the caller waits for what it asserts.
     */
    static Activity result(Activity item, Intent request, int resultCode, Intent data) {
        shadowOf(item).receiveResult(request, resultCode, data);
        return AppHost.settle();
    }

    /** Settles until the open note holds this many attachments. */
    static Activity attachments(Activity item, int count) {
        return AppHost.settleUntil(() -> itemFragment(item).getModel().getAttachments().size() == count);
    }

    /** Runs a sync now and waits until the app settles. */
    static Activity sync() {
        return com.symezo.android.jobs.sync.JobSteps.sync();
    }

    static File file(String name, int size) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        byte[] bytes = new byte[size];
        new Random(size).nextBytes(bytes);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    /** A real picture (JPEG or PNG by the name's extension), as a gallery or camera holds. */
    static File picture(String name, int width) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(width, width / 2, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) for (int y = 0; y < width / 2; y++) image.setRGB(x, y, x * y);
        javax.imageio.ImageIO.write(image, name.substring(name.lastIndexOf('.') + 1).replace("jpg", "jpeg"), file);
        return file;
    }

    static SymezoApiImpl api() {
        return SymezoApiImpl.getInstance(AppManager.getInstance().getAccount());
    }

    static ItemModel itemOnServer(String name) {
        for (ItemModel item : api().getUpdates(-1L, 500, 0).items) if (name.equals(item.name)) return item;
        throw new AssertionError("not on server: " + name);
    }

    static List<AttachmentModel> attachmentsOnServer(String name) {
        return api().getAttachmentsByItemIds(Collections.singletonList(String.valueOf(itemOnServer(name).id)));
    }

    /**
     * The system's media provider as far as Android needs it to start a camera: for apps targeting
     * SDK 28, a file:// EXTRA_OUTPUT is scanned into the media store (Intent.migrateExtraStreamToClipData).
     */
    public static class MediaScanner extends android.content.ContentProvider {
        /** The file behind the last content URI handed out: where the camera writes. */
        static File sLastScanned;

        @Override
        public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            sLastScanned = new File(arg);
            android.os.Bundle out = new android.os.Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, android.net.Uri.parse("content://media/external/file/" + Math.abs(arg.hashCode())));
            return out;
        }

        @Override public boolean onCreate() { return true; }
        @Override public android.database.Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(android.net.Uri u) { return null; }
        @Override public android.net.Uri insert(android.net.Uri u, android.content.ContentValues v) { return null; }
        @Override public int delete(android.net.Uri u, String s, String[] a) { return 0; }
        @Override public int update(android.net.Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * A note put in the Inbox by another device of the same user, with a PDF uploaded to S3 by the
     * app's own storage manager, a link and a location; then synced down.
     */
    static void seedNoteFromAnotherDevice(String name) throws Exception {
        long now = System.currentTimeMillis();
        com.symezo.android.db.rows.ItemRow inbox = AppManager.getInstance().getReaderFactory().reader(com.symezo.android.db.rows.ItemRow.class)
                .first(AppManager.getInstance().getUIDataProvider().getItemByLocalId(AppManager.getInstance().getAccount().getInboxId()));
        ItemModel item = api().createItem(name, name, inbox.getServerId(), now, 0, 1, 0, null, 0, 0, 0, 0xff2196f3, false, false);
        File pdf = file("f0e1d2c3b4a5968778695a4b3c2d1e0f.pdf", 40000);
        com.symezo.android.api.models.S3 s3 = com.symezo.android.managers.RemoteStorageManagerImpl.getInstance().upload(Collections.singletonList(pdf)).get(pdf);
        pdf.delete();
        String s3Json = com.symezo.android.utils.GsonInstance.get().toJson(s3);
        api().createNewAttachment(item.id, "plan.pdf", 16, "{\"pdf\":{\"url\":\"" + s3.link + "\",\"s3\":" + s3Json + "}}", 0, s3.size, now);
        api().createNewAttachment(item.id, "Tickets", 2, "{\"link\":{\"url\":\"https://example.com/tickets\"}}", 0, 0, now);
        api().createNewAttachment(item.id, "Hotel", 10, "{\"location\":{\"address\":\"Hotel\",\"latitude\":48.85,\"longitude\":2.29}}", 0, 0, now);
        sync();
    }

    /** Opens the note from the home screen's Inbox group. */
    static Activity openFromHome(Activity main, String name) {
        View view = findText(main.findViewById(R.id.navigation_fragment_container), name);
        if (view == null) throw new AssertionError("No \"" + name + "\" on\n" + AppHost.describe(main));
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        return AppHost.settle();
    }

    static Activity tapRow(Activity screen, String text) {
        View view = findText(screen.getWindow().getDecorView(), text);
        while (view != null && !(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        if (view == null) throw new AssertionError("No row \"" + text + "\" on\n" + AppHost.describe(screen));
        view.performClick();
        return AppHost.settle();
    }

    /** Taps the menu button of the attachment or link row, and picks the entry (open, download, edit, remove). */
    static Activity rowMenu(Activity item, String row, int menuItem) {
        View view = ItemSteps.rowOf(item, row);
        View button = view.findViewById(R.id.context_view);
        return ItemSteps.popup(item, button != null ? button : view.findViewById(R.id.contextView), menuItem);
    }

    /** Answers the confirm dialog on screen. */
    static Activity confirm(Activity screen, boolean ok) {
        for (Fragment f : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
            if (f instanceof com.symezo.android.ui.dialogs.ConfirmDialog) {
                com.symezo.android.ui.dialogs.ConfirmDialog dialog = (com.symezo.android.ui.dialogs.ConfirmDialog) f;
                (ok ? dialog.okView : dialog.cancelView).performClick();
                return AppHost.settle();
            }
        }
        throw new AssertionError("no confirm dialog");
    }

    static View findText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
