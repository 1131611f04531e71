/*
 * Drives the report screens under Robolectric. Each test logs in a user through Host, chooses a
 * date in ReportDateSelection and follows the Intent its button sends to the first report table. A
 * report screen is built from that same Intent, so what it carries reaches the table; the test
 * checks this through the action bar subtitle. The helper cell finds a cell of the TableFixHeaders
 * by its exact text and fails when there is none. The helper tap clicks a cell, checks which
 * activity the click started and builds it, so that a district user can be followed down to
 * blocks, sub areas and ASHAs, while a block user starts at the ASHA table.
 */
package com.app.tbmukt.report.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.tbmukt.Host;
import com.app.tbmukt.R;
import com.inqbarna.tablefixheaders.TableFixHeaders;


import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

/** The reports: the date choice and the fixed-header tables with their drill-down. */
@RunWith(RobolectricTestRunner.class)
public class ReportJobsTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = Host.reset();
    }

    /** The table's cell that shows the text. */
    private static View cell(Activity activity, String text) {
        // The cast only checks that the view is a TableFixHeaders; the search itself needs no more
        // than ViewGroup.
        ViewGroup table = (TableFixHeaders) activity.findViewById(R.id.table);
        // Only the views the table holds as children at this moment are searched.
        for (int i = 0; i < table.getChildCount(); i++) {
            // Every child is expected to hold an android.R.id.text1 TextView; a child without one
            // makes label null and the test fails with a NullPointerException.
            TextView label = table.getChildAt(i).findViewById(android.R.id.text1);
            // The whole text must match, surrounding spaces included, which is why some row names
            // below carry a leading or trailing space.
            if (text.equals(label.getText().toString())) {
                return table.getChildAt(i);
            }
        }
        // Throwing makes each lookup an assertion too, so a bare call such as the one for "1610"
        // checks that the value is shown.
        throw new AssertionError("no cell " + text);
    }

    /** Taps the row's name cell and opens the screen it starts. */
    private static Activity tap(Activity activity, String row, Class<? extends Activity> next) {
        cell(activity, row).performClick();
        // Host.started gives the Intent the activity started, or null when it started none.
        Intent intent = Host.started(activity);
        assertEquals(next.getName(), intent.getComponent().getClassName());
        // The next screen is built from the very Intent the tap sent, so it sees the same extras.
        return Robolectric.buildActivity(next, intent).setup().get();
    }

    @Test
    public void dateChoiceOpensDistrictTableAndRowsDrillDown() throws Exception {
        Host.login(app, "dto.district", "dto@123");
        ReportDateSelection selection = Robolectric.buildActivity(ReportDateSelection.class).setup().get();
        TextView date = selection.findViewById(R.id.tvDate);
        // The default is today in the "dd MMM yyyy" form with English month names, so this check
        // holds on any day and under any default locale.
        assertEquals(DateTimeFormat.forPattern("dd MMM yyyy").withLocale(Locale.ENGLISH).print(new LocalDate()),
                date.getText().toString());
        date.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at zero, so (2026, 0, 5) is 5 January 2026.
        picker.updateDate(2026, 0, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main looper's pending tasks lets the dialog's date callback update the text
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("05 Jan 2026", date.getText().toString());

        selection.findViewById(R.id.btnShowReport).performClick();
        Intent intent = Host.started(selection);
        assertEquals(DistrictTableActivity.class.getName(), intent.getComponent().getClassName());
        DistrictTableActivity districts = Robolectric.buildActivity(DistrictTableActivity.class, intent).setup().get();
        // The date chosen in the picker reaches the district table as its subtitle.
        assertEquals("05 Jan 2026", districts.getSupportActionBar().getSubtitle());
        String[] headers = app.getResources().getStringArray(R.array.header_list);
        cell(districts, headers[0]);
        cell(districts, headers[5]);
        // The totals row adds up the districts
        cell(districts, "1610");

        // The totals row leads nowhere; a district to its blocks, a block to its ASHAs, an ASHA on
        cell(districts, "Total").performClick();
        // A click on the totals row starts no activity.
        assertNull(Host.started(districts));
        Activity blocks = tap(districts, "Mandi", BlockTableActivity.class);
        cell(blocks, "7110");
        Activity sub = tap(blocks, " Kothi ", SubTableActivity.class);
        Activity asha = tap(sub, "ASHA Kot ", AshaTableActivity.class);
        cell(asha, "ASHA Rohin ");
    }

    @Test
    public void blockUserStartsAtAshaTable() throws Exception {
        Host.login(app, "anm.block", "anm@123");
        ReportDateSelection selection = Robolectric.buildActivity(ReportDateSelection.class).setup().get();
        selection.findViewById(R.id.btnShowReport).performClick();
        Intent intent = Host.started(selection);
        assertEquals(AshaTableActivity.class.getName(), intent.getComponent().getClassName());
        AshaTableActivity asha = Robolectric.buildActivity(AshaTableActivity.class, intent).setup().get();
        // The ASHA table's subtitle must equal whatever date the selection screen showed, which
        // here is today's default.
        assertEquals(((TextView) selection.findViewById(R.id.tvDate)).getText(), asha.getSupportActionBar().getSubtitle());
        cell(asha, "337");
    }
}
