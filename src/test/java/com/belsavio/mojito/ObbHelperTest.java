/*
 * Drives the expansion-file check and download flow through Start.launch: a main OBB file of
 * exactly 1048576 bytes counts as delivered, any other size is deleted, and a missing file starts
 * the downloader service, whose states reach the client and become a progress dialog, its
 * dismissal, or error dialogs. Service messages are produced by putting a test Messenger in the
 * bound service's place and sending states in arg1.
 */
package com.belsavio.mojito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.provider.Settings;

import com.belsavio.softskillers.Loader;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

import host.Start;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ObbHelperTest {
    private final Application application = RuntimeEnvironment.getApplication();
    /** The main expansion file that version.properties names: version 1, 1048576 bytes. */
    private final File obb = new File(Start.obbDir(), "main.1.com.belsavio.softskillers.obb");

    /**
     * setLength gives a file of the wanted size, enough since only the length is checked; mkdirs
     * because the OBB directory may not exist yet.
     */
    private void writeObb(long size) throws Exception {
        obb.getParentFile().mkdirs();
        try (RandomAccessFile file = new RandomAccessFile(obb, "rw")) {
            file.setLength(size);
        }
    }

    /** Connects the client stub to a Messenger of the test's, as the service, and gives the client's Messenger. */
    private Messenger connectAsService() {
        // A one-element array lets the anonymous handler hand back the client's Messenger, which
        // arrives as replyTo of the first message the client sends.
        final Messenger[] client = new Messenger[1];
        Messenger service = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                client[0] = msg.replyTo;
            }
        });
        // Replays the first bound connection with the test's Messenger, so later states come from
        // the test; the idle delivers the client's registration message before client[0] is read.
        shadowOf(application).getBoundServiceConnections().get(0).onServiceConnected(null, service.getBinder());
        shadowOf(Looper.getMainLooper()).idle();
        return client[0];
    }

    private static void send(Messenger client, int state) throws Exception {
        // The state goes in arg1, where the client stub's handler reads it for
        // onDownloadStateChanged; the idle delivers it on the main looper.
        client.send(Message.obtain(null, 0, state, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertErrorShows(String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Error", shadowOf(dialog).getTitle());
        assertEquals(message, shadowOf(dialog).getMessage());
    }

    @Test
    public void expansionFileIsDeliveredOnlyWithItsExactSize() throws Exception {
        writeObb(1048576);
        Start.launch();

        assertTrue(ObbHelper.IsExpansionFileDelivered());
        assertEquals(obb.getPath(), ObbHelper.GetMainExpansionFilePath());
        // With the file present no downloader service is bound and no dialog opens.
        assertTrue(shadowOf(application).getBoundServiceConnections().isEmpty());
        assertNull(ShadowDialog.getLatestDialog());

        // A short file found on a later check is not delivered and is removed.
        writeObb(1000);
        assertFalse(ObbHelper.IsExpansionFileDelivered());
        assertFalse(obb.exists());
    }

    @Test
    public void missingFileIsDownloadedAndTheUnlicensedDownloadFails() throws Exception {
        // Without the file the downloader service is started; its licence check always refuses, so
        // the state it ends in is STATE_FAILED_UNLICENSED, shown as an error.
        Start.launch();

        assertFalse(ObbHelper.IsExpansionFileDelivered());
        assertErrorShows(application.getString(com.google.android.vending.expansion.downloader.R.string.state_failed_unlicensed));
    }

    @Test
    public void progressShowsWhileDownloadingUntilCompleted() throws Exception {
        Start.launch();
        Messenger client = connectAsService();

        send(client, IDownloaderClient.STATE_DOWNLOADING);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        assertTrue(progress.isShowing());

        writeObb(1048576);
        send(client, IDownloaderClient.STATE_COMPLETED);
        assertFalse(progress.isShowing());
        // Completion with the full file closes the progress dialog and opens nothing after it.
        assertSame(progress, ShadowDialog.getLatestDialog());
    }

    @Test
    public void failuresShowErrors() throws Exception {
        Loader loader = Start.launch().get();
        Messenger client = connectAsService();

        // COMPLETED while the file is absent is an error of its own, not success.
        send(client, IDownloaderClient.STATE_COMPLETED);
        assertErrorShows(loader.getString(com.belsavio.softskillers.R.string.obb_fail_no_obb));

        send(client, IDownloaderClient.STATE_FAILED);
        assertErrorShows(loader.getString(com.belsavio.softskillers.R.string.obb_fail_unknown));

        send(client, IDownloaderClient.STATE_PAUSED_WIFI_DISABLED);
        assertErrorShows(loader.getString(com.google.android.vending.expansion.downloader.R.string.state_paused_wifi_disabled));
        // The Wi-Fi error's button opens the system Wi-Fi settings.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(loader).getNextStartedActivity().getAction());
    }
}
