/*
 * Records two voice notes on a new note, syncs them, then opens one in the in-app player. The test
 * grants the microphone permission and opens the recorder through the attach chooser. It stands in
 * for the microphone by writing bytes to the file the recorder's controller holds, which it
 * reaches by reflection in recordedFile. The server side is a StubServer started fresh for each
 * test and queried after sync.
 */
package com.symezo.android.jobs.attachments;

import android.Manifest;
import android.app.Activity;

import com.symezo.android.AppHost;
import com.symezo.android.R;
import com.symezo.android.api.models.AttachmentModel;
import com.symezo.android.ui.activities.AudioRecordActivity;
import com.symezo.android.ui.controllers.AudioRecordController;
import com.symezo.android.ui.models.AudioRecordModel;
import com.symezo.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

import static com.symezo.android.jobs.attachments.AttachSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.symezo.android.jobs.checklists.CheckSteps.newNote;
import static com.symezo.android.jobs.checklists.CheckSteps.save;

/**
 * J-ATT-3: a voice recording from the chooser's audio entry, saved with Done, uploaded through sync;
 * J-ATT-7: a voice note opens in the app's player.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.Accounts.class, AppHost.Syncs.class}, qualifiers = "w411dp-h891dp")
public class AttachAudioTest {
    // Stub backend for this test; each test gets its own instance.
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Started before every test so each test sees a server with no earlier state.
        server = AppHost.startServer();
    }

    @After
    public void tearDown() {
        // JUnit runs this even when the test fails, so the server never outlives its test.
        server.stop();
    }

    @Test
    public void recordVoiceNotes() throws Exception {
        // Without this grant the recorder screen could not use the microphone under Robolectric.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Activity item = newNote(signedIn(), "Meeting");
        // Two rounds, so the server must end up with two separate attachments.
        for (int take = 1; take <= 2; take++) {
            // Chooser entry 6 is the one whose screen the next assertion requires to be
            // AudioRecordActivity.
            choose(item, 6);
            Activity recorder = AppHost.settle();
            assertTrue(recorder instanceof AudioRecordActivity);
            // Done before anything is recorded keeps the screen open.
            shadowOf(recorder).clickMenuItem(R.id.menu_done);
            // Settling returns the same activity, so the empty Done did not close it.
            assertTrue(AppHost.settle() == recorder);
            // The same button is clicked twice: the first click starts a take and the second stops
            // it, with a pause and a settle in between so the recorder runs.
            recorder.findViewById(R.id.audio_recorder__button).performClick();
            sleep(500);
            AppHost.settle();
            recorder.findViewById(R.id.audio_recorder__button).performClick();
            // The microphone's recording, where the recorder was told to write it.
            Files.write(recordedFile(recorder).toPath(), new byte[3000 * take]);
            // The file now holds 3000 bytes on the first take and 6000 on the second, so Done has
            // a non-empty recording to keep and returns to the note.
            shadowOf(recorder).clickMenuItem(R.id.menu_done);
            assertTrue(AppHost.settle() == item);
        }
        save(item);
        sync();
        // The synced note on the server must carry both takes.
        List<AttachmentModel> onServer = attachmentsOnServer("Meeting");
        assertEquals(2, onServer.size());
        for (AttachmentModel a : onServer) {
            // The test requires type 7 for every recorded attachment.
            assertEquals(7, a.type);
            assertTrue(a.name, a.name.endsWith(".m4a"));
        }

        // J-ATT-7: a voice note plays in the app's player (the device's decoder reads any file as 4 s).
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(4000, 0));
        // Opening the first uploaded take by its row name shows the player dialog.
        tapRow(item, onServer.get(0).name);
        // The player view is the root view of the dialog fragment tagged "AudioPlayDialog".
        com.symezo.android.ui.views.AudioPlayView player = (com.symezo.android.ui.views.AudioPlayView)
                ((android.support.v4.app.DialogFragment) ((android.support.v4.app.FragmentActivity) item).getSupportFragmentManager().findFragmentByTag("AudioPlayDialog")).getView();
        assertEquals(onServer.get(0).name, player.nameView.getText().toString());
        // The pause icon shows that playback started on open.
        assertEquals(R.drawable.ic_pause, shadowOf(player.button.getDrawable()).getCreatedFromResId());
    }

    // Reads the private mController field by reflection; if that field is renamed,
    // getDeclaredField throws and the test fails.
    private static File recordedFile(Activity recorder) throws Exception {
        Field field = AudioRecordActivity.class.getDeclaredField("mController");
        field.setAccessible(true);
        // The model's file is the path the recorder writes to, so writing there before Done plays
        // the microphone's part.
        return ((AudioRecordModel) ((AudioRecordController) field.get(recorder)).getModel()).getFile();
    }
}
