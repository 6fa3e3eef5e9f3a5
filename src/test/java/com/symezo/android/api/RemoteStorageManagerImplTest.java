/*
 * Starts a StubServer on a free port and publishes its URL as the symezo.server property, then
 * sends 200 KiB of seeded random bytes through RemoteStorageManagerImpl. The test checks the
 * returned S3 record and that its link serves the same bytes, then downloads the file back through
 * the manager and compares the content. The download needs a local attachment row, so
 * insertAttachment signs an account in and builds the content provider before inserting one. setUp
 * and tearDown bracket each test; the user database is erased only if a test got as far as signing
 * in.
 */
package com.symezo.android.api;

import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.symezo.android.AppManager;
import com.symezo.android.account.SymezoAccount;
import com.symezo.android.api.models.S3;
import com.symezo.android.db.Contract;
import com.symezo.android.db.DBOpenHelperProvider;
import com.symezo.android.db.SymezoContentProvider;
import com.symezo.android.managers.RemoteStorageManager;
import com.symezo.android.managers.RemoteStorageManagerImpl;
import com.symezo.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Map;
import java.util.Random;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import rx.Subscriber;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An attachment file goes up to the stand-in server's S3 store through RemoteStorageManagerImpl,
 * and comes back down through it, as the attachment gallery downloads it.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteStorageManagerImplTest {

    /**
     * A new server is started in setUp and stopped in tearDown for each test.
     */
    private StubServer mServer;
    /**
     * Stays -1 until insertAttachment signs an account in; tearDown uses it to know which user's
     * database to erase.
     */
    private long mUserId = -1;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take any free port, and url() then gives the address it actually
        // bound.
        mServer = StubServer.start(0);
        // tearDown clears this property again so later tests do not inherit this server's URL.
        System.setProperty("symezo.server", mServer.url());
    }

    @After
    public void tearDown() {
        System.clearProperty("symezo.server");
        mServer.stop();
        // A test that failed before signing in leaves -1 here, so there is no user id to erase.
        if (mUserId != -1) {
            DBOpenHelperProvider.getInstance().eraseDb(RuntimeEnvironment.getApplication(), mUserId);
        }
    }

    @Test
    public void uploadsThenDownloadsAnAttachment() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // 200 * 1024 = 204800 bytes; seed 7 gives the same content on every run, so a failure can
        // be reproduced.
        byte[] photo = new byte[200 * 1024];
        new Random(7).nextBytes(photo);
        File file = new File(context.getCacheDir(), "5d41402abc4b2a76b9719d911017c592.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(photo);
        }

        // The app's manager, pointed (again) at this server with the app's own keys.
        AppManager.getInstance().getRemoteStorageManager();
        RemoteStorageManagerImpl storage = RemoteStorageManagerImpl.getInstance()
                .init("YOUR_AWS_ACCESS_KEY_ID", "YOUR_AWS_SECRET_ACCESS_KEY");

        // The result is keyed by the input File, so the record for this one upload is found with
        // the same file.
        Map<File, S3> uploaded = storage.upload(Collections.singletonList(file));
        S3 s3 = uploaded.get(file);
        assertNotNull(s3);
        assertEquals(file.getName(), s3.name);
        // The expected link is the server URL, then the symezo-attachments path segment, then the
        // file name unchanged.
        assertEquals(mServer.url() + "/symezo-attachments/" + file.getName(), s3.link);
        // The eTag must equal the lowercase hex MD5 of the uploaded bytes, in the form hex below
        // produces.
        assertEquals(hex(MessageDigest.getInstance("MD5").digest(photo)), s3.eTag);
        // The link is public, as Glide loads it.
        assertArrayEquals(photo, new OkHttpClient().newCall(new Request.Builder().url(s3.link).build()).execute().body().bytes());

        // A download shows a notification for its attachment, so the attachment row exists locally.
        long attachId = insertAttachment(context, file.getName());
        File saved = new File(context.getCacheDir(), "saved.jpg");
        // One-element arrays let the anonymous Subscriber pass results back, since locals it
        // captures must be effectively final.
        final boolean[] done = {false};
        final Throwable[] error = {null};
        // Passes the S3 record, the target file, the attachment row id and the expected length of
        // 204800 bytes.
        storage.download(s3, saved, attachId, photo.length, null).subscribe(new Subscriber<RemoteStorageManager.RemoteModel>() {
            @Override public void onCompleted() { done[0] = true; }
            @Override public void onError(Throwable e) { error[0] = e; done[0] = true; }
            @Override public void onNext(RemoteStorageManager.RemoteModel model) { }
        });
        // Waits at most 30 seconds; each round idles the main looper so work posted to it runs,
        // then sleeps 50 ms so background threads can progress.
        long deadline = System.currentTimeMillis() + 30000;
        while (!done[0] && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // If the deadline passed, done is still false and the test fails here, before any content
        // check.
        assertTrue("download finished", done[0]);
        // Wraps the error from onError so its cause shows in the test report.
        if (error[0] != null) throw new AssertionError(error[0]);
        assertArrayEquals(photo, Files.readAllBytes(saved.toPath()));
    }

    /**
     * Signs in user id 7, records it in mUserId, and creates the provider under authority
     * com.symezo.android. It then inserts an item and one attachment row pointing at it, and
     * returns the attachment's row id parsed from the insert URI. The account is made first so the
     * provider writes to that user's database.
     */
    private long insertAttachment(Context context, String name) {
        SymezoAccount account = AppManager.getInstance().getAccount();
        Intent signIn = new Intent();
        signIn.putExtra(AccountManager.KEY_ACCOUNT_NAME, "ann@example.com");
        signIn.putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.symezo");
        signIn.putExtra(AccountManager.KEY_AUTHTOKEN, "token-1");
        signIn.putExtra("com.symezo.android.USER_EMAIL_EXTRA", "ann@example.com");
        signIn.putExtra("com.symezo.android.USER_ID_EXTRA", "7");
        account.makeAccount(signIn);
        mUserId = account.getUserId();

        Robolectric.buildContentProvider(SymezoContentProvider.class).create("com.symezo.android");
        ContentResolver resolver = context.getContentResolver();
        ContentValues item = new ContentValues();
        item.put(Contract.Items.NAME, "Holiday");
        item.put(Contract.Items.TYPE, 0);
        item.put(Contract.Items.SYNC, 0);
        // parseId reads the trailing numeric segment of the URI that insert returns.
        long itemId = ContentUris.parseId(resolver.insert(Contract.Items.CONTENT_URI, item));
        ContentValues attach = new ContentValues();
        attach.put(Contract.Attachments.ITEM_ID, itemId);
        attach.put(Contract.Attachments.ATTACH_TYPE, 5);
        attach.put(Contract.Attachments.ATTACH_NAME, name);
        // The same 200 * 1024 size as the photo written by the test.
        attach.put(Contract.Attachments.SIZE, 200 * 1024);
        return ContentUris.parseId(resolver.insert(Contract.Attachments.CONTENT_URI, attach));
    }

    /**
     * Writes two lowercase hex digits per byte, so a 16-byte MD5 becomes 32 characters; byte -1
     * formats as "ff" because %x prints a negative Byte as its unsigned value.
     */
    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
