/*
 * Starts the interval health-card sync service only when it is not already running and the network
 * is available. With no network, it instead records background sync as not done.
 */
package com.app.tbmukt.sync;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.app.tbmukt.util.SharePrefUtil;
import com.app.tbmukt.util.Utility;

class SyncHealthCards {
    private Context context;

    public SyncHealthCards(Context context) {
        this.context = context;
        if (!Utility.isMyServiceRunning(context, SyncHealthcardIntervalService.class)) {
            Log.d("Vruuuuuuu", "VruStartService");
            if (Utility.isNetworkAvailable(context)) {
                Intent intentHealthCard = new Intent(context, SyncHealthcardIntervalService.class);
                intentHealthCard.putExtra("action", "alaramRequest");
                // From Android 8.0, a start from the background must go through
                // startForegroundService, and the started service then has to call startForeground
                // promptly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ContextCompat.startForegroundService(context, intentHealthCard);
                } else {
                    context.startService(intentHealthCard);
                }
            } else {
                // no network: mark background sync as not done
                SharePrefUtil.saveBackgroundSyncDone(context, false);
            }
        }
    }
}
