/*
 * Attaches two gallery images to a new note, syncs, reopens the note from the home screen and
 * opens its first image in the attachment gallery. There, one menu item must save beach.jpg into
 * the public Downloads folder, and the other must send a share chooser, caught in
 * AppHost.sOutside. Each wait uses settleUntil, since copying, loading and saving finish only
 * after the main looper settles.
 */
package com.symezo.android.jobs.attachments;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.symezo.android.AppHost;
import com.symezo.android.R;
import com.symezo.android.ui.activities.AttachesGalleryActivity;
import com.symezo.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import static com.symezo.android.jobs.attachments.AttachSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.symezo.android.jobs.checklists.CheckSteps.newNote;
import static com.symezo.android.jobs.checklists.CheckSteps.save;

/** J-ATT-8: from a note's image, the attachment gallery; its menu saves the image to Downloads and shares it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.Accounts.class, AppHost.Syncs.class}, qualifiers = "w411dp-h891dp")
public class AttachGalleryTest {
    // Stub backend for this test; each test gets its own instance.
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Started fresh before every test.
        server = AppHost.startServer();
    }

    @After
    public void tearDown() {
        // Runs even after a failed test.
        server.stop();
    }

    @Test
    public void saveAndShareFromGallery() throws Exception {
        Activity main = signedIn();
        Activity item = newNote(main, "Album");
        Intent picked = new Intent();
        // A multi-pick result: beach.jpg first, then hills.png.
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(picture("beach.jpg", 64)));
        clip.addItem(new ClipData.Item(Uri.fromFile(picture("hills.png", 80))));
        picked.setClipData(clip);
        result(item, choose(item, 0), Activity.RESULT_OK, picked);
        // the picked images are copied and turned on an io thread
        attachments(item, 2);
        save(item);
        // sync returns whichever activity is on top afterwards, which may still be the editor.
        main = sync();
        // Both images must be on the server before the note is reopened.
        assertEquals(2, attachmentsOnServer("Album").size());
        if (main == item) { // the editor stays open after the save: back to the home screen
            item.onBackPressed();
            main = AppHost.settle();
        }
        // Opening from the home screen shows the note as loaded after sync.
        Activity opened = openFromHome(main, "Album");
        // The note's images appear only after settling, so the test waits for a shown image view.
        AppHost.settleUntil(() -> firstImage(opened.getWindow().getDecorView()) != null);

        // The first image found in layout order is the one tapped.
        ImageView image = firstImage(opened.getWindow().getDecorView());
        image.performClick();
        Activity gallery = AppHost.settle();
        // describe(gallery) gives the failure message if another screen opened.
        assertTrue(AppHost.describe(gallery), gallery instanceof AttachesGalleryActivity);
        // Cleared so only intents sent from the gallery remain.
        AppHost.sOutside.clear();
        // This menu item must write beach.jpg into the public Downloads directory.
        shadowOf(gallery).clickMenuItem(R.id.item_efc767538cdf);
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // The save finishes only after settling, so the directory listing is polled until the name
        // appears.
        AppHost.settleUntil(() -> java.util.Arrays.toString(downloads.list()).contains("beach.jpg"));
        assertTrue(java.util.Arrays.toString(downloads.list()), java.util.Arrays.toString(downloads.list()).contains("beach.jpg"));
        // The other menu item must send the share chooser.
        shadowOf(gallery).clickMenuItem(R.id.item_efc767538cde);
        AppHost.settleUntil(() -> !AppHost.sOutside.isEmpty());
        // The newest outside intent is the one the share sent.
        Intent chooser = AppHost.sOutside.get(AppHost.sOutside.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps an ACTION_SEND intent.
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    // Depth-first search over the view tree in child order; returns the first ImageView with id
    // image_view that isShown, or null if there is none.
    private static ImageView firstImage(View root) {
        // isShown is false unless the view and all its ancestors are visible, so hidden images are
        // skipped.
        if (root instanceof ImageView && root.getId() == R.id.image_view && root.isShown()) return (ImageView) root;
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                ImageView found = firstImage(((android.view.ViewGroup) root).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
