package com.app.tbmukt.component;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.app.tbmukt.R;
import com.app.tbmukt.bean.SpinnerList;
import com.app.tbmukt.util.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Pick-one dialog over a list of SpinnerList. A tap on a row is the pick: it is handed to the
 * listener at once, so the done and cancel buttons of the layout stay hidden. The constructor
 * shows the dialog itself, like its multi-pick sibling MultiSelectItemListSelectAllDialog.
 */
public class SelectionItemListDialog extends Dialog {

    /**
     * The full list as given, not copied. Every search filters from it, so widening a search
     * brings items back.
     */
    protected final List<SpinnerList> items;
    private final ItemPickerListner listener;
    private ListView listView;
    /**
     * Name of the item shown as picked; rows with this name are drawn checked.
     */
    private String selectedName;

    /**
     * The dialog has no parent view at inflate time, hence the null root.
     */
    @SuppressLint("InflateParams")
    public SelectionItemListDialog(Context context, String title, String selectedName, List<SpinnerList> dataList,
                                   int dialogLayoutId, ItemPickerListner listener) {
        super(context);
        this.items = dataList;
        this.selectedName = selectedName;
        this.listener = listener;

        View convertView = LayoutInflater.from(context).inflate(dialogLayoutId, null);
        TextView tvDialogTitle = convertView.findViewById(R.id.tvDialogTitle);
        tvDialogTitle.setText(title);

        listView = convertView.findViewById(R.id.list_popup);
        // Same fixed list heights as the multi-pick dialog.
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // More than 10 items gives 350 dp, so 11 items get 350 dp and 10 get 300 dp. A short list
        // does not shrink the height.
        params.height = Utility.dpToPx(context, dataList.size() > 10 ? 350 : 300);
        listView.setLayoutParams(params);
        listView.setAdapter(new SelectionItemAdapter(context, dataList));
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Utility.animateView(view);
                // Read from the adapter, so a pick made on a filtered list is the right item.
                SpinnerList item = (SpinnerList) parent.getItemAtPosition(position);
                // The dialog is not dismissed here; the listener gets it and closes it if it
                // wants.
                SelectionItemListDialog.this.selectedName = item.getName();
                onItemPicked(item);
            }
        });

        SearchView searchView = convertView.findViewById(R.id.searchView);
        if (searchView != null) {
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String newText) {
                    filter(newText);
                    // Filtering runs on every keystroke, so the SearchView keeps its default
                    // handling.
                    return false;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Nothing extra on submit: the list already matches the text.
                    return false;
                }
            });
        }

        // Must come before setContentView; requesting a window feature after content is added
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(convertView);
        show();
    }

    /**
     * Hands the picked item on; subclasses hand back other forms of the pick.
     */
    protected void onItemPicked(SpinnerList item) {
        listener.OnDoneButton(this, item.getName(), item);
    }

    /**
     * Shows only the items whose name contains the text, ignoring case; an empty text shows all.
     */
    private void filter(String text) {
        // Both sides are lowercased with the same locale, so case is compared under one rule.
        text = text.toLowerCase(Locale.getDefault());
        List<SpinnerList> shown = new ArrayList<SpinnerList>();
        for (SpinnerList item : items) {
            // Items without a name never match. Once a search has run, even an empty text hides
            // them.
            if (item.getName() != null && item.getName().toLowerCase(Locale.getDefault()).contains(text)) {
                shown.add(item);
            }
        }
        // A new adapter per query. Checks still follow selectedName, since getView reads the
        // field.
        listView.setAdapter(new SelectionItemAdapter(getContext(), shown));
    }

    /*-----------------------inner class adapter--------------------*/
    private class SelectionItemAdapter extends ArrayAdapter<SpinnerList> {

        SelectionItemAdapter(Context context, List<SpinnerList> objects) {
            super(context, R.layout.dialog_checkbox_row, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowview = convertView;
            if (rowview == null) {
                rowview = LayoutInflater.from(getContext()).inflate(R.layout.dialog_checkbox_row, parent, false);
            }
            // A null name is drawn empty and never checked.
            String name = getItem(position).getName();
            CheckedTextView title = rowview.findViewById(R.id.tvCheckedItem);
            title.setChecked(name != null && name.equals(selectedName));
            title.setText(name);
            return rowview;
        }
    }

    /**
     * Callback for a pick: the picked item and its display name.
     */
    public interface ItemPickerListner {
        /**
         * The dialog is passed so the receiver can dismiss it.
         */
        void OnDoneButton(Dialog dialog, String item, SpinnerList spinnerList);
    }
}
