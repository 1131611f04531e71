/*
 * Fills the home screen's RecyclerView from a list of ItemBean entries, showing each entry's name
 * and icon on a card. Tapping a card plays Utility.animateView and then passes the bound ItemBean,
 * read back from the card's tag, to the IDashboard callback. The data list is used directly
 * without a null check, so it must be set before the list is laid out.
 */
package com.app.tbmukt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.app.tbmukt.R;
import com.app.tbmukt.bean.ItemBean;
import com.app.tbmukt.util.IDashboard;
import com.app.tbmukt.util.Utility;

import java.util.ArrayList;

/**
 * This class used for Adapter of Home page
 */
public class DashboardRecyclerviewAdapter extends RecyclerView.Adapter<DashboardRecyclerviewAdapter.ViewHolder> {
    private ArrayList<ItemBean> dataSet;
    private Context context;
    private IDashboard iDashboard;
    /**
     * Caches the row's views once per inflation, so binding only assigns values.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView mName;
        ImageView mImage;
        CardView mCardItems;
        LinearLayout mRowitems;
        public ViewHolder(View v) {
            super(v);
            mName = v.findViewById(R.id.mName);
            mImage = v.findViewById(R.id.mImage);
            mCardItems=v.findViewById(R.id.cardItems);
            mRowitems=v.findViewById(R.id.rowItems);
        }
    }
    public DashboardRecyclerviewAdapter(ArrayList<ItemBean> data, Context context, IDashboard iDashboard) {
        this.dataSet = data;
        this.context=context;
        this.iDashboard = iDashboard;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_grid_row_items, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ItemBean itemBean=dataSet.get(position);
        holder.mName.setText(itemBean.getName());

        // Only a positive resource id is applied. With 0 or less, the ImageView keeps the drawable
        // it already shows, either from the layout or from an earlier bind of this reused holder.
        if(itemBean.getImage()>0) {
            holder.mImage.setImageResource(itemBean.getImage());
        }
        // The card carries its own ItemBean, so the click reports the item bound last even after
        // the holder is reused for another position.
        holder.mCardItems.setTag(itemBean);
        holder.mCardItems.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.animateView(v);
                ItemBean itemBean = (ItemBean) v.getTag();
                iDashboard.onClickHomeItem(itemBean);
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }
}
