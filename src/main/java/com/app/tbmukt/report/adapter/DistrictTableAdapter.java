/*
 * Feeds a fixed-header scrolling table with a hard-coded district summary: one TableModel receives
 * seven HeaderModel rows, and the last is a Total row. The table asks the adapter for counts,
 * sizes and a view for each cell. getItemViewType sorts each cell into one of five kinds: corner,
 * column header, zero-height spacer, row header or body. getView then hands the cell to a builder
 * that inflates or reuses a layout and fills it from header_list or from the row's HeaderModel.
 * Row index r reaches list entry r-1 through getDevice, because row 0 is the spacer. Tapping a row
 * header other than the totals row opens BlockTableActivity.
 */
package com.app.tbmukt.report.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.tbmukt.R;
import com.app.tbmukt.report.activity.BlockTableActivity;
import com.app.tbmukt.report.model.HeaderModel;
import com.app.tbmukt.report.model.TableModel;
import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;

public class DistrictTableAdapter extends BaseTableAdapter {

    /**
     * Groups of data rows, each preceded by one spacer row. Only one group exists, so for rows
     * 0..7 the walks in isFamily, getFamily and getDevice stay at index 0, provided size() reports
     * the seven rows added below.
     */
    private final TableModel[] familys;
    private Activity context;
    /**
     * Screen density factor used by getWidth and getHeight to scale their base sizes to pixels.
     */
    private final float density;
    /**
     * The constructor replaces this 10-slot array with header_list. Index 0 labels the corner and
     * indexes 1..5 label the five columns, so the resource needs at least six entries.
     */
    private String[] headers = new String[10];

    public DistrictTableAdapter(Activity context) {
        this.context = context;
        familys = new TableModel[]{

                new TableModel()
        };

        // set values
        headers = context.getResources().getStringArray(
                R.array.header_list);
        density = context.getResources().getDisplayMetrics().density;

        // The order of these calls sets the row order. Total must stay last, because getDevice
        // maps row 7, the row styled and click-guarded as totals, to list index 6.
        familys[0].list.add(new HeaderModel("Bilaspur", "10", "10", "10", "4", "3.7"));
        familys[0].list.add(new HeaderModel("Chamba", "1000", "50", "10", "5", "4"));
        familys[0].list.add(new HeaderModel("Lahul", "20", "5000", "15", "16", "4.65"));
        familys[0].list.add(new HeaderModel("Mandi", "30", "50", "15", "12", "4.65"));
        familys[0].list.add(new HeaderModel("Solan", "500", "500", "17", "440", "4.7"));
        familys[0].list.add(new HeaderModel("Una", "50", "500", "17", "16", "4.7"));
        familys[0].list.add(new HeaderModel("Total", "1610", "6110", "84", "493", "26.4"));

    }

    @Override
    public View getView(final int row, final int column, View convertView, ViewGroup parent) {
        View view;
        // Any type outside 0..4 reaches the default case and throws.
        final int type = getItemViewType(row, column);

        switch (type) {
            case 0:
                view = getFirstHeader(row, column, convertView, parent);
                break;
            case 1:
                view = getHeader(row, column, convertView, parent);
                break;
            case 2:
                view = getFirstBody(row, column, convertView, parent);
                break;
            case 3:
                view = getBody(row, column, convertView, parent);
                break;
            case 4:
                view = getFamilyView(row, column, convertView, parent);
                break;
            default:
                throw new RuntimeException("wtf?");
        }

        return view;
    }

    private View getFirstHeader(int row, int column, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated against parent without attaching it, so the table adds the view itself. A
            // reused view only gets its text reset.
            convertView = context.getLayoutInflater().inflate(R.layout.item_table_header_first, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(headers[0]);
        return convertView;
    }

    private View getHeader(int row, int column, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = context.getLayoutInflater().inflate(R.layout.item_table_header, parent, false);
        }

        ((TextView) convertView.findViewById(android.R.id.text1)).setText(headers[column + 1]);

        return convertView;
    }

    private View getFirstBody(final int row, int column, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = context.getLayoutInflater().inflate(R.layout.item_table_first, parent, false);
        }
        TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
        HeaderModel item = getDevice(row);
        // The row-header column is -1, so it reads data[0], the first constructor argument of the
        // row's HeaderModel.
        textView.setText(item.data[column + 1]);
        if (row == 7) {
            convertView.setBackgroundResource(R.drawable.blue_color_background);
            textView.setTextColor(Color.parseColor("#FFFFFF"));
        } else {
            // Both branches set the background and the text colour, so a recycled cell that last
            // showed the totals row drops its blue styling. Odd rows get color2 and even rows
            // color1; for example, row 1 (Bilaspur) is color2 and row 2 (Chamba) is color1.
            convertView.setBackgroundResource(row % 2 == 0 ? R.drawable.bg_table_color1 : R.drawable.bg_table_color2);
            textView.setTextColor(Color.parseColor("#000000"));
        }

        // A new listener is set on every bind and replaces any listener left on a recycled view,
        // so the captured row always matches the text shown.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (row == 7)
                    return;
                context.startActivity(new Intent(context, BlockTableActivity.class));
            }
        });
        return convertView;
    }

    private View getBody(int row, int column, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = context.getLayoutInflater().inflate(R.layout.item_table, parent, false);
        }
        TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
        HeaderModel item = getDevice(row);
        // Body columns 0..4 read data[1..5], one past the label slot.
        textView.setText(item.data[column + 1]);
        if (row == 7) {
            convertView.setBackgroundResource(R.drawable.blue_color_background);
            textView.setTextColor(Color.parseColor("#FFFFFF"));
        } else {
            convertView.setBackgroundResource(row % 2 == 0 ? R.drawable.bg_table_color1 : R.drawable.bg_table_color2);
            textView.setTextColor(Color.parseColor("#747474"));
        }

        return convertView;
    }

    /**
     * The spacer row shows empty text, and getHeight gives it zero height, so it takes no visible
     * space.
     */
    private View getFamilyView(int row, int column, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = context.getLayoutInflater().inflate(R.layout.item_table_family, parent, false);
        }

        if (column == -1) {
            getFamily(row);
        }
        TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
        tv.setText("");
        return convertView;
    }


    @Override
    public int getWidth(int column) {
        // At density 2.0 the row-header column is 240 px wide and each body column is 300 px.
        return Math.round((column == -1 ? 120 : 150) * density);
    }

    @Override
    public int getHeight(int row) {
        // At density 1.5 the header row is 105 px, the spacer is 0 px and a data row is 82.5 px,
        // which rounds to 83 px.
        return Math.round((row == -1 ? 70 : (isFamily(row) ? 0 : 55)) * density);
    }

    @Override
    public int getItemViewType(int row, int column) {
        // Row -1 is the fixed header row and column -1 the fixed first column. The corner belongs
        // to both, so it is tested first.
        if (row == -1 && column == -1) {
            return 0;
        } else if (row == -1) {
            return 1;
        } else if (isFamily(row)) {
            return 4;
        } else if (column == -1) {
            return 2;
        }
        return 3;
    }

    /**
     * Subtracts each group's size plus one for its spacer while newRow is positive. A result of
     * exactly zero marks a spacer. Row 0 skips the loop and counts as a spacer; with a size of 7,
     * row 3 becomes -5 and is data.
     */
    private boolean isFamily(int row) {
        int newRow = row;

        for (int i = 0; newRow > 0; ++i) {
            newRow -= familys[i].size() + 1;
        }


        return newRow == 0;
    }

    /**
     * Keeps walking while newRow is zero or more, so i ends one past the row's group. For example,
     * row 0 becomes -8 after one pass and familys[0] is returned.
     */
    private TableModel getFamily(int row) {
        int newRow = row;

        int i;
        for (i = 0; newRow >= 0; ++i) {
            newRow -= familys[i].size() + 1;
        }

        return familys[i - 1];
    }

    /**
     * After the walk, newRow is negative by the row's distance past its group's end. Adding size
     * gives the list index. Row 1 gives -7+7 = 0 (Bilaspur), and row 7 gives -1+7 = 6 (Total).
     */
    private HeaderModel getDevice(int row) {
        int newRow = row;

        int i;
        for (i = 0; newRow >= 0; ++i) {
            newRow -= familys[i].size() + 1;
        }

        --i;
        return familys[i].get(newRow + familys[i].size());
    }

    @Override
    public int getColumnCount() {
        return 5;
    }

    @Override
    public int getRowCount() {
        // Spacer row 0 plus seven entries. A count of 9 would send row 8 through getFamily to
        // familys[1] and throw.
        return 8;
    }

    @Override
    public int getViewTypeCount() {
        // Equals the five types 0..4 returned by getItemViewType.
        return 5;
    }
}
