package com.symezo.android.jobs.attachments;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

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
import java.util.List;

import static com.symezo.android.jobs.attachments.AttachSteps.*;
import static org.junit.Assert.assertEquals;

/** J-ATT-1 and J-ATT-2: the chooser sheet, then gallery images, a camera photo, a video and a document, uploaded through sync. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.Accounts.class, AppHost.Syncs.class}, qualifiers = "w411dp-h891dp")
public class AttachFilesTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void attachFilesFromPickers() throws Exception {
        Activity item = openNewNote(signedIn(), "Holiday");
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        itemFragment(item).getModel().registerObserver(new com.symezo.android.ui.models.interfaces.ModelObserver() {
            public void onModelChanged(int t, Object o) { if (android.os.Looper.myLooper() != android.os.Looper.getMainLooper()) new Throwable("PROBE thread " + t).printStackTrace(System.out); }
            public void onModelChanged(Object o) { }
        });
        // The gallery gives back two images.
        Intent gallery = choose(item, 0);
        System.out.println("PROBE gallery " + gallery);
        Intent picked = new Intent();
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(file("beach.jpg", 3000)));
        clip.addItem(new ClipData.Item(Uri.fromFile(file("hills.png", 4000))));
        picked.setClipData(clip);
        result(item, gallery, Activity.RESULT_OK, picked);
        System.out.println("PROBE " + itemFragment(item).getModel().getAttachments());
        // The camera writes its photo where the app asked.
        Intent camera = choose(item, 1);
        System.out.println("PROBE camera " + camera);
        Uri out = ((Intent) camera.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        file("x", 1).renameTo(new File(out.getPath()));
        result(item, camera, Activity.RESULT_OK, null);
        System.out.println("PROBE " + itemFragment(item).getModel().getAttachments());
        // A cancelled video adds nothing; a document does.
        result(item, choose(item, 2), Activity.RESULT_CANCELED, null);
        result(item, choose(item, 3), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file("plan.pdf", 5000))));
        System.out.println("PROBE " + itemFragment(item).getModel().getAttachments());
        save(item);
        sync();
        List<AttachmentModel> onServer = attachmentsOnServer("Holiday");
        for (AttachmentModel a : onServer) System.out.println("PROBE server " + a.name + " " + a.type + " " + a.data);
    }
}
