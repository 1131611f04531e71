/*
 * Lists the forms available to the signed-in user for one patient. The patient is found in Realm
 * by the "nikshayId" and "aadharId" extras. setPatientDetails fills the header from that patient.
 * prepareList builds FormInput beans from RealmForm rows, filtered by login type. The private
 * adapter shows the beans and sends its Add and View taps back here through IFormItemClick. Add
 * opens FormActivity for the chosen form and patient. Edit opens RegistrationActivity for a
 * result, and an OK result reloads the header from the returned intent. Back and home both start
 * MainActivity with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.app.tbmukt.activities.form;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.tbmukt.R;
import com.app.tbmukt.activities.startup.MainActivity;
import com.app.tbmukt.bean.FormInput;
import com.app.tbmukt.component.AwesomeFontTextView;
import com.app.tbmukt.component.ItemOffsetDecoration;
import com.app.tbmukt.enums.Designation;
import com.app.tbmukt.enums.FormEnumId;
import com.app.tbmukt.enums.LoginTypeEnum;
import com.app.tbmukt.parent.ParentActivity;
import com.app.tbmukt.realmbean.RealmForm;
import com.app.tbmukt.realmbean.RealmNCDInputForm;
import com.app.tbmukt.realmbean.RealmPatient;
import com.app.tbmukt.util.IFormItemClick;
import com.app.tbmukt.util.SharePrefUtil;
import com.app.tbmukt.util.Utility;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HealthWorkerActivity extends ParentActivity implements IFormItemClick {

    /**
     * aadharId and uniqueId are set from intent extras. Together they key the patient lookup and
     * the count in onAddClick, and uniqueId is forwarded to the edit and form screens.
     */
    private String age, aadharId;
    private RecyclerView recyclerView;
    private String id = null;
    private String gender, fromFollowup, uniqueId = "", designationLevel = "";
    private boolean isFollowupStop;
    private List<FormInput> activityList;
    /**
     * Request code for the edit screen, matched in onActivityResult.
     */
    private static final int ID_UPDATE = 1004;

    @Override
    protected void onStop() {
        super.onStop();
        recyclerView.removeItemDecoration(new ItemOffsetDecoration(this, R.dimen.view_row_margin));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_activity);
        Utility.firebaseLogEvent("/HeathCardInformationList", "/HeathCardInformationList", "/HeathCardInformationList");
        ((TextView) findViewById(R.id.tvTitle)).setText(getString(R.string.forms));
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new ItemOffsetDecoration(this, R.dimen.view_row_margin));
        setPatientDetails(getIntent());
        // Must run before the adapter is created: the adapter keeps this exact list object, and
        // prepareList replaces the field with a new list.
        prepareList();
        FormListAdapter mAdapter = new FormListAdapter(this, activityList, id, this);
        recyclerView.setAdapter(mAdapter);
        setHeader();
    }

    private void setPatientDetails(Intent intent) {
        // A service-provider ANM user gets no edit control.
        if (LoginTypeEnum.ServiceProvider.equalsName(SharePrefUtil.getUserLoginType(this)) &&
                Designation.ANM.equalsName(SharePrefUtil.getUserDesignation(this))) {
            findViewById(R.id.tvEdit).setVisibility(View.GONE);
        }
        // getStringExtra returns null for a missing key, so a result intent without these extras
        // clears both ids. A null intent keeps the previous ids.
        if (intent != null) {
            uniqueId = intent.getStringExtra("nikshayId");
            aadharId = intent.getStringExtra("aadharId");
        }
        Realm realm = Realm.getDefaultInstance();
        try {
            RealmResults results = null;
            try {
                if (Utility.isValidString(uniqueId)) {
                    // The patient must match both ids; the first match fills the header.
                    results = realm.where(RealmPatient.class).
                            equalTo("nikshayId", uniqueId).equalTo("aadharId", aadharId).findAll();
                }
                if (results != null && results.size() > 0) {
                    RealmPatient patient = (RealmPatient) results.get(0);
                    if (patient != null) {
                        ((TextView) findViewById(R.id.tvName)).setText(patient.getName());
                        ((TextView) findViewById(R.id.tvID)).
                                setText(getString(R.string.unique_id) + ":" + patient.getNikshayId());
                        if (Utility.isValidString("" + patient.getAge())) {
                            findViewById(R.id.tvAge).setVisibility(View.VISIBLE);
                            ((TextView) findViewById(R.id.tvAge)).
                                    setText(patient.getAge() + " Yrs");
                        } else {
                            findViewById(R.id.tvAge).setVisibility(View.GONE);
                        }
                        ((TextView) findViewById(R.id.tvGender)).setText(patient.getGender());
                        // A null id becomes "". The masked text keeps only the last 4 characters:
                        // a 12-character id shows characters 9 to 12. An id shorter than 4 is
                        // shown whole, because the start index is clamped to 0.
                        String strAadhar = patient.getAadharId() != null ? patient.getAadharId() : "";
                        ((TextView) findViewById(R.id.tvAd)).setText("Aadhaar ID:********" +
                                strAadhar.substring(Math.max(0, strAadhar.length() - 4)));
                        ((TextView) findViewById(R.id.tvAd)).setVisibility(View.INVISIBLE);
                        String strMobile = patient.getMobile();
                        ((TextView) findViewById(R.id.tvPhone)).setText(strMobile);
                        ((TextView) findViewById(R.id.tvDistrict)).setText(patient.getVillageName(patient.getVillageId()));
                        // gender is the only patient field kept after the method returns.
                        gender = patient.getGender();
                    }
                }
            } catch (Exception e) {
                realm.close();
                Utility.catchException(e);
            }
        } finally {
            realm.close();
        }
    }

    public void edit(View view) {
        Utility.firebaseLogEvent("Edit", "Edit", "Edit");
        Utility.animateView(view);
        Intent intent = new Intent(this, RegistrationActivity.class);
        intent.putExtra("nikshayId", uniqueId);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Returns to onActivityResult with ID_UPDATE.
        startActivityForResult(intent, ID_UPDATE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ID_UPDATE && resultCode == RESULT_OK) {
            // data may be null, which setPatientDetails handles by reusing the previous ids.
            setPatientDetails(data);
        }
    }

    private void prepareList() {
        activityList = new ArrayList<FormInput>();
        Realm realm = Realm.getDefaultInstance();
        try {
            RealmResults rlform = null;
            rlform = realm.where(RealmForm.class).findAll();
            // Chemist-report users see only the CHEM_R form. Service providers see every form
            // except five excluded ids. Any other login type sees all forms.
            if (LoginTypeEnum.ChemistReport.equalsName(SharePrefUtil.getUserLoginType(this))) {
                rlform = rlform.where().equalTo("id", FormEnumId.CHEM_R.toString()).findAll();
            } else if (LoginTypeEnum.ServiceProvider.equalsName(SharePrefUtil.getUserLoginType(this))) {
                rlform = rlform.where().notEqualTo("id", FormEnumId.CHEM_R.toString()).notEqualTo("id", FormEnumId.GR.toString()).
                        notEqualTo("id", FormEnumId.ACF_FORM.toString()).
                        notEqualTo("id", FormEnumId.ASHA_FORM_ID.toString()).
                        notEqualTo("id", FormEnumId.ACF_Routine.toString()).findAll();
            }
            if (rlform != null && rlform.size() > 0) {
                for (int i = 0; i < rlform.size(); i++) {
                    FormInput item = new FormInput();
                    // Id and name are copied into plain beans so the list stays usable after the
                    // realm closes.
                    item.setFormId(((RealmForm) rlform.get(i)).getId());
                    item.setFomrName(((RealmForm) rlform.get(i)).getFormName());
                    activityList.add(item);
                }
            }
        } catch (Exception e) {
            Utility.catchException(e);
        } finally {
            realm.close();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed finishes this screen, and MainActivity is then started with
        // CLEAR_TOP.
        goBack();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            Utility.firebaseLogEvent("Home", "Home", "Home");
            goBack();
        }
        return super.onOptionsItemSelected(item);
    }

    private void goBack() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }


    private void goToForm(FormInput item) {
        Intent intent = new Intent(HealthWorkerActivity.this, FormActivity.class);
        intent.putExtra("nikshayId", uniqueId);
        intent.putExtra("formId", item.getFormId());
        intent.putExtra("strTitle", item.getFomrName());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onAddClick(FormInput item) {
        if (item != null) {
            Date currentDate = new Date();
            // The query matches rows of this form with the adjusted current date and this
            // patient's two ids.
            currentDate = Utility.getDateWithTimeZone(currentDate);
            long count = -1;
            Realm realm = Realm.getDefaultInstance();
            try {
                count = realm.where(RealmNCDInputForm.class).equalTo("formId", item.getFormId()).
                        equalTo("dataCollectedDate", currentDate).equalTo("aadharId", aadharId).equalTo("nikshayId", uniqueId).count();
                if (count < 0) {
                } else if (count == 0) {
                } else {
                }
            } catch (Exception e) {
                Utility.catchException(e);
            } finally {
                realm.close();
            }
            // goToForm runs after the realm is closed, for any count and also after an exception.
            goToForm(item);
        }
    }

    private void showAlertMsg(String msg, FormInput item) {
        final Dialog dialog = new Dialog(HealthWorkerActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog);
        TextView txt = dialog.findViewById(R.id.text_dialog);
        txt.setText(msg);
        Button yes = dialog.findViewById(R.id.btnYes);
        yes.setText(getString(R.string.yes));
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.animateView(view);
                dialog.dismiss();
                goToForm(item);

            }
        });
        Button no = dialog.findViewById(R.id.btnNo);
        no.setVisibility(View.VISIBLE);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.animateView(view);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onViewClick(FormInput item) {
        // View does not open anything; it only shows the in-process message.
        Utility.showToastMessage(this, getString(R.string.inprocess));

    }

    /**
     * Binds each FormInput's name to a row. Add and View taps are passed to the IFormItemClick
     * given at construction.
     */
    private class FormListAdapter extends RecyclerView.Adapter<FormListAdapter.CustomViewHolder> {
        private final Context context;
        private List<FormInput> itemList;
        private String strId, strDVPB, uid;
        private IFormItemClick iFormItemClick;

        private FormListAdapter(Context context, List<FormInput> itemList, String strId, IFormItemClick iFormItemClick) {
            this.context = context;
            this.itemList = itemList;
            this.strId = strId;
            this.iFormItemClick = iFormItemClick;
        }

        @Override
        public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
            // Inflate the layout, initialize the View Holder
            View view = layoutInflater.inflate(R.layout.activity_child_row, null);
            return new CustomViewHolder(view);
        }

        @Override
        public void onBindViewHolder(CustomViewHolder holder, int i) {
            final FormInput item = itemList.get(i);
            holder.tvTitle.setText(item.getFomrName());

            // The item is re-set as the tag on every bind, so a recycled row's buttons report the
            // item now shown rather than an earlier one.
            holder.btnAdd.setTag(item);
            holder.btnView.setTag(item);

            holder.btnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utility.animateView(v);
                    // The tag check guards against a view that carries no FormInput.
                    if (v.getTag() != null && v.getTag() instanceof FormInput) {
                        iFormItemClick.onAddClick((FormInput) v.getTag());
                    }
                }
            });

            holder.btnView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utility.animateView(v);
                    if (v.getTag() != null && v.getTag() instanceof FormInput) {
                        iFormItemClick.onViewClick((FormInput) v.getTag());
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list is shown as an empty list rather than failing.
            return (null != itemList ? itemList.size() : 0);
        }

        /**
         * Caches the title and the two buttons of one row so binding does not look them up again.
         */
        class CustomViewHolder extends RecyclerView.ViewHolder {
            private TextView tvTitle;
            private AwesomeFontTextView btnAdd;
            private AwesomeFontTextView btnView;

            CustomViewHolder(View view) {
                super(view);
                this.tvTitle = view.findViewById(R.id.tvTitle);
                this.btnAdd = view.findViewById(R.id.btnAdd);
                this.btnView = view.findViewById(R.id.btnView);
            }
        }
    }
}
