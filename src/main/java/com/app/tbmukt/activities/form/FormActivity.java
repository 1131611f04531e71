/*
 * Shows a data-entry form for one patient, built from question definitions stored in Realm, and
 * saves the answers locally or sends them to the server. prepareQuestionList runs once from
 * onCreate. It finds the patient, reopens a record for this form only if one was collected today,
 * and inflates one row per visible question. Each row is tagged with its Questions object. On
 * submit, prepareJSON finds each row again by that tag and reads its widget into jsonAnswers.
 * validateData checks required answers, and after confirmation the request is posted with OkHttp
 * when a network is available or upserted into Realm when it is not. jsonNCDSubmitReq is the
 * shared request body, filled in stages by these methods, so rows must exist before prepareJSON
 * runs.
 */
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
import com.app.tbmukt.realmbean.RealmBlock;
import com.app.tbmukt.realmbean.RealmController;
import com.app.tbmukt.realmbean.RealmDistrict;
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

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Photo capture, selection pickers and confirmation dialogs hang off this screen, all feeding the
 * same request object.
 */
public class FormActivity extends ParentActivity  {

    private TextView tvDate, tvSelectReason;
    private LinearLayout llFields;
    /**
     * Question id to question, filled only with visible questions and then re-sorted by
     * QuestionMapComparator. Each value is also the tag of its row view, so row lookups depend on
     * these very instances.
     */
    private Map<String, Questions> questionsMap;
    private TextView tvLastVisitDate;
    /**
     * Comes from the "formId" extra. It selects the form name, its sections and the earlier
     * records that may be reopened, and it is sent as "formId".
     */
    private String formId;
    private ProgressDialog progressDialog;
    private String aadharId;
    /**
     * Copied from the matched patient and sent as "age"; stays 0 when no patient is found.
     */
    private int age;
    private int designationLevel;
    private boolean isView;

    /**
     * Request code that ties the camera screen's result back to onActivityResult.
     */
    private final static int REQUEST_CODE_TAKE_PHOTO = 1009;
    private boolean isPopupVisible;
    private String userIdAnm;
    /**
     * Taken from the "id" extra in prepareQuestionList.
     */
    private String id = null;
    /**
     * Sent as "numbers" when an already synced record is saved offline in saveNCDResponseLocal.
     */
    private String contact;
    private AwesomeSolidFontTextView aTvCamera, aTvRemove;
    /**
     * Holds the "nikshayId" extra. It is used to find the patient when no aadharId is given, and
     * again in updatePatient.
     */
    private String uniqueId = "";

    /**
     * Rebuilt on every prepareJSON call. It maps each question id to its typed answer and is
     * nested into the request as "responses".
     */
    private JSONObject jsonAnswers = new JSONObject();

    /**
     * Request body built in stages: patient fields and timestamps in prepareQuestionList; date,
     * responses, submitter and year in prepareJSON; id and sync flags in saveNCDResponseLocal. It
     * is then posted or stored as a RealmNCDInputForm.
     */
    private JSONObject jsonNCDSubmitReq = new JSONObject();

    /**
     * Default used until a patient is matched; the patient's gender then replaces it and is sent
     * as "gender".
     */
    private String gender = "Male";

    /**
     * The layout must be set before any findViewById. tvDate and tvLastVisitDate are bound before
     * prepareQuestionList because that method may overwrite the date with a stored collection date
     * and fill in the last-visit date.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        setContentView(R.layout.act_form_one);
        String title = intent.getStringExtra("strTitle");
        setHeader();
        ((TextView) findViewById(R.id.tvName)).setText(title);
        tvLastVisitDate = findViewById(R.id.tvLastDate);
        tvDate = findViewById(R.id.tvDate);
        // Starts as today; replaced later if a record collected today is reopened.
        setTodaysDate(tvDate);
        tvDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is seeded with the current text, so its choice replaces the
                // collection date that prepareJSON later parses.
                showDatePicker(tvDate.getText().toString().trim(), tvDate, true);
            }
        });
        Utility.setTextView(getString(R.string.data_collected_date), (TextView) findViewById(R.id.tvTvDateTitle), false);
        // Loads the patient, the form and any saved answers, then inflates the question rows;
        // later steps rely on these rows and on questionsMap.
        prepareQuestionList();
        aTvCamera = findViewById(R.id.tvTakePhoto);
        aTvRemove = findViewById(R.id.tvRemove);
        // After a capture, this view's tag holds the image file name that deleteImageFile needs.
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
     * Blocks prepareJSON from running again while the submit confirmation is open.
     * showReviewConfirmAlert sets it, and either of its buttons clears it.
     */
    private boolean isPressed = false;

    /**
     * Asks before deleting the attached photo; only "yes" removes the file.
     */
    private void showReviewConfirmAlertRemoveImage() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog);
        // Swallowing the back key means the dialog closes only through its buttons, even though it
        // is marked cancelable.
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        TextView messageTextView = (TextView) dialog.findViewById(R.id.text_dialog);
        messageTextView.setText(getString(R.string.remove_review_confirm_msg));
        Button yesButton = (Button) dialog.findViewById(R.id.btnYes);
        yesButton.setText(getString(R.string.yes));
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.animateView(v);
                // The dialog is dismissed before the file is removed, so the dialog does not stay
                // on screen while the file and views are cleared.
                dialog.dismiss();
                deleteImageFile();
            }
        });
        Button noButton = (Button) dialog.findViewById(R.id.btnNo);
        noButton.setVisibility(View.VISIBLE);
        noButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Utility.animateView(v);
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            case REQUEST_CODE_TAKE_PHOTO:
                if (data != null) {
                    String imageUrl = data.getStringExtra("capturedImageName");
                    if (Utility.isValidString(imageUrl)) {
                        showImageView(imageUrl);
                    }
                }
                break;
        }
    }

    private void showImageView(String imageUrl) {
        // The file name is kept as the camera view's tag so the remove action can find the same
        // file later.
        aTvCamera.setTag(imageUrl);
        aTvRemove.setVisibility(View.VISIBLE);
        SimpleDraweeView simpleDraweeView = (SimpleDraweeView) findViewById(R.id.imgView);
        // Forces a square preview.
        simpleDraweeView.setAspectRatio(1.0f);
        // The stored name is resolved to a file through Common, so the preview reads the image
        // straight from storage.
        Uri uri = Uri.fromFile(Common.getOutputMediaFile(this, imageUrl));
        simpleDraweeView.setImageURI(uri);
        simpleDraweeView.setVisibility(View.VISIBLE);

    }

    private void deleteImageFile() {
        // Uses the tag written by showImageView; the tag is reset to "" afterwards, so the view
        // holds no name once the photo is gone.
        Common.removeFile(this, (String) aTvCamera.getTag());
        SimpleDraweeView simpleDraweeView = (SimpleDraweeView) findViewById(R.id.imgView);
        simpleDraweeView.setImageURI("");
        simpleDraweeView.setVisibility(View.GONE);
        aTvCamera.setTag("");
        aTvRemove.setVisibility(View.GONE);
    }

    /**
     * Reads the identifying extras, hides the health title, and loads the form, the patient,
     * today's saved record and the section questions from Realm. It then builds one row per
     * question. Loading and rendering sit in separate try blocks, so rows are still built for
     * whatever was loaded before a failure.
     */
    private void prepareQuestionList() {
        Realm realm = Realm.getDefaultInstance();
        Intent intent = getIntent();
        if (intent != null) {
            uniqueId = intent.getStringExtra("nikshayId");
            aadharId = intent.getStringExtra("aadharId");
            id = intent.getStringExtra("id");
            formId = intent.getStringExtra("formId");
        }
        findViewById(R.id.tvHealthTitle).setVisibility(View.GONE);
        llFields = (LinearLayout) findViewById(R.id.parent);
        // The field container and the map are reset so every row comes from this call alone.
        llFields.removeAllViews();
        questionsMap = new LinkedHashMap<>();
        RealmForm realmForm = null;
        try {
            // A stored form name replaces the title taken from the intent in onCreate.
            realmForm = realm.where(RealmForm.class).equalTo("id", formId).findFirst();
            if (realmForm != null) {
                ((TextView) findViewById(R.id.tvName)).setText(realmForm.getFormName());
            }
            RealmResults<RealmPatient> results = null;
            if (jsonNCDSubmitReq == null) {
                jsonNCDSubmitReq = new JSONObject();
            }
            // aadharId takes priority over nikshayId. If neither is valid, results stays null and
            // no patient fields go into the request.
            if (Utility.isValidString(aadharId)) {
                results = realm.where(RealmPatient.class)
                        .equalTo("aadharId", aadharId).findAll();
            } else if (Utility.isValidString(uniqueId)) {
                results = realm.where(RealmPatient.class)
                        .equalTo("nikshayId", uniqueId).findAll();
            }
            if (results != null && results.size() > 0) {
                // Only the first matching patient is used.
                RealmPatient patient = results.get(0);
                if (patient != null) {
                    gender = patient.getGender();
                    age = patient.getAge();
                    ((TextView) findViewById(R.id.tvPatientName)).setText(patient.getName());
                    ((TextView) findViewById(R.id.tvUID)).setText(getString(R.string.uid) + ": " + patient.getNikshayId());
                    ((TextView) findViewById(R.id.tvDistrictName)).setText(patient.getVillageName(patient.getVillageId()));
                    // Patient identity and location are copied into the request now, so they are
                    // sent with every save without being read again.
                    jsonNCDSubmitReq.put("mobile", patient.getMobile());
                    jsonNCDSubmitReq.put("aadharId", patient.getAadharId());
                    jsonNCDSubmitReq.put("patientId", patient.getNikshayId());
                    jsonNCDSubmitReq.put("nikshayId", patient.getNikshayId());
                    jsonNCDSubmitReq.put("districtId", patient.getDistrictId());
                    jsonNCDSubmitReq.put("stateId", patient.getStateId());
                    jsonNCDSubmitReq.put("blockId", patient.getBlockId());
                    jsonNCDSubmitReq.put("villageId", patient.getVillageId());
                    jsonNCDSubmitReq.put("age", age);
                    jsonNCDSubmitReq.put("gender", gender);
                }
            }
            if (formId != null) {
                jsonNCDSubmitReq.put("formId", formId);
                // The ASHA form hides the photo row.
                if (FormEnumId.ASHA_FORM_ID.equalsName(formId)) {
                    findViewById(R.id.llTakePic).setVisibility(View.GONE);
                }
                // These three forms hide the patient header.
                if (FormEnumId.GR.equalsName(formId) || FormEnumId.CHEM_R.equalsName(formId) || FormEnumId.ACF_Routine.equalsName(formId)) {
                    findViewById(R.id.llPatient).setVisibility(View.GONE);
                }
                // All sections of the form are loaded, but only the first one's questions are
                // rendered below.
                RealmResults<RealmFormSection> realmFormSections = realm.where(RealmFormSection.class).equalTo("formId", formId).findAll();
                // optString gives "" when no patient was matched, so the record query then looks
                // for records with an empty patientId.
                String patientId = jsonNCDSubmitReq.optString("patientId");
                JSONObject dbStoredJson = new JSONObject();
                Date tzDateToday = Utility.getDateWithTimeZone(new Date());
                // Earlier records for this form and patient, newest update first. They are
                // narrowed to those whose dataCollectedDate equals today's time-zone adjusted
                // date, so a record collected yesterday is not reopened and a fresh entry starts.
                RealmResults<RealmNCDInputForm> realmNCDInputFormRealmResults = realm.where(RealmNCDInputForm.class).equalTo("formId", formId).equalTo("patientId", patientId).sort("updatedAt", Sort.DESCENDING).findAll();
                if (realmNCDInputFormRealmResults != null && realmNCDInputFormRealmResults.size() > 0) {
                    realmNCDInputFormRealmResults = realmNCDInputFormRealmResults.where().equalTo("dataCollectedDate", tzDateToday).findAll();
                }
                if (FormEnumId.GR.equalsName(formId)) {
                    // GR forms never reopen a saved record; every save is a new one.
                    realmNCDInputFormRealmResults = null;
                }
                findViewById(R.id.llLast).setVisibility(View.GONE);
                if (realmNCDInputFormRealmResults != null && realmNCDInputFormRealmResults.size() > 0) {
                    // Reusing the saved id makes the later save update that record instead of
                    // adding another.
                    jsonNCDSubmitReq.put("id", realmNCDInputFormRealmResults.get(0).getId());
                    findViewById(R.id.llLast).setVisibility(View.VISIBLE);
                    String createdOn = realmNCDInputFormRealmResults.get(0).getUpdatedAt();
                    if (Utility.isValidString(createdOn)) {
                        DateTime dateTime = new DateTime(createdOn);
                        // Shown as day, short English month name and four-digit year, the same
                        // pattern as the "dd MMM yyyy" placeholder that prepareJSON checks for.
                        DateTimeFormatter fmt = DateTimeFormat.forPattern("dd MMM yyyy").withLocale(Locale.ENGLISH);
                        tvLastVisitDate.setText(fmt.print(dateTime));
                    }
                    if (realmNCDInputFormRealmResults.get(0).getDataCollectedDate() != null) {
                        DateTime dateTime = new DateTime(realmNCDInputFormRealmResults.get(0).getDataCollectedDate());
                        DateTimeFormatter fmt = DateTimeFormat.forPattern("dd MMM yyyy").withLocale(Locale.ENGLISH);
                        tvDate.setText(fmt.print(dateTime));
                    }

                    ((Button) findViewById(R.id.btnSaveNext)).setText(getString(R.string.update));
                    // Tagging the button with the saved record lets prepareJSON read its id and
                    // sync flag when this button is the clicked view.
                    findViewById(R.id.btnSaveNext).setTag(realmNCDInputFormRealmResults.get(0));
                    // The saved responses, keyed by question id, are used below to pre-fill each
                    // question.
                    dbStoredJson = new JSONObject(realmNCDInputFormRealmResults.get(0).getResponses());
                    // The original creation time is kept; new entries get today's date instead.
                    jsonNCDSubmitReq.put("createdAt", realmNCDInputFormRealmResults.get(0).getCreatedAt());
                } else {
                    jsonNCDSubmitReq.put("createdAt", Utility.getTodaysDate());
                }
                findViewById(R.id.btnSaveNext).setVisibility(View.VISIBLE);
                // updatedAt is always today, whether the record is new or reopened.
                jsonNCDSubmitReq.put("updatedAt", Utility.getTodaysDate());
                if (realmFormSections != null && realmFormSections.size() > 0) {
                    String formStr = realmFormSections.get(0).getQuestions();
                    if (Utility.isValidString(formStr)) {
                        JSONObject jsonObject = new JSONObject(formStr);


                        if (jsonObject != null && jsonObject.length() > 0) {
                            Iterator<?> keys = jsonObject.keys();
                            while (keys.hasNext()) {
                                String key = (String) keys.next();
                                // Only object-valued keys are treated as questions; any other
                                // value is skipped.
                                if (jsonObject.get(key) instanceof JSONObject) {
                                    Questions questions = Utility.getQuestion(jsonObject.getJSONObject(key));
                                    if (questions != null) {
                                        // The JSON key becomes the question id, which is also the
                                        // key of the answer in jsonAnswers and in stored
                                        // responses.
                                        questions.setQuestionId(key);
                                        if (dbStoredJson.optString(key) != null) {
                                            // A key missing from the stored responses gives ""
                                            // here, so questions start with an empty answer.
                                            questions.setAnswer(dbStoredJson.optString(key));
                                        }
                                        // Hidden questions never enter the map, so they get no
                                        // row, send no answer and are not validated.
                                        if (questions.isVisibility()) {
                                            questionsMap.put(key, questions);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure stops loading; the questions already in the map are still rendered
            // below.
            Utility.catchException(e);
        } finally {
            // Closed in finally so the Realm instance is released even when loading fails; nothing
            // loaded from it is read as a live result after this point.
            realm.close();
        }

        try {

            if (questionsMap != null && questionsMap.size() > 0) {
                //Sorting map...
                questionsMap = QuestionMapComparator.sortByValue(questionsMap);
                for (Map.Entry<String, Questions> stringQuestionsEntry : questionsMap.entrySet()) {
                    Questions questions = stringQuestionsEntry.getValue();
                    View view = null;

                    if ("subsection".equalsIgnoreCase(questions.getType())) {
                    } else if ("blankSection".equals(questions.getType())) {
                    }


                    // Chooses the row layout by type. A type not listed here leaves view null, so
                    // no row is added, but the question stays in the map and is skipped by
                    // validation because it has no row.
                    if (questions.getType().equalsIgnoreCase("subsection")) {
                        view = getLayoutInflater().inflate(R.layout.field_row_section, null);
                    } else if (questions.getType().equals("text")) {
                        view = getLayoutInflater().inflate(R.layout.field_row_edit, null);
                        EditText edtChild = (EditText) view.findViewById(R.id.edtChild);
                        // The saved answer pre-fills the field, and the enable flag from the
                        // definition can make it read-only.
                        edtChild.setText(questions.getAnswer());
                        edtChild.setEnabled(questions.isEnable());
                        if ("string".equals(questions.getInputType())) {
                            edtChild.setInputType(InputType.TYPE_CLASS_TEXT);
                        } else if ("number".equals(questions.getInputType())) {
                            edtChild.setInputType(InputType.TYPE_CLASS_NUMBER);
                            // A positive maxValueLength takes priority. Only when it is 0 or less
                            // does a nonzero maxValue apply a min-max filter from 0.0 to maxValue.
                            if (questions.getMaxValueLength() > 0) {
                                Utility.setEditFilter(edtChild, questions.getMaxValueLength(), "number", true, false);
                            } else if (questions.getMaxValue() != 0) {
                                edtChild.setFilters(new InputFilter[]{new InputFilterMinMax(0.0, questions.getMaxValue())});
                            }
                        } else if ("float".equals(questions.getInputType())) {
                            // Decimal input is allowed; the same 0.0 to maxValue filter applies
                            // when maxValue is nonzero.
                            edtChild.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                            if (questions.getMaxValue() != 0) {
                                edtChild.setFilters(new InputFilter[]{new InputFilterMinMax(0.0, questions.getMaxValue())});
                            }
                        }
                    } else if (questions.getType().equals("textarea")) {
                        view = getLayoutInflater().inflate(R.layout.field_row_textarea, null);
                        EditText edtChild = (EditText) view.findViewById(R.id.edtChild);
                        edtChild.setEnabled(questions.isEnable());
                        edtChild.setText(questions.getAnswer());
                    } else if (questions.getType().equals("selectbox")) {
                        view = getLayoutInflater().inflate(R.layout.field_row_select, null);
                        TextView tvChild = (TextView) view.findViewById(R.id.spnSelect);
                        // Sets the current text, builds the option list and attaches the picker.
                        addSelectTextView(tvChild, questions);
                    } else if ("date".equals(questions.getType())) {
                        view = getLayoutInflater().inflate(R.layout.field_row_date, null);
                        TextView tvFormDate = (TextView) view.findViewById(R.id.tvFormDate);
                        tvFormDate.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Tapping opens the picker seeded with the field's current text.
                                showDatePicker(tvFormDate.getText().toString(), tvFormDate, false);
                            }
                        });
                        if (isView) {
                            // In view mode the listener is removed, so the date cannot be changed.
                            tvFormDate.setOnClickListener(null);
                        }
                        // The field's text starts as today's date.
                        setTodaysDate(tvFormDate);
                    } else if (questions.getType().equals("radio")) {
                        view = getLayoutInflater().inflate(R.layout.field_radio_logical, null);
                        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radChild);
                        radioGroup.setEnabled(questions.isEnable());
                        // Options come from optionValues as a JSON array of strings. More than two
                        // options switches the group to a vertical layout.
                        JSONArray jsonArray = new JSONArray(questions.getOptionValues());
                        if (jsonArray.length() > 0) {
                            int count = jsonArray.length();
                            if (count > 2) {
                                radioGroup.setOrientation(LinearLayout.VERTICAL);
                            }
                            for (int i = 0; i < count; i++) {
                                // The option index becomes the button id, and prepareJSON reads
                                // the chosen option back through getCheckedRadioButtonId.
                                addRadioButton((String) jsonArray.get(i), radioGroup, questions, i);
                            }
                        }
                    } else if (questions.getType().equals("blankSection")) {
                        view = getLayoutInflater().inflate(R.layout.field_row_sblank_section, null);
                    } else if ("checkbox".equals(questions.getType())) {
                        view = getLayoutInflater().inflate(R.layout.field_checkbox, null);
                        LinearLayout checkBoxContainer = (LinearLayout) view.findViewById(R.id.llCheckChild);
                        // Same option source and layout rule as radio groups; one CheckBox is
                        // added per option.
                        JSONArray jsonArray = new JSONArray(questions.getOptionValues());
                        if (jsonArray.length() > 0) {
                            int count = jsonArray.length();
                            if (count > 2) {
                                checkBoxContainer.setOrientation(LinearLayout.VERTICAL);
                            }
                            for (int i = 0; i < count; i++) {
                                addCheckBoxButton((String) jsonArray.get(i), checkBoxContainer, questions, i);
                            }
                        }
                    }
                    // Rows are added only when a layout was inflated for the type.
                    if (llFields != null && view != null) {
                        TextView tvChild = (TextView) view.findViewById(R.id.tvChild);
                        if (tvChild != null) {
                            // Label example: questNum 3 and title "Cough" give "3. Cough"; a
                            // questNum of 0 adds no number.
                            StringBuilder strValue = new StringBuilder();
                            if (questions.getQuestNum() != 0) {
                                strValue.append(questions.getQuestNum() + ". ");
                            }
                            // The English title is used when the "language" preference is english;
                            // otherwise the Hindi title is used.
                            if (SharedPreference.getValue(this, "language").equalsIgnoreCase(LanguageEnum.english.toString())) {
                                if (Utility.isValidString(questions.getTitle())) {
                                    strValue.append(questions.getTitle());
                                }
                            } else {
                                if (Utility.isValidString(questions.getHindiTitle())) {
                                    strValue.append(questions.getHindiTitle());
                                }
                            }
                            // Only "<" is escaped, so Html.fromHtml shows it as text instead of
                            // reading it as the start of a tag.
                            String strValueStr = strValue.toString().replace("<", "&lt;");
                            if (questions.isRequired()) {
                                tvChild.setText(Html.fromHtml(strValueStr + " <font color='#03A9F4';><big> *</big></font>"));
                            } else {
                                tvChild.setText(Html.fromHtml(strValueStr));
                            }
                            // The numbered, escaped label is stored back so validateData can
                            // redraw it with a blue or red star without numbering it again.
                            questions.setTitle(strValueStr);
                        }
                        TextView tvDesc = (TextView) view.findViewById(R.id.tvChildDesc);
                        if (tvDesc != null) {
                            if (Utility.isValidString(questions.getDescription())) {
                                tvDesc.setVisibility(View.VISIBLE);
                                tvDesc.setText(questions.getDescription());
                            } else {
                                tvDesc.setVisibility(View.GONE);
                            }
                        }
                        // The row's tag is the question itself; prepareJSON, validateData and the
                        // block picker find the row through this tag.
                        view.setTag(questions);
                        llFields.addView(view);
                    }
                }
            }
        } catch (Exception e) {
            Utility.catchException(e);
        }
    }


    /**
     * Shows the saved answer or the placeholder and prepares options by question id. Village and
     * district lists come from Realm, the block list is built only on click, and any other
     * question without apiModel uses its optionValues. Other questions get no list, so tapping
     * them does nothing.
     */
    protected void addSelectTextView(final TextView tvSelect, final Questions question) {
        try {
            tvSelect.setTag(question);
            if (Utility.isValidString(question.getAnswer())) {
                tvSelect.setText(question.getAnswer());
            } else {
                tvSelect.setText(question.getPlaceHolder());
            }
            String apiModel = question.getApiModel();
            if (FormEnumKey.Village.equalsName(question.getQuestionId())) {
                prepareVillageList(tvSelect, question);
            } else if (FormEnumKey.districtId.equalsName(question.getQuestionId())) {
                prepareDistrictList(tvSelect, question);
            } else if (FormEnumKey.blockId.equalsName(question.getQuestionId())) {
                // Block options depend on the district chosen at tap time, so only the tag is set
                // here.
                tvSelect.setTag(question);
            } else if (!Utility.isValidString(apiModel)) {
                String strOptionValue = question.getOptionValues();
                if (Utility.isValidString(strOptionValue)) {
                    try {
                        JSONArray jsonArray = new JSONArray(strOptionValue);
                        List<SpinnerList> spinnerLists = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            SpinnerList list = new SpinnerList();
                            // Id and name are both the option text, so the chosen option text
                            // becomes the answer sent.
                            list.setId((String) jsonArray.get(i));
                            if (Utility.isValidString(question.getAnswer())) {
                                if (question.getAnswer().equals(jsonArray.get(i))) {
                                    // The option matching the saved answer starts checked.
                                    list.setChecked(true);
                                }
                            }
                            list.setName((String) jsonArray.get(i));
                            spinnerLists.add(list);
                        }
                        question.setSpinnerList(spinnerLists);
                        tvSelect.setTag(question);
                    } catch (Exception e) {
                        Utility.catchException(e);
                    }
                }
            }
            tvSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() != null) {
                        Questions questions1 = (Questions) v.getTag();
                        // Block questions rebuild their list on every tap from the district chosen
                        // at that moment, and the list opens through prepareBlockList.
                        if (FormEnumKey.blockId.equalsName(question.getQuestionId())) {
                            if (llFields != null) {
                                LinearLayout linearLayout = (LinearLayout) llFields.findViewWithTag(question);
                                if (linearLayout != null) {
                                    prepareBlockList((TextView) linearLayout.findViewById(R.id.spnSelect), question);
                                }
                            }
                        } else if (questions1.getSpinnerList() != null && questions1.getSpinnerList().size() > 0) {
                            showSelectionList(tvSelect, questions1);
                        }
                    }
                }
            });
        } catch (Exception e) {
            Utility.catchException(e);
        }
    }


    /**
     * Puts a "minus_one" entry with the selectVillage text first, then every village sorted by
     * name with its Realm id. The list is stored on the question and its tag.
     */
    private void prepareVillageList(TextView tvPlace, Questions question) {
        List<SpinnerList> spinnerLists = new ArrayList<>();
        Realm realm = Realm.getDefaultInstance();
        try {
            RealmResults<RealmVillage> realmResult = realm.where(RealmVillage.class).sort("villageName").findAll();
            // Reassigned after the Realm instance opens; if a query fails, the list keeps only the
            // entries added so far.
            spinnerLists = new ArrayList<>();
            SpinnerList spinnerList = new SpinnerList();
            spinnerList.setId("minus_one");
            spinnerList.setName(getString(R.string.selectVillage));
            spinnerLists.add(spinnerList);
            for (int i = 0; i < realmResult.size(); i++) {
                spinnerList = new SpinnerList();
                spinnerList.setName(realmResult.get(i).getVillageName());
                spinnerList.setId(realmResult.get(i).getId());
                spinnerLists.add(spinnerList);
            }
        } catch (Exception e) {
            realm.close();
            Utility.catchException(e);
        } finally {
            realm.close();
        }
        question.setSpinnerList(spinnerLists);
        tvPlace.setTag(question);
    }

    /**
     * Same as the village list, but the first "minus_one" entry uses the question's placeholder
     * text and the rest are districts sorted by name.
     */
    private void prepareDistrictList(TextView tvPlace, Questions question) {
        List<SpinnerList> spinnerLists = new ArrayList<>();
        Realm realm = Realm.getDefaultInstance();
        try {
            RealmResults<RealmDistrict> realmResult = realm.where(RealmDistrict.class).sort("districtName").findAll();
            spinnerLists = new ArrayList<>();
            SpinnerList spinnerList = new SpinnerList();
            spinnerList.setId("minus_one");
            spinnerList.setName(question.getPlaceHolder());
            spinnerLists.add(spinnerList);
            for (int i = 0; i < realmResult.size(); i++) {
                spinnerList = new SpinnerList();
                spinnerList.setName(realmResult.get(i).getDistrictName());
                spinnerList.setId(realmResult.get(i).getId());
                spinnerLists.add(spinnerList);
            }
        } catch (Exception e) {
            realm.close();
            Utility.catchException(e);
        } finally {
            realm.close();
        }
        question.setSpinnerList(spinnerLists);
        tvPlace.setTag(question);
    }


    /**
     * Looks up the district question in the map, takes the first entry of its list accepted by
     * FilterPredicate's predicateSpnList and uses that id as the parent. Blocks sorted by name are
     * narrowed to that district. When no entry is accepted, every block is listed. The picker then
     * opens at once.
     */
    private void prepareBlockList(TextView tvPlace, Questions question) {
        Questions districtQuestions = questionsMap.get(FormEnumKey.districtId.toString());
        String selectedParentId = "";
        if (districtQuestions != null && districtQuestions.getSpinnerList() != null && districtQuestions.getSpinnerList().size() > 0) {
            Collection<SpinnerList> spinnerListCollection = Collections2.filter(districtQuestions.getSpinnerList(), new FilterPredicate().predicateSpnList);
            if (spinnerListCollection != null && spinnerListCollection.size() > 0) {
                Iterator iterator = spinnerListCollection.iterator();
                if (iterator.hasNext()) {
                    SpinnerList spinnerList = (SpinnerList) iterator.next();
                    question.setAnswer(spinnerList.getId());
                    selectedParentId = spinnerList.getId();

                }
            }
        }
        List<SpinnerList> spinnerLists = new ArrayList<>();
        Realm realm = Realm.getDefaultInstance();
        try {
            RealmResults<RealmBlock> realmResult = realm.where(RealmBlock.class).sort("blockName").findAll();
            if (Utility.isValidString(selectedParentId)) {
                // The filter runs only when a district id was found; otherwise all blocks stay in
                // the list.
                realmResult = realmResult.where().equalTo("districtId", selectedParentId).findAll();
            }
            spinnerLists = new ArrayList<>();
            SpinnerList spinnerList = new SpinnerList();
            spinnerList.setId("minus_one");
            // As with districts, the first entry is a "minus_one" placeholder.
            spinnerList.setName(question.getPlaceHolder());
            spinnerLists.add(spinnerList);
            for (int i = 0; i < realmResult.size(); i++) {
                spinnerList = new SpinnerList();
                spinnerList.setName(realmResult.get(i).getBlockName());
                spinnerList.setId(realmResult.get(i).getId());
                spinnerLists.add(spinnerList);
            }
        } catch (Exception e) {
            realm.close();
            Utility.catchException(e);
        } finally {
            realm.close();
        }
        question.setSpinnerList(spinnerLists);
        tvPlace.setTag(question);
        // The list is rebuilt before the picker opens, so the block options always match the
        // current district.
        showSelectionList(tvPlace, question);
    }

    /**
     * Passes the placeholder, the current text and the option list to QuestionItemListDialog. On
     * done, a non-empty item becomes the text and the returned list is stored on the question,
     * which is where prepareJSON looks for the choice. An empty item puts the placeholder back.
     */
    private void showSelectionList(final TextView textView, final Questions questions1) {
        if (questions1.getSpinnerList() != null && questions1.getSpinnerList().size() > 0) {
            QuestionItemListDialog questionItemListDialog = new QuestionItemListDialog(this, questions1.getPlaceHolder(), textView.getText().toString().trim(), questions1.getSpinnerList(), R.layout.pop_up_question_list, new QuestionItemListDialog.ItemPickerListner() {
                @Override
                public void OnDoneButton(Dialog dialog, String item, List<SpinnerList> spinnerLists) {
                    dialog.dismiss();
                    if (Utility.isValidString(item)) {
                        textView.setText(item);
                        questions1.setSpinnerList(spinnerLists);
                        textView.setTag(questions1);
                    } else {
                        textView.setText(questions1.getPlaceHolder());
                    }
                }
            });
            questionItemListDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Clears the flag when the picker closes, and also when there is nothing to
                    // show.
                    isPopupVisible = false;
                }
            });
        } else {
            isPopupVisible = false;
        }
    }

    /**
     * Opens the camera screen with index 1; its result comes back to onActivityResult under
     * REQUEST_CODE_TAKE_PHOTO.
     */
    private void takePhoto() {
        Intent intent = new Intent(this, CapturePhotosActivity.class);
        intent.putExtra("index", 1);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);
    }

    /**
     * The saved answer is a JSON array string of the checked option texts. For example, with
     * ["Fever","Cough"] saved, the "Cough" box starts checked. A malformed answer is logged and
     * the box stays unchecked.
     */
    private void addCheckBoxButton(final String text, LinearLayout checkBoxContainer, Questions questions, int i) {
        CheckBox checkBox = new CheckBox(this);
        checkBox.setPadding(2, 2, 2, 2);

        checkBox.setEnabled(questions.isEnable());

        if (Utility.isValidString(questions.getAnswer())) {
            try {
                JSONArray jsonArray = new JSONArray(questions.getAnswer());
                if (jsonArray.length() > 0) {
                    int length = jsonArray.length();
                    for (int j = 0; j < length; j++) {
                        if (text.equals(jsonArray.optString(j))) {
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
        checkBox.setText(text);
        // Tagging each box with the question keeps the tag on the question object.
        checkBox.setTag(questions);
        checkBoxContainer.addView(checkBox);
    }

    /**
     * The option index is used as the button id; ids start at 0, which differs from the -1 that
     * RadioGroup returns when nothing is checked.
     */
    private void addRadioButton(final String text, RadioGroup radioGroup, Questions questions, int i) {
        RadioButton radioButton = new RadioButton(this);
        radioButton.setId(i);
        radioButton.setEnabled(questions.isEnable());

        // The starting colour is set by hand because the change listener is attached only
        // afterwards and so does not fire for this initial check. "Yes" is red, "no" is green, in
        // any letter case, and any other saved answer is black.
        if (Utility.isValidString(questions.getAnswer()) && questions.getAnswer().equals(text)) {
            radioButton.setChecked(true);
            if ("Yes".equalsIgnoreCase(questions.getAnswer())) {
                radioButton.setTextColor(Color.RED);
            } else if ("no".equalsIgnoreCase(questions.getAnswer())) {
                radioButton.setTextColor(getResources().getColor(R.color.green));
            } else {
                radioButton.setTextColor(Color.BLACK);
            }
        } else {
            radioButton.setChecked(false);
        }
        // After the user changes the choice, a checked "Yes" turns red and a checked "No" turns
        // green, matching case exactly; other checked texts keep their colour, and unchecked
        // buttons turn black.
        radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton r, boolean b) {
                if (r.isChecked()) {
                    if (r.getText().toString().equals("Yes")) {
                        r.setTextColor(Color.RED);
                    } else if (r.getText().toString().equals("No")) {
                        r.setTextColor(getResources().getColor(R.color.green));
                    }
                } else {
                    r.setTextColor(Color.BLACK);
                }

            }
        });
        radioButton.setText(text);
        radioGroup.addView(radioButton);

    }


    /**
     * Handler for a layout click that resets the collection date to today and shows the saved-data
     * message through ParentActivity.showDialog.
     */
    public void saveContinue(View view) {


        clearForm();
    }

    private void clearForm() {
        setTodaysDate(tvDate);
        showDialog(this, getString(R.string.save_data_msg), false);
    }

    /**
     * Handler for the save click. The clicked view is passed on because, when it is the tagged
     * save button, its tag tells prepareJSON which saved record to update.
     */
    public void Submit(View view) {
        Utility.animateView(view);
        Log.e("EEEEE", "save clicked");
        String message = getResources().getString(R.string.save_data_msg);
        prepareJSON(view);

    }


    /**
     * Reads every rendered answer into jsonAnswers, validates it and adds the remaining request
     * fields, then asks for confirmation. All of this is skipped while isPressed is true. Any
     * failure here, for example a parse error, is only logged, and no dialog appears.
     */
    private void prepareJSON(View v) {
        if (!isPressed) {
            try {
                jsonAnswers = new JSONObject();
                // The literal "dd MMM yyyy" placeholder is skipped; any other text is parsed with
                // format2 and sent in sdFormat4 form as dataCollectedDate.
                if (tvDate != null && !tvDate.getText().toString().equals("dd MMM yyyy")) {
                    Date myDate = Constants.format2.parse(tvDate.getText().toString().trim());
                    jsonNCDSubmitReq.put("dataCollectedDate", Constants.sdFormat4.format(myDate));
                }

                llFields = (LinearLayout) findViewById(R.id.parent);
                if (llFields != null && llFields.getChildCount() > 0) {

                    // Walks the questions, not the views, and finds each row by its tag; questions
                    // without a row add nothing.
                    for (Map.Entry<String, Questions> stringQuestionsEntry : questionsMap.entrySet()) {
                        Questions questions1 = stringQuestionsEntry.getValue();
                        if (questions1 != null) {
                            if (questions1.getType().equals("text")) {
                                View view = llFields.findViewWithTag(questions1);
                                if (view != null) {
                                    EditText childView = (EditText) view.findViewById(R.id.edtChild);
                                    if (childView != null) {
                                        questions1.setAnswer(childView.getText().toString().trim());
                                        if ("number".equals(questions1.getInputType())) {
                                            if (Utility.isValidString(questions1.getAnswer())) {
                                                // Integer.parseInt accepts only whole numbers; text
                                                // such as "12.5" throws and ends the save at the
                                                // outer catch. An empty field is sent as 0.
                                                jsonAnswers.put(questions1.getQuestionId(), Integer.parseInt(questions1.getAnswer()));
                                            } else {
                                                jsonAnswers.put(questions1.getQuestionId(), 0);
                                            }
                                        } else if ("float".equals(questions1.getInputType())) {
                                            if (Utility.isValidString(questions1.getAnswer())) {
                                                // A decimal answer is rounded to two places by
                                                // Utility.round; an empty field is sent as 0.
                                                jsonAnswers.put(questions1.getQuestionId(), Utility.round(Double.valueOf(questions1.getAnswer()), 2));
                                            } else {
                                                jsonAnswers.put(questions1.getQuestionId(), 0);
                                            }
                                        } else if ("string".equals(questions1.getInputType())) {
                                            // String answers are sent trimmed. An input type other
                                            // than number, float or string sends nothing, but the
                                            // answer is still set for validation.
                                            jsonAnswers.put(questions1.getQuestionId(), questions1.getAnswer());
                                        }
                                    }
                                }
                            } else if (questions1.getType().equals("textarea")) {
                                View view = llFields.findViewWithTag(questions1);
                                if (view != null) {
                                    EditText childView = (EditText) view.findViewById(R.id.edtChild);
                                    if (childView != null) {
                                        questions1.setAnswer(childView.getText().toString().trim());
                                        if ("number".equals(questions1.getInputType())) {
                                            if (Utility.isValidString(questions1.getAnswer())) {
                                                jsonAnswers.put(questions1.getQuestionId(), Integer.parseInt(questions1.getAnswer()));
                                            } else {
                                                jsonAnswers.put(questions1.getQuestionId(), 0);
                                            }
                                        } else if ("float".equals(questions1.getInputType())) {
                                            if (Utility.isValidString(questions1.getAnswer())) {
                                                jsonAnswers.put(questions1.getQuestionId(), Utility.round(Double.valueOf(questions1.getAnswer()), 2));
                                            } else {
                                                jsonAnswers.put(questions1.getQuestionId(), 0);
                                            }
                                        } else if ("string".equals(questions1.getInputType())) {
                                            jsonAnswers.put(questions1.getQuestionId(), questions1.getAnswer());
                                        }
                                    }
                                }
                            } else if (questions1.getType().equals("radio")) {
                                View view = llFields.findViewWithTag(questions1);
                                if (view != null) {
                                    RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radChild);
                                    if (radioGroup != null && radioGroup.getCheckedRadioButtonId() != -1) {
                                        // The checked button's text becomes the answer. With
                                        // nothing checked, nothing is sent and the earlier answer
                                        // is kept.
                                        questions1.setAnswer(((RadioButton) radioGroup.findViewById(radioGroup.getCheckedRadioButtonId())).getText().toString().trim());
                                        jsonAnswers.put(questions1.getQuestionId(), questions1.getAnswer());
                                    }
                                }
                            } else if ("checkbox".equals(questions1.getType())) {
                                View rowView = llFields.findViewWithTag(questions1);
                                // Hidden rows are skipped and send nothing.
                                if (rowView != null && rowView.getVisibility() == View.VISIBLE) {
                                    LinearLayout checkBoxContainer = (LinearLayout) rowView.findViewById(R.id.llCheckChild);
                                    if (checkBoxContainer != null) {
                                        JSONArray checkBoxJsonArray = new JSONArray();
                                        for (int i = 0; i < checkBoxContainer.getChildCount(); i++) {
                                            View viewCheckBox = checkBoxContainer.getChildAt(i);
                                            if (checkBoxContainer.getChildAt(i) instanceof CheckBox) {
                                                CheckBox checkBox = (CheckBox) viewCheckBox;
                                                if (checkBox.isChecked()) {
                                                    checkBoxJsonArray.put(checkBox.getText().toString().trim());
                                                }
                                            }
                                        }
                                        if (checkBoxJsonArray.length() > 0) {
                                            questions1.setAnswer(checkBoxJsonArray.toString());
                                        }
                                        // The value sent is always an array, empty when no box is
                                        // checked.
                                        jsonAnswers.put(questions1.getQuestionId(), checkBoxJsonArray);
                                    }
                                }
                            } else if ("selectbox".equals(questions1.getType())) {
                                View view = llFields.findViewWithTag(questions1);
                                if (view != null && view.getVisibility() == View.VISIBLE) {
                                    TextView textView = (TextView) view.findViewById(R.id.spnSelect);
                                    if (textView != null && textView.getTag() != null) {
                                        String value = "";
                                        List<SpinnerList> spinnerLists = questions1.getSpinnerList();
                                        if (spinnerLists != null && spinnerLists.size() > 0) {
                                            // The answer is the id of the first option accepted by
                                            // FilterPredicate's predicateSpnList. If none is
                                            // accepted, "" is both stored and sent, so a required
                                            // select then fails validation.
                                            Collection<SpinnerList> spinnerListCollection = Collections2.filter(spinnerLists, new FilterPredicate().predicateSpnList);
                                            if (spinnerListCollection != null && spinnerListCollection.size() > 0) {
                                                Iterator iterator = spinnerListCollection.iterator();
                                                if (iterator.hasNext()) {
                                                    SpinnerList spinnerList = (SpinnerList) iterator.next();
                                                    questions1.setAnswer(spinnerList.getId());
                                                    value = spinnerList.getId();
                                                }
                                            }
                                        }
                                        questions1.setAnswer(value);
                                        jsonAnswers.put(questions1.getQuestionId(), value);
                                    }
                                }
                            } else if ("date".equals(questions1.getType())) {
                                View view = llFields.findViewWithTag(questions1);
                                if (view != null && view.getVisibility() == View.VISIBLE) {
                                    TextView textView = (TextView) view.findViewById(R.id.tvFormDate);
                                    // The answer is set to "select", so a required date always
                                    // passes validation. The date text is sent only when its view
                                    // carries a tag.
                                    questions1.setAnswer("select");
                                    if (textView != null && textView.getTag() != null && questions1 != null) {
                                        jsonAnswers.put(questions1.getQuestionId(), textView.getText().toString().trim());
                                    }
                                }
                            }
                        }
                    }
                }
                // Validation runs after the loop because it checks the answers just read from the
                // rows.
                if (validateData()) {
                    if (jsonNCDSubmitReq != null) {
                        String userId = SharePrefUtil.getUserId(this);
                        // Submitter id from preferences, the nested answers and the device's
                        // current calendar year complete the request.
                        jsonNCDSubmitReq.put("submitBy", userId);
                        jsonNCDSubmitReq.put("responses", jsonAnswers);
                        Calendar now = Calendar.getInstance();
                        int currentYear = now.get(Calendar.YEAR);
                        jsonNCDSubmitReq.put("year", currentYear);

                    }

                    String id = "";
                    boolean isSync = false;
                    // Only a view tagged with a saved record supplies an id and sync flag;
                    // otherwise id stays "" and isSync false, which marks a new record.
                    if (v.getTag() != null && (v.getTag()) instanceof RealmNCDInputForm) {
                        RealmNCDInputForm realmNCDScreeningSaved = (RealmNCDInputForm) v.getTag();
                        id = realmNCDScreeningSaved.getId();
                        isSync = realmNCDScreeningSaved.isSync();

                    }
                    showReviewConfirmAlert(id, isSync);
                }

            } catch (Exception e) {
                Utility.catchException(e);
            }
        }
    }

    /**
     * Sets isPressed so prepareJSON cannot run again, and shows a dialog that only its buttons can
     * close. Yes sends the answers when a network is available and saves them locally otherwise;
     * the record's sync flag is passed along as the update flag.
     */
    private void showReviewConfirmAlert(final String id, final boolean isSync) {
        isPressed = true;
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog);
        TextView messageTextView = (TextView) dialog.findViewById(R.id.text_dialog);
        messageTextView.setText(getString(R.string.review_confirm_msg));
        Button yesButton = (Button) dialog.findViewById(R.id.btnYes);
        yesButton.setText(getString(R.string.yes));
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPressed = false;
                Utility.animateView(v);
                dialog.dismiss();
                if (Utility.isNetworkAvailable(FormActivity.this)) {
                    // A sync flag of true sends the request to the update URL for this id.
                    submitAnswers(id, isSync);
                } else {
                    saveNCDResponseLocal(id, isSync);
                }
            }
        });
        Button noButton = (Button) dialog.findViewById(R.id.btnNo);
        noButton.setVisibility(View.VISIBLE);
        noButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPressed = false;
                Utility.animateView(v);
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * Adds a random UUID id when the record has none. A record already synced is marked "isUpdate"
     * false with the contact numbers; any other record is marked "isSync" false. It is then
     * upserted as a RealmNCDInputForm.
     */
    private void saveNCDResponseLocal(String id, boolean isSync) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        try {
            if (!Utility.isValidString(id)) {
                String newId = String.valueOf(UUID.randomUUID());
                jsonNCDSubmitReq.put("id", newId);
            }
            if (isSync) {
                jsonNCDSubmitReq.put("isUpdate", false);
                jsonNCDSubmitReq.put("numbers", contact);
            } else jsonNCDSubmitReq.put("isSync", false);
            realm.createOrUpdateObjectFromJson(
                    RealmNCDInputForm.class, jsonNCDSubmitReq);
        } catch (Exception e) {
            // On failure the transaction is rolled back and a toast shown. The early return skips
            // updatePatient, and because the transaction has ended, finally only closes Realm.
            realm.cancelTransaction();
            Utility.catchException(e);
            showToastMessage(getString(R.string.save_data_error));
            return;
        } finally {
            // Commits only when the try did not cancel, so a successful write is saved here just
            // before close.
            if (realm.isInTransaction()) {
                realm.commitTransaction();
            }
            realm.close();
        }
        // Runs only after a successful local write and ends with the saved-data dialog.
        updatePatient(id);
    }

    /**
     * Looks for a patient matching both uniqueId and aadharId, and upserts it from a JSON holding
     * only its id. A patient found earlier by only one of these ids does not match here.
     * dismissProgress runs afterwards whether or not a patient matched.
     */
    private void updatePatient(String recordId) {
        if (jsonNCDSubmitReq != null) {
            Realm realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            try {
                JSONObject patientJson = new JSONObject();

                RealmResults<RealmPatient> realmPatients = realm.where(RealmPatient.class).equalTo("nikshayId", uniqueId).equalTo("aadharId", aadharId).findAll();
                if (realmPatients != null && realmPatients.size() > 0) {
                    patientJson.put("id", realmPatients.get(0).getId());
                    realm.createOrUpdateObjectFromJson(RealmPatient.class, patientJson);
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
            // This is the shared end of both the local and server paths: it closes the progress
            // dialog and shows the final message.
            dismissProgress();

        }
    }

    private void dismissProgress() {
        // Posted to the UI thread because the server path can reach this code from a network
        // callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // The message dialog is skipped while the activity is finishing, so no dialog is
                // opened on a window that is closing.
                if (!FormActivity.this.isFinishing()) {
                    showMessageDialog(FormActivity.this);
                }

            }
        });

    }

    /**
     * Redraws each rendered question's label from its stored title. Required questions get a blue
     * star, turned red when the answer fails Utility.isValidString, and then one toast asks to
     * fill them. Questions without a row are not checked, and an empty map returns true.
     */
    private boolean validateData() {
        boolean isValid = true;
        if (questionsMap != null && questionsMap.size() > 0) {
            for (Map.Entry<String, Questions> stringQuestionsEntry : questionsMap.entrySet()) {
                Questions questions1 = stringQuestionsEntry.getValue();
                if (questions1 != null) {
                    View rowView = llFields.findViewWithTag(questions1);
                    if (rowView != null) {
                        TextView tvTitle = (TextView) rowView.findViewById(R.id.tvChild);
                        if (tvTitle != null) {
                            String strTitle = questions1.getTitle();
                            if (questions1.isRequired()) {
                                // Every required label is reset to blue first, so a field flagged
                                // on an earlier attempt clears once it has been filled.
                                tvTitle.setText(Html.fromHtml(strTitle + " <font color='#03A9F4';><big> *</big></font>"));

                                if (!Utility.isValidString(questions1.getAnswer())) {
                                    tvTitle.setText(Html.fromHtml(strTitle + " <font color='#ff0000'><big> *</big</font>"));
                                    isValid = false;
                                }
                            } else {
                                tvTitle.setText(Html.fromHtml(strTitle));
                            }
                        }
                    }
                }

            }
            if (!isValid) {
                showToastMessage(getString(R.string.fill_required_fields));
            }
        }
        return isValid;

    }

    /**
     * Shows a progress dialog that cannot be cancelled and posts the full request as JSON.
     * isUpdate chooses the URL: with isUpdate true and recordId "abc", it is
     * WEB_SERVICE_NCD_RESPONSE + "/" + UPDATE + UPDATE_QUERY + "abc"; otherwise the base URL is
     * used. enqueue runs the callbacks off the UI thread, so screen updates go through
     * runOnUiThread.
     */
    private void submitAnswers(final String recordId, final boolean isUpdate) {
        progressDialog = new ProgressDialog(FormActivity.this);
        progressDialog.setMessage(getString(R.string.submittingAnswers));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        OkHttpClient client = APIClient.getHttpClient();
        RequestBody body = RequestBody.create(TBAPI.JSON, jsonNCDSubmitReq.toString());
        String url = isUpdate ? TBAPI.WEB_SERVICE_NCD_RESPONSE + "/" + TBAPI.UPDATE + TBAPI.UPDATE_QUERY + recordId : TBAPI.WEB_SERVICE_NCD_RESPONSE;
        Request request = APIClient.getPostRequest(this, url, body);

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed call only closes the progress dialog and shows the network error;
                // nothing is saved locally on this path.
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
                        // The body can be read only once, so its text is kept for both parsing and
                        // saving.
                        String responseStr = response.body().string();
                        if (Utility.isValidString(responseStr)) {
                            JSONObject pushAnswerResponse = new JSONObject(responseStr);
                            // A positive "count" on an update stores the request under recordId. A
                            // zero or missing "count" stores the server's response text as the
                            // record. A positive count on a new record stores nothing locally.
                            int count = pushAnswerResponse.optInt("count");
                            if (count > 0) {
                                if (isUpdate && Utility.isValidString(recordId)) {
                                    jsonNCDSubmitReq.put("id", recordId);
                                    new RealmController().saveFormNCDInputResponse(jsonNCDSubmitReq.toString(), isUpdate);
                                }
                            } else {
                                new RealmController().saveFormNCDInputResponse(responseStr, isUpdate);
                            }
                        }
                        // Runs on the UI thread and ends with the progress dialog closed and the
                        // saved-data dialog shown.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updatePatient(recordId);
                            }
                        });
                    } else {
                        // For a response that is not successful, the progress dialog is closed and
                        // the request JSON is shown as a toast.
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (jsonNCDSubmitReq != null) {
                                    showToastMessage(jsonNCDSubmitReq.toString());
                                }
                            }
                        });

                    }
                } catch (Exception e) {
                    // Parse or Realm failures here end the same way: progress closed and the
                    // request JSON shown.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (jsonNCDSubmitReq != null) {
                                showToastMessage(jsonNCDSubmitReq.toString());
                            }
                        }
                    });
                    Utility.catchException(e);
                }
            }
        });
    }

    /**
     * Shows the saved-data message in a dialog that can only be closed by its button, and that
     * button finishes the activity.
     */
    private void showMessageDialog(Context context) {
        String message = getResources().getString(R.string.save_data_msg);
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog);
        TextView messageTextView = (TextView) dialog.findViewById(R.id.text_dialog);
        messageTextView.setText(message);
        Button yesButton = (Button) dialog.findViewById(R.id.btnYes);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.animateView(v);
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Reads the patient identifiers from the launch intent back into the fields.
     */
    public void viewHistory(View view) {
        Intent intent = getIntent();
        if (intent != null) {
            uniqueId = intent.getStringExtra("nikshayId");
            aadharId = intent.getStringExtra("aadharId");
            intent.getStringExtra("formId");
        }
    }


    /**
     * Closing the progress dialog when the activity is destroyed keeps it from outliving its
     * window when a submit is still running.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

}
