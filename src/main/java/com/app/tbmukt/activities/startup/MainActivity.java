/*
 * Hosts the navigation-drawer home screen. onCreate reads the login state from shared preferences,
 * sets which drawer entries are visible, schedules a half-hourly sync broadcast for logged-in
 * users, shows the home fragment, starts a force-update check, requests facilities and contacts
 * when online, and starts location tracking. Every drawer choice goes through selectDrawerItem,
 * which either swaps a fragment into content_main or launches another screen. preMenuId remembers
 * the last checked entry so that a cancelled logout or language dialog can restore it. A manual
 * sync starts a service and listens for its broadcasts to close the progress dialog.
 */
package com.app.tbmukt.activities.startup;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.app.tbmukt.R;
import com.app.tbmukt.activities.about.AboutTBActivity;
import com.app.tbmukt.activities.about.ContactUSActivity;
import com.app.tbmukt.activities.about.UsefulLinksActivity;
import com.app.tbmukt.activities.form.PatientSearchActivity;
import com.app.tbmukt.enums.AccessUpToDesignation;
import com.app.tbmukt.enums.LoginTypeEnum;
import com.app.tbmukt.fragment.FAQFragment;
import com.app.tbmukt.fragment.HomeFragment;
import com.app.tbmukt.fragment.SettingsFragment;
import com.app.tbmukt.location.ITBUserLocationListener;
import com.app.tbmukt.location.TBGPSLocationTrack;
import com.app.tbmukt.realmbean.RealmController;
import com.app.tbmukt.report.activity.ReportDateSelection;
import com.app.tbmukt.sync.SyncHealthcardIntervalService;
import com.app.tbmukt.sync.SyncReceiver;
import com.app.tbmukt.util.LanguageEnum;
import com.app.tbmukt.util.SharePrefUtil;
import com.app.tbmukt.util.SharedPreference;
import com.app.tbmukt.util.Utility;
import com.app.tbmukt.webservice.ForceUpdateChecker;
import com.app.tbmukt.webservice.IHttpTask;
import com.app.tbmukt.webservice.webserviceutil.TBWebserviceUtil;
import com.app.tbmukt.webservice.webserviceutil.TaskId;
import com.google.android.material.navigation.NavigationView;

/**
 * This is Main home activity contains all the fragments in it.
 */

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, ForceUpdateChecker.OnUpdateNeededListener, IHttpTask, ITBUserLocationListener {
    /**
     * Request code for every startActivityForResult call here; onActivityResult never compares it,
     * so returning from any of those screens reselects home.
     */
    private static final int GO_NEXT = 1002;
    /**
     * Handed to TBGPSLocationTrack in reqGPSLOC; onActivityResult does not distinguish it from
     * GO_NEXT.
     */
    private static final int REQ_LOCATION_SETTINGS = 8001;
    /**
     * Set by the first back press and cleared 2000 ms later by a posted Runnable; a second press
     * inside that window leaves the app.
     */
    private boolean doubleBackToExitPressedOnce = false;
    /**
     * Read once in onCreate, before the options menu is built, so onCreateOptionsMenu can choose
     * which menu resource to inflate.
     */
    private String loginType;
    private DataSyncReceiver dataSyncReceiver;
    /**
     * Created lazily in startSyncService and reused on later syncs; it is registered for the
     * "syncSettingData" action each time a sync starts.
     */
    private DataRefreshReceiver dataRefreshReceiver;
    /**
     * Latches true after the first sync-done toast, so DataSyncReceiver shows that toast at most
     * once per activity instance.
     */
    private boolean isToastShown;
    private NavigationView navigationView;
    /**
     * Created in startSyncService and dismissed by showRefreshProgress(false) when the refresh
     * receiver reports completion, an error or logout.
     */
    private ProgressDialog progressDialog;
    /**
     * Holds the most recent fix delivered through userLocation.
     */
    private Location appLocation;

    /**
     * Id of the drawer entry last recorded by selectDrawerItem; onCreate sets it to nav_home
     * through that method. The logout and language dialogs receive it so that No or Cancel can
     * re-check it, and refresh passes it on as an extra.
     */
    private int preMenuId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // Must be read before onCreateOptionsMenu runs, which happens after onCreate.
        loginType = SharePrefUtil.getUserLoginType(this);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle is attached only when the layout has a drawer; syncState then matches the
        // toolbar indicator to the drawer's current open or closed state.
        if (drawer != null) {
            drawer.setDrawerListener(toggle);
        }
        toggle.syncState();
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.app_name));
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
        }

        // Visibility has to be set before home is selected, so the drawer opens with the right
        // entries.
        showItem();
        // The alarm exists only for logged-in users; logout removes it again through cancelAlarm.
        if (SharePrefUtil.getISLOGIN(this)) {
            scheduleAlarm();
        }

        // Going through the same path as a drawer tap puts HomeFragment into content_main, checks
        // the item and records preMenuId.
        MenuItem menuItem = navigationView.getMenu().findItem(R.id.nav_home);
        selectDrawerItem(menuItem);

        initializeFirebase();

        // Both requests run only with a network; their results come back through onResponse and
        // onFailure of this activity.
        if (Utility.isNetworkAvailable(this)) {
            getFacilityResponse();
            getContactUsResponse();
        }
        // Fixes from the tracker arrive later through userLocation.
        reqGPSLOC();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Runs for every request code and result, so each return from a launched screen replaces
        // the current fragment with a fresh HomeFragment and closes the drawer.
        if (navigationView != null) {
            MenuItem menuItem = navigationView.getMenu().findItem(R.id.nav_home);
            selectDrawerItem(menuItem);
        }
    }

    /**
     * Shows or hides the drawer menu items based on the login state and login type
     */

    private void showItem() {
        // Re-reads the view so the method does not depend on onCreate having assigned the field
        // first.
        navigationView = findViewById(R.id.nav_view);
        Menu menu = navigationView.getMenu();

        // Logged in: logout and settings are shown and login is hidden. In the logged-out branch
        // login is hidden as well, so this method never shows nav_login.
        if (SharePrefUtil.getISLOGIN(this)) {
            menu.findItem(R.id.nav_logout).setVisible(true);
            menu.findItem(R.id.nav_settings).setVisible(true);
            menu.findItem(R.id.nav_login).setVisible(false);

            // Service providers always get the report entry; patient search is added only when
            // their access level is BLOCK.
            if (LoginTypeEnum.ServiceProvider.equalsName(SharePrefUtil.getUserLoginType(this))) {
                if (AccessUpToDesignation.BLOCK.equalsName(SharePrefUtil.getUserAccessUpto(this))) {
                    menu.findItem(R.id.nav_patient).setVisible(true);
                }
                menu.findItem(R.id.report).setVisible(true);
            } else if (!LoginTypeEnum.ChemistReport.equalsName(SharePrefUtil.getUserLoginType(this))
                    && LoginTypeEnum.Individual.equalsName(SharePrefUtil.getUserLoginType(this))) {
                menu.findItem(R.id.nav_settings).setVisible(false);
            }

        } else {
            menu.findItem(R.id.nav_logout).setVisible(false);
            menu.findItem(R.id.nav_settings).setVisible(false);
            menu.findItem(R.id.nav_login).setVisible(false);
        }
    }

    /**
     * this method Trap Back pressed by user for exit
     */
    @Override
    public void onBackPressed() {
        // Example: a press at 0 s shows the toast, and a press at 1.5 s exits; a second press at
        // 2.5 s finds the flag already reset and shows the toast again.
        if (doubleBackToExitPressedOnce) {
           exitApp();
        } else {
            doubleBackToExitPressedOnce = true;
            Toast.makeText(this, getString(R.string.back_msg), Toast.LENGTH_SHORT).show();
            // The Handler posts to the main looper, so the reset runs on the UI thread that also
            // reads the flag.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    /**
     * Brings the launcher to the front in a new task without calling finish, so this activity
     * stays alive in its own task.
     */
    private void exitApp() {
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Returning true lets the navigation view display the tapped item as selected.
        selectDrawerItem(item);
        return true;
    }

    /**
     * this function handle all the clicks on the menu
     *
     * @param menuItem MenuItem
     */
    public void selectDrawerItem(MenuItem menuItem) {
        // fragmentClass stays null for entries that open a screen or a dialog, so no fragment
        // transaction happens for them.
        Class fragmentClass = null;
        Bundle bundle = new Bundle();
        switch (menuItem.getItemId()) {
            case R.id.nav_home:
                fragmentClass = HomeFragment.class;
                bundle = new Bundle();
                // preMenuId is updated for home, patient, about, FAQ, language and settings;
                // login, logout, contact, useful links and report leave it unchanged.
                preMenuId = R.id.nav_home;
                break;
            case R.id.nav_patient:
                Intent intent = new Intent(this, PatientSearchActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                preMenuId = R.id.nav_patient;
                break;
            case R.id.nav_login:
                Intent intentLogin = new Intent(this, MainLoginActivity.class);
                intentLogin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // On return, onActivityResult reselects home.
                startActivityForResult(intentLogin, GO_NEXT);
                break;
            case R.id.nav_logout:
                // The dialog gets the id from before this tap, so No can re-check that entry
                // instead of logout.
                showLogoutAlert(preMenuId);
                break;
            case R.id.nav_contact:
                Intent contactus = new Intent(this, ContactUSActivity.class);
                contactus.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(contactus, GO_NEXT);
                break;
            case R.id.nav_about:
                Intent tbabout = new Intent(this, AboutTBActivity.class);
                tbabout.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(tbabout, GO_NEXT);
                preMenuId = R.id.nav_about;
                break;
            case R.id.nav_faq:
                fragmentClass = FAQFragment.class;
                preMenuId = R.id.nav_faq;
                break;
            case R.id.nav_useful_links:
                Intent usefullink = new Intent(this, UsefulLinksActivity.class);
                usefullink.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(usefullink, GO_NEXT);
                break;
            case R.id.nav_language:
                // The old id is passed before preMenuId becomes nav_language, so Cancel restores
                // the entry that was checked before.
                showLanguageAlert(preMenuId);
                preMenuId = R.id.nav_language;
                break;
            case R.id.nav_settings:
                fragmentClass = SettingsFragment.class;
                preMenuId = R.id.nav_settings;
                break;
            case R.id.report:
                Intent reportIntent = new Intent(this, ReportDateSelection.class);
                reportIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(reportIntent, GO_NEXT);
                break;
        }
        Fragment fragment = null;
        if (fragmentClass != null) {
            try {
                // newInstance needs a public no-argument constructor; any failure leaves fragment
                // null, so nothing is replaced but the drawer still closes.
                fragment = (Fragment) fragmentClass.newInstance();
            } catch (Exception e) {
                // do nothing.
            }
        }

        // Insert the fragment by replacing any existing fragment
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (null != fragment) {
            // Fragments get an empty argument bundle; the home case only replaces it with another
            // empty one.
            fragment.setArguments(bundle);
            // commit schedules the replacement asynchronously instead of running it at once.
            fragmentManager.beginTransaction().replace(R.id.content_main, fragment, "").commit();
            // Highlight the selected item
            menuItem.setChecked(true);
        }
        // The drawer closes for every entry, including those that start another activity or open a
        // dialog.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer != null) {
            drawer.closeDrawer(GravityCompat.START);
        }
    }

    /**
     * this function Show alert Dialog for logout
     *
     * @param preMenuId previous item id for handling item from menu
     */
    private void showLogoutAlert(final int preMenuId) {
        final RealmController realmController = new RealmController();
        // Logout stops here while any record is still waiting to sync, so the clearRealm call
        // below runs only when nothing is pending.
        if (realmController.isAnySyncPending(this)) {
            Toast.makeText(this, getString(R.string.please_sync), Toast.LENGTH_SHORT).show();
        } else {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.dialog);
            TextView message = dialog.findViewById(R.id.text_dialog);
            message.setText(getString(R.string.logout_msg));
            Button yesBtn = dialog.findViewById(R.id.btnYes);
            yesBtn.setText(getString(R.string.yes));
            yesBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utility.animateView(v);
                    dialog.dismiss();

                    // Order: clear local data, cancel the alarm, then start login with CLEAR_TASK
                    // and NEW_TASK so this task's activities are removed, stop the sync service,
                    // and finish.
                    new RealmController().clearRealm(MainActivity.this);
                    cancelAlarm();
                    Intent mainLoginIntent = new Intent(MainActivity.this, MainLoginActivity.class);
                    mainLoginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mainLoginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    mainLoginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(mainLoginIntent);
                    stopService(new Intent(MainActivity.this, SyncHealthcardIntervalService.class));
                    finish();

                }
            });

            Button noBtn = dialog.findViewById(R.id.btnNo);
            noBtn.setVisibility(View.VISIBLE);
            noBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utility.animateView(v);
                    dialog.dismiss();
                    // An id of 0 comes from the toolbar logout and means there is no drawer entry
                    // to restore; an id with no matching item makes findItem return null, and the
                    // catch absorbs the resulting exception.
                    if (preMenuId != 0 && navigationView != null) {
                        try {
                            navigationView.getMenu().findItem(preMenuId).setChecked(true);
                        } catch (NullPointerException e1) {
                            // No action required
                        }
                    }
                }
            });

            try {
                dialog.show();
            } catch (Exception ex) {
                Utility.catchException(ex);
            }
        }
    }

    /**
     * this function cancels the background sync alarm if user logout
     */
    private void cancelAlarm() {
        // Cancelling works only if this PendingIntent matches the one from scheduleAlarm: the same
        // request code and the same target component. Intent matching ignores extras, so the
        // missing "alaramRequest" extra does not matter.
        PendingIntent sender = PendingIntent.getBroadcast(this, 10101010, new Intent(this.getApplicationContext(), SyncReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
    }

    /**
     * this method Change Language on ChangeType
     *
     * @param preMenuId menu item's id
     */
    private void showLanguageAlert(final int preMenuId) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so only a language choice or Cancel closes the dialog.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_language);
        RadioGroup rdGroup = dialog.findViewById(R.id.rd_group);

        // Any saved value other than english pre-checks Hindi. The pre-check happens before the
        // listeners are attached, so it does not trigger a save or a refresh.
        if (SharedPreference.getValue(this, "language").equalsIgnoreCase(LanguageEnum.english.toString())) {
            RadioButton rdEnglish = dialog.findViewById(R.id.rd_english);
            rdEnglish.setChecked(true);
        } else {
            RadioButton rdHindi = dialog.findViewById(R.id.rd_hindi);
            rdHindi.setChecked(true);
        }

        dialog.findViewById(R.id.rd_english).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the language and restarts the activity so the chosen language takes
                // effect.
                Utility.saveLanguage(MainActivity.this, LanguageEnum.english.toString());
                dialog.dismiss();
                refresh();
            }
        });


        dialog.findViewById(R.id.rd_hindi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.saveLanguage(MainActivity.this, LanguageEnum.hindi.toString());
                dialog.dismiss();
                refresh();
            }
        });

        // A clicked button can fire both this and its click listener; the language is saved the
        // same way twice and refresh is called twice, but starts the activity only once.
        rdGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rd_english:
                        Utility.saveLanguage(MainActivity.this, LanguageEnum.english.toString());
                        break;
                    case R.id.rd_hindi:
                        Utility.saveLanguage(MainActivity.this, LanguageEnum.hindi.toString());
                        break;
                }
                dialog.dismiss();
                refresh();
            }

        });

        Button btnCancel = dialog.findViewById(R.id.btnCancel);

        btnCancel.setVisibility(View.VISIBLE);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.animateView(v);

                dialog.dismiss();

                // Unlike the logout dialog, this checks findItem for null instead of catching the
                // exception.
                if (preMenuId != 0 && navigationView != null && navigationView.getMenu().findItem(preMenuId) != null) {
                    navigationView.getMenu().findItem(preMenuId).setChecked(true);
                }


            }
        });


        dialog.show();

    }

    /**
     * this function Force user to update app if minimum version update
     */
    private void initializeFirebase() {
        // The checker reports back through onUpdateNeeded on this activity.
        ForceUpdateChecker.with(this).onUpdateNeeded(this).check();
    }

    private void reqGPSLOC() {
        // The tracker is not kept in a field; this activity serves as both the context and the
        // listener that receives fixes.
        new TBGPSLocationTrack(this, this, REQ_LOCATION_SETTINGS);
    }

    @Override
    public void userLocation(Location location) {
        this.appLocation = location;
    }

    /**
     * this function show AlertDialog for download onDownload Update
     */
    public void showDialog(Activity activity, String msg, final boolean isBack) {
        // The dialog cannot be dismissed by back or an outside tap, so only its two buttons close
        // it.
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog);

        TextView text = dialog.findViewById(R.id.text_dialog);
        text.setText(msg);

        Button dialogButton = dialog.findViewById(R.id.btnYes);
        dialogButton.setText(getString(R.string.update_version));

        Button dialogButtonNo = dialog.findViewById(R.id.btnNo);
        dialogButtonNo.setText(getString(R.string.cancel));
        dialogButtonNo.setVisibility(View.VISIBLE);

        dialogButtonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.animateView(v);
                dialog.dismiss();

                // onUpdateNeeded passes true, so Cancel sends the user to the home screen and
                // finishes. Unlike exitApp, this intent carries no NEW_TASK flag.
                if (isBack) {
                    Intent startMain = new Intent(Intent.ACTION_MAIN);
                    startMain.addCategory(Intent.CATEGORY_HOME);
                    startActivity(startMain);
                    finish();
                }
            }
        });

        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.animateView(v);

                dialog.dismiss();
                // The market: scheme needs a store app to handle it; without one nothing opens,
                // and the activity finishes either way.
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.app.tbmukt"));
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    Utility.catchException(e);
                }
                finish();
            }
        });

        dialog.show();
    }

    public void refresh() {
        // The new instance is started after finish so the saved language is applied;
        // overridePendingTransition(0, 0) suppresses the switch animation. A second call while
        // finishing starts no second instance.
        if (isFinishing())
            return;
        finish();
        Intent intent = new Intent(this, MainActivity.class);
        overridePendingTransition(0, 0);
        // The extra carries the last drawer entry into the new instance.
        intent.putExtra("preSelectedMenuId", preMenuId);

        overridePendingTransition(0, 0);
        startActivity(intent);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        // Individual logins inflate activity_home_menu with menu_home hidden; every other login
        // type inflates the logout menu with action_logout hidden.
        if (LoginTypeEnum.Individual.equalsName(loginType)) {
            menuInflater.inflate(R.menu.activity_home_menu, menu);
            menu.findItem(R.id.menu_home).setVisible(false);
        } else {
            menuInflater.inflate(R.menu.logout, menu);
            menu.findItem(R.id.action_logout).setVisible(false);
        }


        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The keyboard is hidden before any option is handled.
        Utility.hideSoftKeyboard(this, null);
        switch (item.getItemId()) {
            case R.id.action_logout:
                // 0 tells showLogoutAlert there is no drawer entry to re-check on No.
                showLogoutAlert(0);
                break;


            case android.R.id.home:
                DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);

                // The home button toggles the drawer directly, opening it when closed and closing
                // it when open.
                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START);
                } else {
                    drawerLayout.openDrawer(Gravity.START);
                }
                Utility.hideSoftKeyboard(this);

                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /*******************************call facility and contact apis*******************************************************/
    private void getFacilityResponse() {
        TBWebserviceUtil tbWebserviceUtil = new TBWebserviceUtil(this, this);
        // 1008 and 1009 are the task ids passed back to onResponse and onFailure to identify
        // the request; both callbacks ignore them here.
        tbWebserviceUtil.getFacilities(TaskId.TASK_ID_GET_FACILITIES);
    }

    private void getContactUsResponse() {
        TBWebserviceUtil tbWebserviceUtil = new TBWebserviceUtil(this, this);
        tbWebserviceUtil.getContact(TaskId.TASK_ID_GET_CONTACTS);

    }

    /**
     * this function marks the sync as done when the activity resumes
     */
    @Override
    protected void onResume() {
        super.onResume();
        boolean isSyncDone = SharedPreference.getBoolValue(this, "syncDone");
        long totalCount = SharedPreference.getLongValue(MainActivity.this, "syncCount");
        if (!isSyncDone && totalCount <= 3000) {
            SharePrefUtil.saveSyncDone(this, true);
        }
        SharePrefUtil.saveSyncDone(this, true);
    }

    @Override
    protected void onDestroy() {
        // Reset before super.onDestroy so the next launch starts with background sync marked as
        // not done.
        SharePrefUtil.saveBackgroundSyncDone(MainActivity.this, false);
        super.onDestroy();
    }

    /**
     * this function schedules the repeating sync alarm
     */
    private void scheduleAlarm() {
        // Construct an intent that will execute the SyncReceiver
        Intent intent = new Intent(getApplicationContext(), SyncReceiver.class);
        // The extra key is spelled as the receiver reads it. It does not count in PendingIntent
        // matching, which is why cancelAlarm can omit it.
        intent.putExtra("alaramRequest", 1);

        // Create a PendingIntent to be triggered when the alarm goes off
        final PendingIntent pIntent = PendingIntent.getBroadcast(this, 10101010, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Setup periodic alarm every half hour
        long firstMillis = System.currentTimeMillis();

        AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);

        // The first broadcast fires immediately and then roughly every 30 minutes. RTC_WAKEUP
        // wakes the device, and the inexact repeat lets the system batch or delay deliveries.
        alarm.setInexactRepeating(AlarmManager.RTC_WAKEUP, firstMillis, AlarmManager.INTERVAL_HALF_HOUR, pIntent);
    }

    @Override
    public void onUpdateNeeded(final boolean updateNeeded) {

        // Only a needed update shows the dialog; false does nothing.
        if (updateNeeded) {
            showDialog(this, getString(R.string.new_version_available), true);
        }
    }

    /**
     * this function starts syncing data with the server when allowed
     */
    public void syncData() {
        Utility.firebaseLogEvent("Sync Data to Server", "Sync Data to Server", "Sync Data to Server");
        // Example: syncDone true, online and syncInProcess false starts the service. If
        // syncInProcess is true, it is reset to false and a toast is shown, so the next call will
        // start a sync.
        if (SharedPreference.getBoolValue(this, "syncDone")) {
            if (!Utility.isNetworkAvailable(this)) {
                SharedPreference.saveBoolValue(this, "syncInProcess", false);
                showToastMessage(getString(R.string.no_network));
            } else {
                boolean syncInProcess = SharedPreference.getBoolValue(this, "syncInProcess");
                if (!syncInProcess) {
                    startSyncService();
                } else {
                    SharedPreference.saveBoolValue(this, "syncInProcess", false);
                    showToastMessage(getString(R.string.sync_in_progress));
                }
            }
        } else {
            SharedPreference.saveBoolValue(this, "syncInProcess", false);
            showToastMessage(getString(R.string.sync_in_progress));
        }
    }

    /**
     * The running-service check prevents a second progress dialog and a second start while a sync
     * is already running.
     */
    private void startSyncService() {
        if (!Utility.isMyServiceRunning(this, SyncHealthcardIntervalService.class)) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.syncing_data));
            progressDialog.show();
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            Intent intent = new Intent(this, SyncHealthcardIntervalService.class);
            intent.putExtra("action", "syncSettingData");
            // From API 26 a background start must be a foreground start, and the service then has
            // to promote itself to the foreground.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                ContextCompat.startForegroundService(this, intent);
            else
                startService(intent);
            if (dataRefreshReceiver == null) {
                dataRefreshReceiver = new DataRefreshReceiver();
            }
            // The filter action matches the "action" extra sent to the service, and
            // DataRefreshReceiver handles its broadcasts.
            IntentFilter filter = new IntentFilter();
            filter.addAction("syncSettingData");
            registerReceiver(dataRefreshReceiver, filter);
            // Passing true leaves the dialog as it is; only false dismisses it.
            showRefreshProgress(true);
        } else {
            showToastMessage(getString(R.string.sync_in_progress));
        }
    }

    @Override
    public void onResponse(Integer taskId, String responseString, boolean isSuccess) {
    }

    private void setSyncDate() {
        // The last-sync label is refreshed only when SettingsFragment is the fragment currently in
        // content_main.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_main);
        if (fragment instanceof SettingsFragment) {
            ((SettingsFragment) fragment).showLastSync();
        }
    }

    @Override
    public void onFailure(Integer taskId, Throwable throwable, String responseString) {
    }

    private class DataSyncReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundleData = intent.getExtras();
            // A non-empty error shows that error as a toast. Otherwise, syncDone shows a one-time
            // confirmation per instance; any other broadcast changes nothing visible, since
            // showProgress has an empty body.
            String syncError = bundleData.getString("syncError");
            if (Utility.isValidString(syncError)) {
                showProgress(true);
                Utility.showToastMessage(MainActivity.this, syncError);
            } else if (bundleData.getBoolean("syncDone")) {
                showProgress(true);
                if (!isToastShown) {
                    isToastShown = true;
                    Utility.showToastMessage(MainActivity.this, getString(R.string.indicator_sync_msg));
                }
                showProgress(false);
            } else {
                showProgress(true);
            }
        }
    }

    private void showProgress(boolean makeProgressNow) {
    }

    private class DataRefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundleData = intent.getExtras();
            String syncError = bundleData.getString("syncError");
            // Logout is checked before the generic error branch, so a "logout" error closes the
            // dialog without a toast.
            if ("logout".equalsIgnoreCase(syncError)) {
                showRefreshProgress(false);
            } else if (Utility.isValidString(syncError)) {
                showRefreshProgress(false);
                Utility.showToastMessage(MainActivity.this, syncError);
            } else if (bundleData.getBoolean("syncCompleted")) {
                setSyncDate();
                Utility.showToastMessage(MainActivity.this, getString(R.string.sync_completed));
                showRefreshProgress(false);
            } else {
                showRefreshProgress(true);
            }
        }
    }

    private void showRefreshProgress(boolean makeProgressNow) {

        // Only a false argument has an effect: it dismisses the dialog if one was created.
        if (!makeProgressNow) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    void showToastMessage(String message) {

        // The last sync date is saved only when the message equals the localized sync_completed
        // text, ignoring case.
        if (getString(R.string.sync_completed).equalsIgnoreCase(message)) {
            SharePrefUtil.saveLastSyncDate(this);
        }

        Utility.showToastMessage(this, message);
    }


}
