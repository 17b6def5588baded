/*
 * Checks whether the main expansion (OBB) file is on the device and, if it is missing, drives its
 * download through the expansion downloader library, showing progress and errors in dialogs.
 * Initialize builds one instance from the activity and hands it to the activity through
 * addActivityInterface. The constructor reads size, version and public key from the
 * version.properties asset. onCreate starts the download when the file is missing, onResume and
 * onStop connect and disconnect the client stub, and onServiceConnected wires the service back to
 * that stub. Download state changes open a progress dialog, dismiss it on completion, or show a
 * message box whose handler quits the app or opens Wi-Fi settings.
 */
package com.belsavio.mojito;

import android.app.NativeActivity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.provider.Settings;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ObbHelper extends IPlatformActivity implements IDownloaderClient {
    /**
     * Set when DownloadObbFile starts a download; Connect and Disconnect do nothing while it is
     * null.
     */
    public  IStub               DownloaderClientStub = null;
    /**
     * Created on the first downloading state and cleared by the dismiss handler, so repeated
     * downloading states do not open a second dialog.
     */
    public  ProgressDialog      DownloadProgressView;

    private static String          LogTag = "ObbHelper";
    private        NativeActivity  Activity;
    private        boolean         FileIsDownloaded = false;
    private        IDownloaderService RemoteService;

    /**
     * Created together with the progress dialog; a completed state that arrives with no dialog has
     * nothing to dismiss.
     */
    private Handler                DismissDownloadProgressDialogHandler;

    private ExpansionFile          ExpansionFile;

    /**
     * The single instance the static accessors go through; they need Initialize to have run first.
     */
    private   static   ObbHelper      Instance;

    /**
     * Reading properties here means a missing or malformed version.properties makes construction
     * throw.
     */
    public ObbHelper(NativeActivity activity) {
        Activity = activity;

        ReadProperties();
    }

    /**
     * Full path where the library stores the expansion file, built from the file name below.
     */
    public String GetExpansionPhysicalFilePath () {
        return (Helpers.generateSaveFileName(Activity, GetExpansionFileName()));
    }

    /**
     * The name comes from the main flag and the version. The flag is always true here, so this is
     * the main file's name.
     */
    public String GetExpansionFileName () {
        return (Helpers.getExpansionAPKFileName (Activity,
                ExpansionFile.ItIsMain,
                ExpansionFile.FileVersion));
    }

    /**
     * Passing the expected size means a file with the right name but a different size is not
     * counted as delivered.
     */
    public boolean ExpansionFileIsDelivered () {
        return (Helpers.doesFileExist (Activity, GetExpansionFileName(), ExpansionFile.FileSize, true));
    }

    /**
     * The delivery check runs here and again inside DownloadObbFile, so a direct call to
     * DownloadObbFile also does nothing when the file is already present.
     */
    public void onCreate(platform_application_android activity, Bundle savedInstanceState) {
        if (!ExpansionFileIsDelivered()) {
            DownloadObbFile();
        }
    }

    public void onResume () {
        Connect (Activity);
    }

    public void onStop () {
        Disconnect (Activity);
    }

    /**
     * Called through the stub once the downloader service is reachable. It builds the service
     * proxy and sends this client's messenger so the service can report state back;
     * DownloaderClientStub must already exist.
     */
    public void onServiceConnected(Messenger m) {
        RemoteService = DownloaderServiceMarshaller.CreateProxy(m);
        RemoteService.onClientUpdated(DownloaderClientStub.getMessenger());
    }

    public void DownloadObbFile () {
        if (!ExpansionFileIsDelivered()) {
            try {
                // The stub routes messages from the downloader service to this object's
                // IDownloaderClient callbacks.
                DownloaderClientStub = DownloaderClientMarshaller.CreateStub (this, ObbDownloaderService.class);

                // The library uses this pending intent to reopen the activity's own class,
                // clearing any activities above it.
                Intent notifier_intent = new Intent(Activity, Activity.getClass());
                notifier_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);

                PendingIntent pending_intent = PendingIntent.getActivity(Activity, 0, notifier_intent, PendingIntent.FLAG_UPDATE_CURRENT);

                // Each result is only logged. Connecting the stub happens separately through
                // Connect in onResume.
                int start_result = DownloaderClientMarshaller.startDownloadServiceIfRequired(Activity, pending_intent,
                        ObbDownloaderService.class);

                switch (start_result) {
                    case DownloaderClientMarshaller.LVL_CHECK_REQUIRED:
                        Log.d(Activity.getPackageName(), "DownloaderClientMarshaller LVL_CHECK_REQUIRED");
                        break;

                    case DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED:
                        Log.d(Activity.getPackageName(), "DownloaderClientMarshaller NO_DOWNLOAD_REQUIRED");
                        break;

                    case DownloaderClientMarshaller.DOWNLOAD_REQUIRED:
                        Log.d(Activity.getPackageName(), "DownloaderClientMarshaller DOWNLOAD_REQUIRED");
                        break;

                    default:
                        Log.e(Activity.getPackageName(), "DownloaderClientMarshaller unknown error : " + start_result);
                }
            } catch (Exception e) {
                Log.d(Activity.getPackageName(), "Issue with downloading");
                e.printStackTrace();

                // Any exception while creating the stub or starting the service ends the app.
                device_helper.QuitApp();
            }
        }
    }

    public void Connect(NativeActivity activity) {
        if (null != DownloaderClientStub) {
            DownloaderClientStub.connect(activity);
        }
    }

    public void Disconnect (NativeActivity activity) {
        if (null != DownloaderClientStub) {
            DownloaderClientStub.disconnect(activity);
        }
    }

    public void onDownloadProgress(DownloadProgressInfo progress) {
    }

    /**
     * Each downloader state maps to a log line, the progress dialog or an error box. Every error
     * box gets a handler that either quits the app or opens Wi-Fi settings.
     */
    public void onDownloadStateChanged(final int new_state) {
        switch (new_state) {
            case STATE_COMPLETED:
                Log.d(Activity.getPackageName(), "onDownloadStateChanged STATE_COMPLETED");
                // Completion is checked again against the expected size. A mismatch is reported as
                // a missing file, and its box carries the quit handler.
                if (ExpansionFileIsDelivered()) {
                    FileIsDownloaded = true;
                } else {
                    dialog_message_box.showMessageBox(
                        device_helper.GetString("global_error"),
                        device_helper.GetString("obb_fail_no_obb"),
                        CreateQuitAppHandler(),
                        Activity);
                }

                // Sends an empty message to the handler built with the progress dialog, which
                // dismisses the dialog and drops it. This is skipped when no downloading state was
                // seen.
                if (DismissDownloadProgressDialogHandler != null) {
                    Activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DismissDownloadProgressDialogHandler.sendMessage(new Message());
                        }
                    });
                }
                break;

            case STATE_FETCHING_URL:
                Log.d(Activity.getPackageName(), "onDownloadStateChanged STATE_FETCHING_URL");
                break;

            case STATE_CONNECTING:
                Log.d(Activity.getPackageName(), "onDownloadStateChanged STATE_CONNECTING");
                break;

            case STATE_DOWNLOADING:
                Log.d(Activity.getPackageName(), "onDownloadStateChanged STATE_DOWNLOADING");

                // Built only on the first downloading state; later downloading states leave the
                // open dialog as it is.
                if (DownloadProgressView == null) {
                    // The style must be set before show, which builds the dialog's views.
                    DownloadProgressView = new ProgressDialog(Activity);
                    DownloadProgressView.setTitle(device_helper.GetString("global_please_wait"));
                    DownloadProgressView.setMessage(device_helper.GetString("obb_info_downloading"));
                    DownloadProgressView.setCancelable(false);
                    DownloadProgressView.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    DownloadProgressView.show();

                    // Dismisses the dialog and clears the field, so a later downloading state can
                    // show a new dialog.
                    DismissDownloadProgressDialogHandler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            if (DownloadProgressView != null) {
                                DownloadProgressView.dismiss();
                                DownloadProgressView = null;
                            }
                        }
                    };
                }

                break;

            case STATE_IDLE:
                Log.d(Activity.getPackageName(), "onDownloadStateChanged STATE_IDLE");
                break;

            // These pause and failure states show the library's text for the state and pass the
            // quit handler.
            case STATE_PAUSED_NETWORK_UNAVAILABLE:
            case STATE_PAUSED_NEED_WIFI:
            case STATE_PAUSED_SDCARD_UNAVAILABLE:
            case STATE_FAILED_UNLICENSED:
            case STATE_FAILED_FETCHING_URL:
            case STATE_FAILED_SDCARD_FULL:
                dialog_message_box.showMessageBox(
                        device_helper.GetString("global_error"),
                        Activity.getString(Helpers.getDownloaderStringResourceIDFromState(new_state)),
                        CreateQuitAppHandler(),
                        Activity);
                break;

            // This is the only case whose handler opens Wi-Fi settings instead of quitting.
            case STATE_PAUSED_WIFI_DISABLED:
                Log.d(Activity.getPackageName(), "onDownloadStateChanged STATE_PAUSED_WIFI_DISABLED");
                dialog_message_box.showMessageBox(
                        device_helper.GetString("global_error"),
                        Activity.getString(Helpers.getDownloaderStringResourceIDFromState(new_state)),
                        CreateShowWifiSettingsHandler(),
                        Activity);
                break;

            // A generic failure uses the app's own message instead of the library's text for the
            // state.
            case STATE_FAILED:
                dialog_message_box.showMessageBox(
                        device_helper.GetString("global_error"),
                        device_helper.GetString("obb_fail_unknown"),
                        CreateQuitAppHandler(),
                        Activity);
                break;

            default:
                Log.d(Activity.getPackageName(), "onDownloadStateChanged unknown error" + new_state);
        }
    }

    /**
     * Replaces any earlier instance. activity must be both a NativeActivity and a
     * platform_application_android, or a cast throws ClassCastException.
     */
    public static void Initialize (Object activity) {
        Log.v(LogTag, "Initialization of ObbHelper");

        Instance = new ObbHelper((NativeActivity)activity);
        ((platform_application_android)activity).addActivityInterface (Instance);
    }

    /**
     * obb_file_size is required and must parse as a long; if it is missing, Long.parseLong throws.
     * If the file cannot be read, this throws with the IOException as the cause. obb_file_version
     * is optional.
     */
    private void ReadProperties() {
        Properties  properties = new Properties();

        try {
            InputStream inputStream = Activity.getAssets().open("version.properties");

            properties.load(inputStream);
            inputStream.close();
        } catch (IOException exception) {
            Log.e (Activity.getPackageName(), "Error reading property file");
            throw new RuntimeException("Error reading property file", exception);
        }

        // getProperty returns null when public_key is absent, and that value is still passed to
        // the downloader service.
        String publicKey = properties.getProperty ("public_key");
        long   size = Long.parseLong(properties.getProperty ("obb_file_size"));
        String obb_file_version_as_string = properties.getProperty("obb_file_version");
        int    obb_file_version;

        // Without obb_file_version the package version code is used, so versionCode 42 means the
        // file for version 42 is expected. A non-numeric value makes parseInt throw
        // NumberFormatException.
        if (obb_file_version_as_string == null) {
            obb_file_version = device_helper.GetPackageVersion();
        }
        else {
            obb_file_version = Integer.parseInt(obb_file_version_as_string);
        }

        // true marks this as the main expansion file rather than a patch.
        ExpansionFile = new ExpansionFile (true, obb_file_version, size);

        // The key is handed to the service statically during construction, before onCreate can
        // start a download.
        ObbDownloaderService.SetPublicKey(publicKey);
    }

    /**
     * A new handler for each box; any message it receives ends the app.
     */
    private Handler CreateQuitAppHandler () {
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                device_helper.QuitApp();
            }
        };
    }

    /**
     * Any message it receives opens the system Wi-Fi settings screen, and the app keeps running.
     */
    private Handler CreateShowWifiSettingsHandler () {
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        };
    }

    /**
     * Static entry points through Instance; calling them before Initialize throws
     * NullPointerException.
     */
    public static boolean IsExpansionFileDelivered () {
        return (Instance.ExpansionFileIsDelivered());
    }

    public static String GetMainExpansionFilePath () {
        return (Instance.GetExpansionPhysicalFilePath());
    }

    /**
     * Holds the expected file's description: main or patch, version, and the size in bytes used by
     * the delivery check.
     */
    private static class ExpansionFile {
        public final boolean ItIsMain;
        public final int FileVersion;
        public final long FileSize;

        ExpansionFile(boolean it_is_main, int file_version, long file_size) {
            ItIsMain = it_is_main;
            FileVersion = file_version;
            FileSize = file_size;
        }
    }
}
