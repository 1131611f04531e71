/*
 * Lists strings inside a dialog as a pick list. Tapping a row copies its text into the given
 * TextView and dismisses the dialog. The selected text view and the dialog are passed in by the
 * caller. The list must not be null, because getItemCount calls size on it directly.
 */
package com.app.tbmukt.adapter;

import android.app.Dialog;
import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.tbmukt.R;

import java.util.ArrayList;
import java.util.List;

public class spinnerListAdapter extends RecyclerView.Adapter<spinnerListAdapter.MyViewHolder> {


    private List<String> list = new ArrayList<>();
    private TextView selectionTv;
    private Dialog dialog_window;
    private SparseBooleanArray selectedItems = new SparseBooleanArray();
    private static int selectedItem = -1;
    private Context context;

    /**
     * The adapter keeps the caller's list rather than a copy, so changes to it show up on the next
     * bind.
     */
    public spinnerListAdapter(Context context, List<String> list, TextView selectionTv, Dialog dialog_window) {
        this.list = list;
    this.context = context;
    this.selectionTv = selectionTv;
    this.dialog_window = dialog_window;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView mName;

        public MyViewHolder(View view) {
            super(view);
            mName = (TextView)view.findViewById(R.id.itemName);
        }
    }

   @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.spinner_row_items, parent, false);
        return new MyViewHolder(v);

    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.mName.setText(list.get(position));
        // Clears any tag left on a recycled row; selection is read from the list, not from the
        // tag.
        holder.mName.setTag(null);

        holder.mName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks the item up by the position captured at bind time, so the list must keep
                // its order while the dialog is open. For example, binding position 2 of
                // ["A","B","C"] writes "C".
                String item = list.get(position);
                selectionTv.setText(item);
                // Dismissing right after the text is set closes the dialog with one tap, so it
                // acts like a single-choice spinner.
                dialog_window.dismiss();
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
