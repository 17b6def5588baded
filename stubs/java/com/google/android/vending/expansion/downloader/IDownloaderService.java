/*
 * Replacement for the APK expansion downloader library, which no registry serves: only what this
 * project calls. The service as its clients see it.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderService {
    /** From now on the service reports its state to clientMessenger. */
    void onClientUpdated(Messenger clientMessenger);
}
