/*
 * Replacement for the APK expansion downloader library, which no registry serves: only what this
 * project calls. The type of IDownloaderClient.onDownloadProgress; this project reads nothing
 * from it.
 */
package com.google.android.vending.expansion.downloader;

public class DownloadProgressInfo {
}
