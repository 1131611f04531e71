/*
 * Binds a list of contact records into the rows of a RecyclerView, one row per record. Each row
 * shows name, district, designation, landline, mobile and email only when that value passes
 * Utility.isValidString, and hides the view otherwise. Each phone or email view carries its record
 * as a view tag. Its click listener reads the tag back at click time and hands the number or
 * address to the IContactUs callback. The list and callback are kept as passed, so changes to the
 * list show only after the adapter is notified.
 */
package com.app.tbmukt.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.tbmukt.R;
import com.app.tbmukt.bean.ContactUs;
import com.app.tbmukt.util.IContactUs;
import com.app.tbmukt.util.Utility;

import java.util.List;

public class ContactListAdapter extends RecyclerView.Adapter<ContactListAdapter.CustomViewHolder> {
    /**
     * Read by position in onBindViewHolder; a null list is reported by getItemCount as zero rows,
     * so binding is never asked for.
     */
    private List<ContactUs> contactUsList;
    /**
     * Receives the dial and email requests from the row click listeners; it is called without a
     * null check.
     */
    private IContactUs iContactUs;
    private final Context context;

    public ContactListAdapter(Context context, List<ContactUs> contactUsList, IContactUs iContactUs) {
        this.context = context;
        this.contactUsList = contactUsList;
        this.iContactUs = iContactUs;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.facility_coontact_us_row, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder holder, int position) {
        // RecyclerView passes a position in the range 0 to getItemCount() minus one.
        ContactUs contactUs = contactUsList.get(position);

        if (Utility.isValidString(contactUs.getName())) {
            String name = contactUs.getName();
            // The name is rendered as HTML, so any tags inside it show as formatting rather than
            // as text.
            holder.tvName.setText(Html.fromHtml(name));
            holder.tvName.setVisibility(View.VISIBLE);
        } else {
            holder.tvName.setVisibility(View.GONE);
        }
        // String.valueOf gives the text null for a null value, so the validity check always
        // receives a String.
        if (Utility.isValidString(String.valueOf(contactUs.getDistrict()))) {
            // The label is bold and the value plain; for example, label District and value X
            // render as District : X with only the first part bold.
            String district = "<b>" + context.getString(R.string.district) + " : </b>" + contactUs.getDistrict();
            holder.tvDistrict.setText(Html.fromHtml(district));
            holder.tvDistrict.setVisibility(View.VISIBLE);
        } else {
            holder.tvDistrict.setVisibility(View.GONE);
        }
        if (Utility.isValidString(String.valueOf(contactUs.getDesignation()))) {
            String designation = "<b>" + context.getString(R.string.designation) + " : </b>" + contactUs.getDesignation();
            holder.tvDesignation.setText(Html.fromHtml(designation));
            holder.tvDesignation.setVisibility(View.VISIBLE);
        } else {
            holder.tvDesignation.setVisibility(View.GONE);
        }

        if (Utility.isValidString(String.valueOf(contactUs.getLandlineMobile()))) {
            holder.tvLandLine.setText(contactUs.getLandlineMobile());
            holder.tvLandLine.setVisibility(View.VISIBLE);
            // The click listener below reads this tag back. A reused row whose number fails the
            // check keeps its old tag, but the view is GONE and cannot be tapped.
            holder.tvLandLine.setTag(contactUs);
        } else {
            holder.tvLandLine.setVisibility(View.GONE);
        }

        if (Utility.isValidString(String.valueOf(contactUs.getContactNumber()))) {
            holder.tvMobile.setText(contactUs.getContactNumber());
            holder.tvMobile.setVisibility(View.VISIBLE);
            holder.tvMobile.setTag(contactUs);
        } else {
            holder.tvMobile.setVisibility(View.GONE);
        }

        // Listeners are set on every bind and replace those from an earlier bind of the same
        // reused holder. Each reads the record from the tag rather than from a captured local, so
        // it acts on the record bound last.
        holder.tvMobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag() != null && v.getTag() instanceof ContactUs) {
                    ContactUs contactUs = (ContactUs) v.getTag();
                    iContactUs.dialPhone(contactUs.getContactNumber());
                }
            }
        });
        holder.tvLandLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag() != null && v.getTag() instanceof ContactUs) {
                    ContactUs contactUs = (ContactUs) v.getTag();
                    iContactUs.dialPhone(contactUs.getLandlineMobile());
                }
            }
        });
        // The email listener is attached before its tag is set further down; this works because
        // the tag is read only when the user taps.
        holder.tvEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag() != null && v.getTag() instanceof ContactUs) {
                    ContactUs contactUs = (ContactUs) v.getTag();
                    iContactUs.openEmail(contactUs.getEmailId());
                }
            }
        });

        if (Utility.isValidString(contactUs.getEmailId())) {
            holder.tvEmail.setText(contactUs.getEmailId());
            holder.tvEmail.setVisibility(View.VISIBLE);
            holder.tvEmail.setTag(contactUs);
        } else {
            holder.tvEmail.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return contactUsList != null ? contactUsList.size() : 0;
    }

    /**
     * Looks up the row's views once per inflation, so each bind only sets values.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName, tvDesignation, tvMobile, tvEmail, tvDistrict, tvLandLine;
        private LinearLayout llName;

        private CustomViewHolder(View view) {
            super(view);
            this.llName = view.findViewById(R.id.llName);
            this.tvName = view.findViewById(R.id.tvName);
            // The landline field maps to the tvPhone id in the row layout.
            this.tvLandLine = view.findViewById(R.id.tvPhone);
            this.tvDesignation = view.findViewById(R.id.tvDesignation);
            this.tvMobile = view.findViewById(R.id.tvMobile);
            this.tvEmail = view.findViewById(R.id.tvEmail);
            this.tvDistrict = view.findViewById(R.id.tvDistrict);
        }
    }
}
