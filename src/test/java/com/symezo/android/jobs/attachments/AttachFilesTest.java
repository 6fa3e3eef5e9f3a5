/*
 * Attaches files from four chooser entries to a new note, syncs, and checks each attachment's type
 * and one uploaded file's bytes. First it counts the chooser sheet's entries. Entries 0 to 3 are
 * then answered with result: a two-image multi-pick, a camera photo written where the app asked, a
 * cancelled capture and a document.
 */
package com.symezo.android.jobs.attachments;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import com.symezo.android.AppHost;
import com.symezo.android.api.models.AttachmentModel;
import com.symezo.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static com.symezo.android.jobs.attachments.AttachSteps.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static com.symezo.android.jobs.checklists.CheckSteps.newNote;
import static com.symezo.android.jobs.checklists.CheckSteps.save;

/**
 * J-ATT-1 and J-ATT-2: the note's attach button opens the chooser sheet; two gallery images, a camera
 * photo and a document are picked (a video capture is cancelled), saved, and uploaded through sync.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.Accounts.class, AppHost.Syncs.class}, qualifiers = "w411dp-h891dp")
public class AttachFilesTest {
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
    public void attachFilesFromPickers() throws Exception {
        Activity item = newNote(signedIn(), "Holiday");
        // The sheet must list 9 entries; sheetTypes also dismisses it, so the later choose calls
        // don't meet an open sheet.
        assertEquals(9, sheetTypes(openChooser(item)));

        Intent picked = new Intent();
        File beach = picture("beach.jpg", 64);
        // A multi-pick result carries its files as ClipData items: here beach.jpg, then hills.png.
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(beach));
        clip.addItem(new ClipData.Item(Uri.fromFile(picture("hills.png", 80))));
        picked.setClipData(clip);
        result(item, choose(item, 0), Activity.RESULT_OK, picked);

        // The camera writes its photo where the app asked.
        Intent camera = choose(item, 1);
        // MediaScanner.sLastScanned holds the path the app gave the camera; copying a picture
        // there is the camera's photo.
        Files.copy(picture("shot.jpg", 48).toPath(), MediaScanner.sLastScanned.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // The camera result has no data; the app finds the photo at the path it chose.
        result(item, camera, Activity.RESULT_OK, null);

        // A cancelled video capture adds nothing.
        result(item, choose(item, 2), Activity.RESULT_CANCELED, null);
        // Entry 3 gets a file's URI as its data, here a 5000-size plan.pdf.
        result(item, choose(item, 3), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file("plan.pdf", 5000))));
        // Four attachments: two gallery images, the photo and the document; the cancelled capture
        // added none.
        attachments(item, 4);
        save(item);
        sync();

        Map<String, Integer> types = new TreeMap<>();
        byte[] uploadedBeach = null;
        for (AttachmentModel a : attachmentsOnServer("Holiday")) {
            // The photo's name begins with IMG_, so it is keyed as "camera" and the expected
            // string does not depend on the rest of the name.
            types.put(a.name.startsWith("IMG_") ? "camera" : a.name, a.type);
            if (a.name.equals("beach.jpg")) {
                // The regex keeps the "link" value from the attachment's JSON data, the URL the
                // file was uploaded to.
                String link = a.data.replaceAll(".*\"link\":\"([^\"]+)\".*", "$1");
                uploadedBeach = new OkHttpClient().newCall(new Request.Builder().url(link).build()).execute().body().bytes();
            }
        }
        // Images, whether picked or taken, must get type 5; the PDF must get type 16.
        assertEquals("{beach.jpg=5, camera=5, hills.png=5, plan.pdf=16}", types.toString());
        // The file served at the link must be byte for byte the picked beach.jpg.
        assertArrayEquals(Files.readAllBytes(beach.toPath()), uploadedBeach);
    }

    // Counts the entries in the sheet's RecyclerView, then dismisses the sheet.
    private static int sheetTypes(com.symezo.android.ui.fragments.AddAttachmentFragment sheet) {
        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) sheet.getDialog().findViewById(com.symezo.android.R.id.recycler_view);
        int count = list.getAdapter().getItemCount();
        sheet.dismiss();
        return count;
    }
}
