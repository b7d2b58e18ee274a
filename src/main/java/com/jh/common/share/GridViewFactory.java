package com.jh.common.share;

import android.content.Context;
import android.widget.GridView;
import android.widget.LinearLayout;

/**
 * Makes the grid that lists the share targets.
 */
public class GridViewFactory {

    /**
     * The grid shows all its rows: the panel grows with its targets instead of scrolling inside
     * the page. Every share type uses the same grid.
     */
    public static GridView getGridView(Context context, int shareType) {
        GridView gridView = new GridView(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // A huge AT_MOST height makes the grid measure every row, so its height is the sum
                // of its rows. The >> 2 keeps the size within the spec's 30 size bits, which
                // Integer.MAX_VALUE would overflow.
                super.onMeasure(widthMeasureSpec,
                        MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
            }
        };
        // These params assume the grid is added to a LinearLayout.
        gridView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        return gridView;
    }
}
