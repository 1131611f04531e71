/*
 * Binds a list of Facility objects into RecyclerView rows, using the same facility_row layout as
 * the map info window. Each bind fills the name, technician rows from the JSON text in
 * getDmcNames, contact rows from the JSON text in getContacts, and the address. When both
 * coordinates pass Utility.isValidStringLat, it also shows a distance line and a map icon that
 * opens MapsActivity with the facility id. The directions button starts a maps view intent for the
 * facility's coordinates. Because holders are recycled, every bind empties the child containers
 * and sets visibility and tags again. The context must be an Activity, since it is cast to one for
 * inflation.
 */
package com.app.tbmukt.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.tbmukt.R;
import com.app.tbmukt.activities.facility.MapsActivity;
import com.app.tbmukt.bean.Facility;
import com.app.tbmukt.util.Utility;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacilityListAdapter extends RecyclerView.Adapter<FacilityListAdapter.CustomViewHolder> {

    /**
     * Cast to Activity to inflate the child rows; also used to start MapsActivity and the
     * directions intent.
     */
    private final Context context;
    /**
     * May be null, in which case getItemCount reports 0. Binds read it by position, so any change
     * to it needs the usual RecyclerView notify calls.
     */
    private List<Facility> facilities;

    public FacilityListAdapter(Context context, List<Facility> facilities) {
        this.context = context;
        this.facilities = facilities;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The RecyclerView is passed as parent only to get layout params; attachToRoot is false
        // because RecyclerView adds the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.facility_row, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, final int position) {
        // The position comes from RecyclerView and indexes the list directly, so the list must not
        // shrink between a notify call and the bind.
        final Facility facility = facilities.get(position);
        // In the else branch the technician header text is left unchanged; its visibility is
        // decided in the block below.
        if (Utility.isValidString(facility.getFacilityName())) {
            String tvDMCnamedata = facility.getFacilityName();
            String labTechName = "<b>" + context.getString(R.string.Lab_Tachnicians);
            holder.tvlabTechniName.setText(Html.fromHtml(labTechName));
            holder.tvDMCName.setText(Html.fromHtml(tvDMCnamedata));
            holder.tvDMCName.setVisibility(View.VISIBLE);
        } else {
            holder.tvDMCName.setVisibility(View.GONE);
        }
        try {
            // A recycled holder still holds the rows of the facility it showed before, so the
            // container is emptied first.
            holder.llParentLabTechs.removeAllViews();

            // The header shows when dmcNames holds technician rows. If a row later fails to
            // parse, rows added before the failure stay.
            if (Utility.isValidString(facility.getDmcNames())) {
                // Parsed as an array of objects keyed "DMCName" and "DMCmob". For example,
                // [{"DMCName":"A","DMCmob":""}] gives one row whose phone line is hidden.
                JSONArray dmcArray = new JSONArray(facility.getDmcNames());
                holder.tvlabTechniName.setVisibility(dmcArray.length() > 0 ? View.VISIBLE : View.GONE);
                for (int i = 0; i < dmcArray.length(); i++) {
                    View childView = ((Activity) context)
                            .getLayoutInflater()
                            .inflate(R.layout.cont_item_row,
                                    holder.llParentLabTechs,
                                    false);
                    TextView tvName = childView.findViewById(R.id.tvName);
                    TextView tvMobile = childView.findViewById(R.id.tvMobile);
                    JSONObject jsonObject = dmcArray.getJSONObject(i);
                    // optString returns an empty string for a missing key, so a row without
                    // "DMCName" hides its name line.
                    if (Utility.isValidString(jsonObject.optString("DMCName"))) {
                        String text = "<b> </b>" + jsonObject.optString("DMCName");
                        tvName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_person_black_24dp, 0, 0, 0);
                        tvName.setText(Html.fromHtml(text));
                        tvName.setVisibility(View.VISIBLE);
                    } else {
                        tvName.setVisibility(View.GONE);
                    }
                    if (Utility.isValidString(jsonObject.optString("DMCmob"))) {
                        String mobileNo = "<b> </b>" + jsonObject.optString("DMCmob");
                        tvMobile.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_phone_black_24dp, 0, 0, 0);
                        tvMobile.setText(Html.fromHtml(mobileNo));
                        tvMobile.setVisibility(View.VISIBLE);
                    } else {
                        tvMobile.setVisibility(View.GONE);
                    }
                    holder.llParentLabTechs.addView(childView);
                }
            } else {
                holder.tvlabTechniName.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // Any exception, such as dmcNames not being a JSON array, is logged, and the bind goes
            // on with the contacts.
            e.printStackTrace();
        }

        try {
            // Emptied for the same recycling reason as the technician container.
            holder.llParentContacts.removeAllViews();
            if (Utility.isValidString(facility.getContacts())) {
                holder.tvContacts.setVisibility(View.VISIBLE);
                // These objects use the keys "firstName" and "mobile" instead of the technician
                // keys.
                JSONArray contactArray = new JSONArray(facility.getContacts());
                for (int i = 0; i < contactArray.length(); i++) {
                    View childView = ((Activity) context)
                            .getLayoutInflater()
                            .inflate(R.layout.cont_item_row,
                                    holder.llParentContacts,
                                    false);
                    TextView tvName = childView.findViewById(R.id.tvName);
                    TextView tvMobile = childView.findViewById(R.id.tvMobile);
                    JSONObject jsonObject = contactArray.getJSONObject(i);
                    if (Utility.isValidString(jsonObject.optString("firstName"))) {
                        String text = "<b> </b>" + jsonObject.optString("firstName");
                        tvName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_person_black_24dp, 0, 0, 0);
                        tvName.setText(Html.fromHtml(text));
                        tvName.setVisibility(View.VISIBLE);
                        holder.tvContacts.setVisibility(View.VISIBLE);
                    } else {
                        tvName.setVisibility(View.GONE);
                        holder.tvContacts.setVisibility(View.GONE);
                    }
                    if (Utility.isValidString(jsonObject.optString("mobile"))) {
                        String mobileNo = "<b> </b>" + jsonObject.optString("mobile");
                        tvMobile.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_phone_black_24dp, 0, 0, 0);
                        tvMobile.setText(Html.fromHtml(mobileNo));
                        tvMobile.setVisibility(View.VISIBLE);
                    } else {
                        tvMobile.setVisibility(View.GONE);
                    }
                    holder.llParentContacts.addView(childView);
                }
            } else {
                holder.tvContacts.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // Logged only; the address, location and directions views still bind after a failure
            // here.
            e.printStackTrace();
        }

        // String.valueOf turns a null address into the text "null" before the validity check runs.
        if (Utility.isValidString(String.valueOf(facility.getAddress()))) {
            String address = "<b>" + context.getString(R.string.address) + " : </b>" + facility.getAddress();
            holder.tvAddress.setText(Html.fromHtml(address));
            holder.tvAddress.setVisibility(View.VISIBLE);
        } else {
            holder.tvAddress.setVisibility(View.GONE);
        }

        // Stays null unless both coordinates pass the check, and below it serves only as that
        // flag.
        double[] latlanArray = null;

        // Both coordinates must pass isValidStringLat for the distance and the map icon to show.
        if (Utility.isValidStringLat(String.valueOf(facility.getLatitutde())) && Utility.isValidStringLat(String.valueOf(facility.getLongitude()))) {
            latlanArray = new double[]{facility.getLatitutde(), facility.getLongitude()};
            holder.tvDistance.setVisibility(View.VISIBLE);
            holder.ivLocation.setVisibility(View.VISIBLE);
        } else {
            holder.tvDistance.setVisibility(View.GONE);
            holder.ivLocation.setVisibility(View.GONE);
        }
        // The tag is set on every bind. A click listener left on the icon from an earlier bind
        // therefore reads this facility, not the old one.
        holder.ivLocation.setTag(facility);
        // latlanArray is either null or the two-element array built above, so this matches the
        // coordinate check.
        if (latlanArray != null && latlanArray.length == 2) {
            // For example, a getDistance() of 3.2 gives "<distance label> : 3.2 KM" with the label
            // in bold.
            String distance = "<b>" + context.getString(R.string.distance) + " : </b>" + facility.getDistance() + " KM";
            holder.tvDistance.setText(Html.fromHtml(distance));
            holder.ivLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if ((view.getTag()) != null && view.getTag() instanceof Facility) {
                        Intent intent = new Intent(context, MapsActivity.class);
                        // MapsActivity receives only the facility id, under the "facility" extra.
                        intent.putExtra("facility", ((Facility) view.getTag()).getId());
                        context.startActivity(intent);
                    }
                }
            });
        }
        // The tag and the listener are replaced on every bind, so the button always acts on the
        // facility bound last.
        holder.tvGetDirections.setTag(facility);
        holder.tvGetDirections.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.animateView(view);
                if ((view.getTag()) != null && view.getTag() instanceof Facility) {
                    Facility facility = (Facility) view.getTag();
                    double lat = facility.getLatitutde();
                    double lang = facility.getLongitude();
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://maps.google.com/maps?daddr=" + lat + "," + lang));
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (facilities != null ? facilities.size() : 0);
    }

    /**
     * Looks up the facility_row views once per holder. The field names describe roles rather than
     * ids: tvContacts holds R.id.tvlabContactPerson and llParentLabTechs holds R.id.llParent.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder {
        private TextView tvDMCName;
        private TextView tvDistance;
        private TextView tvAddress;
        private ImageView ivLocation;
        private TextView tvlabTechniName;
        private TextView tvContacts;
        private LinearLayout llParentLabTechs;
        private LinearLayout llParentContacts;
        private Button tvGetDirections;

        private CustomViewHolder(View view) {
            super(view);
            this.tvDMCName = view.findViewById(R.id.tvDMCName);
            this.tvDistance = view.findViewById(R.id.tvDistance);
            this.tvAddress = view.findViewById(R.id.tvAddress);
            this.ivLocation = view.findViewById(R.id.ivLocation);
            this.tvlabTechniName = view.findViewById(R.id.tvlabTechniName);
            this.tvContacts = view.findViewById(R.id.tvlabContactPerson);
            this.llParentLabTechs = view.findViewById(R.id.llParent);
            this.llParentContacts = view.findViewById(R.id.llParentContact);
            this.tvGetDirections = view.findViewById(R.id.tvGetDirections);
        }
    }
}
