/*
 * Robolectric tests drive MainActivity through its startup and drawer jobs: asking for fine
 * location and storing each fix, scheduling the half-hourly sync alarm after login, routing drawer
 * items to activities or fragments, switching language through a restart, refusing logout while a
 * patient is unsynced, and filling the home page for each login type. Before each test setUp calls
 * Host.reset, and a test may then store a login with login() before building a fresh MainActivity
 * through main(). Started intents are popped from the activity shadow one at a time, so each
 * click's intent is read before the next click queues another.
 */
package com.app.tbmukt.activities.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.app.tbmukt.Host;
import com.app.tbmukt.R;
import com.app.tbmukt.activities.about.AboutTBActivity;
import com.app.tbmukt.activities.about.AdvertisingActivity;
import com.app.tbmukt.activities.about.ContactUSActivity;
import com.app.tbmukt.activities.about.JoinUsActivity;
import com.app.tbmukt.activities.about.TBSymptomsActivity;
import com.app.tbmukt.activities.about.UsefulLinksActivity;
import com.app.tbmukt.activities.facility.FacilityActivity;
import com.app.tbmukt.activities.form.FormActivity;
import com.app.tbmukt.activities.form.PatientSearchActivity;
import com.app.tbmukt.enums.FormEnumId;
import com.app.tbmukt.enums.LoginTypeEnum;
import com.app.tbmukt.fragment.FAQFragment;
import com.app.tbmukt.fragment.HomeFragment;
import com.app.tbmukt.fragment.SettingsFragment;
import com.app.tbmukt.location.GpsDialogActivity;
import com.app.tbmukt.realmbean.RealmController;
import com.app.tbmukt.realmbean.RealmPatient;
import com.app.tbmukt.report.activity.AshaTableActivity;
import com.app.tbmukt.report.activity.ReportDateSelection;
import com.app.tbmukt.sync.SyncHealthcardIntervalService;
import com.app.tbmukt.sync.SyncReceiver;
import com.app.tbmukt.util.SharePrefUtil;
import com.app.tbmukt.util.SharedPreference;
import com.github.mikephil.charting.charts.BarChart;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;

import io.realm.Realm;

import java.util.List;
import java.util.Locale;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The jobs of the main screen: location, the drawer, language, logout and the home page. */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {

    /**
     * The Application handed back by Host.reset; alarms() and the preference checks read from it.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test builds its activities on the Application returned
        // here.
        app = Host.reset();
    }

    /**
     * Stores a login as MainLoginActivity does: the server's login answer through
     * RealmController.saveUserResponse, the server's patients and villages in Realm, the login flags.
     */
    public static void login(Context context, String username, String password, LoginTypeEnum type) throws Exception {
        Host.login(context, username, password);
        RealmController controller = new RealmController();
        List<?> patients = Host.server.store("Patients");
        // The lock is held while Gson walks the list, so another thread that also synchronizes on
        // it cannot change it mid-serialization.
        synchronized (patients) {
            controller.savePatientResponse(new Gson().toJson(patients));
        }
        List<?> villages = Host.server.store("villages");
        synchronized (villages) {
            controller.saveVillageResponse(new Gson().toJson(villages));
        }
        // These two flags are what the tests below vary: the type string chosen here decides
        // whether the home page shows the provider dashboard, the individual card and grid, or the
        // chemist grid.
        SharePrefUtil.saveISLOGIN(context, true);
        SharePrefUtil.saveUserLoginType(context, type.toString());
    }

    /**
     * setup() runs create, start and resume; idling the main looper afterwards runs whatever those
     * steps posted, so fragments and location callbacks are in place before any assertion.
     */
    private static MainActivity main() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Menu drawer(MainActivity activity) {
        return ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
    }

    /**
     * Drawer clicks commit fragment transactions asynchronously, so the looper is idled before
     * reading which fragment now fills content_main.
     */
    private static Fragment shown(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_main);
    }

    /**
     * Consumes the next started intent; gives null when nothing was started or the intent names no
     * component, such as an implicit action intent.
     */
    private static Class<?> next(android.app.Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null || intent.getComponent() == null ? null : classOf(intent);
    }

    /**
     * A class name that cannot be loaded fails the test as an AssertionError instead of a checked
     * exception.
     */
    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** The location MainActivity.userLocation was handed last. */
    private static Location heard(MainActivity activity) {
        // Read by reflection from the private field; it stays null until the activity has received
        // a fix.
        return ReflectionHelpers.getField(activity, "appLocation");
    }

    @Test
    public void locationAsksPermissionThenHandsFixesToMainAndStore() {
        MainActivity activity = main();
        // First launch without the permission granted: the activity asks for fine location with
        // request code 8001, and neither the activity nor the stored preference holds a location
        // yet.
        assertEquals(8001, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(SharePrefUtil.getLastLocation(app));
        assertNull(heard(activity));

        // After granting and giving GPS a last-known fix of 23.25, 77.41, a new activity picks
        // that fix up at start and hands it both to appLocation and to the stored last location.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, Host.fix(23.25, 77.41));
        activity = main();
        assertEquals(23.25, heard(activity).getLatitude(), 1e-6);
        assertEquals(77.41, SharePrefUtil.getLastLocation(app).getLongitude(), 1e-6);

        // A new fix at 23.63 must replace 23.25 in both places once the looper has delivered it.
        locations.simulateLocation(Host.fix(23.63, 77.43));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(23.63, heard(activity).getLatitude(), 1e-6);
        assertEquals(23.63, SharePrefUtil.getLastLocation(app).getLatitude(), 1e-6);

        // GPS off: the prompt opens the location settings
        GpsDialogActivity prompt = Robolectric.buildActivity(GpsDialogActivity.class).setup().get();
        // The prompt shows gps_disabled_msg in an AlertDialog; its positive button starts the
        // location-source settings screen and finishes the prompt.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(prompt.getString(R.string.gps_disabled_msg), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(prompt).getNextStartedActivity().getAction());
        assertTrue(prompt.isFinishing());
    }

    @Test
    public void drawerRoutesEachItemAndLoggedInStartSchedulesSync() throws Exception {
        // A guest gets no sync alarm and no logout or settings
        MainActivity guest = main();
        // Without a stored login the activity schedules no alarm and keeps logout and settings
        // hidden in the drawer.
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertFalse(drawer(guest).findItem(R.id.nav_logout).isVisible());
        assertFalse(drawer(guest).findItem(R.id.nav_settings).isVisible());

        login(app, "anm.block", "anm@123", LoginTypeEnum.ServiceProvider);
        MainActivity activity = main();
        // After login the activity schedules a repeating alarm every half hour whose PendingIntent
        // targets SyncReceiver.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_HALF_HOUR, alarm.interval);
        assertEquals(SyncReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        Menu menu = drawer(activity);
        assertTrue(menu.findItem(R.id.nav_logout).isVisible());
        assertFalse(menu.findItem(R.id.nav_login).isVisible());
        assertTrue(shown(activity) instanceof HomeFragment);
        // Parallel arrays: tapping items[i] must start screens[i], so a new drawer entry needs an
        // entry at the same index in both.
        int[] items = {R.id.nav_patient, R.id.report, R.id.nav_contact, R.id.nav_about, R.id.nav_useful_links};
        Class<?>[] screens = {PatientSearchActivity.class, ReportDateSelection.class, ContactUSActivity.class,
                AboutTBActivity.class, UsefulLinksActivity.class};
        for (int i = 0; i < items.length; i++) {
            assertTrue(menu.findItem(items[i]).isVisible());
            // performIdentifierAction fires the NavigationView's selection listener just as a tap
            // on the item would.
            menu.performIdentifierAction(items[i], 0);
            assertEquals(screens[i], next(activity));
        }
        // These three entries swap the fragment in content_main instead of starting an activity,
        // and home brings HomeFragment back.
        menu.performIdentifierAction(R.id.nav_faq, 0);
        assertTrue(shown(activity) instanceof FAQFragment);
        menu.performIdentifierAction(R.id.nav_settings, 0);
        assertTrue(shown(activity) instanceof SettingsFragment);
        menu.performIdentifierAction(R.id.nav_home, 0);
        assertTrue(shown(activity) instanceof HomeFragment);
    }

    @Test
    public void languageChoiceIsSavedAndAppliedOnRestart() {
        MainActivity activity = main();
        // Runs Hindi first and English second, so the second pass switches back away from the
        // locale the first pass applied.
        for (String[] choice : new String[][]{{"hi", "rd_hindi"}, {"en", "rd_english"}}) {
            drawer(activity).performIdentifierAction(R.id.nav_language, 0);
            Dialog dialog = ShadowDialog.getLatestDialog();
            int id = "hi".equals(choice[0]) ? R.id.rd_hindi : R.id.rd_english;
            // Picking a radio button must close the dialog, save the language code, finish this
            // activity and start MainActivity again.
            dialog.findViewById(id).performClick();
            assertFalse(dialog.isShowing());
            assertTrue(activity.isFinishing());
            assertEquals(choice[0], SharePrefUtil.getLanguage(app));
            Intent restart = shadowOf(activity).getNextStartedActivity();
            assertEquals(MainActivity.class, classOf(restart));
            // The restarted activity is built from the exact intent the old one started, and its
            // configuration must list the chosen language first.
            activity = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
            assertEquals(new Locale(choice[0]).getLanguage(),
                    activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
        }
    }

    @Test
    public void logoutIsRefusedWhileDataIsUnsyncedElseClearsDataAndReturnsToLogin() throws Exception {
        login(app, "anm.block", "anm@123", LoginTypeEnum.ServiceProvider);
        // A patient stored with isSync false; while it exists, logout must show only the
        // please_sync toast.
        String offline = "{\"id\":\"offline-logout-1\",\"firstName\":\"Unsynced\",\"isSync\":false}";
        Host.put(RealmPatient.class, offline);
        SharePrefUtil.saveUserLastLocation(app, Host.fix(23.25, 77.41));
        MainActivity activity = main();
        Dialog before = ShadowDialog.getLatestDialog();
        drawer(activity).performIdentifierAction(R.id.nav_logout, 0);
        assertEquals(activity.getString(R.string.please_sync), ShadowToast.getTextOfLatestToast());
        // Reference equality: the latest dialog is still the same object, so the refused logout
        // opened no confirmation dialog.
        assertTrue(before == ShadowDialog.getLatestDialog());
        assertFalse(activity.isFinishing());

        // The same patient id stored again with isSync true; with that patient marked synced,
        // logout now goes on to its confirmation dialog.
        Host.put(RealmPatient.class, offline.replace("false", "true"));
        drawer(activity).performIdentifierAction(R.id.nav_logout, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.logout_msg), ((TextView) dialog.findViewById(R.id.text_dialog)).getText().toString());
        // Confirming must empty the patients in Realm, cancel every alarm, stop
        // SyncHealthcardIntervalService, start MainLoginActivity and finish this activity.
        dialog.findViewById(R.id.btnYes).performClick();

        Realm realm = Realm.getDefaultInstance();
        assertEquals(0, realm.where(RealmPatient.class).findAll().size());
        realm.close();
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertEquals(SyncHealthcardIntervalService.class.getName(),
                shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        Intent toLogin = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainLoginActivity.class, classOf(toLogin));
        assertTrue(activity.isFinishing());
        // The login flag and the stored keys are checked only after the login screen has started,
        // so the test holds whether MainActivity or MainLoginActivity clears them.
        Robolectric.buildActivity(MainLoginActivity.class, toLogin).setup();
        assertFalse(SharePrefUtil.getISLOGIN(app));
        // the user's access, designation and last place go with the login
        for (String key : new String[]{"accessUpTo", "userDesignation", "latitude", "longitude"}) {
            // The key doubles as the failure message, so a failing run names the key that was not
            // cleared.
            assertEquals(key, "", SharedPreference.getValue(app, key));
        }
    }

    @Test
    public void homeShowsProviderDashboardAndChart() throws Exception {
        login(app, "anm.block", "anm@123", LoginTypeEnum.ServiceProvider);
        // The provider panel is shown and the guest panel hidden; tvDrVisit holds the count, a
        // newline, then the label, here starting with 1000, and the chart's first data set has
        // four bars.
        MainActivity activity = main();
        View home = shown(activity).getView();
        assertEquals(View.VISIBLE, home.findViewById(R.id.llServiceProvider).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.llSkipLogin).getVisibility());
        assertTrue(((TextView) home.findViewById(R.id.tvDrVisit)).getText().toString()
                .startsWith("1000\n" + activity.getString(R.string.num_of_screnneing)));
        BarChart chart = home.findViewById(R.id.chart_risk_asha);
        assertEquals(4, chart.getData().getDataSets().get(0).getEntryCount());
        // Block access opens the ASHA table
        home.findViewById(R.id.tvRiskAshaTable).performClick();
        assertEquals(AshaTableActivity.class, next(activity));
    }

    @Test
    public void homeGridRoutesForIndividualAndChemist() throws Exception {
        // An Individual login with a saved Aadhaar id shows the patient card: name, an id ending
        // in ":1001", phone and district.
        login(app, "anm.block", "anm@123", LoginTypeEnum.Individual);
        SharePrefUtil.saveIndividualAAdharId(app, "123412341234");
        MainActivity activity = main();
        View home = shown(activity).getView();
        assertEquals(View.VISIBLE, home.findViewById(R.id.llPatient).getVisibility());
        assertEquals("Ramesh", ((TextView) home.findViewById(R.id.tvName)).getText().toString());
        assertTrue(((TextView) home.findViewById(R.id.tvID)).getText().toString().endsWith(":1001"));
        assertEquals("9812345601", ((TextView) home.findViewById(R.id.tvPhone)).getText().toString());
        assertEquals("Nazirabad", ((TextView) home.findViewById(R.id.tvDistrict)).getText().toString());

        // The expected target of each grid tile in order; null marks the tile that opens a web
        // address through ACTION_VIEW instead of a class, and the grid must hold exactly these 8
        // tiles.
        Class<?>[] screens = {TBSymptomsActivity.class, FacilityActivity.class, AboutTBActivity.class, JoinUsActivity.class,
                ContactUSActivity.class, UsefulLinksActivity.class, FormActivity.class, null};
        // Laid out first so that getChildAt(i) returns a view for every tile.
        RecyclerView grid = layOut(home);
        assertEquals(screens.length, grid.getAdapter().getItemCount());
        for (int i = 0; i < screens.length; i++) {
            grid.getChildAt(i).findViewById(R.id.cardItems).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (screens[i] == null) {
                assertEquals(Intent.ACTION_VIEW, intent.getAction());
                assertTrue(intent.getDataString().startsWith("https://pfms.nic.in/"));
            } else {
                assertEquals(screens[i], classOf(intent));
            }
            // The form tile passes form id GR together with the Aadhaar id saved above.
            if (screens[i] == FormActivity.class) {
                assertEquals(FormEnumId.GR.toString(), intent.getStringExtra("formId"));
                assertEquals("123412341234", intent.getStringExtra("aadharId"));
            }
        }
        // The banner opens AdvertisingActivity and names the banner image in its extra.
        home.findViewById(R.id.tvB_).performClick();
        Intent banner = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdvertisingActivity.class, classOf(banner));
        assertEquals("banner_image", banner.getStringExtra("capturedImageName"));

        // The chemist's grid ends in the chemist form
        SharePrefUtil.saveUserLoginType(app, LoginTypeEnum.ChemistReport.toString());
        activity = main();
        home = shown(activity).getView();
        assertEquals(View.GONE, home.findViewById(R.id.card_view).getVisibility());
        grid = layOut(home);
        assertEquals(7, grid.getAdapter().getItemCount());
        grid.getChildAt(6).findViewById(R.id.cardItems).performClick();
        Intent form = shadowOf(activity).getNextStartedActivity();
        assertEquals(FormActivity.class, classOf(form));
        assertEquals(FormEnumId.CHEM_R.toString(), form.getStringExtra("formId"));
    }

    @Test
    public void homeCardOfAnIndividualWithoutAadhaarShowsPhoneAndVillage() throws Exception {
        login(app, "anm.block", "anm@123", LoginTypeEnum.Individual);
        // A patient with a Nikshay id and no Aadhaar id; once its Nikshay id is saved, the card
        // must still show that patient's phone and the district of its village id.
        Host.put(RealmPatient.class, "{\"id\":\"5f00000000000000000000e9\",\"firstName\":\"Mohan\",\"mobile\":\"9812345609\","
                + "\"nikshayId\":\"1009\",\"villageId\":\"5f0000000000000000000031\"}");
        SharePrefUtil.saveIndividualNikshayId(app, "1009");
        View home = shown(main()).getView();
        assertEquals("9812345609", ((TextView) home.findViewById(R.id.tvPhone)).getText().toString());
        assertEquals("Nazirabad", ((TextView) home.findViewById(R.id.tvDistrict)).getText().toString());
    }

    /** Lays the grid out tall enough to hold every tile. */
    private static RecyclerView layOut(View home) {
        // Measuring exactly at 1000 by 20000 pixels and laying out at that size makes the
        // RecyclerView bind a child for every adapter position, not only those fitting a default
        // size; the assertion fails early if the last tile still has no view.
        RecyclerView grid = home.findViewById(R.id.gridRecycler_view);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1000, 20000);
        assertNotNull(grid.getChildAt(grid.getAdapter().getItemCount() - 1));
        return grid;
    }
}
