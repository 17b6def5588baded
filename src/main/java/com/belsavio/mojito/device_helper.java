/*
 * Static helpers that expose device, display, package and network details and can quit or minimize
 * the app. Most of them go through the Instance activity field. Initialize sets only the separate
 * NativeActivity field, which GetUniqueId uses. GetUniqueId checks for Google Play services. It
 * then either fetches the advertising ID on a background task and passes it to native code, or
 * shows the services' error dialog for three known failure codes.
 */
package com.belsavio.mojito;

import android.app.Activity;
import android.app.Dialog;
import android.app.NativeActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.Display;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;

public class device_helper {
    /**
     * Set by Initialize; in this class only GetUniqueId and its task read it.
     */
    public  static Activity        NativeActivity;
    /**
     * Read by the other activity helpers, so it must hold the running activity before they are
     * called.
     */
    public  static NativeActivity  Instance;
    private static String          LogTag = "DeviceHelper";

    public static void Initialize (Object activity) {
        NativeActivity = (Activity)activity;
    }

    public static String GetDeviceName () {
        return (Build.MODEL);
    }

    public static String GetDeviceOsVersion () {
        return (Build.VERSION.RELEASE);
    }

    /**
     * Width in pixels of the default display, taken from the Display getters.
     */
    public static int getWidth() {
        Display display = Instance.getWindowManager().getDefaultDisplay();

        return (display.getWidth());
    }

    public static int getHeight() {
        Display display = Instance.getWindowManager().getDefaultDisplay();

        return (display.getHeight());
    }

    /**
     * Returns a Surface rotation constant, 0 to 3 for 0, 90, 180 and 270 degrees.
     */
    public static int getRotation() {
        Display display = Instance.getWindowManager().getDefaultDisplay();

        return (display.getRotation());
    }

    /**
     * Falls back to 0 when the package cannot be found. ObbHelper uses this value as the expansion
     * file version when none is configured.
     */
    public static int GetPackageVersion () {
        Context context = Instance.getApplicationContext();
        int     result = 0;

        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            result = info.versionCode;
        }
        catch (PackageManager.NameNotFoundException e) {
            Log.e (Instance.getPackageName(), "NameNotFoundException in GetPackageVersion(): will return 0");
            e.printStackTrace();
        }

        return (result);
    }

    /**
     * False when there is no active network; true while a connection is being set up as well as
     * once it is up.
     */
    public static boolean DeviceIsOnline () {
        ConnectivityManager connectivity = (ConnectivityManager)Instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo         network_info = connectivity.getActiveNetworkInfo();
        boolean             result = false;

        if (network_info != null) {
            result = network_info.isConnectedOrConnecting();
        }

        return (result);
    }

    /**
     * finish is requested first, then System.exit(0) stops the process without waiting for it.
     */
    public static void QuitApp() {
        Instance.finish();
        System.exit(0);
    }

    /**
     * Sends the user to the home screen, which puts this activity in the background without
     * finishing it.
     */
    public static void MinimizeApp() {
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Instance.startActivity(startMain);
    }

    public static String GetString(String id) {
        Resources   resources = Instance.getResources();
        // The name is looked up at run time, so id "global_error" becomes
        // "<package>:string/global_error". An unknown name gives resource id 0.
        int         resource_id = resources.getIdentifier(Instance.getPackageName() + ":string/" + id, null, null);
        String      result;

        try {
            result = resources.getString(resource_id);
        }
        catch (Resources.NotFoundException e) {
            // A failed lookup returns a readable message instead of throwing, and the id shown in
            // that message is the one getIdentifier returned.
            result = "String resource not found : " + id + " - " + resource_id;
            Log.e (Instance.getPackageName(), result);
        }

        return (result);
    }

    public static void GetUniqueId() {
        // result is final so the UI-thread runnable below can read it.
        final int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable (NativeActivity);

        if (result == ConnectionResult.SUCCESS) {
            Log.v(LogTag, "GooglePlayServicesUtil.isGooglePlayServicesAvailable returned SUCCESS");

            // The advertising ID lookup blocks, so it runs in doInBackground, and onPostExecute
            // hands the result back on the main thread.
            class GetUniqueIdTask extends AsyncTask<Void,Void,String>
            {
                @Override
                protected String doInBackground(Void... args) {
                    AdvertisingIdClient.Info ad_info = null;

                    Log.v(LogTag, "DeviceHelper::GetUniqueId");

                    try {
                        ad_info = AdvertisingIdClient.getAdvertisingIdInfo(NativeActivity);
                    } catch (IOException e) {
                        Log.e(LogTag, "IOException : " + e.getMessage());
                    } catch (GooglePlayServicesNotAvailableException e) {
                        Log.e(LogTag, "GooglePlayServicesNotAvailableException : " + e.getMessage());
                    } catch (GooglePlayServicesRepairableException e) {
                        Log.e(LogTag, "GooglePlayServicesRepairableException : " + e.getMessage());
                    }

                    // Any of the caught failures yields an empty string, which is still passed to
                    // native code.
                    return ad_info == null ? "" : ad_info.getId();
                }

                @Override
                protected void onPostExecute(String result)
                {
                    setAdvertisingId(result);
                }
            }

            new GetUniqueIdTask().execute();
        } else if (result == ConnectionResult.SERVICE_MISSING ||
            result == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED ||
            result == ConnectionResult.SERVICE_DISABLED) {
                // Only these three codes show the error dialog; any other non-success code is
                // ignored.
                Log.e(LogTag, "GooglePlayServicesUtil.isGooglePlayServicesAvailable DID NOT return SUCCESS");
                Log.e(LogTag, "Error code message : " + GooglePlayServicesUtil.getErrorString(result));

                NativeActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // 2000 is the request code the dialog uses when it starts its resolution
                        // activity.
                        Dialog dialog = GooglePlayServicesUtil.getErrorDialog(result, NativeActivity, 2000);

                        dialog.show();
                    }
                });
        }
    }

    /**
     * Implemented in native code; it receives the ID, or an empty string when the lookup failed.
     */
    static native void setAdvertisingId(String advertising_id);
}
