/*
 * Runs the engine's native activity: onCreate sets up the device and expansion-file helpers, then
 * onCreate, onResume and onStop are passed on to every registered IPlatformActivity after the
 * framework's own handling.
 */
package com.belsavio.mojito;

import android.app.NativeActivity;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * The engine's activity: starts the helpers and forwards its lifecycle to each IPlatformActivity
 * registered through addActivityInterface.
 */
public class platform_application_android extends NativeActivity {
    /**
     * Kept in registration order, which is the order the callbacks run in; nothing removes
     * entries, and a helper registered after onCreate misses that call.
     */
    private ArrayList<IPlatformActivity> ActivityInterfaces = new ArrayList<IPlatformActivity>();

    public void addActivityInterface (IPlatformActivity activity_interface) {
        ActivityInterfaces.add(activity_interface);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // device_helper is pointed at this activity before any registered helper's onCreate runs.
        device_helper.Initialize(this);
        // Registers the ObbHelper, so it gets the onCreate below.
        ObbHelper.Initialize(this);

        for (IPlatformActivity activity_interface : ActivityInterfaces) {
            activity_interface.onCreate(this, savedInstanceState);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        for (IPlatformActivity activity_interface : ActivityInterfaces) {
            activity_interface.onResume();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        for (IPlatformActivity activity_interface : ActivityInterfaces) {
            activity_interface.onStop();
        }
    }
}
