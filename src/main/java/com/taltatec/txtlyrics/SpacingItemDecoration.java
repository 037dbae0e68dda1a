/*
 * Converts a dp spacing to pixels once, then gives every item the same inset on all four sides.
 */
package com.taltatec.txtlyrics;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spacing around each item of a grid: half of it on every side, so neighbours are a full spacing
 * apart.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int halfSpacing;

    public SpacingItemDecoration(Context context, float spacingDp) {
        // Example: 4 dp at density 3 is 12 pixels, so each side gets 6; an odd total is rounded.
        halfSpacing = Math.round(spacingDp * context.getResources().getDisplayMetrics().density / 2);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The outer edges get only half a spacing between the item and the list border.
        outRect.set(halfSpacing, halfSpacing, halfSpacing, halfSpacing);
    }
}
