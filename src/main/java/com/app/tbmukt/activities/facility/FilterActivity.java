package com.app.tbmukt.activities.facility;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.app.tbmukt.R;

/**
 * Shows a fixed layout only; no intent extras or saved state are read.
 */
public class FilterActivity extends AppCompatActivity {
    private boolean isPopupVisible;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_us);
    }
}
