package com.app.tbmukt.component;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Even spacing for a grid of spanCount columns: every column gets the same width and the gap
 * between two neighbouring items is spacing pixels. With includeEdge the outer edges get the
 * spacing too; without it items touch the edges of the list.
 */
public class SpacesGridItemDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private int spacing;
    private boolean includeEdge;

    public SpacesGridItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Example with spanCount 3 and spacing 30, includeEdge: the left/right pairs are 30/10,
        // 20/20 and 10/30, so each gap is 10 + 20 = 30. Without the edge they are 0/20, 10/10 and
        // 20/0.
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;
        // Each column gives up the same total width: left + right is spacing * (spanCount +/- 1)
        // / spanCount, shared so that neighbours add up to one spacing.
        if (includeEdge) {
            outRect.left = spacing - column * spacing / spanCount;
            // The two sides share the truncated term (column + 1) * spacing / spanCount.
            // Neighbours still add up to exactly spacing when it does not divide evenly.
            outRect.right = (column + 1) * spacing / spanCount;
            // Only the first row gets a top edge; every row gets spacing below.
            if (position < spanCount) {
                outRect.top = spacing;
            }
            outRect.bottom = spacing;
        } else {
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            // Every row but the first gets the gap above it, so the top edge stays flush.
            if (position >= spanCount) {
                outRect.top = spacing;
            }
        }
    }
}
