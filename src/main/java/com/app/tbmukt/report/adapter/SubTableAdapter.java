/*
 * Supplies a fixed-header scrolling table with a hard-coded list of eight ASHA rows plus a Total
 * row, all kept in one TableModel. The table asks for counts, sizes and a type for each cell, and
 * getView routes each cell to one of five builders. Each builder inflates or reuses a layout and
 * writes text from header_list or from a HeaderModel. Row r shows list entry r-1, because row 0 is
 * an invisible spacer. Tapping a row header other than the totals row opens AshaTableActivity.
 */
package com.app.tbmukt.report.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.tbmukt.R;
import com.app.tbmukt.report.activity.AshaTableActivity;
import com.app.tbmukt.report.model.HeaderModel;
import com.app.tbmukt.report.model.TableModel;
import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;

public class SubTableAdapter extends BaseTableAdapter {

    /**
     * One group only, so the row walks subtract 10 (nine entries plus a spacer) a single time,
     * provided size() counts the nine rows added here.
     */
    private final TableModel[] familys;
    private Activity context;
    /**
     * Scales the base widths and heights in getWidth and getHeight to pixels.
     */
    private final float density;
    /**
     * Overwritten in the constructor by header_list, which needs six entries: the corner text at 0
     * and column titles at 1..5.
     */
    private String[] headers = new String[10];

    public SubTableAdapter(Activity context) {
        this.context = context;
        familys = new TableModel[]{

                new TableModel()
        };

        // set values
        headers = context.getResources().getStringArray(
                R.array.header_list);
        density = context.getResources().getDisplayMetrics().density;

        // Total must remain the ninth and last add, because row 9 is the one styled blue and
        // ignored on tap, and getDevice maps it to index 8.
        familys[0].list.add(new HeaderModel("ASHA Bari Majhwan", "10", "10", "10", "4", "3.7"));
        familys[0].list.add(new HeaderModel("ASHA Dabla ", "1000", "50", "10", "5", "4"));
        familys[0].list.add(new HeaderModel("ASHA ", "20", "5000", "15", "16", "4.65"));
        familys[0].list.add(new HeaderModel("ASHA Kothi ", "30", "50", "15", "22", "4.65"));
        familys[0].list.add(new HeaderModel("ASHA Takerda ", "500", "500", "17", "250", "4.7"));
        familys[0].list.add(new HeaderModel("ASHA Kot ", "50", "500", "17", "16", "4.7"));
        familys[0].list.add(new HeaderModel("ASHA Mayour ", "50", "500", "17", "16", "4.7"));
        familys[0].list.add(new HeaderModel("ASHA Rohin ", "50", "500", "17", "8", "4.7"));
        familys[0].list.add(new HeaderModel("Total", "3320", "7110", "118", "337", "35.8"));

    }

    @Override
    public View getView(final int row, final int column, View convertView, ViewGroup parent) {
        View view;
        // An unknown type reaches the default case and throws, so getItemViewType and
        // getViewTypeCount must stay in step.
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
            // Reused views skip inflation and only have their text overwritten.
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
        // The label column is -1 and reads data[0].
        textView.setText(item.data[column + 1]);
        if (row == 9) {
            convertView.setBackgroundResource(R.drawable.blue_color_background);
            textView.setTextColor(Color.parseColor("#FFFFFF"));
        } else {
            // Resetting the background and colour in each branch stops a recycled totals cell from
            // keeping its blue look. Row 1 gets color2 and row 2 color1.
            convertView.setBackgroundResource(row % 2 == 0 ? R.drawable.bg_table_color1 : R.drawable.bg_table_color2);
            textView.setTextColor(Color.parseColor("#000000"));
        }

        // Set anew on every bind so the captured row is the one now displayed.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Row 9 is the totals row, so tapping its label does nothing.
                if (row == 9)
                    return;
                context.startActivity(new Intent(context, AshaTableActivity.class));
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
        // Columns 0..4 read data[1..5].
        textView.setText(item.data[column + 1]);
        if (row == 9) {
            convertView.setBackgroundResource(R.drawable.blue_color_background);
            textView.setTextColor(Color.parseColor("#FFFFFF"));
        } else {
            convertView.setBackgroundResource(row % 2 == 0 ? R.drawable.bg_table_color1 : R.drawable.bg_table_color2);
            textView.setTextColor(Color.parseColor("#747474"));
        }

        return convertView;
    }

    /**
     * The spacer cell shows blank text, and getHeight gives it zero height.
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
        // At density 1.5 the first column is 180 px wide and each data column is 225 px.
        return Math.round((column == -1 ? 120 : 150) * density);
    }

    @Override
    public int getHeight(int row) {
        // At density 3.0 the header row is 210 px, a data row is 165 px and the spacer row is 0
        // px.
        return Math.round((row == -1 ? 70 : (isFamily(row) ? 0 : 55)) * density);
    }

    @Override
    public int getItemViewType(int row, int column) {
        // Corner first, then the header row, then spacers. Only non-spacer rows reach the column
        // -1 test.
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
     * While newRow is positive, it loses group size plus one, and landing exactly on zero marks a
     * spacer. Row 0 is a spacer, and row 4 becomes 4-10 = -6, which is data.
     */
    private boolean isFamily(int row) {
        int newRow = row;

        for (int i = 0; newRow > 0; ++i) {
            newRow -= familys[i].size() + 1;
        }


        return newRow == 0;
    }

    /**
     * The loop continues through zero, so i overshoots by one and i-1 gives the row's group. For
     * example, row 0 gives -10 and returns familys[0].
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
     * Row 1 gives 1-10 = -9, plus size 9 gives index 0 (ASHA Bari Majhwan). Row 9 gives -1+9 = 8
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
        // One spacer row plus nine entries. A count of 11 would send row 10 past familys[0] and
        // throw.
        return 10;
    }

    @Override
    public int getViewTypeCount() {
        // One per type 0..4.
        return 5;
    }
}
