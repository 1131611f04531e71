/*
 * Shows patient search results from a list of RealmPatient in list_child_row rows with name,
 * unique ID, mobile number and a masked aadhar number. Tapping a row logs a Firebase event. It
 * then opens a screen chosen by the login type and designation saved through SharePrefUtil,
 * passing the patient's nikshay ID, aadhar ID and record id plus the ASHA form id as extras. For
 * an Individual login, the tap first stores the login flag and the patient's two IDs in
 * preferences and then opens MainActivity.
 */
package com.app.tbmukt.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.tbmukt.R;
import com.app.tbmukt.activities.form.HealthWorkerActivity;
import com.app.tbmukt.activities.reports.HealthCardHistoryActivity;
import com.app.tbmukt.activities.startup.MainActivity;
import com.app.tbmukt.enums.Designation;
import com.app.tbmukt.enums.FormEnumId;
import com.app.tbmukt.enums.LoginTypeEnum;
import com.app.tbmukt.realmbean.RealmPatient;
import com.app.tbmukt.util.SharePrefUtil;
import com.app.tbmukt.util.Utility;

import java.util.List;

public class PatientSearchListAdapter extends RecyclerView.Adapter<PatientSearchListAdapter.CustomViewHolder> {

    private final Context context;
    /**
     * May be null, in which case getItemCount reports 0; binds index it by position.
     */
    private List<RealmPatient> itemList;
    private String fromAct;

    public PatientSearchListAdapter(Context context, List<RealmPatient> itemList, String fromAct) {
        this.context = context;
        this.itemList = itemList;
        this.fromAct = fromAct;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_child_row, null, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, final int position) {
        final RealmPatient item = itemList.get(position);


        holder.tvTitle.setText(item.getName());
        // A field without a valid value is cleared, so a recycled row shows nothing of the
        // previous patient's ID, mobile number or aadhar number.
        if (Utility.isValidString(item.getNikshayId())) {
            // For example, a nikshay ID of 123 gives "<unique_id label>: 123".
            String value = context.getString(R.string.unique_id) + ": " + item.getNikshayId();
            holder.tvUID.setText(value);
        } else {
            holder.tvUID.setText("");
        }
        if (Utility.isValidString(item.getMobile())) {
            String value = item.getMobile();
            holder.tvMobileNo.setText(value);
        } else {
            holder.tvMobileNo.setText("");
        }
        if (Utility.isValidString(item.getAadharId())) {
            String aadharNo = item.getAadharId();
            // Only the last 4 characters are shown after a fixed mask, e.g. "123456789012" becomes
            // "********9012"; a shorter value is shown whole after the mask.
            String value = context.getString(R.string.aadhar_no) + ": " + "********" + aadharNo.substring(Math.max(0, aadharNo.length() - 4));
            holder.tvAAdharNo.setText(value);
        } else {
            holder.tvAAdharNo.setText("");
        }
        // The row's tag is replaced on every bind and the handler reads the patient from it, so a
        // recycled row opens the patient bound last.
        holder.relRow.setTag(item);
        holder.relRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.firebaseLogEvent("List Item Click", "List Item", "List Item Click");
                Utility.animateView(view);
                // instanceof is false for a null tag, so a tap on a row without a patient does
                // nothing.
                if (view.getTag() instanceof RealmPatient) {
                    RealmPatient item = (RealmPatient) view.getTag();
                    String userType = SharePrefUtil.getUserLoginType(context);
                    // HealthCardHistoryActivity is the default screen; only the branches below
                    // replace it.
                    Intent intent = new Intent(context, HealthCardHistoryActivity.class);
                    // The first branch whose equalsName check matches picks the screen, and a
                    // login type that matches none keeps the default.
                    if (LoginTypeEnum.Individual.equalsName(userType)) {
                        intent = new Intent(context, MainActivity.class);
                        SharePrefUtil.saveISLOGIN(context, true);
                        SharePrefUtil.saveIndividualAAdharId(context, item.getAadharId());
                        SharePrefUtil.saveIndividualNikshayId(context, item.getNikshayId());
                    } else if (LoginTypeEnum.ChemistReport.equalsName(userType)) {
                        intent = new Intent(context, HealthWorkerActivity.class);
                        intent.putExtra("fromScreen", "patientSearchIds");
                    } else if (LoginTypeEnum.ServiceProvider.equalsName(userType)) {
                        String designation = SharePrefUtil.getUserDesignation(context);
                        // A ServiceProvider whose designation is not ANM keeps the history screen.
                        if (Designation.ANM.equalsName(designation)) {
                            intent = new Intent(context, HealthWorkerActivity.class);
                            intent.putExtra("fromScreen", "patientSearchIds");
                        }
                    }
                    // These extras go on whichever intent was chosen, MainActivity included.
                    intent.putExtra("nikshayId", item.getNikshayId());
                    intent.putExtra("aadharId", item.getAadharId());
                    intent.putExtra("formId", FormEnumId.ASHA_FORM_ID.toString());
                    intent.putExtra("id", item.getId());
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (itemList != null ? itemList.size() : 0);
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;
        private TextView tvUID;
        private TextView tvAAdharNo;
        private TextView tvMobileNo;
        private TextView tvDistrictName;
        private RelativeLayout relRow;

        CustomViewHolder(View convertView) {
            super(convertView);
            tvTitle = convertView.findViewById(R.id.tvName);
            tvUID = convertView.findViewById(R.id.tvUID);
            tvAAdharNo = convertView.findViewById(R.id.tvAAdharNo);
            tvMobileNo = convertView.findViewById(R.id.tvMobileNo);
            tvDistrictName = convertView.findViewById(R.id.tvDistrictName);
            relRow = convertView.findViewById(R.id.relRow);
        }
    }
}
