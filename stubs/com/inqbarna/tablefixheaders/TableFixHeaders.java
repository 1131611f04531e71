// Stand-in for TableFixHeaders: a ViewGroup that lays out its adapter's cells on a grid of the
// adapter's widths and heights, with the header row (row -1) and header column (column -1) fixed
// while the body is dragged. Every cell's view is made once when the adapter is set.
package com.inqbarna.tablefixheaders;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;

public class TableFixHeaders extends ViewGroup {

    private BaseTableAdapter adapter;
    // Index 0 is the header; index i + 1 is column (or row) i. The starts are running sums.
    private int[] widths = new int[0];
    private int[] heights = new int[0];
    private int[] lefts = new int[0];
    private int[] tops = new int[0];
    private View[][] cells = new View[0][0];
    private int offsetX;
    private int offsetY;
    private float lastX;
    private float lastY;
    private final int touchSlop;

    public TableFixHeaders(Context context) {
        this(context, null);
    }

    public TableFixHeaders(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public BaseTableAdapter getAdapter() {
        return adapter;
    }

    /**
     * Unlike the library, which recycles views and builds only the visible cells, this stub builds
     * every cell at once with a null convertView and never asks getItemViewType. It also watches
     * no data changes, so the table only shows new adapter data after setAdapter is called again.
     */
    public void setAdapter(BaseTableAdapter adapter) {
        this.adapter = adapter;
        removeAllViews();
        offsetX = 0;
        offsetY = 0;
        int rows = adapter == null ? 0 : adapter.getRowCount();
        int columns = adapter == null ? 0 : adapter.getColumnCount();
        widths = new int[adapter == null ? 0 : columns + 1];
        heights = new int[adapter == null ? 0 : rows + 1];
        lefts = new int[widths.length + 1];
        tops = new int[heights.length + 1];
        for (int i = 0; i < widths.length; i++) {
            widths[i] = adapter.getWidth(i - 1);
            lefts[i + 1] = lefts[i] + widths[i];
        }
        for (int i = 0; i < heights.length; i++) {
            heights[i] = adapter.getHeight(i - 1);
            tops[i + 1] = tops[i] + heights[i];
        }
        cells = new View[heights.length][widths.length];
        if (adapter != null) {
            // Added body first, then the headers, then the corner, so that each draws over the
            // cells that scroll under it.
            for (int row = 0; row < rows; row++) {
                for (int column = 0; column < columns; column++) {
                    addCell(row, column);
                }
            }
            for (int row = 0; row < rows; row++) {
                addCell(row, -1);
            }
            for (int column = 0; column < columns; column++) {
                addCell(-1, column);
            }
            addCell(-1, -1);
        }
        requestLayout();
        invalidate();
    }

    private void addCell(int row, int column) {
        View view = adapter.getView(row, column, null, this);
        cells[row + 1][column + 1] = view;
        addView(view);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int r = 0; r < heights.length; r++) {
            for (int c = 0; c < widths.length; c++) {
                cells[r][c].measure(MeasureSpec.makeMeasureSpec(widths[c], MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(heights[r], MeasureSpec.EXACTLY));
            }
        }
        setMeasuredDimension(resolveSize(lefts[lefts.length - 1], widthMeasureSpec),
                resolveSize(tops[tops.length - 1], heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        offsetX = clamp(offsetX, lefts[lefts.length - 1] - (r - l));
        offsetY = clamp(offsetY, tops[tops.length - 1] - (b - t));
        for (int row = 0; row < heights.length; row++) {
            int top = row == 0 ? 0 : tops[row] - offsetY;
            for (int column = 0; column < widths.length; column++) {
                int left = column == 0 ? 0 : lefts[column] - offsetX;
                cells[row][column].layout(left, top, left + widths[column], top + heights[row]);
            }
        }
    }

    private static int clamp(int offset, int max) {
        return Math.max(0, Math.min(offset, max));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Taps go to the cells; a drag past the touch slop scrolls the table.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                return false;
            case MotionEvent.ACTION_MOVE:
                return Math.abs(event.getX() - lastX) > touchSlop || Math.abs(event.getY() - lastY) > touchSlop;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                offsetX += Math.round(lastX - event.getX());
                offsetY += Math.round(lastY - event.getY());
                lastX = event.getX();
                lastY = event.getY();
                onLayout(false, getLeft(), getTop(), getRight(), getBottom());
                invalidate();
                return true;
            default:
                return true;
        }
    }
}
