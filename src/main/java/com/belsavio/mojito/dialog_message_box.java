/*
 * Shows a modal one-button alert from any thread and reports the button press to the caller's
 * Handler as an empty message with what 0, leaving the follow-up to whoever handles that message.
 */
package com.belsavio.mojito;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;

/**
 * A dialog with a title, a message and one button; pressing the button sends a message to the
 * handler.
 */
public class dialog_message_box {
    public static void showMessageBox (final String title, final String message, final Handler handler, final Activity activity) {
        // Posting to the UI thread lets worker or native threads call this, since the dialog must
        // be built and shown there; the method returns before the dialog appears.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handler.sendEmptyMessage(0);
                            }
                        })
                        .show();
            }
        });
    }
}
