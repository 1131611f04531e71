/*
 * Runs the sync receiver and services against the test server held in Host.server, whose recorded
 * requests the helper received searches. A test logs in through MainJobsTest.login, saves rows
 * with isSync false through Host.put, starts SyncReceiver or a service with Robolectric, then
 * polls with Host.waitFor for the broadcast the service sends. After that it checks the requests,
 * the Realm rows and the shared preferences. A failing server is made by pointing the system
 * property tbmukt.server at a "down/" path and restoring it in a finally block. The server's
 * request log and its "Patients" store outlive a test, so each test tags its data with random
 * names and block ids.
 */
package com.app.tbmukt.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.app.tbmukt.Host;
import com.app.tbmukt.R;
import com.app.tbmukt.activities.startup.MainActivity;
import com.app.tbmukt.activities.startup.MainJobsTest;
import com.app.tbmukt.enums.DesignationEnum;
import com.app.tbmukt.enums.LoginTypeEnum;
import com.app.tbmukt.realmbean.RealmController;
import com.app.tbmukt.realmbean.RealmNCDInputForm;
import com.app.tbmukt.realmbean.RealmPatient;
import com.app.tbmukt.util.Constants;
import com.app.tbmukt.util.SharePrefUtil;
import com.app.tbmukt.util.SharedPreference;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tbserver.TBServer;

/** Settings and the background sync: upload of offline rows, flags, questions and pages downloaded. */
@RunWith(RobolectricTestRunner.class)
public class SyncJobsTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = Host.reset();
    }

    /** The broadcast of the given action sent last, or null. */
    private Intent broadcast(String action) {
        // Starts as null so that a missing broadcast gives null rather than an error.
        Intent found = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                // The loop does not stop at the first match: a later broadcast of the same action
                // replaces an earlier one. The failed-then-successful test relies on this to read
                // the second run's result.
                found = intent;
            }
        }
        return found;
    }

    /**
     * True when any recorded request has this method and exact path and its body followed by its
     * query contains part. An empty part matches every such request. String concatenation turns a
     * null body or query into the text "null" instead of throwing.
     */
    private static boolean received(String method, String path, String part) {
        for (TBServer.Request request : Host.server.requests()) {
            if (request.method.equals(method) && request.path.equals(path)
                    && (request.body + request.query).contains(part)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void alarmSyncUploadsOfflineRowsSetsFlagsAndDownloadsQuestions() throws Exception {
        MainJobsTest.login(app, "anm.block", "anm@123", LoginTypeEnum.ServiceProvider);
        // The random suffix keeps this test's rows and requests apart from those of other tests on
        // the same server.
        String name = "Offline" + UUID.randomUUID().toString().substring(0, 8);
        String localId = UUID.randomUUID().toString();
        // The local id is a random UUID; after the upload the stored patient is expected to carry
        // a different id.
        Host.put(RealmPatient.class, "{\"id\":\"" + localId + "\",\"firstName\":\"" + name + "\",\"mobile\":\"9800011111\","
                + "\"blockId\":\"5f0000000000000000000021\",\"isSync\":false}");
        Host.put(RealmNCDInputForm.class, "{\"id\":\"" + UUID.randomUUID() + "\",\"formId\":\"5e592a8bec258740aa634019\","
                + "\"nikshayId\":\"1001\",\"submitBy\":\"" + name + "\",\"responses\":\"{}\",\"isSync\":false}");
        // Both the patient and the form answers are pending before the sync starts.
        assertTrue(new RealmController().isAnySyncPending(app));
        // Requests recorded before this point are left out of the order check below.
        int before = Host.server.requests().size();

        // The receiver does not sync by itself: it starts SyncHealthcardIntervalService, which the
        // test then runs by hand with the started Intent.
        new SyncReceiver().onReceive(app, new Intent(app, SyncReceiver.class).putExtra("alaramRequest", 1));
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(SyncHealthcardIntervalService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(SyncHealthcardIntervalService.class, start).create().startCommand(0, 1);
        // The sync ends asynchronously, so the test polls until a broadcast of the alarm action
        // arrives.
        assertTrue(Host.waitFor(() -> broadcast("alaramRequest") != null));
        assertTrue(broadcast("alaramRequest").getBooleanExtra("syncCompleted", false));
        assertNull(broadcast("alaramRequest").getStringExtra("syncError"));

        assertTrue(received("POST", "/api/Patients/", name));
        // The answers go up after the patients, then the questions come down
        List<TBServer.Request> requests = Host.server.requests();
        // Only this sync's requests remain; subList is a view of the recorded list.
        requests = requests.subList(before, requests.size());
        int answers = -1;
        int questions = -1;
        // Each index ends as the last matching request. For example, answers at index 2 and a
        // questions GET at index 5 give answers 2 and questions 5, which passes; a questions GET
        // with no answers upload before it fails.
        for (int i = 0; i < requests.size(); i++) {
            if (requests.get(i).path.equals("/api/QuestionResponses") && requests.get(i).body.contains(name)) {
                answers = i;
            } else if ("GET".equals(requests.get(i).method) && requests.get(i).path.equals("/api/Questions")) {
                questions = i;
            }
        }
        assertTrue(answers >= 0 && questions > answers);
        Realm realm = Realm.getDefaultInstance();
        RealmResults<RealmPatient> uploaded = realm.where(RealmPatient.class).equalTo("firstName", name).findAll();
        assertEquals(1, uploaded.size());
        assertTrue(uploaded.get(0).isSync());
        // The uploaded patient is stored under an id other than the local UUID, and only one row
        // has its name, so the local row does not stay beside it.
        assertNotEquals(localId, uploaded.get(0).getId());
        assertTrue(realm.where(RealmNCDInputForm.class).equalTo("submitBy", name).findAll().get(0).isSync());
        realm.close();
        assertFalse(new RealmController().isAnySyncPending(app));
        assertTrue(SharePrefUtil.getISLOGIN(app));
        // The background-sync-done flag stays false after an alarm sync.
        assertFalse(SharePrefUtil.getBackgroundSyncDone(app));
        // A successful sync stores a non-empty last sync date.
        assertTrue(SharedPreference.getValue(app, Constants.LAST_SYNC_DATE).length() > 0);
    }

    @Test
    public void syncIsRefusedWhenLoggedOutOrOffline() throws Exception {
        // With no login and no extras, the service reports under the action syncData, with the
        // error text "logout".
        Robolectric.buildService(SyncHealthcardIntervalService.class).create().startCommand(0, 1);
        assertEquals("logout", broadcast("syncData").getStringExtra("syncError"));

        MainJobsTest.login(app, "anm.block", "anm@123", LoginTypeEnum.ServiceProvider);
        Host.noNetwork();
        new SyncReceiver().onReceive(app, new Intent(app, SyncReceiver.class).putExtra("alaramRequest", 1));
        // Offline, the receiver starts no service at all.
        assertNull(shadowOf(app).getNextStartedService());
        Robolectric.buildService(SyncHealthcardIntervalService.class).create().startCommand(0, 1);
        // Started directly while offline, the service reports the no_network string instead.
        assertEquals(app.getString(R.string.no_network), broadcast("syncData").getStringExtra("syncError"));
        assertFalse(SharePrefUtil.getBackgroundSyncDone(app));
    }

    @Test
    public void failedSyncIsReportedAndTheNextStartUploads() throws Exception {
        MainJobsTest.login(app, "anm.block", "anm@123", LoginTypeEnum.ServiceProvider);
        // A server that answers 404 to every call: the questions' download fails
        System.setProperty("tbmukt.server", Host.server.url() + "down/");
        try {
            Robolectric.buildService(SyncHealthcardIntervalService.class).create().startCommand(0, 1);
            // The failure is reported asynchronously through a syncData broadcast.
            assertTrue(Host.waitFor(() -> broadcast("syncData") != null));
        } finally {
            // Restoring the property in finally makes later calls and tests reach the working
            // server even when the wait fails.
            System.setProperty("tbmukt.server", Host.server.url());
        }
        // The questions' GET went to the failing path and was recorded.
        assertTrue(received("GET", "/api/down/Questions", ""));
        assertEquals(app.getString(R.string.no_network_error), broadcast("syncData").getStringExtra("syncError"));

        // The next start uploads the patient saved offline in the meantime
        String name = "Later" + UUID.randomUUID().toString().substring(0, 8);
        // This patient is saved after the failed run, so only the next run can upload it.
        Host.put(RealmPatient.class, "{\"id\":\"" + UUID.randomUUID() + "\",\"firstName\":\"" + name + "\",\"isSync\":false}");
        Robolectric.buildService(SyncHealthcardIntervalService.class).create().startCommand(0, 1);
        // The failed run's broadcast is already present, so the wait lasts until the last syncData
        // broadcast reports completion.
        assertTrue(Host.waitFor(() -> broadcast("syncData").getBooleanExtra("syncCompleted", false)));
        assertTrue(received("POST", "/api/Patients/", name));
    }

    @Test
    public void settingsShowsLastSyncDateAndSyncsNow() throws Exception {
        MainJobsTest.login(app, "anm.block", "anm@123", LoginTypeEnum.ServiceProvider);
        // The stored ISO time is expected on the settings page in the "dd MMM yyyy HH:mm" form.
        SharedPreference.saveValue(app, Constants.LAST_SYNC_DATE, "2024-03-05T10:15:00.000Z");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        // Running the main looper commits the fragment transaction, so the settings view exists.
        shadowOf(Looper.getMainLooper()).idle();
        View settings = activity.getSupportFragmentManager().findFragmentById(R.id.content_main).getView();
        TextView lastSync = settings.findViewById(R.id.tvLastSync);
        assertEquals(activity.getString(R.string.settings_last_sync, "05 Mar 2024 10:15"), lastSync.getText().toString());

        settings.findViewById(R.id.btnSync).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // A progress dialog stays open while the sync runs.
        assertTrue(progress.isShowing());
        Intent start = shadowOf(app).getNextStartedService();
        // The settings button starts the service with the action "syncSettingData".
        assertEquals("syncSettingData", start.getStringExtra("action"));
        Robolectric.buildService(SyncHealthcardIntervalService.class, start).create().startCommand(0, 1);
        // The dialog closes when the sync ends, followed by the sync_completed toast.
        assertTrue(Host.waitFor(() -> !progress.isShowing()));
        assertEquals(activity.getString(R.string.sync_completed), ShadowToast.getTextOfLatestToast());
        // The page shows the new date without being left
        assertFalse(lastSync.getText().toString().contains("2024"));

        // Offline, sync now only says so
        Host.noNetwork();
        settings.findViewById(R.id.btnSync).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        // Offline, the settings button starts no service.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void dataServiceDownloadsThePagesAfterTheFirst() throws Exception {
        MainJobsTest.login(app, "anm.block", "anm@123", LoginTypeEnum.ServiceProvider);
        // The block user's level; patients are read by block, 3000 a page, from the second page on
        SharedPreference.saveIntValue(app, "accessUpto", DesignationEnum.ANM_ASHA_MO.ordinal());
        // A block id unique to this run keeps its patients and requests apart from everything else
        // on the server.
        String block = "sync-pages-" + UUID.randomUUID();
        SharedPreference.saveValue(app, "userBlockId", block);
        List<JsonObject> patients = Host.server.store("Patients");
        try {
            // The loop adds 3001 patients, from -0 to -3000. At 3000 a page, the first page holds
            // 3000 of them and the second only -3000. The checks below expect -3000 to be stored
            // and -0 not, since downloading starts at the second page.
            for (int i = 0; i <= 3000; i++) {
                JsonObject patient = new JsonObject();
                patient.addProperty("id", block + "-" + i);
                patient.addProperty("firstName", "Page" + i);
                patient.addProperty("blockId", block);
                patients.add(patient);
            }
            // A server answering 404: the first page fails, the download stops there with the error
            System.setProperty("tbmukt.server", Host.server.url() + "down/");
            try {
                // Creating the service is enough to start the download; no start command is sent.
                Robolectric.buildService(SyncHealthCardService.class).create();
                assertTrue(Host.waitFor(() -> broadcast("syncFormResponse").hasExtra("syncError")));
            } finally {
                System.setProperty("tbmukt.server", Host.server.url());
            }
            // A second service, against the working server, repeats the download.
            Robolectric.buildService(SyncHealthCardService.class).create();
            // The answers' page ends the chain: done flag, then the form sync date
            assertTrue(Host.waitFor(() -> SharePrefUtil.getFormLastSyncDate(app).length() > 0));
            assertTrue(SharedPreference.getBoolValue(app, "syncDone"));
            Realm realm = Realm.getDefaultInstance();
            assertEquals(1, realm.where(RealmPatient.class).equalTo("id", block + "-3000").findAll().size());
            assertEquals(0, realm.where(RealmPatient.class).equalTo("id", block + "-0").findAll().size());
            realm.close();
            // The patients' chain ends with a request for skip 6000, the empty third page.
            assertTrue(received("GET", "/api/Patients", block + "&filter[limit]=3000&filter[skip]=6000"));
            // Each page asked once: the failed one, two of patients, one each of villages and answers
            // (a page asked twice reaches the server well within the second waited here)
            Thread.sleep(1000);
            int asked = 0;
            for (TBServer.Request request : Host.server.requests()) {
                // String.valueOf turns a null query into "null" instead of throwing; only requests
                // naming this run's block are counted.
                asked += String.valueOf(request.query).contains(block) ? 1 : 0;
            }
            // The count is 1 failed page, 2 patient pages, 1 village page and 1 answers page.
            assertEquals(5, asked);
            assertTrue(SharedPreference.getBoolValue(app, "syncPatient"));
            assertTrue(SharedPreference.getBoolValue(app, "syncVillageDone"));
        } finally {
            // The rows of this run's block are removed from the shared store in finally, so they
            // never reach later tests, even after a failure.
            synchronized (patients) {
                patients.removeIf(p -> p.has("blockId") && block.equals(p.get("blockId").getAsString()));
            }
        }
    }
}
