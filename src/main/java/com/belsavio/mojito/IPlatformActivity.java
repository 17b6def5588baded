package com.belsavio.mojito;

import android.os.Bundle;

/**
 * A helper that follows the activity's lifecycle once it is handed to
 * platform_application_android.addActivityInterface.
 */
public abstract class IPlatformActivity {
    public abstract void onCreate(platform_application_android activity, Bundle savedInstanceState);

    public abstract void onResume ();

    public abstract void onStop ();
}
