package com.app.tbmukt.report.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.app.tbmukt.R;
import com.app.tbmukt.enums.AccessUpToDesignation;
import com.app.tbmukt.util.Constants;
import com.app.tbmukt.util.SharePrefUtil;
import com.app.tbmukt.util.Utility;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import java.util.Locale;

/**
 * Report date choice, today by default, shown as "dd MMM yyyy". The button opens the table the
 * user's access level starts at, as the home risk-table link does, with the date in "date".
 */
public class ReportDateSelection extends AppCompatActivity {
    private final DateTimeFormatter dateFormatter =
            DateTimeFormat.forPattern(Constants.DATE_FORMAT).withLocale(Locale.ENGLISH);
    private TextView tvDate;
    private LocalDate selectedDate = new LocalDate();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_date);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(R.mipmap.back);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.app_name));
        }
        tvDate = findViewById(R.id.tvDate);
        tvDate.setText(dateFormatter.print(selectedDate));
        tvDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // DatePickerDialog months run 0 to 11, joda's 1 to 12.
                new DatePickerDialog(ReportDateSelection.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker dp, int year, int monthOfYear, int dayOfMonth) {
                        selectedDate = new LocalDate(year, monthOfYear + 1, dayOfMonth);
                        tvDate.setText(dateFormatter.print(selectedDate));
                    }
                }, selectedDate.getYear(), selectedDate.getMonthOfYear() - 1, selectedDate.getDayOfMonth()).show();
            }
        });
        findViewById(R.id.btnShowReport).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.animateView(view);
                // Block-level access starts at the ASHA table; every other level at the district
                // table.
                Intent intent = new Intent(ReportDateSelection.this, DistrictTableActivity.class);
                if (AccessUpToDesignation.BLOCK.equalsName(SharePrefUtil.getUserAccessUpto(ReportDateSelection.this))) {
                    intent = new Intent(ReportDateSelection.this, AshaTableActivity.class);
                }
                intent.putExtra(Constants.DATE, tvDate.getText().toString());
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
