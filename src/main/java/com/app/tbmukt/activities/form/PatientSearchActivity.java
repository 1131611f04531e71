/*
 * Lets a user look up a patient by mobile number, Aadhaar ID, Nikshay ID or an advanced search on
 * name and location. It also offers buttons that open a registration form or an ACF routine form.
 * A radio group picks the search mode, which sets the input filter and which input area is shown;
 * the Search button validates the value and passes a key and value to search. For chemist-report
 * logins, search sends the query to the server and onResponse opens the result list; for other
 * logins it queries the local Realm patient table and opens either a list screen or one patient's
 * screen. The location pickers share one popup guard and keep their chosen SpinnerList items as
 * view tags, which the advanced search reads.
 */
package com.app.tbmukt.activities.form;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.app.tbmukt.R;
import com.app.tbmukt.bean.SpinnerList;
import com.app.tbmukt.component.SelectionItemListDialog;
import com.app.tbmukt.enums.AccessUpToDesignation;
import com.app.tbmukt.enums.DesignationEnum;
import com.app.tbmukt.enums.FormEnumId;
import com.app.tbmukt.enums.LoginTypeEnum;
import com.app.tbmukt.parent.ParentActivity;
import com.app.tbmukt.realmbean.RealmBlock;
import com.app.tbmukt.realmbean.RealmController;
import com.app.tbmukt.realmbean.RealmDistrict;
import com.app.tbmukt.realmbean.RealmPatient;
import com.app.tbmukt.realmbean.RealmState;
import com.app.tbmukt.realmbean.RealmUser;
import com.app.tbmukt.realmbean.RealmVillage;
import com.app.tbmukt.util.SharePrefUtil;
import com.app.tbmukt.util.SharedPreference;
import com.app.tbmukt.util.Utility;
import com.app.tbmukt.webservice.IHttpTask;
import com.app.tbmukt.webservice.webserviceutil.TBWebserviceUtil;
import com.app.tbmukt.webservice.webserviceutil.TaskId;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements IHttpTask so the web service helper can report the online search's outcome back
 * through onResponse and onFailure.
 */
public class PatientSearchActivity extends ParentActivity  implements IHttpTask {
    /**
     * edtSearch holds the single value for the mobile, Aadhaar and Nikshay modes; edtAdvSearch
     * holds the name text for advanced search.
     */
    private EditText edtSearch, edtAdvSearch;
    /**
     * Each picker label keeps its chosen SpinnerList as its tag; a null tag, or one whose ID is
     * "minus_one", means nothing is selected.
     */
    private TextView tvDistrict, tvPanchyat, tvBlock, tvVillage, tvState;
    private RadioGroup radioGroup;
    private ProgressDialog progressDialog;
    /**
     * Guard shared by the four picker click handlers so only one selection popup opens at a time.
     * A handler sets it before building its list; it is cleared when the dialog is dismissed, when
     * showSelectionList finds nothing to show, or when a block pick is refused for lack of a
     * district.
     */
    private  boolean isPopupVisible = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_patient_search);
        setHeader();
        initViews();
    }

    private void initViews() {
        Utility.firebaseLogEvent("search screen view","search screen view","search screen view");
        edtSearch = findViewById(R.id.edtSearch);
        edtAdvSearch = findViewById(R.id.edtName);
        radioGroup = findViewById(R.id.radT);
        ((RadioGroup) findViewById(R.id.radT)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Every mode first shows the single-value area and hides the advanced area; only
                // the advanced branch below swaps them back.
                findViewById(R.id.llValue).setVisibility(View.VISIBLE);
                findViewById(R.id.llAdvValue).setVisibility(View.GONE);
                if (checkedId == R.id.radAAdhar) {
                    // The count passed here is the same exact length the Search button requires
                    // for an Aadhaar ID (12), as 10 is for mobile below.
                    Utility.setEditFilter(edtSearch, 12, "number", true, false);
                    ((TextView) findViewById(R.id.tvNumber)).setText(getString(R.string.enter_aadhar_id));
                } else if (checkedId == R.id.radNid) {
                    Utility.setEditFilter(edtSearch, 15, "number", true, false);
                    ((TextView) findViewById(R.id.tvNumber)).setText(getString(R.string.enter_unique_id));
                } else if (checkedId == R.id.radMobile) {
                    Utility.setEditFilter(edtSearch, 10, "number", true, false);
                    ((TextView) findViewById(R.id.tvNumber)).setText(getString(R.string.enter_mobile_number));
                    findViewById(R.id.llAdvValue).setVisibility(View.GONE);
                } else {
                    // Any other checked button is treated as advanced search: the single-value
                    // area is hidden and the advanced area shown. All location picks and the name
                    // text are cleared, so choices from an earlier advanced search don't carry
                    // over.
                    Utility.setEditFilter(edtSearch, 250, "text", true, true);
                    findViewById(R.id.llValue).setVisibility(View.GONE);
                    findViewById(R.id.llAdvValue).setVisibility(View.VISIBLE);
                    clearSpinnerValue(edtAdvSearch);
                }
            }
        });
        // Only the checked mode's value is validated; if no button is checked, none of the
        // branches runs and the tap does nothing beyond logging and hiding the keyboard.
        findViewById(R.id.btnSaveNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.firebaseLogEvent("Search Health Card","Search Health Card","Search Health Card");
                Utility.animateView(view);
                Utility.hideSoftKeyboard(PatientSearchActivity.this);
                // Trimmed, so a value padded with spaces is measured without them; for example "
                // 1234567890 " passes the 10-digit mobile check.
                String value = edtSearch.getText().toString().trim();
                if (radioGroup.getCheckedRadioButtonId() == R.id.radMobile) {
                    // Empty input gets its own message before the length check, so a blank field
                    // never shows the invalid-number text.
                    if (!Utility.isValidString(value)) {
                        showToastMessage(getString(R.string.please_enter_value_for_search));
                    } else if (value.length() != 10) {
                        showToastMessage(getString(R.string.please_enter_valid_number));
                    } else {
                        // The key doubles as the RealmPatient field name in search and as the
                        // server query field in searchHealthCardOnline.
                        search("mobile", value);
                    }
                } else if (radioGroup.getCheckedRadioButtonId() == R.id.radAAdhar) {
                    if (!Utility.isValidString(value)) {
                        showToastMessage(getString(R.string.please_enter_value_for_search));
                    } else if (value.length() != 12) {
                        showToastMessage(getString(R.string.please_enter_valid_aadhar_id));
                    } else {
                        search("aadharId", value);
                    }
                } else if (radioGroup.getCheckedRadioButtonId() == R.id.radNid) {
                    // A Nikshay ID has no fixed length here: anything from 1 to 20 characters is
                    // accepted.
                    if (!Utility.isValidString(value)) {
                        showToastMessage(getString(R.string.please_enter_value_for_search));
                    } else if (value.length() > 20) {
                        showToastMessage(getString(R.string.please_enter_valid_uid));
                    } else {
                        search("nikshayId", value);
                    }
                } else if (radioGroup.getCheckedRadioButtonId() == R.id.radAdv) {
                    // Advanced search passes the name text even when it is empty; search decides
                    // whether the location picks alone are enough.
                    String advVal = edtAdvSearch.getText().toString().trim();
                    search("AdvancedSearch", advVal);
                }

            }
        });
        findViewById(R.id.btnRegistration).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.firebaseLogEvent("New HealthCard Register", "Search Health Card", "New HealthCard Register");
                // Registration opens when either flag is true: syncDone alone is enough, and
                // otherwise syncPatient must be set. For example, syncDone false with syncPatient
                // false shows the sync-in-progress message, while syncDone false with syncPatient
                // true opens the form.
                boolean syncCompletePatient = SharedPreference.getBoolValue(PatientSearchActivity.this, "syncPatient");
                boolean syncCompleteECM = SharedPreference.getBoolValue(PatientSearchActivity.this, "syncDone");
                if (syncCompleteECM) {

                    goToReg();
                } else if (!syncCompletePatient) {
                    showToastMessage(getString(R.string.sync_in_progress));
                } else {
                    goToReg();
                }
            }
        });

        findViewById(R.id.btnACFRoutine).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.firebaseLogEvent("New HealthCard Register","Search Health Card","New HealthCard Register");
                goToACFRoutine();
            }
        });

        // Chemist-report logins get no registration section; the same login type also makes search
        // go to the server instead of the local database.
        String loginType =SharePrefUtil.getUserLoginType(this);
        if (LoginTypeEnum.ChemistReport.equalsName(loginType)) {
            findViewById(R.id.llReg).setVisibility(View.GONE);
        }
        tvBlock = findViewById(R.id.tvBlock);
        tvDistrict = findViewById(R.id.tvDis);
        tvPanchyat = findViewById(R.id.tvPanchyat);
        tvVillage = findViewById(R.id.tvVillage);
        tvState = findViewById(R.id.tvState);

        // These install the click handlers on the picker labels, so they must run after the labels
        // above are found. District and state lists are built once here; block and village lists
        // are rebuilt on each tap.
        prepareDistrictList();
        prepareBlockList();
        prepareVillageList();
        prepareStateList();
    }

    /**
     * With FLAG_ACTIVITY_CLEAR_TOP, if a RegFormActivity is already in the task, the activities
     * above it are cleared instead of a second copy being stacked on top.
     */
    private void goToReg() {
        Intent intent = new Intent(this, RegFormActivity.class);
        intent.putExtra("formId", FormEnumId.ACF_FORM.toString());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Opens the generic FormActivity with the ACF_Routine form ID; the same CLEAR_TOP rule as
     * goToReg applies.
     */
    private void goToACFRoutine() {
        Intent intent = new Intent(this, FormActivity.class);
        intent.putExtra("formId", FormEnumId.ACF_Routine.toString());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }


    /**
     * Resets four labels to their prompts and drops their tags, so the getTag checks in search and
     * searchHealthCardOnline treat those locations as unpicked. The name field passed in is
     * emptied too.
     */
    private void clearSpinnerValue(EditText edtAdvSearch) {
        tvDistrict.setText(getString(R.string.selectDistrict));
        tvBlock.setText(getString(R.string.selectBlock));
        tvVillage.setText(getString(R.string.selectVillage));
        tvState.setText(getString(R.string.selectState));
        tvDistrict.setTag(null);
        tvBlock.setTag(null);
        tvVillage.setTag(null);
        tvState.setTag(null);
        edtAdvSearch.setText("");
    }

    /**
     * Opens the pick list for one label. On Done, the chosen item becomes the label's text and
     * tag. A change higher in the district, block, panchayat, village chain resets every level
     * below it, so a child pick from the old parent can't remain.
     */
    private void showSelectionList(final Context context, final TextView textView, List<SpinnerList> lst, final String defaultMsg) {
        // A list holding only the placeholder entry has nothing to pick (the manager lists have
        // no placeholder, so one entry there is a pick)
        if (lst == null || lst.isEmpty() || (lst.size() == 1 && "minus_one".equals(lst.get(0).getId()))) {
            // The guard must be cleared here: no dialog opens, so no dismiss listener would ever
            // clear it, and every picker would stay locked.
            isPopupVisible=false;
            showToastMessage(getString(R.string.no_data));
            return;
        } else {
        SelectionItemListDialog selectionDialog = new SelectionItemListDialog(context, defaultMsg, textView.getText().toString().trim(), lst, R.layout.pop_up_question_list,
                new SelectionItemListDialog.ItemPickerListner() {
                    @Override
                    public void OnDoneButton(final Dialog dialog, final String selectedItemName, final SpinnerList item) {
                        dialog.dismiss();
                        // When the returned name is empty only the label text goes back to the
                        // prompt; the tag is not touched here.
                        if (Utility.isValidString(selectedItemName)) {
                            textView.setText(selectedItemName);
                            textView.setTag(item);
                        } else {
                            textView.setText(defaultMsg);
                        }
                        // Example: picking a district resets block, panchayat and village to their
                        // prompts; picking a block resets only panchayat and village.
                        if (textView.getId() == tvDistrict.getId()) {
                            tvBlock.setText(getString(R.string.selectBlock));
                            tvPanchyat.setText(getString(R.string.selectPanchyat));
                            tvVillage.setText(getString(R.string.selectVillage));
                            tvBlock.setTag(null);
                            tvPanchyat.setTag(null);
                            tvVillage.setTag(null);
                        } else if (textView.getId() == tvBlock.getId()) {
                            tvPanchyat.setText(getString(R.string.selectPanchyat));
                            tvVillage.setText(getString(R.string.selectVillage));
                            tvPanchyat.setTag(null);
                            tvVillage.setTag(null);
                        } else if (textView.getId() == tvPanchyat.getId()) {
                            tvVillage.setText(getString(R.string.selectVillage));
                            tvVillage.setTag(null);
                        }
                    }
                });

        if (!selectionDialog.isShowing()) {
            selectionDialog.show();
        }
        // Done calls dismiss, so this listener runs after a pick as well as any other close, and
        // that is what lets the next picker tap open a dialog.
        selectionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                isPopupVisible=false;
            }
        });
        }
    }

    /**
     * Builds the state list once, from the first stored user record. Its stateId is a JSON object:
     * one with any keys yields just that state, and an empty object falls back to every stored
     * RealmState. A null stateId leaves only the placeholder, which showSelectionList reports as
     * no data.
     */
    private void prepareStateList() {
        try {
            Realm realm = Realm.getDefaultInstance();
            final List<SpinnerList> spnStateList = new ArrayList<>();
            SpinnerList itm = new SpinnerList();
            itm.setId("minus_one");
            itm.setName(getString(R.string.selectState));
            spnStateList.add(itm);

            RealmResults<RealmUser> realmUserResults = realm.where(RealmUser.class).findAll();

            if (realmUserResults != null && realmUserResults.size() > 0) {
                if (realmUserResults.get(0).getStateId() != null) {
                    // Parsing runs inside the try, so a malformed stateId jumps to the catch
                    // before the click handler below is set, and tapping the state label then does
                    // nothing.
                    final JSONObject stateObj = new JSONObject(realmUserResults.get(0).getStateId());
                    if (stateObj.length() > 0) {

                        SpinnerList selectedItem = new SpinnerList();
                        selectedItem.setId(stateObj.optString("id"));
                        selectedItem.setName(stateObj.optString("stateName"));
                        spnStateList.add(selectedItem);
                    } else {
                        RealmResults<RealmState> data = realm.where(RealmState.class).findAll();
                        if (data != null && data.size() > 0) {
                            for (int i = 0; i < data.size(); i++) {
                                SpinnerList selectedItem = new SpinnerList();
                                selectedItem.setId(data.get(i).getId());
                                selectedItem.setName(data.get(i).getStateName());
                                spnStateList.add(selectedItem);
                            }
                        }
                    }
                }
            }
            tvState.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Returns early if another picker's popup is open. The flag is set before the
                    // call because showSelectionList may return without opening anything, in which
                    // case it clears the flag itself.
                    if (isPopupVisible) return;
                    isPopupVisible=true;
                    showSelectionList(PatientSearchActivity.this, tvState, spnStateList, getString(R.string.selectState));
                }
            });

        } catch (Exception e) {
            // Errors are logged through Utility.catchException; the district builder below drops
            // its errors without logging.
            Utility.catchException(e);
        }
    }

    /**
     * Builds the district list once. A manager whose accessUpto matches ANM_ASHA_MO gets every
     * stored district sorted by name, with no placeholder. Everyone else gets a placeholder,
     * followed by the districts in the first user record, or by all stored districts when that
     * record lists none.
     */
    private void prepareDistrictList() {

        try {
            Realm realm = Realm.getDefaultInstance();
            final List<SpinnerList> spnDistrictList = new ArrayList<>();
            SpinnerList itm = new SpinnerList();
           String designation = SharedPreference.getValue(this, "designation");
            // accessUpto is stored as an int and compared with the enum's ordinal, so this test
            // depends on the declaration order of DesignationEnum's constants.
            int accessUpto = SharedPreference.getIntValue(this, "accessUpto");
            if (designation.equalsIgnoreCase("designationMGR")&&accessUpto== DesignationEnum.ANM_ASHA_MO.ordinal()) {
                RealmResults<RealmDistrict> data = realm.where(RealmDistrict.class).sort("districtName").findAll();
                {
                    for (int i = 0; i < data.size(); i++) {
                        SpinnerList selectedItem = new SpinnerList();
                        selectedItem.setName(data.get(i).getDistrictName());
                        selectedItem.setId(data.get(i).getId());
                        spnDistrictList.add(selectedItem);
                    }
                }
            } else {
                itm.setId("minus_one");
                itm.setName(getString(R.string.selectDistrict));
                spnDistrictList.add(itm);
                RealmResults<RealmUser> realmUserResults = realm.where(RealmUser.class).findAll();

                if (realmUserResults != null && realmUserResults.size() > 0) {

                    String stateId = "";

                    if (realmUserResults.get(0).getStateId() != null) {
                        final JSONObject stateObj = new JSONObject(realmUserResults.get(0).getStateId());
                        stateId = stateObj.optString("id");
                    }
                    // The user's districtId holds a JSON array of district objects, each read for
                    // id and districtName.
                    JSONArray districtArr = new JSONArray(realmUserResults.get(0).getDistrictId());

                    // Any of these means no usable assignment: an empty array, a null first entry,
                    // or a first entry with no keys. isNull(0) is also true when the array has no
                    // element 0. Example: "[]" and "[{}]" both fall back to all stored districts.
                    if (districtArr == null || districtArr.isNull(0) || districtArr.length() <= 0 || districtArr.optJSONObject(0) == null || districtArr.optJSONObject(0).length() <= 0) {
                        RealmResults<RealmDistrict> data = realm.where(RealmDistrict.class).findAll();
                        if (data != null && data.size() > 0) {
                            for (int i = 0; i < data.size(); i++) {
                                SpinnerList selectedItem = new SpinnerList();
                                selectedItem.setId(data.get(i).getId());
                                selectedItem.setName(data.get(i).getDistrictName());
                                spnDistrictList.add(selectedItem);
                            }
                        }
                    } else {
                        // Each array entry becomes one pick, in array order, after the
                        // placeholder.
                        for (int i = 0; i < districtArr.length(); i++) {
                            SpinnerList selectedItem = new SpinnerList();
                            selectedItem.setId(districtArr.optJSONObject(i).optString("id"));
                            selectedItem.setName(districtArr.optJSONObject(i).optString("districtName"));
                            spnDistrictList.add(selectedItem);
                        }
                    }
                }
            }

            // The handler captures the list built above, so it reflects the stored districts as of
            // screen creation.
            tvDistrict.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isPopupVisible) return;
                    isPopupVisible=true;
                    showSelectionList(PatientSearchActivity.this, tvDistrict, spnDistrictList, getString(R.string.selectDistrict));
                }
            });

        } catch (Exception ignore) {
        }
    }

    /**
     * Installs a handler that builds the block list at tap time, so the list always follows the
     * current district pick.
     */
    private void prepareBlockList() {


        tvBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isPopupVisible) return;
                isPopupVisible=true;
                List<SpinnerList> arrBlock = null;
                String districtId = "";
                // The district ID comes from the district label's tag; with no pick it stays an
                // empty string.
                if (tvDistrict != null && tvDistrict.getTag() instanceof SpinnerList) {
                    SpinnerList selectedItem = (SpinnerList) tvDistrict.getTag();
                    if (selectedItem != null) {
                        districtId = selectedItem.getId();
                    }
                }
                RealmResults<RealmBlock> blockList;
                Realm realm = Realm.getDefaultInstance();
                try {
                    String userId = SharePrefUtil.getUserId(PatientSearchActivity.this);
                    int accessUpto = SharedPreference.getIntValue(PatientSearchActivity.this, "accessUpto");
                    String designation = SharedPreference.getValue(PatientSearchActivity.this, "designation");
                    // There are three cases by role. A manager at ANM_ASHA_MO level needs a
                    // district and gets its blocks with no placeholder. A non-manager at that
                    // level gets only the block stored on their own user record. Anyone else needs
                    // a district and gets a placeholder plus that district's blocks.
                    if (designation.equalsIgnoreCase("designationMGR")&&accessUpto== DesignationEnum.ANM_ASHA_MO.ordinal()) {
                        // Without a district the handler stops before any dialog can open, so it
                        // clears the guard itself.
                        if (!Utility.isValidString(districtId)) {
                            showToastMessage(getString(R.string.please_select_district));
                            isPopupVisible=false;
                            return;
                        } else {
                            if (districtId != null)
                                blockList = realm.where(RealmBlock.class).equalTo("districtId", districtId).sort("blockName").findAll();
                            else blockList = realm.where(RealmBlock.class).sort("blockName").findAll();

                            // Realm rows are copied into SpinnerList objects because the Realm is
                            // closed before the dialog opens.
                            arrBlock = new ArrayList<>();
                            SpinnerList itemSpinnerList = new SpinnerList();
                            for (int i = 0; i < blockList.size(); i++) {
                                SpinnerList selectedItem = new SpinnerList();
                                selectedItem.setName(blockList.get(i).getBlockName());
                                selectedItem.setId(blockList.get(i).getId());
                                arrBlock.add(selectedItem);
                            }
                        }
                    } else if (accessUpto== DesignationEnum.ANM_ASHA_MO.ordinal() && !designation.equalsIgnoreCase("designationMGR")) {
                        SpinnerList itm = new SpinnerList();
                        arrBlock = new ArrayList<>();
                        itm.setId("minus_one");
                        itm.setName(getString(R.string.selectBlock));
                        arrBlock.add(itm);
                        // Looks up the logged-in user's record by the ID from SharePrefUtil; its
                        // blockId is parsed as a JSON object with id and blockName.
                        RealmResults<RealmUser> realmUser = realm.where(RealmUser.class).equalTo("id", userId).findAll();

                        if (realmUser != null && realmUser.size() > 0) {

                            JSONObject blockObj = new JSONObject(realmUser.get(0).getBlockId());
                            SpinnerList selectedItem = new SpinnerList();
                            selectedItem.setId(blockObj.optString("id"));
                            selectedItem.setName(blockObj.optString("blockName"));
                            arrBlock.add(selectedItem);
                        }

                    } else {

                        if (!Utility.isValidString(districtId)) {
                            showToastMessage(getString(R.string.please_select_district));
                            isPopupVisible=false;
                            return;
                        } else {
                            if (districtId != null)
                                blockList = realm.where(RealmBlock.class).equalTo("districtId", districtId).sort("blockName").findAll();
                            else blockList = realm.where(RealmBlock.class).sort("blockName").findAll();

                            arrBlock = new ArrayList<>();
                            SpinnerList itemSpinnerList = new SpinnerList();
                            itemSpinnerList.setId("minus_one");
                            itemSpinnerList.setName(getString(R.string.selectBlock));
                            arrBlock.add(itemSpinnerList);
                            for (int i = 0; i < blockList.size(); i++) {
                                SpinnerList selectedItem = new SpinnerList();
                                selectedItem.setName(blockList.get(i).getBlockName());
                                selectedItem.setId(blockList.get(i).getId());
                                arrBlock.add(selectedItem);
                            }
                        }

                    }
                } catch (Exception e) {
                    realm.close();
                    Utility.catchException(e);
                } finally {
                    // Closed in finally so the instance is released whether or not the list was
                    // built. On an exception arrBlock may still be null, which showSelectionList
                    // treats as no data.
                    realm.close();
                }
                showSelectionList(PatientSearchActivity.this, tvBlock, arrBlock, getString(R.string.selectBlock));
            }
        });
    }

    /**
     * Villages are not narrowed by the district or block picked. Every village is listed, so
     * villages of the same name in different blocks each keep their own ID.
     */
    private void prepareVillageList() {
        tvVillage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isPopupVisible) return;
                isPopupVisible=true;
                List<SpinnerList> arrVillage = null;
                RealmResults<RealmVillage> villageList;
                Realm realm = Realm.getDefaultInstance();
                try {
                    // All stored villages, sorted by name, follow the placeholder. With no
                    // villages stored, only the placeholder is left and the picker reports no
                    // data.
                    villageList = realm.where(RealmVillage.class).sort("villageName").findAll();

                    arrVillage = new ArrayList<>();
                    SpinnerList itm = new SpinnerList();
                    itm.setId("minus_one");
                    itm.setName(getString(R.string.selectVillage));
                    arrVillage.add(itm);
                    for (int i = 0; i < villageList.size(); i++) {
                        SpinnerList selectedItem = new SpinnerList();
                        selectedItem.setName(villageList.get(i).getVillageName());
                        selectedItem.setId(villageList.get(i).getId());
                        arrVillage.add(selectedItem);
                    }
                } catch (Exception e) {
                    realm.close();
                    Utility.catchException(e);
                } finally {
                    // The list holds copied names and IDs, so closing the Realm here doesn't
                    // affect the dialog that opens next.
                    realm.close();
                }
                showSelectionList(PatientSearchActivity.this, tvVillage, arrVillage, getString(R.string.selectVillage));
            }
        });
    }

    /**
     * Runs a search for one key. Chemist-report logins need a network and go to the server; all
     * others query the local RealmPatient table. On the local path the result count picks the
     * screen: more than one opens PatientSearchListActivity, exactly one opens
     * HealthWorkerActivity for that patient, and none shows a not-found message.
     */
    private void search(String key, String value) {
        String loginType = SharePrefUtil.getUserLoginType(this);
        if(LoginTypeEnum.ChemistReport.equalsName(loginType)) {
            if (!Utility.isNetworkAvailable(this)) {
                showToastMessage(getString(R.string.internet_required_for_search));
            } else {
                searchHealthCardOnline(key, value);
            }
            // Returns here so a chemist-report search never falls through to the local database.
            return;
        }
        Realm realm = Realm.getDefaultInstance();
        try {
            RealmResults<RealmPatient> filterData = realm.where(RealmPatient.class).findAll();
            // An empty key ends the search with no message.
            if (filterData == null || !Utility.isValidString(key)) {
                return;
            }
            if (key != null) {
                RealmResults<RealmPatient> realmResults = null;
                // The key names the RealmPatient field matched exactly. An unrecognised key leaves
                // realmResults null and ends in the not-found message.
                if (key.equals("mobile")) {
                    realmResults = filterData.where().equalTo("mobile", value).findAll();
                } else if (key.equals("aadharId")) {
                    realmResults = filterData.where().equalTo("aadharId", value).findAll();
                } else if (key.equals("nikshayId")) {
                    realmResults = filterData.where().equalTo("nikshayId", value).findAll();
                } else if (key.equals("AdvancedSearch")) {
                    // Each step below runs a new query on the previous results, so the filters
                    // combine as AND. Example: a name matching 5 patients, then a district holding
                    // 2 of them, leaves 2, which opens the list screen.
                    RealmResults<RealmPatient> results = filterData.where().findAll();

                    // Records whether any criterion was applied. With no name and no location
                    // picks it stays false, and the search ends with the advanced-search error
                    // instead of listing every patient.
                    boolean isAllHasValue = false;
                    if (Utility.isValidString(value)) {
                        // First, last and middle names are matched without regard to case.
                        results = results.where().contains("firstName", value, Case.INSENSITIVE).or().contains("lastName", value, Case.INSENSITIVE).or().contains("middleName", value, Case.INSENSITIVE).findAll();
                        isAllHasValue = true;
                    }

                    // A "minus_one" selection is the placeholder entry and filters nothing
                    String villageId = null, districtId = null, blockId = null;
                    // The placeholder ID is turned back into null so the list screen gets no ID
                    // for a location that was not really picked.
                    if (tvVillage.getTag() != null) {
                        villageId = ((SpinnerList) tvVillage.getTag()).getId();
                        if (!"minus_one".equals(villageId)) {
                            results = results.where().equalTo("villageId", villageId).findAll();
                            isAllHasValue = true;
                        } else {
                            villageId = null;
                        }
                    }
                    if (tvDistrict.getTag() != null) {
                        districtId = ((SpinnerList) tvDistrict.getTag()).getId();
                        if (!"minus_one".equals(districtId)) {
                            results = results.where().equalTo("districtId", districtId).findAll();
                            isAllHasValue = true;
                        } else {
                            districtId = null;
                        }
                    }
                    if (tvBlock.getTag() != null) {
                        blockId = ((SpinnerList) tvBlock.getTag()).getId();
                        if (!"minus_one".equals(blockId)) {
                            results = results.where().equalTo("blockId", blockId).findAll();
                            isAllHasValue = true;
                        } else {
                            blockId = null;
                        }
                    }

                    // In advanced search, any stored user record narrows the results to rows whose
                    // submitBy equals the userId preference; no access level is checked here. Rows
                    // that share a Nikshay ID are then reduced to one.
                    if (results != null) {
                        RealmResults<RealmUser> realmUserResult = realm.where(RealmUser.class).findAll();
                        if (realmUserResult != null && realmUserResult.size() > 0) {
                            String userId = SharedPreference.getValue(this, "userId");
                            results = results.where().equalTo("submitBy", userId).findAll();
                        }
                        results = results.where().distinct("nikshayId").findAll();
                    }
                    if (isAllHasValue) {
                        // Same count rule as the exact-match path. The list screen also gets the
                        // picked location IDs, with null for any not picked.
                        if (results != null && results.size() > 1) {
                            Intent intent = new Intent(this, PatientSearchListActivity.class);
                            intent.putExtra("key", key);
                            intent.putExtra("value", value);
                            intent.putExtra("districtId", districtId);
                            intent.putExtra("blockId", blockId);
                            intent.putExtra("villageId", villageId);
                            startActivity(intent);
                        } else if (results != null && results.size() == 1) {
                            // Only the Nikshay and Aadhaar IDs of the single match are passed on.
                            RealmPatient recentData = results.get(0);
                            Intent nikshayDetailsActivity = new Intent(this, HealthWorkerActivity.class);
                            nikshayDetailsActivity.putExtra("nikshayId", recentData.getNikshayId());
                            nikshayDetailsActivity.putExtra("aadharId", recentData.getAadharId());
                            nikshayDetailsActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(nikshayDetailsActivity);
                        } else {
                            showToastMessage(getString(R.string.no_patient_forund));
                        }
                    } else {
                        showToastMessage(getString(R.string.advance_search_error));
                    }
                    // Returns so the advanced path never reaches the exact-match navigation below.
                    return;
                }
                if (realmResults != null) {
                    RealmResults<RealmUser> realmUserResult = realm.where(RealmUser.class).findAll();
                    // Only BLOCK-level users are limited to their own submissions. Results are
                    // then reduced to one row per Nikshay ID, as in the advanced search.
                    if (realmUserResult != null && realmUserResult.size() > 0 && AccessUpToDesignation.BLOCK.equalsName(realmUserResult.get(0).getAccessUpTo())) {
                        String userId = SharedPreference.getValue(this, "userId");
                        realmResults = realmResults.where().equalTo("submitBy", userId).findAll();
                    }
                    // Example: three rows for one patient under the same mobile number count as
                    // one result, which opens that patient directly.
                    realmResults = realmResults.where().distinct("nikshayId").findAll();
                }
                if (realmResults != null && realmResults.size() > 1) {
                    Intent intent = new Intent(this, PatientSearchListActivity.class);
                    intent.putExtra("key", key);
                    intent.putExtra("value", value);
                    // Location extras are put as null, so the list screen gets no location filter;
                    // the (String) cast selects the String overload of putExtra.
                    intent.putExtra("districtId", (String) null);
                    intent.putExtra("panchayatId", (String) null);
                    intent.putExtra("blockId", (String) null);
                    intent.putExtra("villageId", (String) null);
                    startActivity(intent);
                } else if (realmResults != null && realmResults.size() == 1) {
                    RealmPatient recentData = realmResults.get(0);

                    Intent nikshayDetailsActivity = new Intent(this, HealthWorkerActivity.class);
                    nikshayDetailsActivity.putExtra("nikshayId", recentData.getNikshayId());
                    nikshayDetailsActivity.putExtra("aadharId", recentData.getAadharId());
                    nikshayDetailsActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(nikshayDetailsActivity);
                } else {
                    showToastMessage(getString(R.string.no_patient_forund));
                }
            }
        } catch (Exception exp) {
            realm.close();
            Utility.catchException(exp);
        } finally {
            // finally runs on every path, including the early returns inside the try.
            realm.close();
        }

    }

    /**
     * Creates a new dialog on each call and stores it in progressDialog, which dismisProgress
     * closes. Touch and Back can't cancel it, so only dismisProgress removes it.
     */
    private void showProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.show();
    }

    /**
     * Sends the search to the server as {"where": {field: value}}. For example, a mobile search
     * for 1234567890 sends {"where":{"mobile":"1234567890"}}. Advanced search puts the name under
     * firstName and adds villageId when a real village is picked.
     */
    private void searchHealthCardOnline(String key, String value) {
        showProgressDialog();
        try {
            RealmController realmController = new RealmController();
            realmController.clearPatient();
            JSONObject obj = new JSONObject();
            JSONObject whereOBJ = new JSONObject();
            if ("mobile".equals(key)) {
                whereOBJ.put("mobile", value);
            } else if ("aadharId".equals(key)) {
                whereOBJ.put("aadharId", value);
            } else if ("nikshayId".equals(key)) {
                whereOBJ.put("nikshayId", value);
            } else if ("AdvancedSearch".equals(key)) {
                if (Utility.isValidString(value)) {
                    JSONObject regxOBJ = new JSONObject();
                    regxOBJ.put("options", "i");
                    whereOBJ.put("firstName", value);
                }
                if (tvVillage.getTag() != null) {
                    String villageId = ((SpinnerList) tvVillage.getTag()).getId();
                    if (!"minus_one".equals(villageId)) {
                        whereOBJ.put("villageId", villageId);
                    }
                }

            }
            obj.put("where", whereOBJ);
            // TASK_ID_INDIVIDUAL_SEARCH is the service type that onResponse matches to handle this
            // search's reply.
            new TBWebserviceUtil(this, this).getIndividualLogin(TaskId.TASK_ID_INDIVIDUAL_SEARCH, obj);
        } catch (Exception exp) {
            Utility.catchException(exp);
        }
    }

    /**
     * Closes the progress dialog and shows the not-found message. The toast is posted with
     * runOnUiThread so it appears on the UI thread, whatever thread the callback arrives on.
     */
    private void noOnlinePatient() {
        dismisProgress();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToastMessage(getString(R.string.no_patient_forund));
            }
        });
    }
    @Override
    public void onStop() {
        super.onStop();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Replies for other service types only close the progress dialog. On success the list screen
     * opens with the key and value rebuilt from the radio group and fields as they are now.
     */
    @Override
    public void onResponse(Integer serviceType, String data, boolean success) {
        dismisProgress();
        if (serviceType.intValue() == TaskId.TASK_ID_INDIVIDUAL_SEARCH) {
            if (success) {
                Intent intent = new Intent(this, PatientSearchListActivity.class);
                if (radioGroup.getCheckedRadioButtonId() == R.id.radMobile) {
                    intent.putExtra("key", "mobile");
                    intent.putExtra("value", edtSearch.getText().toString().trim());
                } else if (radioGroup.getCheckedRadioButtonId() == R.id.radAAdhar) {
                    intent.putExtra("key", "aadharId");
                    intent.putExtra("value", edtSearch.getText().toString().trim());
                } else if (radioGroup.getCheckedRadioButtonId() == R.id.radNid) {
                    intent.putExtra("key", "nikshayId");
                    intent.putExtra("value", edtSearch.getText().toString().trim());
                } else if (radioGroup.getCheckedRadioButtonId() == R.id.radAdv) {
                    intent.putExtra("value", edtAdvSearch.getText().toString().trim());
                    intent.putExtra("key", "AdvancedSearch");
                    // Advanced mode passes only the village pick on to the list screen, as the
                    // online query filters on village only.
                    if (tvVillage.getTag() != null) {
                        String villageId = ((SpinnerList) tvVillage.getTag()).getId();
                        if (!"minus_one".equals(villageId)) {
                            intent.putExtra("villageId", villageId);
                        }
                    }
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else noOnlinePatient();
        }
    }

    /**
     * The null check covers a reply that arrives when no dialog was ever created.
     */
    private void dismisProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Every failure, whatever the error, is shown to the user as no patient found.
     */
    @Override
    public void onFailure(Integer serviceType, Throwable error, final String str) {
        noOnlinePatient();
    }
}
