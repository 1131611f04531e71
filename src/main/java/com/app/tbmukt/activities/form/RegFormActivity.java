package com.app.tbmukt.activities.form;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.app.tbmukt.R;
import com.app.tbmukt.bean.Questions;
import com.app.tbmukt.bean.SpinnerList;
import com.app.tbmukt.capture.CapturePhotosActivity;
import com.app.tbmukt.capture.Common;
import com.app.tbmukt.component.AwesomeSolidFontTextView;
import com.app.tbmukt.component.FilterPredicate;
import com.app.tbmukt.component.QuestionItemListDialog;
import com.app.tbmukt.component.QuestionMapComparator;
import com.app.tbmukt.enums.FormEnumId;
import com.app.tbmukt.enums.FormEnumKey;
import com.app.tbmukt.parent.ParentActivity;
import com.app.tbmukt.realmbean.RealmController;
import com.app.tbmukt.realmbean.RealmForm;
import com.app.tbmukt.realmbean.RealmFormSection;
import com.app.tbmukt.realmbean.RealmNCDInputForm;
import com.app.tbmukt.realmbean.RealmPatient;
import com.app.tbmukt.realmbean.RealmVillage;
import com.app.tbmukt.util.Constants;
import com.app.tbmukt.util.InputFilterMinMax;
import com.app.tbmukt.util.LanguageEnum;
import com.app.tbmukt.util.SharePrefUtil;
import com.app.tbmukt.util.SharedPreference;
import com.app.tbmukt.util.Utility;
import com.app.tbmukt.webservice.APIClient;
import com.app.tbmukt.webservice.TBAPI;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.common.collect.Collections2;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity behind the registration and visit forms. It keeps the form definition, the row views
 * and the request JSON in fields so the build, read-back, validation and save steps can share
 * them.
 */
public class RegFormActivity extends ParentActivity {

    /**
     * Defaults to "Male" in the constructor and is replaced by the patient record's gender when a
     * matching patient is found.
     */
    private String gender;
    /**
     * Patient age copied from the matched record and sent in the request as "age"; it stays 0 when
     * no patient matches.
     */
    private int age;
    private int designationLevel;
    /**
     * Filled from the "id" intent extra; the save paths use their own id parameters instead of
     * this field.
     */
    private String id = null;
    private LinearLayout llFields;
    private ProgressDialog progressDialog;
    /**
     * aadharId comes from the intent and is the first key used to look up the patient; contact is
     * sent as "numbers" when a synced record is saved locally.
     */
    private String aadharId, contact;
    private TextView tvLastVisitDate;
    private TextView tvDate;
    private TextView tvSelectReason;
    /**
     * The camera view's tag holds the captured image file name, which is the only place that name
     * is kept for deleteImageFile.
     */
    private AwesomeSolidFontTextView aTvCamera;
    private AwesomeSolidFontTextView aTvRemove;
    /**
     * Request code that ties the CapturePhotosActivity result back to onActivityResult.
     */
    private static final int REQUEST_CODE_TAKE_PHOTO = 1009;
    /**
     * Chooses the form definition, the earlier response and which header sections are shown; when
     * it is null, Submit only shows the saved-data message.
     */
    private String formId;
    private String userIdAnm;
    /**
     * Holds the "nikshayId" extra; it is used to look up the patient when no aadharId is given and
     * is passed on to HealthWorkerActivity.
     */
    private String uniqueId = "";
    /**
     * When true, date rows get no click listener, so their date cannot be changed.
     */
    private boolean isView;
    /**
     * jsonAnswers is rebuilt on each submit and holds only the question answers; jsonNCDSubmitReq
     * is the full request body and keeps values across methods, such as the record id, created and
     * updated dates and patient fields.
     */
    private JSONObject jsonAnswers, jsonNCDSubmitReq;
    /**
     * Visible questions keyed by question id. The same Questions instances are used as row tags,
     * which is how prepareJSON and validateData find each row again with findViewWithTag.
     */
    private Map<String, Questions> questionsMap;
    /**
     * Reset to false when the selection dialog is dismissed or when a select has no options to
     * show.
     */
    private boolean isPopupVisible;


    /**
     * Both JSON objects must exist before prepareQuestionList puts patient and form fields into
     * them.
     */
    public RegFormActivity() {
        jsonAnswers = new JSONObject();
        jsonNCDSubmitReq = new JSONObject();
        gender = "Male";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent supplies the initial title; prepareQuestionList replaces it with the form
        // name when the form record is found.
        Intent intent = getIntent();
        // The layout must be set before any findViewById call below, or they would return null.
        setContentView(R.layout.act_form_one);

        String strTitle = intent.getStringExtra("strTitle");
        setHeader();
        TextView tvName = (TextView) findViewById(R.id.tvName);
        tvName.setText(strTitle);
        tvLastVisitDate = (TextView) findViewById(R.id.tvLastDate);
        tvDate = (TextView) findViewById(R.id.tvDate);
        // The collected date starts at today; prepareQuestionList may overwrite it with the saved
        // entry's date.
        setTodaysDate(tvDate);

        // The picker opens with the date now shown, so the user edits from the current value.
        tvDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(tvDate.getText().toString().trim(), tvDate,true);
            }
        });
        TextView tvTvDateTitle = (TextView) findViewById(R.id.tvTvDateTitle);
        Utility.setTextView(getString(R.string.data_collected_date), tvTvDateTitle, false);


        // Runs after tvLastVisitDate and tvDate are bound, because it writes the last visit date
        // and may replace the collected date when an entry for today already exists.
        prepareQuestionList();

        aTvCamera = (AwesomeSolidFontTextView) findViewById(R.id.tvTakePhoto);
        aTvRemove = (AwesomeSolidFontTextView) findViewById(R.id.tvRemove);

        // The camera and remove views only matter for the form that shows the photo section; the
        // others keep them hidden.
        aTvCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.animateView(v);
                takePhoto();
            }
        });

        aTvRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReviewConfirmAlertRemoveImage();
            }
        });
    }

    /**
     * Confirmation dialog before deleting the captured photo. Only "Yes" deletes the file; "No"
     * just closes the dialog.
     */
    private void showReviewConfirmAlertRemoveImage() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // With outside touches ignored and back swallowed by the key listener, the dialog closes
        // only through its two buttons, even though it is marked cancelable.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog);

        // swallow the back key so the dialog can only be closed with its buttons
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        TextView text = (TextView) dialog.findViewById(R.id.text_dialog);
        text.setText(getString(R.string.remove_review_confirm_msg));

        Button btnYes = (Button) dialog.findViewById(R.id.btnYes);
        btnYes.setText(getString(R.string.yes));
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.animateView(v);
                dialog.dismiss();
                deleteImageFile();
            }
        });

        Button btnNo = (Button) dialog.findViewById(R.id.btnNo);
        btnNo.setVisibility(View.VISIBLE);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.animateView(v);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Reacts only to the photo request and only when result data came back; the result code is not
     * checked, so the extra's presence decides.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_TAKE_PHOTO && data != null) {
            String capturedImageName = data.getStringExtra("capturedImageName");
            // An empty or missing file name leaves the current image as it is.
            if (Utility.isValidString(capturedImageName)) {
                showImageView(capturedImageName);
            }
        }
    }

    /**
     * Stores the file name on the camera view for a later delete, shows the remove button and
     * loads the file as a square image.
     */
    private void showImageView(String capturedImageName) {
        aTvCamera.setTag(capturedImageName);
        aTvRemove.setVisibility(View.VISIBLE);
        SimpleDraweeView imageView = (SimpleDraweeView) findViewById(R.id.imgView);
        imageView.setAspectRatio(1f);
        // The file is resolved by name through Common.getOutputMediaFile, the same lookup used
        // when it was saved.
        imageView.setImageURI(Uri.fromFile(Common.getOutputMediaFile(this, capturedImageName)));
        imageView.setVisibility(View.VISIBLE);

    }


    /**
     * Undoes showImageView: deletes the file named in the camera tag, clears and hides the image,
     * empties the tag and hides the remove button.
     */
    private void deleteImageFile() {
        Common.removeFile(this, (String) aTvCamera.getTag());
        SimpleDraweeView imageView = (SimpleDraweeView) findViewById(R.id.imgView);
        imageView.setImageURI("");
        imageView.setVisibility(View.GONE);
        aTvCamera.setTag("");
        aTvRemove.setVisibility(View.GONE);
    }


    /**
     * Builds the whole form in two phases. The first, inside a Realm session, reads the patient,
     * the form and any earlier answers into jsonNCDSubmitReq and questionsMap. The second inflates
     * one row per question after the map is sorted. An exception in either phase ends that phase
     * early.
     */
    private void prepareQuestionList() {
        Realm realm = Realm.getDefaultInstance();
        Intent intent = getIntent();

        // Intent extras choose the patient (aadharId or nikshayId) and the form to load.
        if (intent != null) {
            uniqueId = intent.getStringExtra("nikshayId");
            aadharId = intent.getStringExtra("aadharId");
            id = intent.getStringExtra("id");
            formId = intent.getStringExtra("formId");
        }
        findViewById(R.id.tvHealthTitle).setVisibility(View.GONE);
        llFields = (LinearLayout) findViewById(R.id.parent);
        // Clearing the container first keeps a second build from adding duplicate rows.
        llFields.removeAllViews();
        questionsMap = new LinkedHashMap<String, Questions>();
        try {
            RealmResults<RealmNCDInputForm> realmResuls = null;
            RealmResults<RealmPatient> realmPatients = null;

            RealmForm realmForm = realm.where(RealmForm.class).equalTo("id", formId).findFirst();
            if (realmForm != null) {
                TextView tvName = (TextView) findViewById(R.id.tvName);
                tvName.setText(realmForm.getFormName());
            }


            if (jsonNCDSubmitReq == null) {
                jsonNCDSubmitReq = new JSONObject();
            }

            // The Aadhaar id takes precedence; the nikshayId is used only when no Aadhaar id was
            // passed, and with neither, no patient is looked up.
            if (Utility.isValidString(aadharId)) {
                realmPatients = realm.where(RealmPatient.class).equalTo("aadharId", aadharId).findAll();
            } else if (Utility.isValidString(uniqueId)) {
                realmPatients = realm.where(RealmPatient.class).equalTo("nikshayId", uniqueId).findAll();
            }

            // Only the first matching patient is used.
            if (realmPatients != null && realmPatients.size() > 0) {
                RealmPatient realmPatient = realmPatients.get(0);
                if (realmPatient != null) {
                    gender = realmPatient.getGender();
                    age = realmPatient.getAge();


                    TextView tvPatientName = (TextView) findViewById(R.id.tvPatientName);
                    tvPatientName.setText(realmPatient.getName());
                    TextView tvUID = (TextView) findViewById(R.id.tvUID);
                    tvUID.setText(getString(R.string.uid) + ": " + realmPatient.getNikshayId());

                    TextView tvDistrictName = (TextView) findViewById(R.id.tvDistrictName);
                    tvDistrictName.setText(realmPatient.getVillageName(realmPatient.getVillageId()));
                    // Patient identity and location fields go into the request so the saved
                    // response is linked to this patient; the nikshayId is sent as both
                    // "patientId" and "nikshayId".
                    jsonNCDSubmitReq.put("mobile", realmPatient.getMobile());
                    jsonNCDSubmitReq.put("aadharId", realmPatient.getAadharId());
                    jsonNCDSubmitReq.put("patientId", realmPatient.getNikshayId());
                    jsonNCDSubmitReq.put("nikshayId", realmPatient.getNikshayId());
                    jsonNCDSubmitReq.put("districtId", realmPatient.getDistrictId());
                    jsonNCDSubmitReq.put("stateId", realmPatient.getStateId());
                    jsonNCDSubmitReq.put("blockId", realmPatient.getBlockId());
                    jsonNCDSubmitReq.put("villageId", realmPatient.getVillageId());
                    jsonNCDSubmitReq.put("age", age);
                    jsonNCDSubmitReq.put("gender", gender);
                }
            }
            if (formId != null) {
                jsonNCDSubmitReq.put("formId", formId);
                // Only the form whose id matches ASHA_FORM_ID shows the photo section.
                if (FormEnumId.ASHA_FORM_ID.equalsName(formId)) {
                    View llTakePic = findViewById(R.id.llTakePic);
                    llTakePic.setVisibility(View.VISIBLE);
                }
                // The GR and ACF forms hide the patient header and the questions title.
                if (FormEnumId.GR.equalsName(formId) || FormEnumId.ACF_FORM.equalsName(formId)) {
                    View llPatient = findViewById(R.id.llPatient);
                    llPatient.setVisibility(View.GONE);

                    View tvQuestions = findViewById(R.id.tvQuestions);
                    tvQuestions.setVisibility(View.GONE);

                }

                // Only the first section found for the form is used to build questions further
                // down.
                RealmResults<RealmFormSection> realmQResults = realm.where(RealmFormSection.class).equalTo("formId", formId).findAll();

                // optString yields an empty string when no patient was matched, so the search
                // below then looks for responses with an empty patientId.
                String tbNumber = jsonNCDSubmitReq.optString("patientId");
                JSONObject jsonObject = new JSONObject();
                Date currentDate = Utility.getDateWithTimeZone(new Date());

                // Earlier responses for this form and patient, newest first, so index 0 is the
                // most recent.
                realmResuls = realm.where(RealmNCDInputForm.class).equalTo("formId", formId).equalTo("patientId", tbNumber).sort("updatedAt",
                        Sort.DESCENDING).findAll();
                if (realmResuls != null && realmResuls.size() > 0) {
                    // Narrows them to entries whose dataCollectedDate equals the value from
                    // Utility.getDateWithTimeZone. A match lets the user edit today's entry; an
                    // entry from another day is not matched, and a new record is created.
                    realmResuls = realmResuls.where().equalTo("dataCollectedDate", currentDate).findAll();
                }


                // The GR form ignores earlier responses and opens blank every time.
                if (FormEnumId.GR.equalsName(formId)) {
                    realmResuls = null;
                }
                findViewById(R.id.llLast).setVisibility(View.GONE);
                if (realmResuls != null && realmResuls.size() > 0) {
                    // Reusing the stored id makes the later save overwrite that record instead of
                    // adding another.
                    jsonNCDSubmitReq.put("id", realmResuls.get(0).getId());
                    findViewById(R.id.llLast).setVisibility(View.VISIBLE);

                    String updateAt = realmResuls.get(0).getUpdatedAt();
                    if (Utility.isValidString(updateAt)) {
                        // updatedAt is parsed as an ISO date-time string by Joda and shown in "dd
                        // MMM yyyy" form with English month names.
                        org.joda.time.DateTime createTime = new org.joda.time.DateTime(updateAt);
                        DateTimeFormatter fmt = DateTimeFormat.forPattern("dd MMM yyyy").withLocale(Locale.ENGLISH);
                        tvLastVisitDate.setText(fmt.print(createTime));
                    }
                    if (realmResuls.get(0).getDataCollectedDate() != null) {
                        org.joda.time.DateTime createTime = new org.joda.time.DateTime(realmResuls.get(0).getDataCollectedDate());
                        DateTimeFormatter fmt = DateTimeFormat.forPattern("dd MMM yyyy").withLocale(Locale.ENGLISH);
                        tvDate.setText(fmt.print(createTime));
                    }

                    // The button reads "update" and carries the record itself as its tag;
                    // prepareJSON reads the id and sync flag from the tag of the clicked view.
                    Button btnSave = (Button) findViewById(R.id.btnSaveNext);
                    btnSave.setText(getString(R.string.update));
                    findViewById(R.id.btnSaveNext).setTag(realmResuls.get(0));
                    // The saved responses object supplies the answers used to prefill each
                    // question below.
                    jsonObject = new JSONObject(realmResuls.get(0).getResponses());
                    jsonNCDSubmitReq.put("createdAt", realmResuls.get(0).getCreatedAt());
                } else {
                    // A new entry gets today's date as createdAt, while an edited one keeps its
                    // original createdAt.
                    jsonNCDSubmitReq.put("createdAt", Utility.getTodaysDate());
                }
                findViewById(R.id.btnSaveNext).setVisibility(View.VISIBLE);
                // updatedAt is set to today on every load, new or edited.
                jsonNCDSubmitReq.put("updatedAt", Utility.getTodaysDate());


                if (realmQResults != null && realmQResults.size() > 0) {
                    RealmFormSection formSection = realmQResults.get(0);
                    String questionsJson = formSection.getQuestions();

                    if (Utility.isValidString(questionsJson)) {
                        // The questions JSON is an object keyed by question id, and each value is
                        // itself a JSON object describing one question.
                        JSONObject jsonObjectQuestion = new JSONObject(questionsJson);
                        if (jsonObjectQuestion != null && jsonObjectQuestion.length() > 0) {
                            Iterator<String> iter = jsonObjectQuestion.keys();
                            while (iter.hasNext()) {
                                String key = iter.next();

                                Object object = jsonObjectQuestion.get(key);
                                // Values that are not JSON objects are skipped.
                                if (object instanceof JSONObject) {
                                    Questions question = Utility.getQuestion((JSONObject) object);

                                    if (question != null) {
                                        question.setQuestionId(key);
                                        // optString returns an empty string for a missing key, so
                                        // each question's answer is set, and is empty when nothing
                                        // was saved for it.
                                        if (jsonObject.optString(key) != null) {
                                            String strAns = jsonObject.optString(key);
                                            question.setAnswer(strAns);
                                        }
                                        // Questions marked invisible are left out of the map, so
                                        // they get no row, are not validated and are not
                                        // submitted.
                                        if (question.isVisibility()) {
                                            questionsMap.put(key, question);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Utility.catchException(e);
        } finally {
            // The Realm session is closed before the views are built; the questions are plain
            // objects parsed from JSON, so they stay usable after the close.
            realm.close();
        }
        try {
            if (questionsMap != null && questionsMap.size() > 0) {
                // sortByValue returns a new map in display order, and the field is replaced with
                // it so submit and validation follow the same order.
                questionsMap = QuestionMapComparator.sortByValue(questionsMap);
                for (Map.Entry<String, Questions> next : questionsMap.entrySet()) {
                    Questions question = next.getValue();
                    View fieldRow = null;
                    String section = "subsection";
                    String blankSection = "blankSection";
                    if (section.equalsIgnoreCase(question.getType())) {

                    } else if (blankSection.equals(question.getType())) {

                    }
                    // Each type inflates its own layout; a type not matched here leaves fieldRow
                    // null, and that question gets no row.
                    if (question.getType().equalsIgnoreCase(section)) {

                        fieldRow = getLayoutInflater().inflate(R.layout.field_row_section, null);

                    } else if (question.getType().equals("text")) {

                        fieldRow = getLayoutInflater().inflate(R.layout.field_row_edit, null);
                        EditText edtChild = (EditText) fieldRow.findViewById(R.id.edtChild);
                        // The prefilled answer is set before input filters are added.
                        edtChild.setText(question.getAnswer());
                        edtChild.setEnabled(question.isEnable());

                        if ("string".equals(question.getInputType())) {
                            edtChild.setInputType(InputType.TYPE_CLASS_TEXT);
                        } else if ("number".equals(question.getInputType())) {
                            edtChild.setInputType(InputType.TYPE_CLASS_NUMBER);
                            // A positive maxValueLength takes precedence. For example,
                            // maxValueLength 3 limits entry through Utility.setEditFilter;
                            // otherwise a maxValue of 120 restricts input to the range 0 to 120
                            // through InputFilterMinMax.
                            if (question.getMaxValueLength() > 0) {
                                Utility.setEditFilter(edtChild, question.getMaxValueLength(), "number", true, false);
                            } else if (question.getMaxValue() != 0) {
                                double min = 0;
                                double max = question.getMaxValue();
                                edtChild.setFilters(new InputFilter[]{new InputFilterMinMax(min, max)});
                            }

                        } else if ("float".equals(question.getInputType())) {
                            // Float inputs allow a decimal point and use only the maxValue range;
                            // no length limit applies here.
                            edtChild.setInputType(InputType.TYPE_CLASS_NUMBER |
                                    InputType.TYPE_NUMBER_FLAG_DECIMAL);
                            if (question.getMaxValue() != 0) {
                                double min = 0;
                                double max = question.getMaxValue();
                                edtChild.setFilters(new InputFilter[]{new InputFilterMinMax(min, max)});
                            }
                        }
                    } else if (question.getType().equals("textarea")) {

                        fieldRow = getLayoutInflater().inflate(R.layout.field_row_textarea, null);
                        EditText edtChild = (EditText) fieldRow.findViewById(R.id.edtChild);
                        edtChild.setEnabled(question.isEnable());
                        edtChild.setText(question.getAnswer());

                    } else if (question.getType().equals("selectbox")) {

                        // The select row's text view carries the question as its tag, and
                        // addSelectTextView attaches the options and the click handler.
                        fieldRow = getLayoutInflater().inflate(R.layout.field_row_select, null);
                        final TextView tvSelect = (TextView) fieldRow.findViewById(R.id.spnSelect);
                        addSelectTextView(tvSelect, question);

                    } else if ("date".equals(question.getType())) {
                        fieldRow = getLayoutInflater().inflate(R.layout.field_row_date, null);

                        final TextView tvFormDate = (TextView) fieldRow.findViewById(R.id.tvFormDate);
                        tvFormDate.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Reads the current text so the picker opens on the date shown in
                                // the row.
                                showDatePicker(tvFormDate.getText().toString(), tvFormDate,true);
                            }
                        });
                        if (isView) {
                            tvFormDate.setOnClickListener(null);
                        }
                        // The date row starts with today's date.
                        setTodaysDate(tvFormDate);
                    } else if (question.getType().equals("radio")) {

                        fieldRow = getLayoutInflater().inflate(R.layout.field_radio_logical, null);
                        RadioGroup radGroup = (RadioGroup) fieldRow.findViewById(R.id.radChild);
                        radGroup.setEnabled(question.isEnable());
                        // Option values are a JSON array of strings. An element that is not a
                        // string fails the cast, and the outer catch then stops building the
                        // remaining rows.
                        JSONArray jsonArray = new JSONArray(question.getOptionValues());
                        if (jsonArray != null && jsonArray.length() > 0) {
                            // More than two options are stacked vertically; one or two stay side
                            // by side.
                            if (jsonArray.length() > 2)
                                radGroup.setOrientation(LinearLayout.VERTICAL);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                String values = (String) jsonArray.get(i);
                                // The loop index becomes the button id, so the checked id later
                                // maps back to the option's position.
                                addRadioButton(values, radGroup, question, i);
                            }
                        }
                    } else if (question.getType().equals(blankSection)) {
                        fieldRow = getLayoutInflater().inflate(R.layout.field_row_sblank_section, null);
                    } else if ("checkbox".equals(question.getType())) {
                        fieldRow = getLayoutInflater().inflate(R.layout.field_checkbox, null);
                        LinearLayout llCheckChild = (LinearLayout) fieldRow.findViewById(R.id.llCheckChild);
                        JSONArray jsonArray = new JSONArray(question.getOptionValues());
                        // Checkbox options follow the same layout rule as radio: vertical when
                        // there are more than two.
                        if (jsonArray.length() > 0) {
                            if (jsonArray.length() > 2)
                                llCheckChild.setOrientation(LinearLayout.VERTICAL);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                String values = (String) jsonArray.get(i);
                                addCheckBoxButton(values, llCheckChild, question, i);
                            }
                        }
                    }
                    if (llFields != null && fieldRow != null) {
                        TextView tvChild = (TextView) fieldRow.findViewById(R.id.tvChild);
                        if (tvChild != null) {
                            StringBuilder strTitle = new StringBuilder();
                            // A nonzero question number is put before the title; for example,
                            // number 3 and title "Age" become "3. Age".
                            if (question.getQuestNum() != 0)
                                strTitle.append(question.getQuestNum() + ". ");
                            // The "language" preference picks the English title when it equals
                            // LanguageEnum.english, and the Hindi title otherwise.
                            if (SharedPreference.getValue(this, "language").equalsIgnoreCase(LanguageEnum.english.toString())) {
                                if (Utility.isValidString(question.getTitle()))
                                    strTitle.append(question.getTitle());

                            } else {
                                if (Utility.isValidString(question.getHindiTitle()))
                                    strTitle.append(question.getHindiTitle());
                            }
                            // Escaping "<" makes Html.fromHtml show it as text; for example, "BP <
                            // 140" becomes "BP &lt; 140".
                            String escapedHtmlString = strTitle.toString().replace("<", "&lt;");
                            // Required questions get a blue asterisk, which validateData turns red
                            // while the answer is empty.
                            if (question.isRequired()) {
                                tvChild.setText(Html.fromHtml(escapedHtmlString + " <font color='#03A9F4';><big> *</big></font>"));
                            } else {
                                tvChild.setText(Html.fromHtml(escapedHtmlString));
                            }
                            // The numbered, localized, escaped title is stored back so
                            // validateData can rebuild the label without redoing this work.
                            question.setTitle(escapedHtmlString);
                        }

                        TextView tvChildDesc = (TextView) fieldRow.findViewById(R.id.tvChildDesc);
                        if (tvChildDesc != null) {
                            if (Utility.isValidString(question.getDescription())) {
                                tvChildDesc.setVisibility(View.VISIBLE);
                                tvChildDesc.setText(question.getDescription());
                            } else {
                                tvChildDesc.setVisibility(View.GONE);
                            }
                        }

                        // The row's tag is the key that prepareJSON and validateData use to find
                        // this row again; findViewWithTag checks a view group before its children,
                        // so the row matches before its inner option views.
                        fieldRow.setTag(question);
                        llFields.addView(fieldRow);
                    }


                }
            }
        } catch (Exception e) {
            Utility.catchException(e);
        }
    }

    /**
     * Shows the saved answer or, when there is none, the placeholder, and attaches the options the
     * selection dialog will offer. Village questions load every village from Realm. Questions
     * without an apiModel use their own optionValues, and for other questions no list is built
     * here.
     */
    protected void addSelectTextView(final TextView tvSelect, Questions question) {
        try {
            tvSelect.setTag(question);
            if (Utility.isValidString(question.getAnswer()))
                tvSelect.setText(question.getAnswer());
            else tvSelect.setText(question.getPlaceHolder());
            String apiModel = question.getApiModel();
            if (FormEnumKey.Village.equalsName(question.getQuestionId())) {
                prepareVillageList(tvSelect, question);
            } else if (!Utility.isValidString(apiModel)) {
                String strOptionValues = question.getOptionValues();
                if (Utility.isValidString(strOptionValues)) {
                    try {
                        JSONArray optValues = new JSONArray(strOptionValues);
                        List<SpinnerList> spnLists = new ArrayList<SpinnerList>();
                        for (int i = 0; i < optValues.length(); i++) {
                            SpinnerList spinnerList = new SpinnerList();
                            spinnerList.setId((String) optValues.get(i));
                            // The option matching the saved answer is pre-checked, so an untouched
                            // select submits the same value again.
                            if (Utility.isValidString(question.getAnswer()) && question.getAnswer().equals(optValues.get(i))) {
                                spinnerList.setChecked(true);
                            }
                            // For plain option lists, id and name are both the option text, so the
                            // submitted value is the text itself.
                            spinnerList.setName((String) optValues.get(i));
                            spnLists.add(spinnerList);
                        }
                        question.setSpinnerList(spnLists);
                        tvSelect.setTag(question);
                    } catch (Exception e) {
                        Utility.catchException(e);
                    }
                }
            }
            // The click reads the question from the view's tag, so the option list attached above
            // is what gets shown; an empty or missing list opens nothing.
            tvSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() != null) {
                        Questions question = (Questions) v.getTag();
                        if (question != null) {
                            if (question.getSpinnerList() != null && question.getSpinnerList().size() > 0) {
                                showSelectionList(tvSelect, question);
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            Utility.catchException(e);
        }

    }

    /**
     * Builds the village options: a leading "select village" placeholder with id "minus_one", then
     * every village sorted by name, with the village id as the value to submit.
     */
    private void prepareVillageList(TextView tvSelect, Questions question) {
        List<SpinnerList> spnLists = new ArrayList<SpinnerList>();
        Realm realm = Realm.getDefaultInstance();
        try {
            RealmResults<RealmVillage> realmResults = realm.where(RealmVillage.class).sort("villageName").findAll();
            spnLists = new ArrayList<SpinnerList>();
            SpinnerList spinnerList = new SpinnerList();
            spinnerList.setId("minus_one");
            spinnerList.setName(getString(R.string.selectVillage));
            spnLists.add(spinnerList);

            for (int i = 0; i < realmResults.size(); i++) {
                SpinnerList spinnerList1 = new SpinnerList();
                spinnerList1.setName(realmResults.get(i).getVillageName());
                spinnerList1.setId(realmResults.get(i).getId());
                spnLists.add(spinnerList1);
            }
        } catch (Exception e) {
            realm.close();
            Utility.catchException(e);
        } finally {
            realm.close();
        }
        // The list is attached even when it holds only the placeholder entry.
        question.setSpinnerList(spnLists);
        tvSelect.setTag(question);
    }


    /**
     * Opens the item picker for a select row, titled with the placeholder and showing the current
     * text as the selection.
     */
    private void showSelectionList(final TextView tvSelect, final Questions question) {

        if (question.getSpinnerList() != null && question.getSpinnerList().size() > 0) {

            QuestionItemListDialog itemListDialog = new QuestionItemListDialog(this, question.getPlaceHolder(),
                    tvSelect.getText().toString().trim(), question.getSpinnerList(), R.layout.pop_up_question_list,
                    new QuestionItemListDialog.ItemPickerListner() {
                        @Override
                        public void OnDoneButton(Dialog dialog, String selItemDispName, List<SpinnerList> items) {
                            dialog.dismiss();
                            if (Utility.isValidString(selItemDispName)) {
                                tvSelect.setText(selItemDispName);
                                question.setSpinnerList(items);
                                tvSelect.setTag(question);
                            } else tvSelect.setText(question.getPlaceHolder());
                        }
                    });

            itemListDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    isPopupVisible = false;
                }
            });

        } else {
            isPopupVisible = false;
        }
    }

    /**
     * Opens the photo capture screen for one image; CLEAR_TOP reuses an existing instance of that
     * screen in the task instead of stacking another.
     */
    private void takePhoto() {
        Intent i = new Intent(this, CapturePhotosActivity.class);
        i.putExtra("index", 1);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(i, REQUEST_CODE_TAKE_PHOTO);
    }

    /**
     * Adds one checkbox per option. A saved answer is a JSON array of checked option texts; for
     * example, ["Cough","Fever"] checks the "Fever" box. An answer that is not valid JSON is
     * logged and leaves the box unchecked.
     */
    private void addCheckBoxButton(final String checkValue, LinearLayout llCheckChild, Questions question, int i) {
        CheckBox checkBox = new CheckBox(this);
        checkBox.setPadding(2, 2, 2, 2);
        checkBox.setEnabled(question.isEnable());
        if (Utility.isValidString(question.getAnswer())) {
            try {
                JSONArray jsonArray = new JSONArray(question.getAnswer());
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int c = 0; c < jsonArray.length(); c++) {
                        if (checkValue.equals(jsonArray.optString(c))) {
                            checkBox.setChecked(true);
                        }
                    }
                }
            } catch (JSONException e) {
                Utility.catchException(e);
            }
        } else {
            checkBox.setChecked(false);
        }
        checkBox.setText(checkValue);
        // Each box carries the same question tag as its row; the row is still found first because
        // its group is searched before its children.
        checkBox.setTag(question);
        llCheckChild.addView(checkBox);
    }

    /**
     * Adds one radio option whose id is its index. A pre-selected answer gets a color: red for
     * "Yes", green for "no" (case ignored) and black for anything else.
     */
    private void addRadioButton(String radValue, RadioGroup radGroup, Questions question, int i) {
        RadioButton radBtn = new RadioButton(this);
        radBtn.setId(i);
        radBtn.setEnabled(question.isEnable());

        if (Utility.isValidString(question.getAnswer()) && question.getAnswer().equals(radValue)) {

            radBtn.setChecked(true);
            if ("Yes".equalsIgnoreCase(question.getAnswer())) {
                radBtn.setTextColor(Color.RED);
            } else if ("no".equalsIgnoreCase(question.getAnswer())) {
                radBtn.setTextColor(getResources().getColor(R.color.green));
            } else {
                radBtn.setTextColor(Color.BLACK);
            }
        } else radBtn.setChecked(false);
        // Later changes recolor only the exact texts "Yes" and "No"; an unchecked button goes back
        // to black.
        radBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isChecked()) {
                    if (buttonView.getText().toString().equals("Yes")) {
                        buttonView.setTextColor(Color.RED);
                    } else if (buttonView.getText().toString().equals("No")) {
                        buttonView.setTextColor(getResources().getColor(R.color.green));
                    }
                } else {
                    buttonView.setTextColor(Color.BLACK);
                }
            }
        });
        radBtn.setText(radValue);
        radGroup.addView(radBtn);
    }

    /**
     * Resets the collected date to today and shows the saved-data message; the field values are
     * left unchanged.
     */
    public void saveContinue(View view) {
        clearForm();

    }

    private void clearForm() {
        setTodaysDate(tvDate);
        showDialog(this, getString(R.string.save_data_msg), false);
    }

    /**
     * Entry point of the save button. Without a formId there is nothing to submit, so only the
     * message appears.
     */
    public void Submit(View view) {
        Utility.animateView(view);
        Log.e("EEEEE","save clicked");
        if (formId == null) {
            showDialog(RegFormActivity.this, getResources().getString(R.string.save_data_msg), true);
        } else {
            prepareJSON(view);
        }
    }


    /**
     * Set true while the review dialog is open and cleared by either of its buttons, so repeated
     * taps do not open stacked dialogs.
     */
    private boolean isPressed = false;

    /**
     * Copies each row's value into its question and into jsonAnswers in map order, then validates.
     * On success it adds the submitter, responses and year to the request and asks for
     * confirmation. Any exception, such as a number that cannot be parsed, ends in the catch
     * without a dialog.
     */
    private void prepareJSON(View view) {
        if (isPressed) {
            return;
        }
        try {
            jsonAnswers = new JSONObject();
            Date date;
            // The literal pattern text means no date was chosen; otherwise the shown date is
            // parsed with format2 and sent in sdFormat4 form.
            if (tvDate != null && !tvDate.getText().toString().equals("dd MMM yyyy")) {
                date = Constants.format2.parse(tvDate.getText().toString().trim());
                jsonNCDSubmitReq.put("dataCollectedDate", Constants.sdFormat4.format(date));
            }
            llFields = (LinearLayout) findViewById(R.id.parent);
            if (llFields != null && llFields.getChildCount() > 0) {
                for (Map.Entry<String, Questions> next : questionsMap.entrySet()) {
                    Questions question = next.getValue();
                    if (question != null) {
                        if (question.getType().equals("text") || (question.getType().equals("textarea"))) {
                            View rowView = llFields.findViewWithTag(question);
                            if (rowView != null) {
                                EditText edtText = (EditText) rowView.findViewById(R.id.edtChild);
                                if (edtText != null) {
                                    question.setAnswer(edtText.getText().toString().trim());
                                    // Number answers are sent as integers, and empty ones as 0;
                                    // for example, "12" becomes 12. The question's own answer
                                    // stays empty, so a required empty number still fails
                                    // validation.
                                    if ("number".equals(question.getInputType())) {
                                        if (Utility.isValidString(question.getAnswer())) {
                                            jsonAnswers.put(question.getQuestionId(), Integer.parseInt(question.getAnswer()));
                                        } else {
                                            jsonAnswers.put(question.getQuestionId(), 0);
                                        }
                                    } else if ("float".equals(question.getInputType())) {
                                        if (Utility.isValidString(question.getAnswer())) {
                                            // Float answers are rounded to two places by
                                            // Utility.round; empty ones are sent as 0.
                                            jsonAnswers.put(question.getQuestionId(), Utility.round(Double.valueOf(question.getAnswer()), 2));
                                        } else {
                                            jsonAnswers.put(question.getQuestionId(), 0);
                                        }

                                    } else if ("string".equals(question.getInputType())) {
                                        jsonAnswers.put(question.getQuestionId(), question.getAnswer());
                                    }

                                }
                            }
                        } else if (question.getType().equals("radio")) {
                            View rowView = llFields.findViewWithTag(question);
                            if (rowView != null) {
                                RadioGroup radView = (RadioGroup) rowView.findViewById(R.id.radChild);
                                // With no option checked, nothing is written and the question
                                // keeps its earlier answer.
                                if (radView != null && radView.getCheckedRadioButtonId() != -1) {
                                    RadioButton radbtn = (RadioButton) radView.findViewById(radView.getCheckedRadioButtonId());
                                    question.setAnswer(radbtn.getText().toString().trim());
                                    jsonAnswers.put(question.getQuestionId(), question.getAnswer());
                                }
                            }
                        } else if ("checkbox".equals(question.getType())) {
                            View rowView = llFields.findViewWithTag(question);
                            // Hidden rows are skipped for checkbox, select and date questions.
                            if (rowView != null && (rowView.getVisibility() == View.VISIBLE)) {
                                LinearLayout llCheckLayout = (LinearLayout) rowView.findViewById(R.id.llCheckChild);
                                if (llCheckLayout != null) {
                                    JSONArray jsonArray = new JSONArray();
                                    for (int i = 0; i < llCheckLayout.getChildCount(); i++) {
                                        View v = llCheckLayout.getChildAt(i);
                                        if (llCheckLayout.getChildAt(i) instanceof CheckBox) {
                                            CheckBox checkBox = (CheckBox) v;
                                            if (checkBox != null && checkBox.isChecked()) {
                                                jsonArray.put(checkBox.getText().toString().trim());
                                            }
                                        }
                                    }
                                    // The answer is updated only when at least one box is checked,
                                    // while the answers object gets the array even when it is
                                    // empty.
                                    if (jsonArray != null && jsonArray.length() > 0) {
                                        question.setAnswer(jsonArray.toString());
                                    }
                                    jsonAnswers.put(question.getQuestionId(), jsonArray);
                                }
                            }

                        } else if ("selectbox".equals(question.getType())) {
                            View rowView = llFields.findViewWithTag(question);
                            String selValue = "s";
                            if (rowView != null && (rowView.getVisibility() == View.VISIBLE)) {
                                TextView tvSelect = (TextView) rowView.findViewById(R.id.spnSelect);
                                if (tvSelect != null && tvSelect.getTag() != null) {
                                    List<SpinnerList> items = question.getSpinnerList();

                                    // A select with options and no pick is unanswered; one this
                                    // screen offers no options for keeps the "s" marker
                                    if (items != null && items.size() > 0) {
                                        selValue = "";
                                        // The first item whose checked flag matches the predicate
                                        // supplies the value; for example, options "Yes" and "No"
                                        // with "No" checked give "No", and none checked gives ""
                                        // so a required select fails.
                                        Collection<SpinnerList> selItems = Collections2.filter(items, new FilterPredicate().predicateSpnList);
                                        if (selItems != null && selItems.size() > 0) {
                                            for (SpinnerList spinnerList : selItems) {
                                                question.setAnswer(spinnerList.getId());
                                                selValue = spinnerList.getId();
                                                break;
                                            }
                                        }
                                    }
                                    question.setAnswer(selValue);
                                    jsonAnswers.put(question.getQuestionId(), selValue);
                                }
                            }
                        } else if ("date".equals(question.getType())) {
                            View rowView = llFields.findViewWithTag(question);
                            if (rowView != null && (rowView.getVisibility() == View.VISIBLE)) {
                                TextView tvFormDate = (TextView) rowView.findViewById(R.id.tvFormDate);
                                // Date answers are set to "select" so the required check passes;
                                // the date text is sent only when the date view carries a tag.
                                question.setAnswer("select");
                                if (tvFormDate != null && tvFormDate.getTag() != null && question != null) {
                                    jsonAnswers.put(question.getQuestionId(), tvFormDate.getText().toString().trim());
                                }
                            }

                        }
                    }
                }
            }
            // Nothing is sent unless every required question has an answer; validateData also
            // recolors the labels.
            if (validateData()) {
                if (jsonNCDSubmitReq != null) {
                    String submitBy = SharePrefUtil.getUserId(RegFormActivity.this);
                    jsonNCDSubmitReq.put("submitBy", submitBy);
                    jsonNCDSubmitReq.put("responses", jsonAnswers);
                    Calendar now = Calendar.getInstance();
                    // The current calendar year is sent alongside the responses.
                    jsonNCDSubmitReq.put("year", now.get(Calendar.YEAR));


                }
                boolean isSync = false;
                String id = "";
                // The tag exists only when the button was tagged with today's saved record; a new
                // entry keeps an empty id and a false sync flag.
                if (view.getTag() != null && view.getTag() instanceof RealmNCDInputForm) {
                    id = ((RealmNCDInputForm) view.getTag()).getId();
                    isSync = ((RealmNCDInputForm) view.getTag()).isSync();
                }

                showReviewConfirmAlert(id, isSync);
            }
        } catch (Exception e) {
            Utility.catchException(e);
        }

    }


    /**
     * Final confirmation before saving. It cannot be dismissed by back or outside touch. "Yes"
     * posts to the server when the network is up and saves locally when it is not.
     */
    private void showReviewConfirmAlert(final String id, final boolean isSync) {
        isPressed = true;
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog);

        TextView text = (TextView) dialog.findViewById(R.id.text_dialog);
        text.setText(getString(R.string.review_confirm_msg));

        Button btnYes = (Button) dialog.findViewById(R.id.btnYes);
        btnYes.setText(getString(R.string.yes));
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPressed = false;
                Utility.animateView(v);
                dialog.dismiss();
                if (Utility.isNetworkAvailable(RegFormActivity.this)) {
                    submitAnswers(id, isSync);
                } else {
                    saveNCDResponseLocal(id, isSync);
                }
            }
        });

        Button btnNo = (Button) dialog.findViewById(R.id.btnNo);
        btnNo.setVisibility(View.VISIBLE);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPressed = false;
                Utility.animateView(v);
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Writes the request into Realm as a RealmNCDInputForm inside one transaction. The isUpdate
     * argument receives the record's sync flag from showReviewConfirmAlert.
     */
    private void saveNCDResponseLocal(String id, boolean isUpdate) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        try {
            // A new entry gets a random UUID as its id, while an edited one keeps the id set in
            // prepareQuestionList.
            if (!Utility.isValidString(id)) {
                String newId = String.valueOf(UUID.randomUUID());
                jsonNCDSubmitReq.put("id", newId);
            }
            // A record that was already synced gets isUpdate false and the contact numbers; an
            // unsynced or new one is marked isSync false.
            if (isUpdate) {
                jsonNCDSubmitReq.put("isUpdate", false);
                jsonNCDSubmitReq.put("numbers", contact);
            } else jsonNCDSubmitReq.put("isSync", false);
            realm.createOrUpdateObjectFromJson(RealmNCDInputForm.class, jsonNCDSubmitReq);
        } catch (Exception e) {
            // After a cancel, isInTransaction is false, so the finally block only closes Realm;
            // the return also skips updatePatient.
            realm.cancelTransaction();

            Utility.catchException(e);
            showToastMessage(getString(R.string.save_data_error));
            return;
        } finally {
            if (realm.isInTransaction()) {
                realm.commitTransaction();
            }
            realm.close();
        }
        updatePatient(id);
    }

    /**
     * Looks up the patient matching both the nikshayId and the Aadhaar id and writes an object
     * holding only its id through createOrUpdateObjectFromJson, then hands off to dismissProgress.
     */
    private void updatePatient(final String id) {
        if (jsonNCDSubmitReq != null) {
            Realm realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            try {
                JSONObject jsonPatient = new JSONObject();
                RealmResults<RealmPatient> realmPatients = realm.where(RealmPatient.class)
                        .equalTo("nikshayId", uniqueId).equalTo("aadharId", aadharId).findAll();
                if (realmPatients != null && realmPatients.size() > 0) {
                    jsonPatient.put("id", realmPatients.get(0).getId());


                    realm.createOrUpdateObjectFromJson(RealmPatient.class, jsonPatient);
                }
            } catch (Exception e) {
                if (realm.isInTransaction()) {
                    realm.cancelTransaction();
                }
                Utility.catchException(e);
            } finally {
                if (realm.isInTransaction()) {
                    realm.commitTransaction();
                    realm.close();
                }
            }
            // Runs whether or not a patient matched, so the completion dialog appears in either
            // case.
            dismissProgress();
        }
    }

    /**
     * Posts to the UI thread because it is also reached from the network callback; the message
     * dialog is skipped when the activity is already finishing.
     */
    private void dismissProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (!isFinishing()) {
                    showMessageDialog(RegFormActivity.this);
                }
            }
        });
    }

    /**
     * Rebuilds each row label from the stored title: a blue asterisk for required questions and a
     * red one where the answer is still empty. Labels are redrawn on every call, so marks from an
     * earlier attempt clear once a field is filled. One toast is shown after the loop, and an
     * empty map counts as valid.
     */
    private boolean validateData() {
        boolean isRequired = true;
        if (questionsMap != null && questionsMap.size() > 0) {
            for (Map.Entry<String, Questions> entry : questionsMap.entrySet()) {
                Questions question = entry.getValue();
                if (question != null) {
                    View rowView = llFields.findViewWithTag(question);
                    if (rowView != null) {
                        TextView tvChild = (TextView) rowView.findViewById(R.id.tvChild);
                        if (tvChild != null) {
                            String title = question.getTitle();
                            if (question.isRequired()) {
                                tvChild.setText(Html.fromHtml(title + " <font color='#03A9F4';><big> *</big></font>"));
                                // A required question with an empty answer marks the whole form as
                                // invalid, but the loop still runs so every missing field gets
                                // marked.
                                if (!Utility.isValidString(question.getAnswer())) {
                                    isRequired = false;
                                    tvChild.setText(Html.fromHtml(title + " <font color='#ff0000'><big> *</big</font>"));
                                }
                            } else {
                                tvChild.setText(Html.fromHtml(title));
                            }
                        }

                    }
                }
            }
            if (!isRequired) {
                String message = getString(R.string.fill_required_fields);
                showToastMessage(message);
            }
        }

        return isRequired;

    }

    /**
     * Posts the request JSON and shows a non-cancelable progress dialog until the callback ends.
     * The isUpdate argument is the record's sync flag: synced records go to the update URL with
     * their id appended, and all others to the base response URL.
     */
    private void submitAnswers(final String id, final boolean isUpdate) {
        progressDialog = new ProgressDialog(RegFormActivity.this);
        progressDialog.setMessage(getString(R.string.submittingAnswers));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        final OkHttpClient okHttpClient = APIClient.getHttpClient();

        RequestBody json = RequestBody.create(TBAPI.JSON,
                jsonNCDSubmitReq.toString()
        );
        String url = TBAPI.WEB_SERVICE_NCD_RESPONSE;
        if (isUpdate) {
            url = TBAPI.WEB_SERVICE_NCD_RESPONSE + "/" + TBAPI.UPDATE + TBAPI.UPDATE_QUERY + id;
        }

        Request okRequest = APIClient.getPostRequest(RegFormActivity.this, url, json);
        Call call = okHttpClient.newCall(okRequest);
        // enqueue runs the callbacks off the main thread, which is why UI work inside them is
        // wrapped in runOnUiThread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        showToastMessage(getString(R.string.no_network_error));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (response != null && response.isSuccessful()) {
                        if (!response.isSuccessful()) {
                            if (response.networkResponse() != null) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                });
                            }
                        }

                        // The body can be read only once, so it is kept in jsonData for both
                        // parsing and saving.
                        String jsonData = response.body().string();
                        if (Utility.isValidString(jsonData)) {
                            JSONObject jData = new JSONObject(jsonData);
                            int count = jData.optInt("count");
                            // A positive "count" on an update saves the request itself locally
                            // under the given id. A missing or zero count saves the server's reply
                            // instead.
                            if (count > 0) {
                                if (isUpdate) {
                                    if (Utility.isValidString(id)) {
                                        jsonNCDSubmitReq.put("id", id);
                                        new RealmController().saveFormNCDInputResponse(jsonNCDSubmitReq.toString(), isUpdate);
                                    }
                                }
                            } else {
                                new RealmController().saveFormNCDInputResponse(jsonData, isUpdate);
                            }
                        }

                        // Follows the same finishing path as the offline save: patient update,
                        // progress dismissal and completion dialog.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updatePatient(id);

                            }
                        });
                    } else {
                        // An unsuccessful status shows the request JSON as a toast and does not
                        // move to the completion step.
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (jsonNCDSubmitReq != null)
                                    showToastMessage(jsonNCDSubmitReq.toString());
                            }
                        });
                    }
                } catch (final Exception e) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (jsonNCDSubmitReq != null)
                                showToastMessage(jsonNCDSubmitReq.toString());
                        }
                    });
                    Utility.catchException(e);

                }
            }
        });

    }

    /**
     * Completion dialog with a single button that opens HealthWorkerActivity for the same patient
     * and closes this screen.
     */
    private void showMessageDialog(Context context) {
        String message = getResources().getString(R.string.save_data_msg);

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog);

        TextView text = (TextView) dialog.findViewById(R.id.text_dialog);
        text.setText(message);

        Button btnYes = (Button) dialog.findViewById(R.id.btnYes);

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                Utility.animateView(v);
                dialog.dismiss();
                goToHealthWorker();
                finish();
            }
        });

        dialog.show();
    }

    /**
     * CLEAR_TOP returns to an existing HealthWorkerActivity in the task; the patient ids are
     * passed so it opens for the same patient.
     */
    private void goToHealthWorker() {
        Intent intent = new Intent(this, HealthWorkerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("nikshayId", uniqueId);
        intent.putExtra("aadharId", aadharId);
        startActivity(intent);
        finish();
    }


    /**
     * Re-reads the patient ids from the launching intent into the fields; no navigation happens
     * here.
     */
    public void viewHistory(View view) {
        Intent intent = getIntent();

        if (intent != null) {
            uniqueId = intent.getStringExtra("nikshayId");
            aadharId = intent.getStringExtra("aadharId");
            intent.getStringExtra("formId");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing the progress dialog before the window goes away keeps it from outliving the
        // activity.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
