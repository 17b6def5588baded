/*
 * Replacement for the APK expansion downloader library, which no registry serves: only what this
 * project calls. The client's end of the connection to the downloader service.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

public interface IStub {
    /** The Messenger through which the service reaches the client. */
    Messenger getMessenger();

    void connect(Context c);

    void disconnect(Context c);
}
