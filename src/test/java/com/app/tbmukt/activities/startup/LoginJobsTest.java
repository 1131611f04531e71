/*
 * Robolectric tests for the login screens. Each test drives the activities through their views: it
 * types into fields, selects tabs and clicks proceed, skip or submit. It then checks four things:
 * which requests reached the local TBServer held in Host.server, what was written to the default
 * Realm, the login flag and type in shared preferences, and which screen was started next. The
 * server's request list is shared across a test's steps, so most tests record its size as a mark
 * before acting and inspect only the requests after it. assertSent checks order, startedScreen and
 * waitForStart pick the next screen's intent, and assertStored looks up rows by id.
 */
package com.app.tbmukt.activities.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.tbmukt.BuildConfig;
import com.app.tbmukt.Host;
import com.app.tbmukt.R;
import com.app.tbmukt.activities.form.PatientSearchListActivity;
import com.app.tbmukt.enums.LoginTypeEnum;
import com.app.tbmukt.realmbean.RealmBlock;
import com.app.tbmukt.realmbean.RealmContactUs;
import com.app.tbmukt.realmbean.RealmDistrict;
import com.app.tbmukt.realmbean.RealmFacility;
import com.app.tbmukt.realmbean.RealmForm;
import com.app.tbmukt.realmbean.RealmFormSection;
import com.app.tbmukt.realmbean.RealmNCDInputForm;
import com.app.tbmukt.realmbean.RealmPatient;
import com.app.tbmukt.realmbean.RealmState;
import com.app.tbmukt.realmbean.RealmUser;
import com.app.tbmukt.realmbean.RealmVillage;
import com.app.tbmukt.util.SharePrefUtil;
import com.app.tbmukt.util.SharedPreference;
import com.app.tbmukt.webservice.ForceUpdateChecker;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import io.realm.Realm;
import io.realm.RealmObject;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;

import tbserver.TBServer;

/** The login screen's jobs: start, the three logins, skip, the update check and the older login screens. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    /**
     * The expected calls for a service-provider login, in "METHOD path" form as built by name().
     * The login POST comes first, then the master data, then patients and their question
     * responses. assertSent only needs these to appear in this order, so extra calls in between
     * still pass.
     */
    private static final String PROVIDER_CHAIN = "POST UserLogins/login,GET States,GET Districts,GET Blocks,GET villages,"
            + "GET Facilities,GET ContactLists,GET Forms,GET Questions,GET Patients,GET QuestionResponses";

    @Before
    public void setUp() throws Exception {
        // Called before every test. The tests still never assume the request list starts empty;
        // they read from a mark instead.
        Host.reset();
    }

    @Test
    public void appStartShowsTheThreeLoginTabs() {
        // setup() runs the activity through create, start and resume, so the tabs are already
        // built when they are read.
        MainLoginActivity activity = Robolectric.buildActivity(MainLoginActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        // The tab indexes 0, 1 and 2 are the ones loginScreen(tab) selects in the other tests.
        assertEquals(3, tabs.getTabCount());
        assertEquals(activity.getString(R.string.service_provider), tabs.getTabAt(0).getText());
        assertEquals(activity.getString(R.string.individual), tabs.getTabAt(1).getText());
        assertEquals(activity.getString(R.string.chemist_reporting), tabs.getTabAt(2).getText());
    }

    @Test
    public void serviceProviderLoginStoresTheServerDataAndOpensHome() throws Exception {
        MainLoginActivity activity = loginScreen(0);
        // Requests before this size belong to screen setup and are ignored by assertSent.
        int mark = Host.server.requests().size();
        type(activity, R.id.edtName, "anm.block");
        type(activity, R.id.edtPassword, "anm@123");
        activity.findViewById(R.id.btnProceed).performClick();
        // Fails the test unless some intent with a component is started.
        Intent next = waitForStart(activity);

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // sent.get(0) is the first request after the mark, and the next check treats it as the
        // login POST.
        List<TBServer.Request> sent = assertSent(mark, PROVIDER_CHAIN);
        assertTrue(sent.get(0).body.contains("\"username\":\"anm.block\""));
        // a block user is sent the villages of its own block only
        assertTrue(find(sent, "GET villages").query.contains("[blockId]=5f0000000000000000000021"));
        assertStored(RealmState.class, "5f0000000000000000000001");
        assertStored(RealmDistrict.class, "5f0000000000000000000011");
        assertStored(RealmBlock.class, "5f0000000000000000000021");
        assertStored(RealmVillage.class, "5f0000000000000000000031");
        assertStored(RealmFacility.class, "5f0000000000000000000041");
        assertStored(RealmContactUs.class, "5f0000000000000000000051");
        assertStored(RealmForm.class, "5e592a8bec258740aa634019");
        assertStored(RealmFormSection.class, "5f0000000000000000000061");
        assertStored(RealmPatient.class, "5f0000000000000000000071");
        assertStored(RealmNCDInputForm.class, "5f0000000000000000000081");
        Realm realm = Realm.getDefaultInstance();
        try {
            // Any village whose blockId differs from the user's block would make this count
            // non-zero.
            assertEquals(0, realm.where(RealmVillage.class).notEqualTo("blockId", "5f0000000000000000000021").count());
            // the screens read the user's state back as JSON text
            RealmUser user = realm.where(RealmUser.class).equalTo("id", "5f0000000000000000000101").findFirst();
            // getStateId() holds JSON text, not a plain id, so it is parsed before reading
            // stateName.
            assertEquals("Madhya Pradesh", new JSONObject(user.getStateId()).getString("stateName"));
        } finally {
            realm.close();
        }
        // Both the login flag and the login type are kept in shared preferences for later screens.
        assertTrue(SharePrefUtil.getISLOGIN(activity));
        assertEquals(LoginTypeEnum.ServiceProvider.toString(), SharePrefUtil.getUserLoginType(activity));
        // the password the server shows is not kept on the device
        assertEquals("", SharedPreference.getValue(activity, "password"));

        // Home is built from the captured intent so it sees the same extras. Idling the main
        // looper runs posted work before visibility is checked.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.llServiceProvider).getVisibility());
    }

    @Test
    public void serviceProviderLoginRefusals() {
        MainLoginActivity activity = loginScreen(0);
        // Baseline count of login POSTs over the whole request list; the refusals below are
        // measured against it.
        int logins = logins();
        // empty name and password: both fields say so, nothing is sent
        activity.findViewById(R.id.btnProceed).performClick();
        assertEquals(activity.getString(R.string.error_username), error(activity, R.id.ttlName));
        assertEquals(activity.getString(R.string.error_password), error(activity, R.id.ttlPassword));
        // An unchanged count proves validation stopped the click before any login request.
        assertEquals(logins, logins());

        // wrong password: the server's error text
        type(activity, R.id.edtName, "anm.block");
        type(activity, R.id.edtPassword, "wrong");
        activity.findViewById(R.id.btnProceed).performClick();
        // The toast shows the server's own message, not a string resource.
        assertTrue(Host.waitFor(() -> "login failed".equals(ShadowToast.getTextOfLatestToast())));

        // inactive user: the alert, and the user is not stored
        type(activity, R.id.edtName, "inactive.anm");
        type(activity, R.id.edtPassword, "old@123");
        activity.findViewById(R.id.btnProceed).performClick();
        assertTrue(Host.waitFor(() -> activity.getString(R.string.inactive_user).equals(Host.dialogText())));
        // Zero RealmUser rows shows the inactive answer was not saved.
        assertEquals(0, Host.count(RealmUser.class));
        // The alert's btnYes is clicked before the next attempt.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();

        // no network: the toast, and nothing is sent
        Host.noNetwork();
        type(activity, R.id.edtName, "anm.block");
        type(activity, R.id.edtPassword, "anm@123");
        activity.findViewById(R.id.btnProceed).performClick();
        assertEquals(activity.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        // Worked count: the wrong-password attempt and the inactive attempt each sent one login
        // POST (+2). The no-network attempt sent none, so the total stays at logins + 2.
        assertEquals(logins + 2, logins());
        // Null means no screen with a component was started.
        assertNull(startedScreen(activity));
        assertFalse(SharePrefUtil.getISLOGIN(activity));
    }

    @Test
    public void individualLoginOpensThePatientsCardOrTheList() {
        MainLoginActivity activity = loginScreen(1);
        // The radio button chooses which kind of number edtNumber is read as; here a 12-digit
        // Aadhaar id.
        activity.findViewById(R.id.radAAdhar).performClick();
        type(activity, R.id.edtNumber, "567856785678");
        int mark = Host.server.requests().size();
        activity.findViewById(R.id.btnProceed).performClick();
        Intent next = waitForStart(activity);

        // one hit: home with that patient's card
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // No login POST and no QuestionResponses call are expected for an individual.
        List<TBServer.Request> sent = assertSent(mark, "GET States,GET Districts,GET Blocks,GET villages,GET Facilities,"
                + "GET ContactLists,GET Forms,GET Questions,GET Patients");
        // The Patients query carries the Aadhaar id as a JSON filter.
        assertTrue(find(sent, "GET Patients").query.contains("\"aadharId\":\"567856785678\""));
        assertEquals("567856785678", SharePrefUtil.getIndividualAAdharId(activity));
        MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.llPatient).getVisibility());
        assertEquals("Kamla", ((TextView) home.findViewById(R.id.tvName)).getText().toString());

        // two patients share this mobile: the list of them
        MainLoginActivity again = loginScreen(1);
        again.findViewById(R.id.radMobile).performClick();
        type(again, R.id.edtNumber, "9812345601");
        again.findViewById(R.id.btnProceed).performClick();
        Intent list = waitForStart(again);
        assertEquals(PatientSearchListActivity.class.getName(), list.getComponent().getClassName());
        // The list screen gets the search field and value as the "key" and "value" extras.
        assertEquals("mobile", list.getStringExtra("key"));
        assertEquals("9812345601", list.getStringExtra("value"));
        assertStored(RealmPatient.class, "5f0000000000000000000071");
        assertStored(RealmPatient.class, "5f0000000000000000000073");

        // no patient has this number: the screen says so and nobody is logged in
        MainLoginActivity none = loginScreen(1);
        none.findViewById(R.id.radMobile).performClick();
        type(none, R.id.edtNumber, "9000000000");
        none.findViewById(R.id.btnProceed).performClick();
        // The toast text comes from the no_patient_forund resource, whose name is used as it
        // stands.
        assertTrue(Host.waitFor(() -> none.getString(R.string.no_patient_forund).equals(ShadowToast.getTextOfLatestToast())));
        assertNull(startedScreen(none));
        assertFalse(SharePrefUtil.getISLOGIN(none));
    }

    @Test
    public void loginsStopWithTheServerErrorWhenTheServerFails() throws Exception {
        // a login answer that is no JSON, then a failed master-data answer
        for (String route : new String[]{"POST UserLogins/login", "GET Districts"}) {
            // A route listed in failing is answered with a failure. It is removed at the end of
            // each pass, so only one route fails at a time.
            Host.server.failing.add(route);
            // Each failure is checked on both the launcher screen and the health-worker screen.
            assertLoginStops(loginScreen(0));
            assertLoginStops(Robolectric.buildActivity(HealthWorkerLoginActivity.class).setup().get());
            Host.server.failing.remove(route);
        }
        // no server: the call fails with no message of its own
        String server = System.getProperty("tbmukt.server");
        // Binding to port 0 gets a free loopback port. The socket is closed when this block ends,
        // so nothing from this test listens there while the logins run.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("tbmukt.server", "http://127.0.0.1:" + closed.getLocalPort() + "/api/");
        }
        try {
            assertLoginStops(loginScreen(0));
            assertLoginStops(Robolectric.buildActivity(HealthWorkerLoginActivity.class).setup().get());
        } finally {
            // Restored in finally so later tests reach the test server again.
            System.setProperty("tbmukt.server", server);
        }
    }

    /** Logs in; the server error is shown, the progress closed, and no next screen opens. */
    private static void assertLoginStops(Activity activity) {
        // Clearing old toasts stops a server_error toast from an earlier call satisfying the wait
        // below.
        ShadowToast.reset();
        type(activity, R.id.edtName, "anm.block");
        type(activity, R.id.edtPassword, "anm@123");
        activity.findViewById(R.id.btnProceed).performClick();
        assertTrue(Host.waitFor(() -> activity.getString(R.string.server_error).equals(ShadowToast.getTextOfLatestToast())));
        // The most recent dialog is taken to be the progress dialog opened by the click.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(startedScreen(activity));
        assertFalse(SharePrefUtil.getISLOGIN(activity));
    }

    @Test
    public void chemistLoginAsksTheOtpAndOpensTheChemistHome() {
        MainLoginActivity activity = loginScreen(2);
        type(activity, R.id.edtMobileNumber, "9812345601");
        activity.findViewById(R.id.btnProceed).performClick();
        // A filled mobile number opens the OTP dialog without leaving the screen.
        Dialog otp = ShadowDialog.getLatestDialog();
        assertTrue(otp.isShowing());
        // The mark is taken after the dialog opens, so only calls caused by the OTP submit are
        // checked.
        int mark = Host.server.requests().size();
        ((EditText) otp.findViewById(R.id.edtOP)).setText("123456");
        otp.findViewById(R.id.btnSubmit).performClick();
        Intent next = waitForStart(activity);

        // A valid submit closes the OTP dialog before home opens.
        assertFalse(otp.isShowing());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        List<TBServer.Request> sent = assertSent(mark, "GET Districts,GET Blocks,GET villages,GET Facilities,"
                + "GET ContactLists,GET Forms,GET Questions");
        // The chemist flow loads master data but neither States nor Patients.
        assertNull(find(sent, "GET States"));
        assertNull(find(sent, "GET Patients"));
        assertEquals(LoginTypeEnum.ChemistReport.toString(), SharePrefUtil.getUserLoginType(activity));
        MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.llSkipLogin).getVisibility());
        // card_view is hidden for the chemist home while the grid still has items.
        assertEquals(View.GONE, home.findViewById(R.id.card_view).getVisibility());
        assertTrue(((RecyclerView) home.findViewById(R.id.gridRecycler_view)).getAdapter().getItemCount() > 0);
    }

    @Test
    public void individualAndChemistRefusals() {
        MainLoginActivity activity = loginScreen(1);
        // Every refusal below is later checked against requests after this mark.
        int mark = Host.server.requests().size();
        // individual: an empty number is asked for, by the chosen kind
        activity.findViewById(R.id.radAAdhar).performClick();
        activity.findViewById(R.id.btnProceed).performClick();
        assertEquals(activity.getString(R.string.enter_aadhar_id), error(activity, R.id.ttlNumber));

        // chemist: an empty number is refused, no OTP dialog
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(2).select();
        // The latest dialog is captured so assertSame can show by identity that no OTP dialog was
        // added.
        Dialog before = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.btnProceed).performClick();
        assertEquals(activity.getString(R.string.please_enter_valid_number), error(activity, R.id.ttlMobileNumber));
        assertSame(before, ShadowDialog.getLatestDialog());

        // chemist: an OTP of the wrong length is refused and the dialog stays
        type(activity, R.id.edtMobileNumber, "9812345601");
        activity.findViewById(R.id.btnProceed).performClick();
        Dialog otp = ShadowDialog.getLatestDialog();
        ((EditText) otp.findViewById(R.id.edtOP)).setText("123");
        // Three digits are refused, since the OTP must be six digits long.
        otp.findViewById(R.id.btnSubmit).performClick();
        assertEquals(activity.getString(R.string.please_enter_otp),
                String.valueOf(((TextInputLayout) otp.findViewById(R.id.ttlOTP)).getError()));
        // A refused OTP leaves the dialog open for another try.
        assertTrue(otp.isShowing());

        // no network: a six-digit OTP and an individual search both stop with a toast
        Host.noNetwork();
        ((EditText) otp.findViewById(R.id.edtOP)).setText("123456");
        // Six digits pass the length check, and only then is the missing network reported.
        otp.findViewById(R.id.btnSubmit).performClick();
        assertEquals(activity.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        activity.findViewById(R.id.radMobile).performClick();
        type(activity, R.id.edtNumber, "9812345601");
        activity.findViewById(R.id.btnProceed).performClick();
        // The individual search uses its own message, internet_required_for_search, not
        // no_network.
        assertEquals(activity.getString(R.string.internet_required_for_search), ShadowToast.getTextOfLatestToast());

        // Posted work is run first, so any late request would show up in the list below.
        shadowOf(Looper.getMainLooper()).idle();
        List<TBServer.Request> sent = Host.server.requests();
        // Both lists are cut at the mark, so only requests made by this test's actions count.
        assertNull(find(sent.subList(mark, sent.size()), "GET States"));
        assertNull(find(sent.subList(mark, sent.size()), "GET Districts"));
        assertNull(startedScreen(activity));
    }

    @Test
    public void skipLoginOpensTheGuestHome() {
        MainLoginActivity activity = loginScreen(1);
        int mark = Host.server.requests().size();
        // Skip needs no credentials and sends no login POST.
        activity.findViewById(R.id.tvSkip).performClick();
        Intent next = waitForStart(activity);

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        List<TBServer.Request> sent = assertSent(mark, "GET States,GET Districts,GET Blocks,GET villages,GET Facilities,"
                + "GET ContactLists,GET Forms,GET Questions");
        assertNull(find(sent, "POST UserLogins/login"));
        assertNull(find(sent, "GET Patients"));
        assertStored(RealmState.class, "5f0000000000000000000001");
        // Skipping stores the skipLogin type but leaves the login flag false.
        assertFalse(SharePrefUtil.getISLOGIN(activity));
        assertEquals(LoginTypeEnum.skipLogin.toString(), SharePrefUtil.getUserLoginType(activity));
        MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.llSkipLogin).getVisibility());
        assertTrue(((RecyclerView) home.findViewById(R.id.gridRecycler_view)).getAdapter().getItemCount() > 0);
    }

    @Test
    public void updateDialogOnlyWhenTheInstalledVersionIsBelowTheRequiredOne() {
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        try {
            // Required equal to installed: the version is not below the minimum, so no dialog
            // appears.
            config.setRemoteValue(ForceUpdateChecker.KEY_MIN_VERSION_CODE, BuildConfig.VERSION_CODE);
            loginScreen(0);
            assertNull(Host.dialogText());

            // Required is the installed version plus one, e.g. 12 against 11, so the update dialog
            // appears.
            config.setRemoteValue(ForceUpdateChecker.KEY_MIN_VERSION_CODE, BuildConfig.VERSION_CODE + 1);
            MainLoginActivity activity = loginScreen(0);
            assertEquals("New Version Available", Host.dialogText());
            // Cancel leaves the app for the home screen and closes the login
            ShadowDialog.getLatestDialog().findViewById(R.id.btnNo).performClick();
            // Started intents are drained until one with CATEGORY_HOME appears; the loop ends at
            // null if none was started.
            Intent left = shadowOf(activity).getNextStartedActivity();
            while (left != null && !left.hasCategory(Intent.CATEGORY_HOME)) {
                left = shadowOf(activity).getNextStartedActivity();
            }
            assertNotNull(left);
            assertTrue(activity.isFinishing());

            // MainActivity runs the same check, and its dialog text comes from the
            // new_version_available resource.
            Robolectric.buildActivity(MainActivity.class).setup();
            assertEquals(activity.getString(R.string.new_version_available), Host.dialogText());
        } finally {
            // Clearing the value in finally keeps the raised minimum out of later tests.
            config.setRemoteValue(ForceUpdateChecker.KEY_MIN_VERSION_CODE, null);
        }
    }

    @Test
    public void olderLoginScreensShowTheLayoutAndLogIn() {
        // The plain LoginActivity is only checked for its three views.
        LoginActivity plain = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertNotNull(plain.findViewById(R.id.edtName));
        assertNotNull(plain.findViewById(R.id.edtPassword));
        assertNotNull(plain.findViewById(R.id.btnProceed));

        // An "error" extra at start is shown as a dialog before anything is typed.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), HealthWorkerLoginActivity.class)
                .putExtra("error", "Session expired");
        HealthWorkerLoginActivity activity = Robolectric.buildActivity(HealthWorkerLoginActivity.class, start).setup().get();
        assertEquals("Session expired", Host.dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        // a name without a password
        type(activity, R.id.edtName, "mo.block");
        activity.findViewById(R.id.btnProceed).performClick();
        // A filled name clears the name error, leaving only the password error.
        assertNull(error(activity, R.id.ttlName));
        assertEquals(activity.getString(R.string.error_password), error(activity, R.id.ttlPassword));
        // wrong password: the server's error text
        type(activity, R.id.edtPassword, "wrong");
        activity.findViewById(R.id.btnProceed).performClick();
        assertTrue(Host.waitFor(() -> "login failed".equals(ShadowToast.getTextOfLatestToast())));

        type(activity, R.id.edtPassword, "mo@123");
        int mark = Host.server.requests().size();
        activity.findViewById(R.id.btnProceed).performClick();
        Intent next = waitForStart(activity);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertSent(mark, PROVIDER_CHAIN);
        // A different user (…102) is stored than in the launcher login, with the same provider
        // chain.
        assertStored(RealmUser.class, "5f0000000000000000000102");
        assertStored(RealmPatient.class, "5f0000000000000000000071");
        assertTrue(SharePrefUtil.getISLOGIN(activity));
        assertEquals(LoginTypeEnum.ServiceProvider.toString(), SharePrefUtil.getUserLoginType(activity));
    }

    /** The launcher login screen with the given tab chosen. */
    private static MainLoginActivity loginScreen(int tab) {
        MainLoginActivity activity = Robolectric.buildActivity(MainLoginActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(tab).select();
        return activity;
    }

    /**
     * The id must point to an EditText, or the cast fails.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String error(Activity activity, int ttlId) {
        // Null when no error is set, so assertNull can check a field was accepted.
        CharSequence error = ((TextInputLayout) activity.findViewById(ttlId)).getError();
        return error == null ? null : error.toString();
    }

    /** The next screen the activity started (permission requests are passed over), or null. */
    private static Intent startedScreen(Activity activity) {
        Intent intent;
        do {
            // Each call consumes intents from the shadow's queue, so an intent returned once is
            // not seen again. Intents without a component are skipped.
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent;
    }

    private static Intent waitForStart(Activity activity) {
        // A one-element array lets the lambda save the intent it found, since a lambda may only
        // capture effectively final locals.
        Intent[] started = new Intent[1];
        assertTrue(Host.waitFor(() -> (started[0] = startedScreen(activity)) != null));
        return started[0];
    }

    private static int logins() {
        // Counts every request whose path ends in UserLogins/login over the whole list, with no
        // mark.
        return (int) Host.server.requests().stream().filter(r -> r.path.endsWith("UserLogins/login")).count();
    }

    /** Checks that the server got these calls ("METHOD collection", comma separated) in this order since mark. */
    private static List<TBServer.Request> assertSent(int mark, String calls) {
        List<TBServer.Request> sent = Host.server.requests();
        // Only requests from the mark onward are searched and returned.
        sent = sent.subList(mark, sent.size());
        // at only moves forward, so each expected call must come after the one before it. For
        // example, in [POST login, GET States, GET Zones, GET Districts], "GET Districts" is found
        // by moving at from 1 to 3.
        int at = 0;
        for (String call : calls.split(",")) {
            while (at < sent.size() && !name(sent.get(at)).equals(call)) {
                at++;
            }
            // If the scan runs off the end, the message lists the call and every request since the
            // mark.
            assertTrue("missing or out of order: " + call + " in " + sent, at < sent.size());
        }
        return sent;
    }

    private static TBServer.Request find(List<TBServer.Request> sent, String call) {
        // Returns the first request with that name, or null when none was sent.
        return sent.stream().filter(r -> name(r).equals(call)).findFirst().orElse(null);
    }

    private static String name(TBServer.Request request) {
        // Cuts off "/api/" by its length (5 characters), so "/api/States" with GET gives "GET
        // States". Every path is taken to begin with that prefix.
        return request.method + " " + request.path.substring("/api/".length());
    }

    private static void assertStored(Class<? extends RealmObject> clazz, String id) {
        // A default Realm instance is opened for the lookup and closed in finally. The failure
        // message names the class and the id.
        Realm realm = Realm.getDefaultInstance();
        try {
            assertNotNull(clazz.getSimpleName() + " " + id, realm.where(clazz).equalTo("id", id).findFirst());
        } finally {
            realm.close();
        }
    }
}
