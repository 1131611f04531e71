package com.app.tbmukt.report.activity;

import com.app.tbmukt.report.adapter.PHITableAdapter;
import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;

/**
 * Block report table of PHI rows; a row opens SubTableActivity. The "date" extra, when
 * ReportDateSelection sends one, is shown as the subtitle.
 */
public class BlockTableActivity extends DistrictTableActivity {

    /**
     * Only the adapter differs. Layout, header and subtitle come from
     * DistrictTableActivity.onCreate.
     */
    @Override
    protected BaseTableAdapter createAdapter() {
        return new PHITableAdapter(this);
    }
}
