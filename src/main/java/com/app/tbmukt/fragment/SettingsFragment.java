package com.app.tbmukt.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.tbmukt.R;
import com.app.tbmukt.activities.startup.MainActivity;
import com.app.tbmukt.util.Constants;
import com.app.tbmukt.util.SharedPreference;
import com.app.tbmukt.util.Utility;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import java.util.Locale;

/**
 * Drawer settings page: the last sync date and a button that runs MainActivity's sync.
 */
public class SettingsFragment extends BaseFragment {
    private TextView tvLastSync;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        tvLastSync = rootView.findViewById(R.id.tvLastSync);
        rootView.findViewById(R.id.btnSync).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Works only when MainActivity hosts this fragment; any other host fails the cast.
                Utility.animateView(view);
                ((MainActivity) getActivity()).syncData();
            }
        });
        return rootView;
    }

    /**
     * Re-read on every resume, so a sync finished meanwhile shows its date.
     */
    @Override
    public void onResume() {
        super.onResume();
        showLastSync();
    }

    /**
     * Shows the stored last sync date; MainActivity calls it when a sync completes.
     */
    public void showLastSync() {
        // Stored by SharePrefUtil.saveLastSyncDate in this pattern.
        String lastSync = SharedPreference.getValue(getActivity(), Constants.LAST_SYNC_DATE);
        String text = getString(R.string.settings_never_synced);
        // A missing or empty value shows the never-synced text.
        if (Utility.isValidString(lastSync)) {
            try {
                // The stored value is read as UTC. The print below has no zone set, so it shows
                // the device's own zone.
                DateTimeFormatter stored = DateTimeFormat.forPattern(Constants.utc_format1);
                // English month names, to match DATE_FORMAT as the other screens show it.
                text = DateTimeFormat.forPattern(Constants.DATE_FORMAT + " HH:mm").withLocale(Locale.ENGLISH)
                        .print(stored.withZoneUTC().parseMillis(lastSync));
            } catch (IllegalArgumentException e) {
                // A value that does not fit the stored pattern is shown raw rather than hidden.
                text = lastSync;
            }
        }
        // Needs the view made in onCreateView, so it may only be called while the fragment's view
        // exists.
        tvLastSync.setText(getString(R.string.settings_last_sync, text));
    }
}
