/*
 * Builds the body of a map marker's info window from the Facility stored as the marker's tag. The
 * body holds the facility name, lab technician rows parsed from the JSON text in getDmcNames,
 * contact rows parsed from the JSON text in getContacts, an address line and a directions button.
 * getInfoWindow returns null, so the map keeps its default frame and calls getInfoContents for the
 * inner view. Each call inflates a fresh facility_row view, fills it, registers it with the
 * MapWrapperLayout together with the marker when a wrapper was given, and returns it. The context
 * must be an Activity: it is cast to one to get the layout inflater, and it starts the directions
 * intent.
 */
package com.app.tbmukt.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.tbmukt.R;
import com.app.tbmukt.bean.Facility;
import com.app.tbmukt.component.MapWrapperLayout;
import com.app.tbmukt.component.OnInfoWindowElemTouchListener;
import com.app.tbmukt.util.Utility;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacilityInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
    /**
     * Cast to Activity for every inflation here, and used by the button handler to start the
     * directions intent.
     */
    private Context context;
    /**
     * May be null; the built view is then returned without being registered with the wrapper.
     */
    private MapWrapperLayout mapWrapperLayout;

    public FacilityInfoWindowAdapter(Facility facility, Context context, MapWrapperLayout mapWrapperLayout) {
        this.context = context;
        this.mapWrapperLayout = mapWrapperLayout;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Returning null makes the map draw its default window frame and ask getInfoContents for
        // the inner view.
        return null;
    }

    @Override
    public View getInfoContents(final Marker marker) {
        // A marker without a tag gets null contents, and the map then falls back to its default
        // title and snippet contents.
        if (marker.getTag() != null) {
            View parent = ((Activity) context)
                    .getLayoutInflater()
                    .inflate(R.layout.facility_row,
                            null);
            // The cast throws ClassCastException if the tag is anything other than a Facility, so
            // any tagged marker is expected to carry one.
            Facility facility = (Facility) marker.getTag();
            if (facility != null) {
                TextView tvDMCName = parent.findViewById(R.id.tvDMCName);
                TextView tvDistance = parent.findViewById(R.id.tvDistance);
                TextView tvAddress = parent.findViewById(R.id.tvAddress);
                TextView tvlabTechniName = parent.findViewById(R.id.tvlabTechniName);
                TextView tvlabContactPerson = parent.findViewById(R.id.tvlabContactPerson);
                ImageView ivLocation = parent.findViewById(R.id.ivLocation);
                // The location icon in the shared facility_row layout is always hidden in the info
                // window.
                ivLocation.setVisibility(View.GONE);
                final Button directionsButton = parent.findViewById(R.id.tvGetDirections);
                final LinearLayout llParent = parent.findViewById(R.id.llParent);
                final LinearLayout llParentContact = parent.findViewById(R.id.llParentContact);
                if (Utility.isValidString(facility.getFacilityName())) {
                    String tvDMCnamedata = facility.getFacilityName();
                    // The technician header is set only when the facility has a name. Its
                    // visibility is then left to the dmc block below.
                    String labTechName = "<b>" + context.getString(R.string.Lab_Tachnicians);
                    tvlabTechniName.setText(Html.fromHtml(labTechName));
                    tvDMCName.setText(Html.fromHtml(tvDMCnamedata));
                    tvDMCName.setVisibility(View.VISIBLE);
                } else {
                    tvDMCName.setVisibility(View.GONE);
                }
                try {
                    // Clears any children the inflated layout already holds before technician rows
                    // are appended.
                    llParent.removeAllViews();
                    if (Utility.isValidString(facility.getDmcNames())) {
                        // dmcNames is JSON array text whose objects carry "DMCName" and "DMCmob".
                        // For example, [{"DMCName":"A","DMCmob":"98"}] gives one row with a name
                        // line and a phone line. Text that is not a JSON array throws
                        // JSONException and leaves the container empty.
                        JSONArray dmcArray = new JSONArray(facility.getDmcNames());
                        // The technician header shows when there are technician rows.
                        tvlabTechniName.setVisibility(dmcArray.length() > 0 ? View.VISIBLE : View.GONE);
                        for (int i = 0; i < dmcArray.length(); i++) {
                            View childView = ((Activity) context)
                                    .getLayoutInflater()
                                    .inflate(R.layout.cont_item_row,
                                            null);
                            TextView tvName = childView.findViewById(R.id.tvName);
                            TextView tvMobile = childView.findViewById(R.id.tvMobile);
                            // getJSONObject throws if element i is not an object; the loop stops
                            // there and the rows added for earlier elements stay.
                            JSONObject jsonObject = dmcArray.getJSONObject(i);
                            // optString returns an empty string for a missing key, so a row with
                            // no "DMCName" hides its name view.
                            if (Utility.isValidString(jsonObject.optString("DMCName"))) {
                                String text = "<b> </b>" + jsonObject.optString("DMCName");
                                tvName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_person_black_24dp, 0, 0, 0);
                                tvName.setText(Html.fromHtml(text));
                                tvName.setVisibility(View.VISIBLE);
                            } else {
                                tvName.setVisibility(View.GONE);
                            }
                            // The mobile number follows the same rule: a missing or invalid
                            // "DMCmob" hides the phone line of that row.
                            if (Utility.isValidString(jsonObject.optString("DMCmob"))) {
                                String mobileNo = "<b> </b>" + jsonObject.optString("DMCmob");
                                tvMobile.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_phone_black_24dp, 0, 0, 0);
                                tvMobile.setText(Html.fromHtml(mobileNo));
                                tvMobile.setVisibility(View.VISIBLE);
                            } else {
                                tvMobile.setVisibility(View.GONE);
                            }
                            llParent.addView(childView);
                        }
                    }
                } catch (JSONException e) {
                    // A parse failure is only logged, and building continues with contacts,
                    // address and the button.
                    e.printStackTrace();
                }
                try {
                    llParentContact.removeAllViews();
                    if (Utility.isValidString(facility.getContacts())) {
                        tvlabContactPerson.setVisibility(View.VISIBLE);
                        // Contacts are JSON array text of objects keyed "firstName" and "mobile",
                        // shown with the same cont_item_row layout as the technicians.
                        JSONArray contactArray = new JSONArray(facility.getContacts());
                        for (int i = 0; i < contactArray.length(); i++) {
                            View childView = ((Activity) context)
                                    .getLayoutInflater()
                                    .inflate(R.layout.cont_item_row,
                                            llParentContact,
                                            false);
                            TextView tvName = childView.findViewById(R.id.tvName);
                            TextView tvMobile = childView.findViewById(R.id.tvMobile);
                            JSONObject jsonObject = contactArray.getJSONObject(i);
                            if (Utility.isValidString(jsonObject.optString("firstName"))) {
                                String text = "<b> </b>" + jsonObject.optString("firstName");
                                tvName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_person_black_24dp, 0, 0, 0);
                                tvName.setText(Html.fromHtml(text));
                                tvName.setVisibility(View.VISIBLE);
                                tvlabContactPerson.setVisibility(View.VISIBLE);
                            } else {
                                tvName.setVisibility(View.GONE);
                                tvlabContactPerson.setVisibility(View.GONE);
                            }
                            if (Utility.isValidString(jsonObject.optString("mobile"))) {
                                String mobileNo = "<b> </b>" + jsonObject.optString("mobile");
                                tvMobile.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_phone_black_24dp, 0, 0, 0);
                                tvMobile.setText(Html.fromHtml(mobileNo));
                                tvMobile.setVisibility(View.VISIBLE);
                            } else {
                                tvMobile.setVisibility(View.GONE);
                            }
                            llParentContact.addView(childView);
                        }
                    } else {
                        tvlabContactPerson.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                }
                // String.valueOf turns a null address into the text "null" before the validity
                // check runs.
                if (Utility.isValidString(String.valueOf(facility.getAddress()))) {
                    String address = "<b>" + context.getString(R.string.address) + " : </b>" + facility.getAddress();
                    tvAddress.setText(Html.fromHtml(address));
                    tvAddress.setVisibility(View.VISIBLE);
                } else {
                    tvAddress.setVisibility(View.GONE);
                }
                // For example, a getDistance() of 2.5 gives "<distance label> : 2.5 KM". The line
                // is hidden right after, so the info window shows no distance.
                String distance = "<b>" + context.getString(R.string.distance) + " : </b>" + facility.getDistance() + " KM";
                tvDistance.setText(Html.fromHtml(distance));
                tvDistance.setVisibility(View.GONE);
                // The button carries the facility as its tag, and the handler reads the
                // coordinates from that tag rather than from the marker.
                directionsButton.setTag(facility);
                // Built with the button and two null arguments. OnInfoWindowElemTouchListener
                // decides when onClickConfirmed runs; the override here opens directions.
                OnInfoWindowElemTouchListener infoButtonListener = new OnInfoWindowElemTouchListener(directionsButton, null, null) {
                    @Override
                    protected void onClickConfirmed(View v, Marker marker) {
                        Utility.animateView(v);
                        if ((v.getTag()) != null && v.getTag() instanceof Facility) {
                            Facility facility = (Facility) v.getTag();
                            double lat = facility.getLatitutde();
                            double lang = facility.getLongitude();
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://maps.google.com/maps?daddr=" + lat + "," + lang));
                            // Started from the adapter's context; starting an activity this way
                            // without FLAG_ACTIVITY_NEW_TASK needs an Activity context.
                            FacilityInfoWindowAdapter.this.context.startActivity(intent);
                        }
                    }
                };
                // A touch listener is used because a map draws its info window as an image, so
                // ordinary click listeners on views inside it do not fire.
                directionsButton.setOnTouchListener(infoButtonListener);
            }
            if (mapWrapperLayout != null)
                mapWrapperLayout.setMarkerWithInfoWindow(marker, parent);
            return parent;
        }
        return null;
    }
}
