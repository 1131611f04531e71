/*
 * Exists only to carry an alert that asks for location to be turned on. The alert is built and
 * shown in onCreate, and each of its two buttons dismisses it and then finishes this activity.
 */
package com.app.tbmukt.location;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.app.tbmukt.R;

/**
 * Asks the user to turn location on. OK opens the location settings; either answer closes this
 * screen, and the caller checks again when it resumes.
 */
public class GpsDialogActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Because the alert is not cancelable, back and outside taps are ignored and the screen
        // ends only through one of its buttons.
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.gps_disabled_msg))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Settings is started before finish, so leaving settings returns to the
                        // caller rather than to this alert.
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        finish();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel opens nothing, so location stays off until the caller asks again.
                        dialog.dismiss();
                        finish();
                    }
                })
                .show();
    }
}
