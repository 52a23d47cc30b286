/*
 * Exercises a first start with no data, where MainActivity asks two questions and then downloads
 * the dictionary pack from the server address saved in preferences. Each test serves the folder
 * above PACK through a local DownloadServer and answers the dialogs by clicking their buttons. It
 * then checks what was requested, what landed on the SD card and which preferences were set. The
 * tests cover a full install, a pack the server refuses, a stop pressed mid-download, and a
 * refusal to download.
 */
package com.weldalio.handylex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.android.billingclient.api.BillingClient;
import com.weldalio.Utils;
import com.weldalio.handylex.fragments.RelsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;

import stub.DownloadServer;

/** Jobs 1 and 2: the start without data runs the installer against the download server stand-in. */
public class InstallTest extends AppTest {
    private DownloadServer server;

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system pick a free port. The address goes into preferences before
        // start(), because onCreate reads it when it launches the installer.
        server = new DownloadServer(0, PACK.getParentFile());
        app.getSharedPreferences(Utils.PREFS, 0).edit().putString(MainActivity.DOWNLOAD_URL, server.url()).commit();
    }

    @After
    public void stopServing() {
        server.stop();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void answer(int button) {
        // Idling afterwards lets the dialog's click handling, and anything it posts, run before
        // the next check.
        dialog().getButton(button).performClick();
        idle();
    }

    @Test
    public void installsFromServerAndShowsHomeList() throws Exception {
        MainActivity activity = start();
        assertTrue(texts(dialog().getWindow().getDecorView()).contains(app.getString(R.string.downloadingQuestion)));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(texts(dialog().getWindow().getDecorView()).contains(app.getString(R.string.downloadingQuestion2)));
        answer(DialogInterface.BUTTON_POSITIVE);
        // Polls because the download and unpacking run off the main thread; the home screen is a
        // RelsFragment.
        await(() -> shown(activity) instanceof RelsFragment);

        // Nothing bought means level 0, and BillingConstants.getBase turns that into the h1 pack,
        // the only one requested.
        assertEquals(Collections.singletonList("com.weldalio.handylex.czeneuh1"), server.requested);
        File sd = Utils.getSdDir(activity);
        assertEquals(sd.getAbsolutePath(), Utils.getDataPath(activity));
        assertEquals("en", pref(activity, Utils.DEFLANGS));
        assertTrue(new File(sd, "cz").exists());
        assertEquals(1, Utils.getInstalledLVL(activity, "cz"));
        assertTrue(texts(shown(activity).getView()).contains("English → Czech"));
    }

    @Test
    public void refusedPackShowsErrorAndSavesNothing() throws Exception {
        // Owning plus means level 2, so the installer asks for the h3 pack instead, as the request
        // check below shows.
        BillingClient.setOwned("cz.plus", true);
        MainActivity activity = start();
        answer(DialogInterface.BUTTON_POSITIVE);
        answer(DialogInterface.BUTTON_POSITIVE);
        await(() -> texts(dialog().getWindow().getDecorView()).contains(app.getString(R.string.downloadingError)));
        // The pause and idle give any late work a chance to open another dialog before the showing
        // dialogs are counted.
        Thread.sleep(200);
        idle();

        assertEquals(Collections.singletonList("com.weldalio.handylex.czeneuh3"), server.requested);
        assertTrue(texts(dialog().getWindow().getDecorView()).contains(app.getString(R.string.downloadingError)));
        assertEquals("", Utils.getDataPath(activity));
        assertFalse(Utils.InstalledData(activity));
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
    }

    @Test
    public void stopDuringDownloadInstallsNothing() throws Exception {
        HttpURLConnection fetch = (HttpURLConnection) new URL(server.url()).openConnection();
        fetch.setDoOutput(true);
        // Fetches the pack body from the regular server first, with the same POST body, so the
        // slow server can replay it.
        fetch.getOutputStream().write("data=0;com.weldalio.handylex.czeneuh1".getBytes());
        byte[] zip = fetch.getInputStream().readAllBytes();
        CountDownLatch stopped = new CountDownLatch(1);
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/", ex -> {
            ex.getRequestBody().readAllBytes();
            ex.sendResponseHeaders(200, zip.length);
            // Only the first 1024 bytes are sent, then the handler blocks until the latch opens;
            // the pack must be longer than that.
            ex.getResponseBody().write(zip, 0, 1024);
            ex.getResponseBody().flush();
            try {
                stopped.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            ex.getResponseBody().write(zip, 1024, zip.length - 1024);
            ex.close();
        });
        slow.start();
        app.getSharedPreferences(Utils.PREFS, 0).edit()
                .putString(MainActivity.DOWNLOAD_URL, "http://127.0.0.1:" + slow.getAddress().getPort() + "/").commit();
        MainActivity activity = start();
        answer(DialogInterface.BUTTON_POSITIVE);
        answer(DialogInterface.BUTTON_POSITIVE);
        await(() -> texts(dialog().getWindow().getDecorView()).contains(app.getString(R.string.downloadingTitle)));
        // The positive button of the downloading dialog is pressed while the transfer is held
        // after 1024 bytes, so it acts before the rest of the data arrives.
        answer(DialogInterface.BUTTON_POSITIVE);
        // Releases the rest of the body only after that press, then waits so any finishing work
        // would have time to write files.
        stopped.countDown();
        Thread.sleep(500);
        idle();
        slow.stop(0);

        assertFalse(new File(Utils.getSdDir(activity), "cz").exists());
        assertEquals("", Utils.getDataPath(activity));
    }

    @Test
    public void answeringNoDownloadsNothing() throws Exception {
        MainActivity activity = start();
        // Refusing at the first question must leave the server untouched and no fragment in the
        // content area.
        answer(DialogInterface.BUTTON_NEGATIVE);
        Thread.sleep(300);
        idle();

        assertTrue(server.requested.isEmpty());
        assertEquals("", Utils.getDataPath(activity));
        assertEquals(null, shown(activity));
    }
}
