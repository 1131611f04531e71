package com.app.tbmukt.report.activity;

/**
 * Last report level: the ASHA rows of SubTableAdapter. The "date" extra, when ReportDateSelection
 * sends one, is shown as the subtitle.
 */
public class AshaTableActivity extends SubTableActivity {
}
