/*
 * Drives the form, registration and photo-capture screens under Robolectric against Host's local
 * server, and checks what each one shows, posts and keeps in Realm. setUp starts Host and reseeds
 * Realm through PatientJobsTest.seed with a service-provider login, so every test starts from the
 * same data and account. The helpers find a question row by its title, answer it through its radio
 * group or the shared picker, and confirm the latest dialog. Other helpers then read back the
 * recorded requests or detached copies of Realm rows. Two camera shadows stand in for the device
 * camera: one returns a small real JPEG when a picture is taken, and the other refuses to attach a
 * preview display so that failure path can be checked.
 */
package com.app.tbmukt.activities.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.app.tbmukt.Host;
import com.app.tbmukt.R;
import com.app.tbmukt.capture.CameraPreview;
import com.app.tbmukt.capture.CapturePhotosActivity;
import com.app.tbmukt.capture.Common;
import com.app.tbmukt.enums.FormEnumId;
import com.app.tbmukt.enums.LoginTypeEnum;
import com.app.tbmukt.realmbean.RealmNCDInputForm;
import com.app.tbmukt.realmbean.RealmPatient;
import com.app.tbmukt.util.SharedPreference;

import io.realm.Realm;
import io.realm.RealmQuery;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Filling a form, the registration form, registering or editing a patient and the photo (jobs 22-25). */
@RunWith(RobolectricTestRunner.class)
public class FormJobsTest {

    /** The device's camera: a shot hands its JPEG to the picture callback. */
    @Implements(Camera.class)
    public static class ShadowJpegCamera extends ShadowCamera {
        /**
         * Ignores the shutter and raw callbacks and goes straight to the JPEG callback, so the
         * capture screen receives its data at once. The camera argument is passed as null, so the
         * code under test must not depend on it.
         */
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // An 8x8 bitmap compressed at quality 90 gives a few hundred bytes of valid JPEG,
            // which is enough for photoIsTakenHandedBackAndRemoved to check the file's first two
            // bytes.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            jpeg.onPictureTaken(out.toByteArray(), null);
        }
    }

    /**
     * The application context is used only to resolve string resources, which are compared with
     * the text of dialogs and toasts.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Host is started before seeding because seed's login goes through Host.login.
        Host.start();
        // Logs in with the block account as a service provider. The forms offered and the routes
        // taken in these tests follow from that login type.
        PatientJobsTest.seed("mo.block", "mo@123", LoginTypeEnum.ServiceProvider);
    }

    /** The form as the patient's forms screen opens it. */
    private static Intent form(Class<? extends Activity> screen, String formId, String nikshayId) {
        // The screen class is passed in so the Intent targets the same class that buildActivity
        // builds. The formId and nikshayId extras choose the form and the patient, and strTitle is
        // always the fixed word "form".
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("formId", formId)
                .putExtra("nikshayId", nikshayId).putExtra("strTitle", "form");
    }

    /** The question row whose title holds the text. */
    private static View row(Activity activity, String title) {
        // Looks only at the direct children of R.id.parent, one question row each. It matches by
        // substring and returns the first hit, so an earlier title that contains the text, such as
        // "Test Result" for "Result", would be returned instead.
        ViewGroup fields = activity.findViewById(R.id.parent);
        for (int i = 0; i < fields.getChildCount(); i++) {
            TextView tvChild = fields.getChildAt(i).findViewById(R.id.tvChild);
            if (tvChild != null && tvChild.getText().toString().contains(title)) {
                return fields.getChildAt(i);
            }
        }
        // Fails loudly rather than returning null, so a question that was renamed or hidden is
        // reported by its title instead of causing a NullPointerException later.
        throw new AssertionError("no question " + title);
    }

    /**
     * Clicks every radio button whose text equals the option exactly. If nothing matches, nothing
     * is clicked and no error is raised, so the later save assertions are what catch a wrong
     * label. Every child of radChild must be a RadioButton, or the cast fails.
     */
    private static void choose(View row, String option) {
        RadioGroup group = row.findViewById(R.id.radChild);
        for (int i = 0; i < group.getChildCount(); i++) {
            if (((RadioButton) group.getChildAt(i)).getText().toString().equals(option)) {
                group.getChildAt(i).performClick();
            }
        }
    }

    private static void pick(View row, String option) {
        // Select questions open their picker from the row's spnSelect view, through the same
        // helper that the search tests use.
        PatientJobsTest.pick(row.findViewById(R.id.spnSelect), option);
    }

    private static void yes() {
        // Taps Yes on whichever dialog opened last, so calls to this method must follow the order
        // in which dialogs appear: review confirmation first, then the saved message. If no dialog
        // has opened, getLatestDialog gives null and this throws.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
    }

    private static boolean posted(String path, String marker) {
        // The path must match exactly, so "/api/QuestionResponses" does not match
        // "/api/QuestionResponses/update". The marker only has to appear somewhere in the body as
        // a substring.
        return Host.server.requests().stream().anyMatch(r -> r.method.equals("POST") && r.path.equals(path) && r.body.contains(marker));
    }

    /** Copies of the Realm rows whose fields hold the values (field, value, field, value...). */
    private static <T extends io.realm.RealmObject> List<T> stored(Class<T> type, Object... fieldsAndValues) {
        // Opens its own Realm instance and closes it in finally. The rows are copied out with
        // copyFromRealm first, so the returned objects can still be read after the instance is
        // closed.
        Realm realm = Realm.getDefaultInstance();
        try {
            RealmQuery<T> query = realm.where(type);
            // Arguments are read in pairs: a field name cast to String, then its value. The
            // conditions are chained, so all of them must hold. An odd number of arguments runs
            // past the array's end.
            for (int i = 0; i < fieldsAndValues.length; i += 2) {
                query = query.equalTo((String) fieldsAndValues[i], fieldsAndValues[i + 1]);
            }
            return realm.copyFromRealm(query.findAll());
        } finally {
            realm.close();
        }
    }

    @Test
    public void filledFormIsSavedOnlineToQuestionResponses() {
        // Patient 1002 is a seeded patient, so the header shows the seeded patient's name in
        // tvPatientName.
        FormActivity activity = Robolectric.buildActivity(FormActivity.class,
                form(FormActivity.class, FormEnumId.LINELIST_1A.toString(), "1002")).setup().get();
        assertEquals("Line List 1A", ((TextView) activity.findViewById(R.id.tvName)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.tvPatientName)).getText().toString().startsWith("Kamla"));
        pick(row(activity, "Test done"), "X-Ray");
        choose(row(activity, "Result"), "Negative");
        // The first tap only validates and opens the review confirmation. Nothing is sent until
        // yes() accepts it.
        activity.findViewById(R.id.btnSaveNext).performClick();
        assertEquals(context.getString(R.string.review_confirm_msg), Host.dialogText());
        yes();
        String saved = context.getString(R.string.save_data_msg);
        // The save runs off the main thread, so the test polls until the saved message replaces
        // the confirmation.
        assertTrue(Host.waitFor(() -> saved.equals(Host.dialogText())));
        assertTrue(posted("/api/QuestionResponses", "\"X-Ray\""));
        assertTrue(posted("/api/QuestionResponses", "\"nikshayId\":\"1002\""));
        List<RealmNCDInputForm> rows = stored(RealmNCDInputForm.class, "nikshayId", "1002",
                "formId", FormEnumId.LINELIST_1A.toString());
        // Counts every stored row for this patient and form, not only the one written by this
        // save.
        assertEquals(2, rows.size());
        assertTrue(rows.stream().anyMatch(r -> r.isSync() && r.getResponses().contains("X-Ray")));
        // This second Yes dismisses the saved message, and that is what finishes the form screen.
        yes();
        assertTrue(activity.isFinishing());

        // Opened again the same day, the form shows today's answers to update
        FormActivity again = Robolectric.buildActivity(FormActivity.class,
                form(FormActivity.class, FormEnumId.LINELIST_1A.toString(), "1002")).setup().get();
        // Because answers for today already exist, the save button is relabelled as an update, and
        // the next save goes to the update path instead of creating a new response.
        assertEquals(context.getString(R.string.update), ((TextView) again.findViewById(R.id.btnSaveNext)).getText().toString());
        choose(row(again, "Result"), "Positive");
        again.findViewById(R.id.btnSaveNext).performClick();
        yes();
        // Same body check as before, but on the separate update endpoint, which the exact-path
        // match in posted keeps apart from the create endpoint.
        assertTrue(Host.waitFor(() -> posted("/api/QuestionResponses/update", "\"Positive\"")));
        // The ASHA visit's typed remark is sent with its answers
        FormActivity visit = Robolectric.buildActivity(FormActivity.class,
                form(FormActivity.class, FormEnumId.ASHA_FORM_ID.toString(), "1002")).setup().get();
        // The ASHA visit form is a different form id for the same patient. Its typed remark must
        // appear as a remarks field in the posted JSON.
        choose(row(visit, "Cough"), "No");
        ((EditText) row(visit, "Remarks").findViewById(R.id.edtChild)).setText("Sputum sample taken");
        visit.findViewById(R.id.btnSaveNext).performClick();
        yes();
        assertTrue(Host.waitFor(() -> posted("/api/QuestionResponses", "\"remarks\":\"Sputum sample taken\"")));
    }

    @Test
    public void formWithAnEmptyRequiredFieldIsRefusedAndWithoutNetworkSavedInRealm() {
        // With no network, a valid save must fall back to Realm instead of posting.
        Host.noNetwork();
        FormActivity activity = Robolectric.buildActivity(FormActivity.class,
                form(FormActivity.class, FormEnumId.LINELIST_1A.toString(), "1001")).setup().get();
        pick(row(activity, "Test done"), "Sputum");
        // The required Result question is still unanswered, so the save is refused with a toast
        // and no confirmation dialog opens.
        activity.findViewById(R.id.btnSaveNext).performClick();
        assertEquals(context.getString(R.string.fill_required_fields), ShadowToast.getTextOfLatestToast());
        assertNull(Host.dialogText());

        choose(row(activity, "Result"), "Positive");
        int before = Host.server.requests().size();
        activity.findViewById(R.id.btnSaveNext).performClick();
        yes();
        assertTrue(Host.waitFor(() -> context.getString(R.string.save_data_msg).equals(Host.dialogText())));
        List<RealmNCDInputForm> rows = stored(RealmNCDInputForm.class, "nikshayId", "1001",
                "formId", FormEnumId.LINELIST_1A.toString());
        assertEquals(1, rows.size());
        // The row is stored but not marked as synced, which leaves it for a later sync.
        assertFalse(rows.get(0).isSync());
        assertTrue(rows.get(0).getResponses().contains("Positive"));
        assertEquals(before, Host.server.requests().size());

        // A form for an id with no stored patient still loads; an unpicked select is refused,
        // a picked one is saved by its id
        FormActivity acf = Robolectric.buildActivity(FormActivity.class,
                form(FormActivity.class, FormEnumId.ACF_FORM.toString(), "9999")).setup().get();
        // Patient 9999 does not exist in the seed, yet the form still builds its rows. Only
        // Village and Households are answered here, so the first save is refused with no dialog.
        pick(row(acf, "Village"), "Kolar");
        ((EditText) row(acf, "Households").findViewById(R.id.edtChild)).setText("12");
        acf.findViewById(R.id.btnSaveNext).performClick();
        assertNull(Host.dialogText());
        pick(row(acf, "District"), "Bhopal");
        acf.findViewById(R.id.btnSaveNext).performClick();
        yes();
        // The picked village is stored by its id under villageId, not by its displayed name.
        assertTrue(stored(RealmNCDInputForm.class, "formId", FormEnumId.ACF_FORM.toString()).get(0)
                .getResponses().contains("\"villageId\":\"5f0000000000000000000033\""));
    }

    @Test
    public void registrationFormFromTheSearchIsSaved() {
        // Sets the syncDone flag before the search screen opens, which is the state in which the
        // registration button is tested.
        SharedPreference.saveBoolValue(context, "syncDone", true);
        PatientSearchActivity search = Robolectric.buildActivity(PatientSearchActivity.class).setup().get();
        search.findViewById(R.id.btnRegistration).performClick();
        Intent intent = shadowOf(search).getNextStartedActivity();
        assertEquals(RegFormActivity.class.getName(), intent.getComponent().getClassName());
        RegFormActivity activity = Robolectric.buildActivity(RegFormActivity.class, intent).setup().get();
        assertEquals("ACF Registration", ((TextView) activity.findViewById(R.id.tvName)).getText().toString());
        // nextInt(8999) returns 0 to 8998, so the count is a four-digit number from 1000 to 9998,
        // and the checks below look for that exact value.
        String households = String.valueOf(1000 + new java.util.Random().nextInt(8999));
        ((EditText) row(activity, "Households").findViewById(R.id.edtChild)).setText(households);
        // The village, a required select, is still unpicked
        activity.findViewById(R.id.btnSaveNext).performClick();
        assertEquals(context.getString(R.string.fill_required_fields), ShadowToast.getTextOfLatestToast());
        assertNull(Host.dialogText());
        pick(row(activity, "Village"), "Kolar");
        activity.findViewById(R.id.btnSaveNext).performClick();
        yes();
        assertTrue(Host.waitFor(() -> context.getString(R.string.save_data_msg).equals(Host.dialogText())));
        // The household count is matched without quotes, so it must be posted as a JSON number,
        // not as a string.
        assertTrue(posted("/api/QuestionResponses", "\"householdCount\":" + households));
        assertTrue(posted("/api/QuestionResponses", "\"villageId\":\"5f0000000000000000000033\""));
        assertTrue(stored(RealmNCDInputForm.class, "formId", FormEnumId.ACF_FORM.toString()).stream()
                .anyMatch(r -> r.getResponses().contains(households)));
        // Back to the forms screen, with no fixed test patient (this form has none)
        yes();
        // The form screen opened after the last Yes carries no nikshayId extra, because this
        // registration form belongs to no patient.
        assertNull(shadowOf(activity).getNextStartedActivity().getStringExtra("nikshayId"));
    }

    @Test
    public void patientRegisteredOnlineAndEditedOffline() {
        // Ids derived from nanoTime make repeat runs unlikely to clash with the Aadhaar and Unique
        // ID checks. With a non-negative nanoTime, the nikshayId has at most nine digits and the
        // Aadhaar number stays at twelve digits, between 100000000000 and 899999999999.
        String nikshayId = String.valueOf(System.nanoTime() % 1000000000L);
        String aadhar = String.valueOf(100000000000L + System.nanoTime() % 800000000000L);
        RegistrationActivity activity = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edtName)).setText("Gita");
        ((EditText) activity.findViewById(R.id.edtFather)).setText("Mohan");
        ((EditText) activity.findViewById(R.id.edtAge)).setText("30");
        activity.findViewById(R.id.radFemale).performClick();
        ((EditText) activity.findViewById(R.id.edtAadhar)).setText(aadhar);
        ((EditText) activity.findViewById(R.id.edtUID)).setText(nikshayId);
        ((EditText) activity.findViewById(R.id.edtMobileNo)).setText("9800011122");
        // The save asks for confirmation first, and yes() starts the online save.
        activity.findViewById(R.id.btnSaveNext).performClick();
        yes();
        assertTrue(Host.waitFor(() -> context.getString(R.string.save_data_msg).equals(Host.dialogText())));
        // Patients are posted to a path with a trailing slash, which posted must match exactly.
        assertTrue(posted("/api/Patients/", "\"nikshayId\":\"" + nikshayId + "\""));
        assertEquals("Gita", stored(RealmPatient.class, "nikshayId", nikshayId).get(0).getName());
        // Dismissing the saved message moves on to the new patient's forms screen, with the new
        // nikshayId passed as an extra.
        yes();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HealthWorkerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(nikshayId, next.getStringExtra("nikshayId"));

        // Edit from the patient's forms, offline: saved in Realm for the sync, and the card reloads
        Host.noNetwork();
        // Opens the seeded patient 1002 the same way the search opens it, with its nikshayId and
        // aadharId.
        Intent card = new Intent(context, HealthWorkerActivity.class)
                .putExtra("nikshayId", "1002").putExtra("aadharId", "567856785678");
        HealthWorkerActivity forms = Robolectric.buildActivity(HealthWorkerActivity.class, card).setup().get();
        forms.findViewById(R.id.tvEdit).performClick();
        Intent editIntent = shadowOf(forms).getNextStartedActivity();
        RegistrationActivity edit = Robolectric.buildActivity(RegistrationActivity.class, editIntent).setup().get();
        // The edit screen fills the block and district labels from the stored patient. The checks
        // on the saved row below show that these names survive the update.
        assertEquals("Berasia", ((TextView) edit.findViewById(R.id.tvBlock)).getText().toString());
        assertEquals("Bhopal", ((TextView) edit.findViewById(R.id.tvDis)).getText().toString());
        ((EditText) edit.findViewById(R.id.edtMobileNo)).setText("9812399999");
        edit.findViewById(R.id.btnSaveNext).performClick();
        // Editing uses the update wording of the review message, not the one shown when
        // registering.
        assertEquals(context.getString(R.string.review_confirm_msg_update), Host.dialogText());
        yes();
        RealmPatient saved = stored(RealmPatient.class, "nikshayId", "1002").get(0);
        assertEquals("9812399999", saved.getMobile());
        // Exactly one stored row for patient 1002 has isUpdate set to false after the offline
        // edit.
        assertEquals(1, stored(RealmPatient.class, "nikshayId", "1002", "isUpdate", false).size());
        assertEquals("Berasia", saved.getBlockName());
        assertEquals("Bhopal", saved.getDistrictName());
        yes();
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // The result is fed back by hand under the same Intent, which makes the forms screen
        // reload the card so it shows the new phone number.
        shadowOf(forms).receiveResult(editIntent, Activity.RESULT_OK, null);
        assertEquals("9812399999", ((TextView) forms.findViewById(R.id.tvPhone)).getText().toString());
    }

    @Test
    public void registrationRefusesEmptyAndWrongFields() {
        RegistrationActivity activity = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        // With every field empty, the save is refused before any dialog opens.
        activity.findViewById(R.id.btnSaveNext).performClick();
        assertNull(Host.dialogText());
        ((EditText) activity.findViewById(R.id.edtName)).setText("Gita");
        ((EditText) activity.findViewById(R.id.edtFather)).setText("Mohan");
        ((EditText) activity.findViewById(R.id.edtAge)).setText("30");
        activity.findViewById(R.id.radFemale).performClick();
        ((EditText) activity.findViewById(R.id.edtAadhar)).setText("123412341234");
        ((EditText) activity.findViewById(R.id.edtUID)).setText("777000777");
        ((EditText) activity.findViewById(R.id.edtMobileNo)).setText("9800011122");
        activity.findViewById(R.id.btnSaveNext).performClick();
        // 123412341234 is already the Aadhaar number of seeded patient 1001, as the mobile search
        // test shows, so the duplicate is refused.
        assertEquals(context.getString(R.string.aadha_id_already_exists), ShadowToast.getTextOfLatestToast());
        assertNull(Host.dialogText());
        ((EditText) activity.findViewById(R.id.edtAadhar)).setText("123412349999");
        ((EditText) activity.findViewById(R.id.edtMobileNo)).setText("0800011122");
        activity.findViewById(R.id.btnSaveNext).performClick();
        // With the Aadhaar number now unique, the next check to fail is a mobile number that
        // starts with zero.
        assertEquals(context.getString(R.string.mobile_not_start_zero), ShadowToast.getTextOfLatestToast());
        assertNull(Host.dialogText());
    }

    @Test
    @Config(shadows = ShadowJpegCamera.class)
    public void photoIsTakenHandedBackAndRemoved() throws Exception {
        FormActivity activity = Robolectric.buildActivity(FormActivity.class,
                form(FormActivity.class, FormEnumId.LINELIST_1A.toString(), "1002")).setup().get();
        activity.findViewById(R.id.tvTakePhoto).performClick();
        Intent take = shadowOf(activity).getNextStartedActivity();
        assertEquals(CapturePhotosActivity.class.getName(), take.getComponent().getClassName());

        // Camera permission and a back-facing camera at index 0 must be set up before the capture
        // screen is built, or there is no camera for it to open.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        CapturePhotosActivity camera = Robolectric.buildActivity(CapturePhotosActivity.class, take).setup().get();
        CameraPreview preview = (CameraPreview) ((FrameLayout) camera.findViewById(R.id.flCameraPreview)).getChildAt(0);
        // The test calls surfaceCreated itself, and the preview opens its camera there.
        preview.surfaceCreated(preview.getHolder());
        assertNotNull(preview.camera);
        // The capture goes through ShadowJpegCamera.takePicture. The screen then writes the JPEG,
        // returns its file name and finishes.
        camera.findViewById(R.id.btnCapture).performClick();
        assertTrue(Host.waitFor(camera::isFinishing));
        Intent result = shadowOf(camera).getResultIntent();
        String name = result.getStringExtra("capturedImageName");
        // The result extra holds only the file name. Common.getOutputMediaFile turns it back into
        // the file inside the app's media folder.
        File photo = Common.getOutputMediaFile(context, name);
        byte[] jpeg = Files.readAllBytes(photo.toPath());
        // 0xFF followed by 0xD8 is the JPEG start-of-image marker, which proves the callback's
        // bytes were written as they were received.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);

        shadowOf(activity).receiveResult(take, Activity.RESULT_OK, result);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgView).getVisibility());
        // Removing the photo asks for confirmation. After Yes, the file is deleted and the remove
        // link is hidden again.
        activity.findViewById(R.id.tvRemove).performClick();
        yes();
        assertFalse(photo.exists());
        assertEquals(View.GONE, activity.findViewById(R.id.tvRemove).getVisibility());
    }

    /** A camera that cannot show its preview on the screen's surface. */
    @Implements(Camera.class)
    public static class ShadowNoDisplayCamera extends ShadowCamera {
        /**
         * Throws the checked IOException that the real setPreviewDisplay may throw, so the
         * preview's error handling runs.
         */
        @Implementation
        protected void setPreviewDisplay(SurfaceHolder holder) {
            // Camera's method declares this IOException, ShadowCamera's does not
            ShadowNoDisplayCamera.<RuntimeException>raise(new IOException("no preview display"));
        }

        /**
         * T is inferred as RuntimeException at the call site, so the compiler asks for no throws
         * clause. Because of erasure the cast does nothing at run time, and the IOException itself
         * is thrown.
         */
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> void raise(Throwable e) throws T {
            throw (T) e;
        }
    }

    @Test
    @Config(shadows = ShadowNoDisplayCamera.class)
    public void cameraWithoutPreviewDisplayIsLetGoAndTheScreenPauses() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // A new CameraInfo has facing 0, which is CAMERA_FACING_BACK, so this registers a back
        // camera at index 0.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ActivityController<CapturePhotosActivity> screen = Robolectric.buildActivity(CapturePhotosActivity.class).setup();
        CameraPreview preview = (CameraPreview) ((FrameLayout) screen.get().findViewById(R.id.flCameraPreview)).getChildAt(0);
        preview.surfaceCreated(preview.getHolder());
        // surfaceChanged tries to attach the preview display, hits the IOException, and must
        // release the camera, which leaves camera null.
        preview.surfaceChanged(preview.getHolder(), PixelFormat.RGBA_8888, 400, 400);
        assertNull(preview.camera);
        // Pausing with the camera already released must not fail.
        screen.pause();
    }
}
