/*
 * Feeds an ExpandableListView with facility groups: each string in listDataHeader names a group,
 * and the map entry under that string gives the facilities shown as its children. Child rows show
 * the facility name, lab technicians and contact persons parsed from JSON array strings, and the
 * address. When latitude and longitude pass the check, a row also shows a map icon that opens
 * MapsActivity with the facility id. A directions button sends a maps URL built from the
 * coordinates to whatever app handles ACTION_VIEW. Row views are reused through convertView, so
 * every child bind clears and rebuilds its inner lists.
 */
package com.app.tbmukt.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.tbmukt.R;
import com.app.tbmukt.activities.facility.MapsActivity;
import com.app.tbmukt.bean.Facility;
import com.app.tbmukt.util.Utility;

import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacilityExpListAdapter extends BaseExpandableListAdapter {
    private final Context context;
    /**
     * Groups keyed by header text; a header with no entry or a null list gets zero children.
     */
    private LinkedHashMap<String, List<Facility>> hashMap;
    /**
     * Sets the group order: the string at position n heads group n.
     */
    private List<String> listDataHeader;

    public FacilityExpListAdapter(Context context, LinkedHashMap<String, List<Facility>> hashMap, List<String> listDataHeader) {
        this.context = context;
        this.hashMap = hashMap;
        this.listDataHeader = listDataHeader;
    }

    @Override
    public int getGroupCount() {
        return listDataHeader.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A missing key or a null list gives zero children instead of a NullPointerException.
        if (hashMap.get(listDataHeader.get(groupPosition)) != null)
            return hashMap.get(listDataHeader.get(groupPosition)).size();
        else
            return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return listDataHeader.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The list view asks only for children below getChildrenCount, which is zero for a missing
        // key, so this lookup is not reached in that case.
        return hashMap.get(listDataHeader.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String headerTitle = (String) getGroup(groupPosition);
        // Reuses the recycled header view when one is given and inflates only when none exists.
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.dashboard_group, parent, false);
        }
        CheckedTextView tvItem = (CheckedTextView) convertView.findViewById(R.id.tvItem);
        tvItem.setTypeface(null, Typeface.BOLD);
        tvItem.setText(headerTitle);
        // Checked marks a collapsed group, so the checked state is the inverse of expansion.
        tvItem.setChecked(!isExpanded);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        Facility facility = (Facility) getChild(groupPosition, childPosition);
        // As with headers, a recycled row is reused and every field below is reset on each bind.
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.facility_row, parent, false);
        }
        TextView tvDMCName = convertView.findViewById(R.id.tvDMCName);
        TextView tvDistance = convertView.findViewById(R.id.tvDistance);
        TextView tvAddress = convertView.findViewById(R.id.tvAddress);
        ImageView ivLocation = convertView.findViewById(R.id.ivLocation);
        TextView tvlabTechniName = convertView.findViewById(R.id.tvlabTechniName);
        TextView tvlabContactPerson = convertView.findViewById(R.id.tvlabContactPerson);
        LinearLayout llParent = convertView.findViewById(R.id.llParent);
        LinearLayout llParentContact = convertView.findViewById(R.id.llParentContact);
        Button tvGetDirections = convertView.findViewById(R.id.tvGetDirections);

        // facility name
        if (Utility.isValidString(facility.getFacilityName())) {
            String facilityName = facility.getFacilityName();
            // The technician header's text is set only in this branch; its visibility is decided
            // separately below, from the technician array.
            tvlabTechniName.setText(Html.fromHtml("<b>"+context.getString(R.string.Lab_Tachnicians)));
            tvDMCName.setText(Html.fromHtml(facilityName));
            tvDMCName.setVisibility(View.VISIBLE);
        } else {
            tvDMCName.setVisibility(View.GONE);
        }

        try {
            // Clearing first is needed because convertView may be a reused row; without it,
            // technician rows from earlier binds would accumulate.
            llParent.removeAllViews();
            if (Utility.isValidString(facility.getDmcNames())) {
                // The string holds a JSON array of objects with DMCName and DMCmob keys. Malformed
                // JSON throws, the catch below logs it, and only the rows added so far remain.
                JSONArray jsonArray = new JSONArray(facility.getDmcNames());
                // The header shows when there are technician rows.
                tvlabTechniName.setVisibility(jsonArray.length() > 0 ? View.VISIBLE : View.GONE);
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Uses the Activity's inflater, so the adapter's context must be an Activity;
                    // any other context makes this cast throw, and the same handler catches it.
                    View content = ((Activity) context).getLayoutInflater()
                            .inflate(R.layout.cont_item_row, llParent, false);
                    TextView contName = content.findViewById(R.id.tvName);
                    TextView contMob = content.findViewById(R.id.tvMobile);
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // optString returns an empty string for a missing key, so a missing name hides
                    // that line.
                    if (Utility.isValidString(jsonObject.optString("DMCName"))) {
                        String name = "<b> </b>" + jsonObject.optString("DMCName");
                        contName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_person_black_24dp, 0, 0, 0);
                        contName.setText(Html.fromHtml(name));
                        contName.setVisibility(View.VISIBLE);
                    } else {
                        contName.setVisibility(View.GONE);
                    }

                    if (Utility.isValidString(jsonObject.optString("DMCmob"))) {
                        String mobile = "<b> </b>" + jsonObject.optString("DMCmob");
                        contMob.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_phone_black_24dp, 0, 0, 0);
                        contMob.setText(Html.fromHtml(mobile));
                        contMob.setVisibility(View.VISIBLE);
                    } else {
                        contMob.setVisibility(View.GONE);
                    }

                    // Each array object always adds one inflated row, even when both of its lines
                    // are hidden.
                    llParent.addView(content);
                }
            } else {
                tvlabTechniName.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            llParentContact.removeAllViews();
            if (Utility.isValidString(facility.getContacts())) {
                // The header is shown up front, then each row below sets it from that row's
                // firstName, so the last row decides. For example, rows with firstName A and then
                // an empty one end with the header hidden, while an empty array leaves it shown.
                tvlabContactPerson.setVisibility(View.VISIBLE);
                // This array's objects use firstName and mobile keys; a parse failure is logged by
                // the catch below, as with technicians.
                JSONArray jsonArray = new JSONArray(facility.getContacts());
                for (int i = 0; i < jsonArray.length(); i++) {
                    View contentContact = ((Activity) context).getLayoutInflater()
                            .inflate(R.layout.cont_item_row, llParentContact, false);
                    TextView contName = contentContact.findViewById(R.id.tvName);
                    TextView contMob = contentContact.findViewById(R.id.tvMobile);
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (Utility.isValidString(jsonObject.optString("firstName"))) {
                        String name = "<b> </b>" + jsonObject.optString("firstName");
                        contName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_person_black_24dp, 0, 0, 0);
                        contName.setText(Html.fromHtml(name));
                        contName.setVisibility(View.VISIBLE);
                        tvlabContactPerson.setVisibility(View.VISIBLE);
                    } else {
                        contName.setVisibility(View.GONE);
                        tvlabContactPerson.setVisibility(View.GONE);
                    }

                    if (Utility.isValidString(jsonObject.optString("mobile"))) {
                        String mobile = "<b> </b>" + jsonObject.optString("mobile");
                        contMob.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_phone_black_24dp, 0, 0, 0);
                        contMob.setText(Html.fromHtml(mobile));
                        contMob.setVisibility(View.VISIBLE);
                    } else {
                        contMob.setVisibility(View.GONE);
                    }

                    // Each contact object adds one row to llParentContact, which was cleared above
                    // for the reused view.
                    llParentContact.addView(contentContact);
                }
            } else {
                tvlabContactPerson.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // address
        if (Utility.isValidString(String.valueOf(facility.getAddress()))) {
            // The address is appended after a bold label and the whole string is rendered as HTML.
            tvAddress.setText(Html.fromHtml("<b>" + context.getString(R.string.address) + " : </b>" + facility.getAddress()));
            tvAddress.setVisibility(View.VISIBLE);
        } else {
            tvAddress.setVisibility(View.GONE);
        }

        double[] coordinates = null;
        // distance
        if (Utility.isValidStringLat(String.valueOf(facility.getLatitutde())) && Utility.isValidStringLat(String.valueOf(facility.getLongitude()))) {
            coordinates = new double[]{facility.getLatitutde(), facility.getLongitude()};
            tvDistance.setVisibility(View.GONE);
            ivLocation.setVisibility(View.VISIBLE);
        } else {
            tvDistance.setVisibility(View.GONE);
            ivLocation.setVisibility(View.GONE);
        }

        // The tag is set in every case, so a tap reads the facility bound last to this reused row.
        ivLocation.setTag(facility);

        // coordinates always has length 2 when set, so this only checks that the coordinates passed
        // the test.
        if (coordinates != null && coordinates.length == 2) {
            String distance = context.getString(R.string.distance);
            tvDistance.setText(Html.fromHtml("<b>" + distance + " : </b>" + facility.getDistance() + " KM"));
            // The listener is set only when the coordinates are valid. A reused row whose
            // coordinates fail keeps any earlier listener, but its icon is GONE and cannot be
            // tapped.
            ivLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() != null && v.getTag() instanceof Facility) {
                        Facility facility = (Facility) v.getTag();
                        Intent intent = new Intent(context, MapsActivity.class);
                        // MapsActivity receives only the facility id, under the key facility.
                        intent.putExtra("facility", facility.getId());
                        context.startActivity(intent);
                    }
                }
            });
        }

        tvGetDirections.setTag(facility);
        // The button is wired on every bind, even when the coordinate check above failed, so it
        // then uses whatever latitude and longitude the facility holds.
        tvGetDirections.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.animateView(v);
                if (v.getTag() != null && v.getTag() instanceof Facility) {
                    Facility facility = (Facility) v.getTag();
                    double sLat= facility.getLatitutde();
                    double dLong=facility.getLongitude();
                    // The coordinates are joined with a comma after daddr, in Java's
                    // double-to-text form; for example, 21.25 and 81.63 give daddr=21.25,81.63.
                    String url = "http://maps.google.com/maps?daddr=" + sLat + "," + dLong;
                    // ACTION_VIEW leaves the choice of app that opens the URL to the system.
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
                    context.startActivity(intent);
                }

            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children report themselves as selectable, so the list view delivers child clicks.
        return true;
    }
}
