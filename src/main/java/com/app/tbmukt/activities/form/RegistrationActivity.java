/*
 * Collects a patient's registration details on a form, either blank for a new patient or prefilled
 * from the local Realm store when the launching intent carries a "nikshayId", and saves them after
 * validation and a confirmation dialog. onCreate wires the views, restores any stored patient, and
 * starts a location request whose fix is kept for new registrations. Submit runs validateFields,
 * then showReviewConfirmAlert, then submitNewPatient. That last step builds one JSON object and
 * posts it to the server when a network is available, or writes it to Realm otherwise. Both paths
 * end in showDialog. Shared fields such as uniqueId, id, isSync and gender, plus the SpinnerList
 * tags on the place views, carry state between these steps.
 */
package com.app.tbmukt.activities.form;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.app.tbmukt.R;
import com.app.tbmukt.bean.SpinnerList;
import com.app.tbmukt.component.SelectionItemListDialog;
import com.app.tbmukt.enums.DesignationEnum;
import com.app.tbmukt.location.ITBUserLocationListener;
import com.app.tbmukt.location.TBGPSLocationTrack;
import com.app.tbmukt.parent.ParentActivity;
import com.app.tbmukt.realmbean.RealmBlock;
import com.app.tbmukt.realmbean.RealmController;
import com.app.tbmukt.realmbean.RealmPatient;
import com.app.tbmukt.realmbean.RealmUser;
import com.app.tbmukt.realmbean.RealmVillage;
import com.app.tbmukt.util.Constants;
import com.app.tbmukt.util.InputFilterMinMax;
import com.app.tbmukt.util.SharePrefUtil;
import com.app.tbmukt.util.SharedPreference;
import com.app.tbmukt.util.Utility;
import com.app.tbmukt.webservice.APIClient;
import com.app.tbmukt.webservice.TBAPI;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.Years;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements ITBUserLocationListener so the tracker started in reqGPSLOC can hand a fix back
 * through userLocation.
 */
public class RegistrationActivity extends ParentActivity implements ITBUserLocationListener {

    private EditText edtName;
    private EditText edtFather;
    private EditText edtAge;
    private EditText edtMobileNo;
    private EditText edtAadhar;
    private EditText edtNikshayId;

    private TextView tvBirthDate;
    private TextView tvBlock;
    private TextView tvDistrict;
    private TextView tvVillage;

    private RadioGroup radGender;
    /**
     * Realm id of the patient loaded in setPatientDetails. On an offline save of an unsynced
     * record it is filled with a random UUID if still empty. When isSync is true it is the id put
     * into the server update URL.
     */
    private String id = null;
    /**
     * Sync flag copied from the loaded patient and false for a new registration. It chooses
     * between the update and add endpoints online, and between the two offline save shapes.
     */
    private boolean isSync;
    private EditText edtLastName;
    /**
     * Replaced by the intent's "nikshayId" extra. A non-empty value marks edit mode, which
     * relabels the save button, skips both duplicate-ID checks and leaves out location.
     */
    private String uniqueId = "";
    private static final int REQ_LOCATION_SETTINGS = 8001;
    /**
     * Latest fix delivered through userLocation. It is null until one arrives and is read only by
     * submitNewPatient for new registrations.
     */
    private Location appLocation;

    private TextView tvUserName;
    private TextView tvFatherName;
    private TextView tvAge;
    private TextView tvGender;
    private TextView tvnMDistrict;
    private TextView tvMBlock;
    private TextView tvAadharCard;
    private TextView tvMobile;
    /**
     * Set only by the gender RadioGroup listener and added to the submit JSON only when non-null.
     * validateFields checks the checked button on its own.
     */
    private String gender;
    private String accessUpto;
    /**
     * True while a selection list is being built or shown. Each list click handler returns early
     * when it is set, so a double tap cannot open two lists. It is cleared on dismiss, on an empty
     * list, or when a district must be picked first.
     */
    private boolean isPopupVisible;
    /**
     * Keeps Submit from stacking a second confirmation dialog. It is set when the dialog opens and
     * cleared by either of its buttons.
     */
    private boolean isPressed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_form_reg);
        setHeader();
        Utility.firebaseLogEvent("/Registration", "/Registration", "/Registration");
        accessUpto = SharePrefUtil.getUserAccessUpto(RegistrationActivity.this);
        (findViewById(R.id.btnSaveNext)).setVisibility(View.VISIBLE);

        // init binds the edit fields and labels first. The filters below and setPatientDetails
        // dereference these fields, so init must run before them.
        init();
        // The birth date and place views are bound here, before setPatientDetails, which writes
        // stored values into them.
        tvBirthDate = (TextView) findViewById(R.id.tvBirthDate);
        tvBirthDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current text decides where the picker opens: either the "dd MMM yyyy"
                // placeholder or a formatted date. The picked date may also fill and lock the age
                // field.
                showDatePicker(tvBirthDate.getText().toString().trim(), tvBirthDate, edtAge);
            }
        });
        tvBlock = (TextView) findViewById(R.id.tvBlock);
        tvDistrict = (TextView) findViewById(R.id.tvDis);
        tvVillage = (TextView) findViewById(R.id.tvVillage);

        Utility.setEditFilter(edtName, 40, "string", false, true);
        Utility.setEditFilter(edtFather, 40, "string", false, true);
        Utility.setEditFilter(edtNikshayId, 20, "number", false, false);
        // Limits typed age to the range 0 to 125 through InputFilterMinMax.
        edtAge.setFilters(new InputFilter[]{new InputFilterMinMax(0.0, 125.0)});
        radGender = (RadioGroup) findViewById(R.id.gender);
        // This listener is registered before setPatientDetails. When that method checks the stored
        // gender's radio button, this callback fills the gender field too. Without this order, an
        // edited patient would be submitted without a gender value unless the user tapped the
        // button again.
        radGender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radMale) {
                    gender = "Male";
                } else if (checkedId == R.id.radFemale) {
                    gender = "Female";
                } else {
                    gender = "Other";
                }
            }
        });
        // Restores stored values, attaches the village list handler and starts the location
        // request, whose result arrives later via userLocation.
        setPatientDetails();
        prepareVillageList();
        reqGPSLOC();
    }

    /**
     * Binds the input fields and their labels and sets each label's first text through
     * Utility.setTextView with the flag false. It then hides the district and block rows, leaving
     * the village picker as the only visible place selector.
     */
    private void init() {
        edtAge = (EditText) findViewById(R.id.edtAge);
        edtName = (EditText) findViewById(R.id.edtName);
        edtAadhar = (EditText) findViewById(R.id.edtAadhar);
        edtAadhar = (EditText) findViewById(R.id.edtAadhar);
        edtMobileNo = (EditText) findViewById(R.id.edtMobileNo);
        edtAadhar = (EditText) findViewById(R.id.edtAadhar);
        edtNikshayId = (EditText) findViewById(R.id.edtUID);
        edtLastName = (EditText) findViewById(R.id.edtLastName);
        edtFather = (EditText) findViewById(R.id.edtFather);

        tvUserName = findViewById(R.id.tvUserName);
        tvFatherName = findViewById(R.id.tvFatherName);
        tvAge = findViewById(R.id.tvAge);
        tvGender = findViewById(R.id.tvGender);
        tvnMDistrict = findViewById(R.id.tvDistrict);
        tvMBlock = findViewById(R.id.tvMBlock);
        tvAadharCard = findViewById(R.id.tvAadharCard);
        tvMobile = findViewById(R.id.tvMobile);
        TextView tvNikshay = findViewById(R.id.tvNikshay);

        Utility.setTextView(getString(R.string.first_name), tvUserName, false);
        Utility.setTextView(getString(R.string.fathers_husband_name), tvFatherName, false);
        Utility.setTextView(getString(R.string.age), tvAge, false);
        Utility.setTextView(getString(R.string.gender), tvGender, false);
        Utility.setTextView(getString(R.string.district), tvnMDistrict, false);
        Utility.setTextView(getString(R.string.block_), tvMBlock, false);
        Utility.setTextView(getString(R.string.aadhar_no), tvAadharCard, false);
        Utility.setTextView(getString(R.string.unique_id), tvNikshay, false);
        Utility.setTextView(getString(R.string.mobile), tvMobile, false);

        // The hidden rows still receive tags from setPatientDetails. submitNewPatient reads those
        // tags before falling back to the user's stored district and block.
        findViewById(R.id.tvDistrict).setVisibility(View.GONE);
        findViewById(R.id.tvDis).setVisibility(View.GONE);
        findViewById(R.id.tvMBlock).setVisibility(View.GONE);
        findViewById(R.id.tvBlock).setVisibility(View.GONE);
    }

    /**
     * Loads the patient whose nikshayId matches the intent extra and copies its fields into the
     * form. Each place view gets display text and a SpinnerList tag holding id and name, because
     * submitNewPatient reads ids only from the tags. The Realm instance is opened and closed
     * within this call.
     */
    private void setPatientDetails() {


        Intent mainIntent = getIntent();
        if (mainIntent != null) {
            uniqueId = mainIntent.getStringExtra("nikshayId");
        }

        // A non-empty extra means editing, so the save button reads as update.
        if (Utility.isValidString(uniqueId)) {
            ((Button) findViewById(R.id.btnSaveNext)).setText(getString(R.string.update));
        }
        RealmResults<RealmPatient> realmPatientList = null;
        Realm realm = Realm.getDefaultInstance();
        try {
            if (Utility.isValidString(uniqueId)) {
                realmPatientList = realm.where(RealmPatient.class).equalTo("nikshayId", uniqueId).findAll();
            }
            // realmPatientList stays null for a new registration, so the whole fill is skipped.
            if (realmPatientList != null) {
                RealmPatient realmPatient = realmPatientList.get(0);
                if (realmPatient != null) {
                    // Kept so a later save targets the same record: as the update URL id when
                    // synced, or as the Realm id offline.
                    id = (realmPatient.getId());
                    isSync = realmPatient.isSync();

                    edtName.setText(realmPatient.getName());
                    edtFather.setText(realmPatient.getMiddleName());
                    edtAge.setText(realmPatient.getAge() + "");
                    if (Utility.isValidString(realmPatient.getGender())) {
                        if (realmPatient.getGender().equals("Male")) {
                            ((RadioButton) findViewById(R.id.radMale)).setChecked(true);
                        } else if (realmPatient.getGender().equals("Female")) {
                            ((RadioButton) findViewById(R.id.radFemale)).setChecked(true);
                        } else if (realmPatient.getGender().equals("Other")) {
                            ((RadioButton) findViewById(R.id.radOther)).setChecked(true);
                        }
                    }
                    edtNikshayId.setText(realmPatient.getNikshayId());
                    edtAadhar.setText(realmPatient.getAadharId());
                    edtMobileNo.setText(realmPatient.getMobile());
                    edtLastName.setText(realmPatient.getLastName());
                    // The birth date is shown with English month names in the pattern "dd MMM
                    // yyyy", for example "05 Mar 1990", the same pattern showDatePicker writes.
                    if (realmPatient.getBirthDate() != null) {
                        DateTime dpi = new DateTime(realmPatient.getBirthDate());
                        final DateTimeFormatter dtfOut = DateTimeFormat.forPattern("dd MMM yyyy").withLocale(Locale.ENGLISH);
                        tvBirthDate.setText(dtfOut.print(dpi));
                    }
                    String placeName = null;
                    SpinnerList selectedPlace = new SpinnerList();
                    placeName = realmPatient.getVillageName(realmPatient.getVillageId());
                    // When the stored village id resolves to no name, the village gets no tag and
                    // shows the select prompt, so submit sends empty village fields.
                    if (Utility.isValidString(placeName)) {
                        SpinnerList selectedVillage = new SpinnerList();
                        selectedVillage.setName(placeName);
                        selectedVillage.setId(realmPatient.getVillageId());
                        tvVillage.setText(placeName);
                        tvVillage.setTag(selectedVillage);
                    } else {
                        tvVillage.setText(getString(R.string.selectVillage));
                    }
                    // Block and district are tagged even when their names are null, so submit
                    // sends the stored ids rather than the user's defaults.
                    placeName = realmPatient.getBlockName();
                    selectedPlace = new SpinnerList();
                    selectedPlace.setName(placeName);
                    selectedPlace.setId(realmPatient.getBlockId());
                    tvBlock.setText(placeName);
                    tvBlock.setTag(selectedPlace);
                    placeName = realmPatient.getDistrictName();
                    selectedPlace = new SpinnerList();
                    selectedPlace.setName(placeName);
                    selectedPlace.setId(realmPatient.getDistrictId());
                    tvDistrict.setText(placeName);
                    tvDistrict.setTag(selectedPlace);
                } else {
                    findViewById(R.id.tvNikshay).setVisibility(View.GONE);
                }
            }
        } catch (Exception pEx) {
            // Any failure while filling is logged, and the form keeps whatever was set before it.
            Utility.catchException(pEx);
            realm.close();
        } finally {
            realm.close();
        }
    }


    /**
     * Attaches a click handler to tvBlock that builds the block choices from the user's stored
     * designation and access level, then opens them with showSelectionList.
     */
    private void prepareBlockList() {
        tvBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.animateView(v);
                if (isPopupVisible) {
                    return;
                }
                isPopupVisible = true;
                List<SpinnerList> items = null;
                RealmResults<RealmBlock> blocks = null;
                String districtId = "";
                // The district id comes only from a SpinnerList tag. An empty id means no district
                // was picked.
                if (tvDistrict != null && tvDistrict.getTag() instanceof SpinnerList) {

                    SpinnerList selectedDistrict = (SpinnerList) tvDistrict.getTag();
                    if (selectedDistrict != null) {
                        districtId = selectedDistrict.getId();
                    }
                }

                Realm realm = Realm.getDefaultInstance();
                try {
                    // Starts from every block sorted by name. The branches below narrow or replace
                    // this list.
                    blocks = realm.where(RealmBlock.class).sort("blockName").findAll();
                    final String mUserId = SharedPreference.getValue(RegistrationActivity.this, "userId");
                    final int auth = SharedPreference.getIntValue(RegistrationActivity.this, "accessUpto");
                    String designation = SharedPreference.getValue(RegistrationActivity.this, "designation");
                    // A "designationMGR" user with ANM_ASHA_MO access must choose a district
                    // first, and then sees only that district's blocks.
                    if (designation.equalsIgnoreCase("designationMGR") && auth == DesignationEnum.ANM_ASHA_MO.ordinal()) {
                        if (!Utility.isValidString(districtId)) {
                            showToastMessage(getString(R.string.please_select_district));
                            isPopupVisible = false;
                            return;
                        }
                        if (districtId != null) {
                            blocks = realm.where(RealmBlock.class).equalTo("districtId", districtId).sort("blockName").findAll();
                        }
                        items = new ArrayList<>();
                        SpinnerList block = new SpinnerList();
                        for (int g = 0; g < blocks.size(); g++) {
                            block = new SpinnerList();
                            block.setName(blocks.get(g).getBlockName());
                            block.setId(blocks.get(g).getId());
                            items.add(block);
                        }
                    }
                    else if ((auth == DesignationEnum.ANM_ASHA_MO.ordinal() && !designation.equalsIgnoreCase("designationMGR")) || auth == DesignationEnum.BMO.ordinal()) {
                        SpinnerList block = new SpinnerList();
                        items = new ArrayList<>();
                        RealmResults<RealmUser> realmUsers = realm.where(RealmUser.class).equalTo("id", mUserId).findAll();
                        if (realmUsers != null && realmUsers.size() > 0) {
                            // The user's blockId string is parsed as JSON, and its "id" member
                            // becomes the entry's id.
                            JSONObject obj = new JSONObject(realmUsers.get(0).getBlockId());
                            block = new SpinnerList();
                            block.setId(obj.optString("id"));
                            RealmBlock realmBlock = blocks.where().equalTo("id", realmUsers.get(0).getBlockId()).findFirst();
                            if (realmBlock != null) {
                                block.setName(realmBlock.getBlockName());
                            }
                            items.add(block);
                        }
                    } else {
                        // Every other access level also needs a district and lists that district's
                        // blocks.
                        if (Utility.isValidString(districtId)) {
                            if (districtId != null) {
                                blocks = realm.where(RealmBlock.class).equalTo("districtId", districtId).sort("blockName").findAll();
                            } else {
                                blocks = realm.where(RealmBlock.class).sort("blockName").findAll();
                            }

                            items = new ArrayList<>();
                            SpinnerList block = new SpinnerList();
                            for (int g = 0; g < blocks.size(); g++) {
                                block = new SpinnerList();
                                block.setName(blocks.get(g).getBlockName());
                                block.setId(blocks.get(g).getId());
                                items.add(block);
                            }
                        } else {
                            showToastMessage(getString(R.string.please_select_district));
                            isPopupVisible = false;
                            return;
                        }
                    }


                } catch (Exception ex) {
                    Utility.catchException(ex);
                    realm.close();
                } finally {
                    realm.close();
                }

                // items is still null if the query threw, and showSelectionList treats that like
                // an empty list.
                showSelectionList(RegistrationActivity.this, tvBlock, items, getString(R.string.selectBlock));

            }
        });
    }


    /**
     * Attaches a click handler that lists villages sorted by name. The list is narrowed to the
     * selected block when tvBlock holds a SpinnerList tag with a non-empty id. A new patient's
     * block has no tag, so all villages are offered.
     */
    private void prepareVillageList() {
        tvVillage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.animateView(v);
                if (isPopupVisible) {
                    return;
                }
                isPopupVisible = true;
                List<SpinnerList> items = null;

                String blockId = "";
                if (tvBlock != null && tvBlock.getTag() instanceof SpinnerList) {

                    SpinnerList selectedBlocks = (SpinnerList) tvBlock.getTag();

                    if (selectedBlocks != null) {
                        blockId = selectedBlocks.getId();
                    }
                }


                Realm realm = Realm.getDefaultInstance();
                try {
                    RealmResults<RealmVillage> villages = realm.where(RealmVillage.class).sort("villageName").findAll();
                    if (Utility.isValidString(blockId)) {
                        //query all villages matching the selected blockId
                        villages = realm.where(RealmVillage.class).equalTo("blockId", blockId).sort("villageName").findAll();
                    }
                    items = new ArrayList<>();
                    SpinnerList item = new SpinnerList();
                    // Each Realm village becomes a SpinnerList with its name and id. The dialog
                    // shows the name and stores the SpinnerList as the view's tag.
                    for (int g = 0; g < villages.size(); g++) {
                        item = new SpinnerList();
                        item.setName(villages.get(g).getVillageName());
                        item.setId(villages.get(g).getId());
                        items.add(item);
                    }
                } catch (Exception pEx) {
                    Utility.catchException(pEx);
                    realm.close();
                } finally {
                    realm.close();
                }

                showSelectionList(RegistrationActivity.this, tvVillage, items, getString(R.string.selectVillage));

            }
        });
    }


    /**
     * Opens a SelectionItemListDialog over items, with the view's current text as the
     * preselection. On done it writes the chosen name and SpinnerList tag into textView, or the
     * default message when nothing was chosen. Null or empty items skip the dialog, clear
     * isPopupVisible and show a no-data toast.
     */
    private void showSelectionList(Context context, final TextView textView, List<SpinnerList> items, final String defaultMsg) {
        if (items != null && items.size() > 0) {
            final SelectionItemListDialog selectionDialog = new SelectionItemListDialog(context, defaultMsg, textView.getText().toString().trim(), items, R.layout.pop_up_question_list, new SelectionItemListDialog.ItemPickerListner() {
                @Override
                public void OnDoneButton(Dialog dialog, String item, SpinnerList spinnerList) {
                    dialog.dismiss();
                    if (Utility.isValidString(item)) {
                        textView.setText(item);
                        textView.setTag(spinnerList);
                    } else {
                        // An empty choice resets the text but keeps the earlier tag, so submit
                        // still sends the previously tagged id.
                        textView.setText(defaultMsg);
                    }
                }
            });


            // These resets run when the list opens, before any choice is made. Opening the
            // district list clears the block and village text and tags, and opening the block list
            // clears the village. A cancelled pick therefore still leaves the dependent fields
            // reset.
            if (textView.getId() == tvDistrict.getId()) {
                tvBlock.setText(context.getString(R.string.selectBlock));
                tvVillage.setText(context.getString(R.string.selectVillage));
                tvBlock.setTag(null);
                tvVillage.setTag(null);
            } else if (textView.getId() == tvBlock.getId()) {
                tvVillage.setText(context.getString(R.string.selectVillage));
                tvVillage.setTag(null);

            }
            if (!selectionDialog.isShowing()) {
                selectionDialog.show();
            }
            // Clearing isPopupVisible on dismiss lets the click handlers open a list again. The
            // done handler dismisses the dialog, so this also fires after a choice.
            selectionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    isPopupVisible = false;
                }
            });
        } else {
            isPopupVisible = false;
            showToastMessage(getString(R.string.no_data));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Opens a date picker for the birth date, writes the picked date into tvDate and derives the
     * age from it.
     */
    private void showDatePicker(String date, final TextView tvDate, final EditText edtAge) {
        Calendar c = Calendar.getInstance();
        Date dateChange = null;
        try {
            // The placeholder means no date yet, so the picker opens on today. Otherwise the shown
            // text is parsed with Constants.format2, and a parse failure also leaves the calendar
            // at today.
            if (!date.equals("dd MMM yyyy")) {
                dateChange = Constants.format2.parse(date);
            } else {
                dateChange = c.getTime();
            }
        } catch (ParseException pArg0) {
            Utility.catchException(pArg0);
        }
        if (dateChange != null) {
            c.setTime(dateChange);
        }
        // Calendar months start at 0 and Joda months start at 1, hence the +1 below. For example,
        // picking 15 March 2000 arrives as (2000, 2, 15) and becomes withDate(2000, 3, 15).
        DatePickerDialog dialog = new DatePickerDialog(RegistrationActivity.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker dp, int year, int monthOfYear, int dayOfMonth) {
                DateTime now = new DateTime();

                // selectedDate keeps the current time of day and only swaps the date. Picking
                // today therefore gives a millisecond value at or after now and is rejected, like
                // any future date.
                DateTime selectedDate = new DateTime();
                selectedDate = selectedDate.withDate(year, monthOfYear + 1, dayOfMonth);
                if (selectedDate.getMillis() >= now.getMillis()) {
                    showToastMessage(getString(R.string.please_enter_valid_birth_date));
                } else {
                    final DateTimeFormatter dtfOut = DateTimeFormat.forPattern("dd MMM yyyy");
                    tvDate.setText(dtfOut.withLocale(Locale.ENGLISH).print(selectedDate));
                    LocalDate today = new LocalDate();
                    LocalDate oldDate = new LocalDate(year, monthOfYear + 1, dayOfMonth);

                    // Age counts whole years only. Born 15 Mar 2000 and checked on 14 Mar 2018
                    // gives 17; one day later it gives 18.
                    Years age = Years.yearsBetween(oldDate, today);
                    // Under 18, the date stays shown but the age is not filled and the field stays
                    // editable. At 18 or more, the computed age is written and the field is locked
                    // so it matches the date.
                    if (age.getYears() < 18) { //age not below 18 not allow
                        edtAge.setEnabled(true);
                        showToastMessage(getString(R.string.age_not_below_eighteen));
                    } else {
                        edtAge.setText(String.valueOf(age.getYears()));
                        edtAge.setEnabled(false);
                    }

                }
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        // The dialog itself is passed as the click listener, so the relabelled buttons keep
        // DatePickerDialog's own handling, which delivers onDateSet on the positive button.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, this.getString(R.string.ok_button), dialog);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, this.getString(R.string.cancel_button), dialog);
        dialog.show();
    }


    /**
     * Logs the event, hides the keyboard and opens the confirmation dialog only when every field
     * validates. isPressed stops a repeat tap from opening a second dialog.
     */
    public void Submit(View view) {
        Utility.firebaseLogEvent("Save & Close", "Save & Close", "Save & Close");
        Utility.hideSoftKeyboard(this);

        if (validateFields()) {
            if (!isPressed) {
                showReviewConfirmAlert(uniqueId);
            }
        }
    }

    /**
     * Shows a yes/no dialog whose message differs for updates and new registrations. Yes clears
     * isPressed and calls submitNewPatient; no only clears isPressed.
     */
    private void showReviewConfirmAlert(final String uniqueId) {
        isPressed = true;
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside touches are blocked, so the dialog closes only through its
        // buttons, which reset isPressed.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog);
        TextView text = (TextView) dialog.findViewById(R.id.text_dialog);
        if (Utility.isValidString(uniqueId)) {
            text.setText(getString(R.string.review_confirm_msg_update));
        } else {
            text.setText(getString(R.string.review_confirm_msg));
        }

        Button yesButton = (Button) dialog.findViewById(R.id.btnYes);
        yesButton.setText(getString(R.string.yes));
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPressed = false;
                Utility.animateView(v);
                dialog.dismiss();
                submitNewPatient();
            }
        });
        Button noButton = (Button) dialog.findViewById(R.id.btnNo);
        noButton.setVisibility(View.VISIBLE);
        noButton.setOnClickListener(new View.OnClickListener() {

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
     * Shows the save confirmation, and its button decides where the user goes next. uniqueID here
     * is the id handed down by the save path, not the uniqueId field.
     */
    private void showDialog(Activity activity, String msg, final String uniqueID) {

        final Dialog dialog1 = new Dialog(activity);
        dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog1.setCancelable(false);
        dialog1.setCanceledOnTouchOutside(false);
        dialog1.setContentView(R.layout.dialog);
        TextView text1 = (TextView) dialog1.findViewById(R.id.text_dialog);
        text1.setText(msg);
        Button mbtnYes = (Button) dialog1.findViewById(R.id.btnYes);

        mbtnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog1 != null) {
                    dialog1.dismiss();
                }
                final Intent mainIntent = new Intent(RegistrationActivity.this, HealthWorkerActivity.class);
                mainIntent.putExtra("nikshayId", edtNikshayId.getText().toString().trim());
                mainIntent.putExtra("aadharId", edtAadhar.getText().toString().trim());
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The edit-mode marker is cleared before leaving this screen.
                uniqueId = "";
                // A non-empty id means a synced record was saved, so the caller gets RESULT_OK and
                // this screen closes. Otherwise HealthWorkerActivity opens with the entered
                // Nikshay and Aadhaar IDs, and CLEAR_TOP drops any activities above an existing
                // instance of it.
                if (Utility.isValidString(uniqueID)) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    startActivity(mainIntent);
                }

            }
        });

        // Any failure to show the dialog is logged and swallowed.
        try {
            dialog1.show();
        } catch (Exception pEx) {
            Utility.catchException(pEx);
        }
    }

    /**
     * Builds the patient JSON from the form, then sends it to submitPatientToServer when online or
     * writes it to Realm when offline. Any exception, such as a non-numeric age or an unparseable
     * birth date, is only logged, so no dialog appears and nothing is saved.
     */
    private void submitNewPatient() {
        try {
            final String firstName, mobile, middleName, age, aadharId, userId;

            userId = SharePrefUtil.getUserId(this);
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("stateId", SharePrefUtil.getUserStateId(RegistrationActivity.this));
            // Place ids come from the SpinnerList tags. Without a tag, the user's own district and
            // block from preferences are sent, with no name.
            if (tvDistrict.getTag() instanceof SpinnerList) {
                final SpinnerList selectedDistrict = (SpinnerList) tvDistrict.getTag();
                jsonObject.put("districtId", selectedDistrict.getId());
                jsonObject.put("districtName", selectedDistrict.getName());
            } else {
                jsonObject.put("districtId", SharePrefUtil.getUserDistrictId(RegistrationActivity.this));
            }
            if (tvBlock.getTag() instanceof SpinnerList) {
                final SpinnerList selectedBlock = (SpinnerList) tvBlock.getTag();
                jsonObject.put("blockId", selectedBlock.getId());
                jsonObject.put("blockName", selectedBlock.getName());
            } else {
                jsonObject.put("blockId", SharePrefUtil.getUserBlockId(RegistrationActivity.this));
            }
            // With no village tag, both village fields are sent as empty strings. A tag of another
            // type adds neither field.
            if (tvVillage != null && tvVillage.getTag() != null) {
                if (tvVillage.getTag() instanceof SpinnerList) {
                    final SpinnerList selectedVillage = (SpinnerList) tvVillage.getTag();
                    jsonObject.put("villageId", selectedVillage.getId());
                    jsonObject.put("villageName", selectedVillage.getName());
                }
            } else {
                jsonObject.put("villageId", "");
                jsonObject.put("villageName", "");
            }
            jsonObject.put("submitBy", userId);
            firstName = edtName.getText().toString().trim();
            mobile = edtMobileNo.getText().toString().trim();
            age = edtAge.getText().toString().trim();
            aadharId = edtAadhar.getText().toString().trim();
            middleName = edtFather.getText().toString().trim();
            jsonObject.put("firstName", firstName);
            jsonObject.put("mobile", mobile);
            // validateFields has already required a non-empty age, and InputFilterMinMax limited
            // what could be typed into it.
            jsonObject.put("age", Integer.parseInt(age));
            jsonObject.put("aadharId", aadharId);
            jsonObject.put("middleName", middleName);
            jsonObject.put("lastName", edtLastName.getText().toString().trim());
            jsonObject.put("nikshayId", edtNikshayId.getText().toString().trim());

            // The placeholder is not a date, so birthDate is sent only for a picked or stored
            // date. The value is converted from the display text into the Constants.sdFormat4
            // form.
            if (Utility.isValidString(tvBirthDate.getText().toString().trim()) && !tvBirthDate.getText().toString().trim().equals("dd MMM yyyy")) {
                Date oldDate = Constants.format2.parse(tvBirthDate.getText().toString().trim());
                jsonObject.put("birthDate", Constants.sdFormat4.format(oldDate));
            }

            // Location is attached only for new registrations, using the first element of the
            // array from Utility.getLatLong. Nothing is added if that array is null or empty.
            if (!Utility.isValidString(uniqueId)) {
                JSONArray latLongArr = Utility.getLatLong(this, appLocation);
                if (latLongArr != null && latLongArr.length() > 0) {
                    jsonObject.put("location", latLongArr.optJSONObject(0));
                }
            }


            if (gender != null) {
                jsonObject.put("gender", gender);
            }
            // Online, Utility.removeFields produces the payload. A synced record passes id so the
            // update endpoint is used; otherwise null selects the add endpoint.
            if (Utility.isNetworkAvailable(RegistrationActivity.this)) {
                JSONObject updatedJSON = Utility.removeFields(jsonObject);
                if (isSync) {
                    submitPatientToServer(updatedJSON.toString(), id, updatedJSON);
                } else {
                    submitPatientToServer(updatedJSON.toString(), null, updatedJSON);
                }
            } else {
                // Offline and already synced: the record is saved under its existing id with
                // isUpdate false, and that id goes on to showDialog.
                if (isSync) {
                    jsonObject.put("id", id);
                    jsonObject.put("isUpdate", false);
                    savePatientLocalRealm(jsonObject.toString(), id);
                } else {
                    // Offline and unsynced: a new UUID is generated only when no id exists, so
                    // re-saving an unsynced patient reuses its id. isSync false is written into
                    // the record.
                    if (!Utility.isValidString(id)) {
                        UUID randomUUIDString = UUID.randomUUID();
                        id = randomUUIDString.toString();
                    }
                    jsonObject.put("id", id);
                    jsonObject.put("isSync", false);
                    savePatientLocalRealm(jsonObject.toString(), null);
                }
            }
        } catch (Exception pExc) {
            Utility.catchException(pExc);
        }
    }

    /**
     * Posts the JSON with OkHttp and shows a progress dialog while the request runs. The update
     * URL is used only when isSync is true and uniqueID is non-empty; it is
     * WEB_SERVICE_PATIENTS_METHOD, "/", UPDATE, UPDATE_QUERY and the record id joined together.
     * Otherwise the add URL is used.
     */
    private void submitPatientToServer(String jsonObject, final String uniqueID, final JSONObject jsonObj) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        String url = "";
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.show();
        OkHttpClient httpClient = APIClient.getHttpClient();
        if (httpClient != null) {
            RequestBody body = RequestBody.create(TBAPI.JSON, jsonObject);
            if (isSync && Utility.isValidString(uniqueID)) {
                url = TBAPI.WEB_SERVICE_PATIENTS_METHOD + "/" + TBAPI.UPDATE + TBAPI.UPDATE_QUERY + uniqueID;
            } else {
                url = TBAPI.WEB_SERVICE_ADD_PATIENT_METHOD;
            }
            Request request = APIClient.getPostRequest(RegistrationActivity.this, url, body);
            if (request != null) {
                // enqueue runs these callbacks on an OkHttp worker thread, which is why the toasts
                // and the completion dialog below are posted with runOnUiThread.
                httpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
                        Utility.catchException(e);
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
                    public void onResponse(Call call, final Response response) {
                        try {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }

                            if (response != null && response.isSuccessful()) {
                                // An OkHttp response body can be read only once, so its text is
                                // kept in responseString.
                                String responseString = response.body().string();
                                if (Utility.isValidString(responseString)) {
                                    JSONObject jsonObject = new JSONObject(responseString);
                                    // A positive "count" leads to a local save only for a synced
                                    // record with an id, where the sent JSON plus that id is
                                    // stored. Any other reply body is itself stored as the saved
                                    // patient.
                                    if (jsonObject.optInt("count") > 0) {
                                        if(isSync && Utility.isValidString(uniqueID)){
                                            jsonObj.put("id", uniqueID);
                                            RealmController realmController = new RealmController();
                                            realmController.saveRegisterationFormSubmit(jsonObj.toString(), uniqueID);
                                        }
                                    } else {
                                        RealmController realmController = new RealmController();
                                        realmController.saveRegisterationFormSubmit(responseString, uniqueID);
                                    }
                                }
                                // The completion dialog is shown for every successful response,
                                // even one with an empty body.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showMsg(uniqueID);
                                    }
                                });

                            } else {
                                // A non-success status only shows the server error toast, which
                                // showToastMessageError posts to the UI thread.
                                showToastMessageError(getString(R.string.server_error));
                            }
                        } catch (Exception pExc) {
                            // Parsing or saving failures dismiss the progress dialog and are
                            // logged, with no message to the user.
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            Utility.catchException(pExc);
                        }
                    }
                });
            }
        }
    }

    /**
     * Looks up a numeric Nikshay ID and returns it unchanged, or returns it plus 50 if a stored
     * patient already has it. For example, 1000 becomes 1050 when 1000 is taken. The shifted value
     * is not looked up again.
     */
    private long isUniqueIdExists(long nikshayId) {
        Realm realm = Realm.getDefaultInstance();
        try {
            RealmResults<RealmPatient> realmPatientList = realm.where(RealmPatient.class).equalTo("nikshayId", nikshayId).findAll();
            if (realmPatientList != null && realmPatientList.size() > 0) {
                nikshayId += 50;
            }
        } catch (Exception pEx) {
            Utility.catchException(pEx);
            realm.close();
        } finally {
            if (!realm.isClosed()) {
                realm.close();
            }
        }
        return nikshayId;
    }

    /**
     * Writes the patient JSON to Realm with createOrUpdateObjectFromJson, which updates the row
     * with the same primary key or inserts a new one. It then shows the save dialog with uniqueID.
     */
    private void savePatientLocalRealm(String patient, String uniqueID) {

        Realm realm = Realm.getDefaultInstance();
        // The transaction opens before try so the catch can cancel it. After a cancel, the finally
        // block finds no open transaction and only closes Realm.
        realm.beginTransaction();
        try {

            realm.createOrUpdateObjectFromJson(RealmPatient.class, patient);

        } catch (Exception pE) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            Utility.catchException(pE);
            showToastMessage(getString(R.string.save_data_error));
            // Returning here skips showMsg, so a failed save shows only the error toast.
            return;
        } finally {
            if (realm.isInTransaction()) {
                realm.commitTransaction();
            }
            realm.close();
        }
        showMsg(uniqueID);
    }

    private void showMsg(String uniqueID) {
        showDialog(RegistrationActivity.this, getString(R.string.save_data_msg), uniqueID);
    }

    /**
     * Runs every check without stopping at the first failure, so all invalid labels are marked at
     * once through Utility.setTextView. It returns true only if each check passes. Toasts explain
     * format and duplicate errors.
     */
    private boolean validateFields() {
        String age = edtAge.getText().toString().trim();
        String gender = null;
        boolean isValid = true;
        // The checked button's label text is used as the gender. With nothing checked,
        // getCheckedRadioButtonId returns -1, findViewById finds no view, and gender stays null.
        if (radGender != null && radGender.findViewById(radGender.getCheckedRadioButtonId()) != null) {
            gender = ((RadioButton) radGender.findViewById(radGender.getCheckedRadioButtonId())).getText().toString().trim();
        }


        if (!Utility.validateEditText(edtName)) {
            Utility.setTextView(getString(R.string.name), tvUserName, true);
            isValid = false;
        } else {
            Utility.setTextView(getString(R.string.name), tvUserName, false);
        }
        if (!Utility.validateEditText(edtFather)) {
            Utility.setTextView(getString(R.string.fathers_husband_name), tvFatherName, true);
            isValid = false;
        } else {
            Utility.setTextView(getString(R.string.fathers_husband_name), tvFatherName, false);
        }
        // Aadhaar must be present and exactly 12 characters long, and for a new patient it must
        // not already be stored.
        if (!Utility.validateEditText(edtAadhar)) {
            Utility.setTextView(getString(R.string.aadhar_no), tvAadharCard, true);
            isValid = false;
        } else if (edtAadhar.getText().toString().trim().length() != 12) {
            showToastMessage(getString(R.string.aadhar_no_not_valid));
            Utility.setTextView(getString(R.string.aadhar_no), tvAadharCard, true);
            isValid = false;
        } else if (!aadharIdExists(edtAadhar.getText().toString().trim())) {
            Utility.setTextView(getString(R.string.aadhar_no), tvAadharCard, false);
        } else {
            showToastMessage(getString(R.string.aadha_id_already_exists));
            Utility.setTextView(getString(R.string.aadhar_no), tvAadharCard, true);
            isValid = false;
        }
        // The Nikshay ID must be present, and for a new patient it must not already be used in
        // Realm.
        if (!Utility.validateEditText(edtNikshayId)) {
            TextView tvNikshay = findViewById(R.id.tvNikshay);
            Utility.setTextView(getString(R.string.unique_id), tvNikshay, true);
            isValid = false;
        } else if (!nikshayIdExists(edtNikshayId.getText().toString().trim())) {
            TextView tvNikshay = findViewById(R.id.tvNikshay);
            Utility.setTextView(getString(R.string.unique_id), tvNikshay, false);
        } else {
            showToastMessage(getString(R.string.nikshay_id_already_exists));
            TextView tvNikshay = findViewById(R.id.tvNikshay);
            Utility.setTextView(getString(R.string.unique_id), tvNikshay, true);
            isValid = false;
        }

        // Mobile must be 10 characters and must not start with 0. For example, "9876543210" passes
        // and "0987654321" is rejected.
        if (!Utility.validateEditText(edtMobileNo)) {
            Utility.setTextView(getString(R.string.mobile), tvMobile, true);
            isValid = false;
        } else if (edtMobileNo.getText().toString().trim().length() != 10) {
            showToastMessage(getString(R.string.mobile_not_valid));
            Utility.setTextView(getString(R.string.mobile), tvMobile, true);
            isValid = false;
        } else if (!edtMobileNo.getText().toString().trim().startsWith("0")) {
            Utility.setTextView(getString(R.string.mobile), tvMobile, false);
        } else {
            showToastMessage(getString(R.string.mobile_not_start_zero));
            Utility.setTextView(getString(R.string.mobile), tvMobile, true);
            isValid = false;
        }

        // An empty age fails whether or not a birth date was picked. A filled age passes when it
        // parses to zero or more.
        if (Utility.isValidString(tvBirthDate.getText().toString().trim()) && tvBirthDate.getText().toString().trim().equals("dd MMM yyyy") && !Utility.validateEditText(edtAge)) {
            Utility.setTextView(getString(R.string.age), tvAge, true);
            isValid = false;
        } else if (!Utility.validateEditText(edtAge)) {
            Utility.setTextView(getString(R.string.age), tvAge, true);
            isValid = false;
        } else if (Utility.isValidString(age)) {
            if (Integer.parseInt(age) >= 0) {
                Utility.setTextView(getString(R.string.age), tvAge, false);
            } else {
                showToastMessage(getString(R.string.age_not_below_eighteen));
                Utility.setTextView(getString(R.string.age), tvAge, true);
                isValid = false;
            }
        }

        if (gender == null) {
            Utility.setTextView(getString(R.string.gender), tvGender, true);
            isValid = false;
        } else {
            Utility.setTextView(getString(R.string.gender), tvGender, false);
        }


        return isValid;
    }

    // Returns true when a stored patient already has this Aadhaar ID
    private boolean aadharIdExists(String aadhaarId) {
        // In edit mode the lookup is skipped and false is returned, so the patient's own stored
        // Aadhaar ID never counts as a duplicate.
        boolean valid = false;
        if (Utility.isValidString(uniqueId)) {
            return valid;
        }
        Realm realm = Realm.getDefaultInstance();
        // The lookup runs inside a write transaction that the finally block commits.
        realm.beginTransaction();
        try {
            RealmResults<RealmPatient> realmPatientList = realm.where(RealmPatient.class).equalTo("aadharId", aadhaarId).findAll();
            if (realmPatientList != null && realmPatientList.size() > 0) {
                valid = true;

            }

        } catch (Exception pE) {
            realm.cancelTransaction();
            realm.close();
            Utility.catchException(pE);

        } finally {
            realm.commitTransaction();
            realm.close();
        }

        return valid;
    }

    // Returns true when a stored patient already has this Nikshay ID
    private boolean nikshayIdExists(String nikshayID) {
        // Uses the same edit-mode skip as aadharIdExists, so an edited patient's own Nikshay ID is
        // never reported as taken.
        boolean valid = false;
        if (Utility.isValidString(uniqueId)) {
            return valid;
        }
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        try {
            // Matches by exact string, so any stored patient with this ID makes it a duplicate.
            RealmResults<RealmPatient> realmPatientList = realm.where(RealmPatient.class).equalTo("nikshayId", nikshayID).findAll();
            if (realmPatientList != null && realmPatientList.size() > 0) {
                valid = true;

            }

        } catch (Exception pE) {
            realm.cancelTransaction();
            realm.close();
            Utility.catchException(pE);

        } finally {
            realm.commitTransaction();
            realm.close();
        }

        return valid;
    }

    /**
     * Posts the toast to the UI thread so it can be called from the OkHttp callbacks.
     */
    private void showToastMessageError(final String strMsg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToastMessage(strMsg);
            }
        });
    }

    /**
     * Creates a location tracker with this activity as context and listener and
     * REQ_LOCATION_SETTINGS as the request code. The fix comes back through userLocation.
     */
    private void reqGPSLOC() {
        new TBGPSLocationTrack(RegistrationActivity.this, this, REQ_LOCATION_SETTINGS);
    }

    @Override
    public void userLocation(Location pLocation) {
        appLocation = pLocation;
    }
}
