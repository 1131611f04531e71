package com.app.tbmukt.activities.about;

import android.os.Bundle;

import com.app.tbmukt.R;
import com.app.tbmukt.parent.ParentActivity;

/**
 * Shows the join-us page; no intent extras are read.
 */
public class JoinUsActivity extends ParentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_us);
        setHeader();
    }
}
