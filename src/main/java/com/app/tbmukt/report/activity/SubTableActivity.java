package com.app.tbmukt.report.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.app.tbmukt.R;
import com.app.tbmukt.report.adapter.SubTableAdapter;
import com.app.tbmukt.util.Constants;
import com.inqbarna.tablefixheaders.TableFixHeaders;

/**
 * Sub-level report table of ASHA rows; a row opens AshaTableActivity. The "date" extra, when
 * ReportDateSelection sends one, is shown as the subtitle.
 */
public class SubTableActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_table);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(R.mipmap.back);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.app_name));
            getSupportActionBar().setSubtitle(getIntent().getStringExtra(Constants.DATE));
        }
        TableFixHeaders tableFixHeaders = findViewById(R.id.table);
        tableFixHeaders.setAdapter(new SubTableAdapter(this));
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
