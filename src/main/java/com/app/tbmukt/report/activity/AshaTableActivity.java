package com.app.tbmukt.report.activity;

import com.app.tbmukt.report.adapter.SubTableAdapter;
import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;

/**
 * Last report level: the ASHA rows of SubTableAdapter. The "date" extra, when ReportDateSelection
 * sends one, is shown as the subtitle.
 */
public class AshaTableActivity extends DistrictTableActivity {

    @Override
    protected BaseTableAdapter createAdapter() {
        return new SubTableAdapter(this);
    }
}
