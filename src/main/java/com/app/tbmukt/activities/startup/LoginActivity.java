/*
 * Shows the same login layout as HealthWorkerLoginActivity, drawn full screen behind the status
 * and navigation bars, and attaches no listeners or other logic.
 */
package com.app.tbmukt.activities.startup;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.app.tbmukt.R;

public class LoginActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        setContentView(R.layout.activity_healthwoker_login);
    }







}
