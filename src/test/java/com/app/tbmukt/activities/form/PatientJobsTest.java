/*
 * Tests patient search, the result list, a patient's forms screen and the health-card history
 * under Robolectric, against Host's local server. Each test calls seed itself with the account and
 * login type it needs. seed clears Realm and reloads it from the seed.json file bundled next to
 * TBServer, so every test starts from the same rows whatever the live server holds. The search
 * helper fills in one search mode and submits it, listOf builds the result screen and lays out its
 * list, and pick taps an option in the shared picker dialog. seed and pick are package-visible
 * statics that FormJobsTest also uses.
 */
package com.app.tbmukt.activities.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.tbmukt.Host;
import com.app.tbmukt.R;
import com.app.tbmukt.activities.reports.HealthCardHistoryActivity;
import com.app.tbmukt.activities.startup.MainActivity;
import com.app.tbmukt.bean.SpinnerList;
import com.app.tbmukt.enums.DesignationEnum;
import com.app.tbmukt.enums.FormEnumId;
import com.app.tbmukt.enums.LoginTypeEnum;
import com.app.tbmukt.realmbean.RealmController;
import com.app.tbmukt.realmbean.RealmNCDInputForm;
import com.app.tbmukt.realmbean.RealmPatient;
import com.app.tbmukt.realmbean.RealmVillage;
import com.app.tbmukt.util.LanguageEnum;
import com.app.tbmukt.util.SharePrefUtil;
import com.app.tbmukt.util.SharedPreference;
import com.app.tbmukt.util.Utility;
import com.google.gson.JsonParser;
import com.inqbarna.tablefixheaders.TableFixHeaders;
import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;

import io.realm.Realm;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tbserver.TBServer;

/** Patient search, the result list, a patient's forms and the health-card history (jobs 19-21, 26). */
@RunWith(RobolectricTestRunner.class)
public class PatientJobsTest {

    @Before
    public void setUp() throws Exception {
        // Only Host is started here, because each test seeds Realm with its own login.
        Host.start();
    }

    /**
     * Stores the server stand-in's places, forms, questions, patients and answers into Realm
     * through RealmController, and the user of a real login answer, as the login does (none for a
     * null username: chemists and individuals log in without a user account).
     */
    static void seed(String username, String password, LoginTypeEnum loginType) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        RealmController realmController = new RealmController();
        // Clearing Realm first removes rows written by earlier tests, so the counts asserted later
        // see only the seed plus what the test itself adds.
        realmController.clearRealm(context);
        // Each call receives the JSON text of one top-level member of seed.json.
        realmController.saveDistrictResponse(context, rows("Districts"));
        realmController.saveBlockResponse(context, rows("Blocks"));
        realmController.saveVillageResponse(rows("villages"));
        realmController.saveFormResponse(context, rows("Forms"));
        realmController.saveQuestionResponse(context, rows("Questions"));
        realmController.savePatientResponse(rows("Patients"));
        realmController.saveNCDInputResponse(rows("QuestionResponses"));
        // A null username skips the login entirely, so no user row is stored.
        if (username != null) {
            Host.login(context, username, password);
        }
        // The login type is stored on its own. Tests later overwrite it with saveUserLoginType to
        // change how taps are routed, without logging in again.
        SharePrefUtil.saveUserLoginType(context, loginType.toString());
        // English, as picked in the menu (no default is stored before a pick)
        Utility.saveLanguage(context, LanguageEnum.english.toString());
    }

    /** The server stand-in's seed rows (other tests of the JVM may have changed its live rows). */
    private static String rows(String collection) throws Exception {
        // seed.json is read from the classpath and parsed again for every collection. An unknown
        // collection name makes get return null and the call fail.
        try (Reader seed = new InputStreamReader(TBServer.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(seed).getAsJsonObject().get(collection).toString();
        }
    }

    /** Opens a picker and taps the option. */
    static void pick(View opener, String option) {
        // Clicking the opener shows a picker dialog whose options are in list_popup.
        opener.performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.list_popup);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Builds each option's view from the adapter instead of reading the list's visible
            // children, so options past the visible area are still found.
            View item = list.getAdapter().getView(i, null, list);
            if (option.equals(text(item, R.id.tvCheckedItem))) {
                // Position and id are both given as i. Only the first matching option is tapped.
                list.performItemClick(item, i, i);
                return;
            }
        }
        throw new AssertionError("no option " + option);
    }

    /**
     * Chooses the search mode with its radio button, types the value into that mode's field and
     * submits. The caller then reads the started Intent or the latest toast.
     */
    private static PatientSearchActivity search(int radio, int field, String value) {
        PatientSearchActivity activity = Robolectric.buildActivity(PatientSearchActivity.class).setup().get();
        activity.findViewById(radio).performClick();
        ((EditText) activity.findViewById(field)).setText(value);
        activity.findViewById(R.id.btnSaveNext).performClick();
        return activity;
    }

    private static RecyclerView listOf(Intent intent) {
        Activity list = Robolectric.buildActivity(PatientSearchListActivity.class, intent).setup().get();
        RecyclerView recyclerView = list.findViewById(R.id.dialog_recycler_view);
        // Measuring and laying the list out at 1000 by 2000 makes RecyclerView create its row
        // views. Without this, getChildAt returns null.
        recyclerView.measure(0, 0);
        recyclerView.layout(0, 0, 1000, 2000);
        return recyclerView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void searchRoutesOneHitToThePatientsFormsAndManyToTheList() throws Exception {
        seed("anm.block", "anm@123", LoginTypeEnum.ServiceProvider);
        // By mobile: the block worker's own patient (the other one with this number is not hers)
        PatientSearchActivity activity = search(R.id.radMobile, R.id.edtSearch, "9812345601");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HealthWorkerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1001", next.getStringExtra("nikshayId"));
        assertEquals("123412341234", next.getStringExtra("aadharId"));

        // By name and place, in any case: "la" is in the first name of one of her patients in
        // Bhopal and the middle name of the other
        activity = Robolectric.buildActivity(PatientSearchActivity.class).setup().get();
        activity.findViewById(R.id.radAdv).performClick();
        ((EditText) activity.findViewById(R.id.edtName)).setText("LA");
        pick(activity.findViewById(R.id.tvDis), "Bhopal");
        activity.findViewById(R.id.btnSaveNext).performClick();
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PatientSearchListActivity.class.getName(), next.getComponent().getClassName());
        RecyclerView rows = listOf(next);
        assertEquals(2, rows.getAdapter().getItemCount());
        View first = rows.getChildAt(0);
        assertTrue(text(first, R.id.tvName).startsWith("Kamla"));
        assertEquals("9812345602", text(first, R.id.tvMobileNo));

        // An ANM's tap opens the patient's forms
        first.performClick();
        // The list's row tap starts the activity from the application context, so the Intent is
        // read from the application's shadow and not from an activity's.
        Intent tapped = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HealthWorkerActivity.class.getName(), tapped.getComponent().getClassName());
        assertEquals("1002", tapped.getStringExtra("nikshayId"));

        // A second own patient with the first mobile: the list holds her two, not the other user's
        Host.put(RealmPatient.class, "{\"id\":\"5f00000000000000000000f7\",\"firstName\":\"Mohan\",\"mobile\":\"9812345601\","
                + "\"aadharId\":\"345634563456\",\"submitBy\":\"5f0000000000000000000101\"}");
        activity = search(R.id.radMobile, R.id.edtSearch, "9812345601");
        // The second patient added with the same mobile turns the single hit into a list of two.
        assertEquals(2, listOf(shadowOf(activity).getNextStartedActivity()).getAdapter().getItemCount());

        // Two more share a mobile and have no Aadhaar ID (Gopal has no Unique ID either): the
        // list holds both
        Host.put(RealmPatient.class, "{\"id\":\"5f00000000000000000000f6\",\"firstName\":\"Gopal\",\"mobile\":\"9812345609\","
                + "\"submitBy\":\"5f0000000000000000000101\"}");
        Host.put(RealmPatient.class, "{\"id\":\"5f00000000000000000000f8\",\"firstName\":\"Sita\",\"mobile\":\"9812345609\","
                + "\"nikshayId\":\"1008\",\"submitBy\":\"5f0000000000000000000101\"}");
        activity = search(R.id.radMobile, R.id.edtSearch, "9812345609");
        rows = listOf(shadowOf(activity).getNextStartedActivity());
        // Both patients are listed even though neither has an Aadhaar number, so a missing id does
        // not merge or drop rows that share a mobile.
        assertEquals(2, rows.getAdapter().getItemCount());
        // Sita's card, though she has no Aadhaar ID, shows her phone
        rows.getChildAt(1).performClick();
        Intent sita = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity card = Robolectric.buildActivity(HealthWorkerActivity.class, sita).setup().get();
        assertEquals("9812345609", text(card.getWindow().getDecorView(), R.id.tvPhone));
        // Sita's row bound again to Gopal keeps none of Sita's ids
        RecyclerView.ViewHolder row = rows.getChildViewHolder(rows.getChildAt(1));
        ((RecyclerView.Adapter) rows.getAdapter()).bindViewHolder(row, 0);
        assertEquals("", text(row.itemView, R.id.tvUID));
    }

    @Test
    public void managersPickTheOnlyBlockOfADistrictAndEachVillageOfASharedName() throws Exception {
        seed("mo.block", "mo@123", LoginTypeEnum.ServiceProvider);
        Context context = RuntimeEnvironment.getApplication();
        // The designation and access level make the logged-in user a manager, which turns on the
        // block and village pickers in the advanced search.
        SharedPreference.saveValue(context, "designation", "designationMGR");
        SharedPreference.saveIntValue(context, "accessUpto", DesignationEnum.ANM_ASHA_MO.ordinal());
        // Adds a second village named Kolar under a block id of its own.
        Host.put(RealmVillage.class, "{\"id\":\"5f00000000000000000000f9\",\"villageName\":\"Kolar\",\"blockId\":\"5f0000000000000000000023\"}");
        PatientSearchActivity activity = Robolectric.buildActivity(PatientSearchActivity.class).setup().get();
        activity.findViewById(R.id.radAdv).performClick();
        pick(activity.findViewById(R.id.tvDis), "Indore");
        // The result is ignored. The condition is already true, so the call matters only for what
        // Host.waitFor does before it checks.
        Host.waitFor(() -> true);
        pick(activity.findViewById(R.id.tvBlock), "Sanwer");
        assertEquals("Sanwer", text(activity.getWindow().getDecorView(), R.id.tvBlock));

        Host.waitFor(() -> true);
        activity.findViewById(R.id.tvVillage).performClick();
        ListView villages = ShadowDialog.getLatestDialog().findViewById(R.id.list_popup);
        // Counts the picker's options by name, so two villages that share a name must both be
        // offered.
        int kolar = 0;
        for (int i = 0; i < villages.getAdapter().getCount(); i++) {
            kolar += "Kolar".equals(((SpinnerList) villages.getAdapter().getItem(i)).getName()) ? 1 : 0;
        }
        assertEquals(2, kolar);
    }

    @Test
    public void chemistSearchesOnlineAndTheListTapRoutesByLoginType() throws Exception {
        seed(null, null, LoginTypeEnum.ChemistReport);
        PatientSearchActivity activity = search(R.id.radNid, R.id.edtSearch, "1003");
        assertTrue(Host.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
        // A chemist's search goes to the server with the Nikshay id inside the query, not to
        // Realm.
        assertTrue(Host.server.requests().stream().anyMatch(r -> r.path.endsWith("/Patients")
                && r.query != null && r.query.contains("\"nikshayId\":\"1003\"")));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PatientSearchListActivity.class.getName(), next.getComponent().getClassName());
        RecyclerView rows = listOf(next);
        assertEquals(1, rows.getAdapter().getItemCount());
        rows.getChildAt(0).performClick();
        Intent tapped = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HealthWorkerActivity.class.getName(), tapped.getComponent().getClassName());
        assertEquals("1003", tapped.getStringExtra("nikshayId"));

        // An individual's tap makes the patient the logged-in one and opens home
        SharePrefUtil.saveUserLoginType(RuntimeEnvironment.getApplication(), LoginTypeEnum.Individual.toString());
        // The same row, tapped after switching to the Individual login type, goes to MainActivity
        // instead.
        rows.getChildAt(0).performClick();
        tapped = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), tapped.getComponent().getClassName());
        // That tap stores the patient's Aadhaar number as the individual's and sets the logged-in
        // flag.
        assertEquals("901290129012", SharePrefUtil.getIndividualAAdharId(RuntimeEnvironment.getApplication()));
        assertTrue(SharePrefUtil.getISLOGIN(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void districtOfficersTapOpensTheHealthCardHistoryWhichIndividualsRefreshOnline() throws Exception {
        seed("dto.district", "dto@123", LoginTypeEnum.ServiceProvider);
        PatientSearchActivity activity = search(R.id.radMobile, R.id.edtSearch, "9812345601");
        Intent next = shadowOf(activity).getNextStartedActivity();
        RecyclerView rows = listOf(next);
        // A district officer sees both seeded patients with this mobile.
        assertEquals(2, rows.getAdapter().getItemCount());
        rows.getChildAt(0).performClick();
        Intent tapped = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // For this role, a tap opens the ASHA form's health-card history instead of the patient's
        // forms.
        assertEquals(HealthCardHistoryActivity.class.getName(), tapped.getComponent().getClassName());
        assertEquals(FormEnumId.ASHA_FORM_ID.toString(), tapped.getStringExtra("formId"));

        Activity history = Robolectric.buildActivity(HealthCardHistoryActivity.class, tapped).setup().get();
        assertTrue(text(history.getWindow().getDecorView(), R.id.tvName).startsWith("Ramesh"));
        assertEquals("42 Yrs", text(history.getWindow().getDecorView(), R.id.tvAge));
        TableFixHeaders table = history.findViewById(R.id.table);
        BaseTableAdapter adapter = table.getAdapter();
        // The question column, then one column per visit date; one row per question after the group row
        assertEquals(2, adapter.getColumnCount());
        assertEquals(4, adapter.getRowCount());
        assertEquals("15 Jan 2024", text(adapter.getView(-1, 0, null, table), android.R.id.text1));
        assertEquals("15 Feb 2024", text(adapter.getView(-1, 1, null, table), android.R.id.text1));
        assertTrue(text(adapter.getView(1, -1, null, table), android.R.id.text1).startsWith("Cough"));
        assertEquals("Yes", text(adapter.getView(1, 0, null, table), android.R.id.text1));
        assertEquals("No", text(adapter.getView(1, 1, null, table), android.R.id.text1));

        // An individual's phone holds no answers: the screen fetches them from the server
        SharePrefUtil.saveUserLoginType(RuntimeEnvironment.getApplication(), LoginTypeEnum.Individual.toString());
        // Every stored answer is deleted so the refreshed history can only come from the server.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.delete(RealmNCDInputForm.class);
        realm.commitTransaction();
        Activity refreshed = Robolectric.buildActivity(HealthCardHistoryActivity.class, tapped).setup().get();
        TableFixHeaders refreshedTable = refreshed.findViewById(R.id.table);
        // The refetched answers must rebuild the same two columns.
        assertTrue(Host.waitFor(() -> refreshedTable.getAdapter().getColumnCount() == 2));
        assertTrue(Host.server.requests().stream().anyMatch(r -> r.path.endsWith("/QuestionResponses")
                && r.query != null && r.query.contains("\"nikshayId\":\"1001\"")));

        // With the network gone by the questions' answer, the chain stops and lets the screen go
        Host.noNetwork();
        Robolectric.buildActivity(HealthCardHistoryActivity.class, tapped).setup();
        String noNetwork = RuntimeEnvironment.getApplication().getString(R.string.no_network);
        assertTrue(Host.waitFor(() -> noNetwork.equals(ShadowToast.getTextOfLatestToast())));
        // The progress dialog must be closed once the no-network toast shows.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void historyHasAColumnPerFormOfOneDayAndBlanksEmptyAnswers() throws Exception {
        seed("dto.district", "dto@123", LoginTypeEnum.ServiceProvider);
        // Adds an ASHA form for patient 1001 on the same day as an existing visit, with only a
        // weight answer.
        Host.put(RealmNCDInputForm.class, "{\"id\":\"5f00000000000000000000e8\",\"formId\":\"" + FormEnumId.ASHA_FORM_ID
                + "\",\"nikshayId\":\"1001\",\"responses\":{\"weight\":\"57\"},\"dataCollectedDate\":\"2024-02-15T09:00:00.000Z\"}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HealthCardHistoryActivity.class)
                .putExtra("formId", FormEnumId.ASHA_FORM_ID.toString()).putExtra("nikshayId", "1001");
        TableFixHeaders table = Robolectric.buildActivity(HealthCardHistoryActivity.class, intent).setup().get().findViewById(R.id.table);
        BaseTableAdapter adapter = table.getAdapter();
        // Three columns: the question column plus one column for each stored form. The two forms
        // from the same day are not merged into one.
        assertEquals(3, adapter.getColumnCount());
        assertEquals("15 Feb 2024", text(adapter.getView(-1, 2, null, table), android.R.id.text1));
        // The third form has no cough answer: its cell shows none, though it showed the first's before
        assertEquals("", text(adapter.getView(1, 2, adapter.getView(1, 0, null, table), table), android.R.id.text1));
    }

    @Test
    public void patientFormsShowTheCardAndTheRolesFormsAddOpensTheForm() throws Exception {
        seed("mo.block", "mo@123", LoginTypeEnum.ServiceProvider);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HealthWorkerActivity.class)
                .putExtra("nikshayId", "1002").putExtra("aadharId", "567856785678");
        // The same extras the search puts on its Intent open the card of seeded patient 1002.
        HealthWorkerActivity activity = Robolectric.buildActivity(HealthWorkerActivity.class, intent).setup().get();
        assertTrue(text(activity.getWindow().getDecorView(), R.id.tvName).startsWith("Kamla"));
        assertEquals("9812345602", text(activity.getWindow().getDecorView(), R.id.tvPhone));
        assertEquals("Sukhisewaniya", text(activity.getWindow().getDecorView(), R.id.tvDistrict));

        // A service provider gets the line list only (the other four forms are not theirs)
        RecyclerView forms = activity.findViewById(R.id.recycler_view);
        // The forms list must be laid out before its rows exist, as in listOf.
        forms.measure(0, 0);
        forms.layout(0, 0, 1000, 2000);
        assertEquals(1, forms.getAdapter().getItemCount());
        View row = forms.getChildAt(0);
        assertEquals("Line List 1A", text(row, R.id.tvTitle));
        // Adding a form opens FormActivity with that form's id and the patient's nikshayId, the
        // same extras FormJobsTest builds by hand.
        row.findViewById(R.id.btnAdd).performClick();
        Intent form = shadowOf(activity).getNextStartedActivity();
        assertEquals(FormActivity.class.getName(), form.getComponent().getClassName());
        assertEquals(FormEnumId.LINELIST_1A.toString(), form.getStringExtra("formId"));
        assertEquals("1002", form.getStringExtra("nikshayId"));
    }

    @Test
    public void searchRefusesWrongInputReportsNoHitAndNeedsTheNetworkForChemists() throws Exception {
        seed("anm.block", "anm@123", LoginTypeEnum.ServiceProvider);
        Context context = RuntimeEnvironment.getApplication();
        // A six-digit mobile is refused as invalid, and no screen opens.
        PatientSearchActivity activity = search(R.id.radMobile, R.id.edtSearch, "981234");
        assertEquals(context.getString(R.string.please_enter_valid_number), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A well-formed Aadhaar number that matches no stored patient gives the no-patient toast.
        activity = search(R.id.radAAdhar, R.id.edtSearch, "111122223333");
        assertEquals(context.getString(R.string.no_patient_forund), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // An advanced search with an empty name is refused.
        activity = search(R.id.radAdv, R.id.edtName, "");
        assertEquals(context.getString(R.string.advance_search_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        SharePrefUtil.saveUserLoginType(context, LoginTypeEnum.ChemistReport.toString());
        Host.noNetwork();
        // For a chemist without network, the search is refused before any request is made, which
        // the unchanged request count proves.
        int before = Host.server.requests().size();
        activity = search(R.id.radMobile, R.id.edtSearch, "9812345601");
        assertEquals(context.getString(R.string.internet_required_for_search), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(before, Host.server.requests().size());
    }
}
