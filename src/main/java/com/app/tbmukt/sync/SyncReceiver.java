/*
 * Starts a sync by constructing SyncHealthCards when a broadcast arrives while the network is
 * available and its "alaramRequest" extra is 1.
 */
package com.app.tbmukt.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.app.tbmukt.util.Utility;

public class SyncReceiver extends BroadcastReceiver {

    public static final int REQUEST_CODE = 10101010;

    @Override
    public void onReceive(final Context context, Intent intent) {

        if (Utility.isNetworkAvailable(context)){
            // Defaults to 1, so a null intent or a missing extra still triggers the sync.
            int requestCode = 1;
            if(intent != null){
                requestCode = intent.getIntExtra("alaramRequest", 1);
            }
            if(requestCode == 1){
                new SyncHealthCards(context);
            }
        }
    }


}
