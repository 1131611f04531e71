package com.app.tbmukt.parent;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.app.tbmukt.R;
import com.app.tbmukt.custom_dialog.CustomDialog;
import com.app.tbmukt.util.Constants;
import com.app.tbmukt.util.Utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Base of the form and patient screens: the action bar with the back arrow, toasts, the date fields
 * and the one-button message dialog.
 */
public class ParentActivity extends AppCompatActivity {

    /**
     * Dates are shown as "dd MMM yyyy" in English, the form the screens parse back.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.ENGLISH);

    /**
     * Does nothing when the activity has no action bar.
     */
    public void setHeader() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.mipmap.back);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.app_name));
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow acts as back, so any onBackPressed override applies to it too.
        onBackPressed();
        return true;
    }

    /**
     * May be called from any thread; the toast is shown on the UI thread.
     */
    public void showToastMessage(String message) {
        Utility.showToastMessage(this, message);
    }

    /**
     * Shows today's date; the tag holds the Date shown.
     */
    public void setTodaysDate(TextView textView) {
        if (textView != null) {
            Date today = new Date();
            textView.setText(dateFormat.format(today));
            // Readers of the tag cast it to Date.
            textView.setTag(today);
        }
    }

    /**
     * Opens a date picker on the date shown in textView (today when there is none); the picked
     * date is shown and kept as its tag. With noFutureDate, days after today cannot be picked.
     */
    public void showDatePicker(String date, final TextView textView, boolean noFutureDate) {
        Calendar calendar = Calendar.getInstance();
        // A field still showing the pattern text itself counts as empty. A date that fails to
        // parse leaves the picker on today.
        if (Utility.isValidString(date) && !Constants.DATE_FORMAT.equals(date)) {
            try {
                calendar.setTime(dateFormat.parse(date));
            } catch (ParseException e) {
                Utility.catchException(e);
            }
        }
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // Only year, month and day are set, so the tagged Date carries the time of day of
                // the pick, not midnight.
                Calendar picked = Calendar.getInstance();
                // month comes 0-based from the picker, as Calendar expects.
                picked.set(year, month, dayOfMonth);
                textView.setText(dateFormat.format(picked.getTime()));
                textView.setTag(picked.getTime());
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        if (noFutureDate) {
            // Today is the last day that can be picked.
            datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        }
        datePickerDialog.show();
    }

    /**
     * Shows msg with one button; with isFinish the button also closes the activity.
     */
    public void showDialog(final Activity activity, String msg, final boolean isFinish) {
        // A null activity shows nothing, as CustomDialog returns at once.
        CustomDialog.showDialog(activity, msg, isFinish);
    }

    /**
     * Only checks; the permission is never requested here.
     */
    public boolean isStoragePermissionGranted() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }
}
