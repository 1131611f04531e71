/*
 * Supplies a fixed-header scrolling table with a hard-coded list of seven named places and a Total
 * row, all held in one TableModel. The table queries counts, cell sizes and view types, and
 * getView passes each cell to one of five builders. Those builders inflate or reuse a layout and
 * fill it from header_list or from a HeaderModel. Row r reads list entry r-1, since row 0 is a
 * zero-height spacer. Tapping any row header, the totals row included, opens SubTableActivity.
 */
package com.app.tbmukt.report.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.tbmukt.R;
import com.app.tbmukt.report.activity.SubTableActivity;
import com.app.tbmukt.report.model.HeaderModel;
import com.app.tbmukt.report.model.TableModel;
import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;

public class PHITableAdapter extends BaseTableAdapter {

    /**
     * A single group, so the row walks below subtract 9 (eight entries plus the spacer) once,
     * provided size() counts the eight rows added here.
     */
    private final TableModel[] familys;
    private Activity context;
    /**
     * Multiplies the base sizes in getWidth and getHeight into pixels.
     */
    private final float density;
    /**
     * Replaced in the constructor by header_list. Slot 0 is the corner text and slots 1..5 are the
     * column titles.
     */
    private String[] headers = new String[10];

    public PHITableAdapter(Activity context) {
        this.context = context;
        familys = new TableModel[]{

                new TableModel()
        };

        // set values
        headers = context.getResources().getStringArray(
                R.array.header_list);
        density = context.getResources().getDisplayMetrics().density;

        // The Total row is added last, so getDevice maps row 8 to index 7. Adding a row before it
        // moves the totals and requires matching changes to getRowCount and the row-8 checks.
        familys[0].list.add(new HeaderModel(" Bari Majhwan", "10", "10", "10", "4", "3.7"));
        familys[0].list.add(new HeaderModel(" Dabla ", "1000", "50", "10", "5", "4"));
        familys[0].list.add(new HeaderModel(" Kothi ", "30", "50", "15", "3", "4.65"));
        familys[0].list.add(new HeaderModel(" Takerda ", "500", "500", "17", "4", "4.7"));
        familys[0].list.add(new HeaderModel(" Kot ", "50", "500", "17", "16", "4.7"));
        familys[0].list.add(new HeaderModel(" Mayour ", "50", "500", "17", "16", "4.7"));
        familys[0].list.add(new HeaderModel(" Rohin ", "50", "500", "17", "16", "4.7"));
        familys[0].list.add(new HeaderModel("Total", "3320", "7110", "118", "70", "35.8"));

    }

    @Override
    public View getView(final int row, final int column, View convertView, ViewGroup parent) {
        View view;
        // The type selects the builder, and the default case throws for any value outside 0..4.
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
            // A recycled view skips inflation and only has its text replaced.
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

    private View getFirstBody(int row, int column, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = context.getLayoutInflater().inflate(R.layout.item_table_first, parent, false);
        }
        TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
        HeaderModel item = getDevice(row);
        // Column -1 reads data[0], the row label passed first to HeaderModel.
        textView.setText(item.data[column + 1]);
        // the last row holds the totals
        if (row == 8) {
            convertView.setBackgroundResource(R.drawable.blue_color_background);
            textView.setTextColor(Color.parseColor("#FFFFFF"));
        } else {
            // Setting the background and colour in both branches clears blue totals styling left
            // on a recycled cell. Row 3 (Kothi) gets color2 and row 4 (Takerda) color1.
            convertView.setBackgroundResource(row % 2 == 0 ? R.drawable.bg_table_color1 : R.drawable.bg_table_color2);
            textView.setTextColor(Color.parseColor("#000000"));
        }

        // Reassigned on every bind, so a recycled cell never keeps an older listener. No row is
        // excluded here.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, SubTableActivity.class));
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
        // Columns 0..4 map to data[1..5].
        textView.setText(item.data[column + 1]);
        if (row == 8) {
            convertView.setBackgroundResource(R.drawable.blue_color_background);
            textView.setTextColor(Color.parseColor("#FFFFFF"));
        } else {
            convertView.setBackgroundResource(row % 2 == 0 ? R.drawable.bg_table_color1 : R.drawable.bg_table_color2);
            // Body text is grey, while row headers use black.
            textView.setTextColor(Color.parseColor("#747474"));
        }

        return convertView;
    }

    /**
     * Builds the spacer cell with blank text. getHeight sizes it to zero.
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
        // For example, at density 3.0 this gives 360 px for the label column and 450 px for each
        // data column.
        return Math.round((column == -1 ? 120 : 150) * density);
    }

    @Override
    public int getHeight(int row) {
        // At density 2.0 the header row is 140 px, a data row is 110 px and the spacer row is 0
        // px.
        return Math.round((row == -1 ? 70 : (isFamily(row) ? 0 : 55)) * density);
    }

    @Override
    public int getItemViewType(int row, int column) {
        // The corner is checked before the single-axis cases, because it sits on both row -1 and
        // column -1.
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
     * Subtracts group size plus one while newRow is above zero, and only an exact zero is a
     * spacer. Row 0 returns true at once, and row 5 ends at 5-9 = -4, which is data.
     */
    private boolean isFamily(int row) {
        int newRow = row;

        for (int i = 0; newRow > 0; ++i) {
            newRow -= familys[i].size() + 1;
        }


        return newRow == 0;
    }

    /**
     * The loop runs while newRow is zero or more, so i finishes one group too far and i-1 corrects
     * it. For example, row 0 gives 0-9 = -9 and returns familys[0].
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
     * Row 1 gives 1-9 = -8, and adding size 8 yields index 0 (Bari Majhwan). Row 8 gives -1+8 = 7
     * (Total).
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
        // One spacer row plus eight entries. Any higher count makes row 9 walk into familys[1] and
        // throw.
        return 9;
    }

    @Override
    public int getViewTypeCount() {
        // Covers types 0..4.
        return 5;
    }
}
