/*
 * Replacement for the APK expansion downloader library, which no registry serves: only what this
 * project calls. The downloader service: once started it asks Google Play's licensing server for
 * the expansion file's address. That server can't be had, so the licence check here always
 * refuses and the service ends in STATE_FAILED_UNLICENSED; it downloads nothing.
 */
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.google.android.vending.expansion.downloader.IDownloaderClient;

public abstract class DownloaderService extends Service {
    private static final String TAG = "DownloaderService";

    private int state = IDownloaderClient.STATE_IDLE;
    private Messenger client;

    /** A client's message names its Messenger in replyTo; it is told the current state at once. */
    private final Messenger serviceMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            client = msg.replyTo;
            report();
        }
    });

    /** The app's public key, for the licence check. */
    public abstract String getPublicKey();

    @Override
    public IBinder onBind(Intent intent) {
        return serviceMessenger.getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NetworkInfo network = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

        if (network == null || !network.isConnected()) {
            setState(IDownloaderClient.STATE_PAUSED_NETWORK_UNAVAILABLE);
        } else {
            setState(IDownloaderClient.STATE_FETCHING_URL);
            if (!isLicensed(getPublicKey())) {
                setState(IDownloaderClient.STATE_FAILED_UNLICENSED);
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /**
     * Stands for Google Play's licensing server, which would check this app's licence against the
     * key and answer with the file's address. It can't be had: the check always refuses.
     */
    private boolean isLicensed(String publicKey) {
        Log.w(TAG, "No licensing server: the licence check refuses");
        return false;
    }

    private void setState(int newState) {
        state = newState;
        report();
    }

    private void report() {
        if (client != null) {
            try {
                client.send(Message.obtain(null, 0, state, 0));
            } catch (RemoteException e) {
                Log.e(TAG, "The client is gone", e);
                client = null;
            }
        }
    }
}
