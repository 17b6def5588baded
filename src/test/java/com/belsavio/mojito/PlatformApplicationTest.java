/*
 * Checks what launching Loader through the platform activity sets up: the device helper pointing
 * at the activity, the downloader connection bound on resume and unbound on stop, the device facts
 * and string lookups the helper reports, the home-screen intent of MinimizeApp and the Play
 * services error dialog from GetUniqueId.
 */
package com.belsavio.mojito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.Surface;

import com.belsavio.softskillers.Loader;

import host.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class PlatformApplicationTest {
    @Test
    public void startRunsTheHelpersAndForwardsTheLifecycle() throws Exception {
        ActivityController<Loader> controller = Start.launch();
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());

        assertSame(controller.get(), device_helper.Instance);
        assertSame(controller.get(), device_helper.NativeActivity);
        // ObbHelper's onCreate made the client stub for the download, its onResume connected it.
        assertEquals(1, application.getBoundServiceConnections().size());

        // Stopping passes onStop to the registered helpers, which unbinds the one connection; the
        // stub unbinds only while bound, so the count stays at one.
        controller.pause().stop();
        assertEquals(1, application.getUnboundServiceConnections().size());
    }

    @Test
    public void deviceFacts() throws Exception {
        Loader loader = Start.launch().get();
        // Rotation is set after launch, so getRotation has to read the display when it is called.
        shadowOf(loader.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);

        // The expected values are the build and display values of the test device.
        assertEquals("robolectric", device_helper.GetDeviceName());
        assertEquals("15", device_helper.GetDeviceOsVersion());
        assertEquals(320, device_helper.getWidth());
        assertEquals(470, device_helper.getHeight());
        assertEquals(Surface.ROTATION_90, device_helper.getRotation());
        assertEquals(1, device_helper.GetPackageVersion());
        assertTrue(device_helper.DeviceIsOnline());

        // A null active network counts as offline.
        shadowOf((ConnectivityManager) loader.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(device_helper.DeviceIsOnline());
    }

    @Test
    public void stringsAreReadByName() throws Exception {
        Start.launch();

        assertEquals("Error", device_helper.GetString("global_error"));
        // An unknown name yields a text naming it instead of throwing.
        assertEquals("String resource not found : no_such_string - 0", device_helper.GetString("no_such_string"));
    }

    @Test
    public void minimizeAppGoesToTheHomeScreen() throws Exception {
        Loader loader = Start.launch().get();

        device_helper.MinimizeApp();

        Intent home = shadowOf(loader).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        // assertEquals on the flags, so any flag besides NEW_TASK fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, home.getFlags());
    }

    @Test
    public void uniqueIdWithoutPlayServicesShowsGooglesErrorDialog() throws Exception {
        Loader loader = Start.launch().get();
        PackageInfo play_store = new PackageInfo();
        // Only a Play Store package entry is installed; GetUniqueId then leads to Google's install
        // dialog once the main looper runs, hence the idle.
        play_store.packageName = "com.android.vending";
        shadowOf(loader.getPackageManager()).installPackage(play_store);

        device_helper.GetUniqueId();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(loader.getString(com.google.android.gms.base.R.string.common_google_play_services_install_title),
                shadowOf(dialog).getTitle());
    }
}
