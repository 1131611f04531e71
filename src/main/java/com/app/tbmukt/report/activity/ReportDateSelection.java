package com.app.tbmukt.report.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.app.tbmukt.R;
import com.app.tbmukt.enums.AccessUpToDesignation;
import com.app.tbmukt.parent.ParentActivity;
import com.app.tbmukt.util.Constants;
import com.app.tbmukt.util.SharePrefUtil;
import com.app.tbmukt.util.Utility;

/**
 * Report date choice, today by default, shown as "dd MMM yyyy". The button opens the table the
 * user's access level starts at, as the home risk-table link does, with the date in "date".
 */
public class ReportDateSelection extends ParentActivity {
    private TextView tvDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_date);
        setHeader();
        tvDate = findViewById(R.id.tvDate);
        // This text is both what is shown and the value sent on. Whatever it holds is passed to
        // the table.
        setTodaysDate(tvDate);
        tvDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens at the date currently shown.
                showDatePicker(tvDate.getText().toString(), tvDate, false);
            }
        });
        findViewById(R.id.btnShowReport).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.animateView(view);
                // Block-level access starts at the ASHA table; every other level at the district
                // table.
                Intent intent = new Intent(ReportDateSelection.this, DistrictTableActivity.class);
                // The access level is read from SharePrefUtil, not from RealmUser. Any other
                // value, or none, opens the district table.
                if (AccessUpToDesignation.BLOCK.equalsName(SharePrefUtil.getUserAccessUpto(ReportDateSelection.this))) {
                    intent = new Intent(ReportDateSelection.this, AshaTableActivity.class);
                }
                // The date is sent as the shown text, not as a Date. The tables display it
                // unchanged as their subtitle.
                intent.putExtra(Constants.DATE, tvDate.getText().toString());
                startActivity(intent);
            }
        });
    }
}
