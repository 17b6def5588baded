package com.belsavio.mojito;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * The service that downloads the main expansion file; ObbHelper starts it and hands it the key
 * read from version.properties.
 */
public class ObbDownloaderService extends DownloaderService {
    private static String PublicKey;

    public static void SetPublicKey (String public_key) {
        PublicKey = public_key;
    }

    @Override
    public String getPublicKey () {
        return (PublicKey);
    }
}
