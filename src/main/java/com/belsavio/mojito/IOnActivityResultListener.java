/*
 * Declares one callback that receives an activity result's request code, result code and intent
 * data.
 */
package com.belsavio.mojito;

import android.content.Intent;

interface IOnActivityResultListener {
    void onActivityResult(int request_code, int result_code, Intent data);
}
