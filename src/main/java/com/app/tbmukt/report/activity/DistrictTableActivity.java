package com.app.tbmukt.report.activity;

import android.os.Bundle;

import com.app.tbmukt.R;
import com.app.tbmukt.parent.ParentActivity;
import com.app.tbmukt.report.adapter.DistrictTableAdapter;
import com.app.tbmukt.util.Constants;
import com.inqbarna.tablefixheaders.TableFixHeaders;
import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;

/**
 * District report table; a district row opens BlockTableActivity. The "date" extra, when
 * ReportDateSelection sends one, is shown as the subtitle.
 */
public class DistrictTableActivity extends ParentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_table);
        setHeader();
        // The action bar can be absent, so the subtitle is set only when it exists. A missing
        // "date" extra gives a null subtitle.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setSubtitle(getIntent().getStringExtra(Constants.DATE));
        }
        TableFixHeaders tableFixHeaders = findViewById(R.id.table);
        // createAdapter runs inside onCreate, after setContentView. An override must not depend on
        // fields that a subclass sets later.
        tableFixHeaders.setAdapter(createAdapter());
    }

    /**
     * The table of this report level; each level below overrides it.
     */
    protected BaseTableAdapter createAdapter() {
        // Subclasses override this to swap the adapter and keep the rest of the screen.
        return new DistrictTableAdapter(this);
    }
}
