package com.app.tbmukt.report.activity;

import com.app.tbmukt.report.adapter.SubTableAdapter;
import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;

/**
 * Sub-level report table of ASHA rows; a row opens AshaTableActivity. The "date" extra, when
 * ReportDateSelection sends one, is shown as the subtitle.
 */
public class SubTableActivity extends DistrictTableActivity {

    /**
     * Only the adapter differs. Layout, header and subtitle come from
     * DistrictTableActivity.onCreate.
     */
    @Override
    protected BaseTableAdapter createAdapter() {
        return new SubTableAdapter(this);
    }
}
