/*
 * Adds a divider drawable between the items of a RecyclerView laid out by a LinearLayoutManager,
 * in either orientation. getItemOffsets reserves the divider's intrinsic height (vertical) or
 * width (horizontal) before every item except adapter position 0, and onDrawOver paints the
 * divider into that reserved gap after the items are drawn. A null divider disables both, and any
 * other layout manager makes getOrientation throw IllegalStateException.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ListDividerDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;

    public ListDividerDecoration(Drawable divider) {
        this.divider = divider;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // Position 0 gets no gap, and neither does a view with no adapter position (-1).
        if (divider == null || parent.getChildAdapterPosition(view) < 1) {
            return;
        }

        if (getOrientation(parent) == LinearLayoutManager.VERTICAL) {
            outRect.top = divider.getIntrinsicHeight();
        } else {
            outRect.left = divider.getIntrinsicWidth();
        }
    }


    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        if (divider == null) {
            super.onDrawOver(c, parent, state);
            return;
        }

        //Calculate bound boundaries
        if (getOrientation(parent) == LinearLayoutManager.VERTICAL) {
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();

            final int childCount = parent.getChildCount();
            // Starts at child index 1, so the first attached child never gets a divider drawn
            // above it, even when it is not adapter position 0.
            for (int i = 1; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                final int height = divider.getIntrinsicHeight();

                // The divider ends at the child's outer edge, above its top margin.
                final int top = child.getTop() - params.topMargin - height;
                final int bottom = top + height;
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);

            }
        } else {
            int top = parent.getPaddingTop();
            int bottom = parent.getHeight() - parent.getPaddingBottom();

            final int childCount = parent.getChildCount();
            for (int i = 1; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                final int width = divider.getIntrinsicWidth();

                // Mirrors the vertical case: the divider ends at the child's left edge, just
                // outside its left margin.
                final int left = child.getLeft() - params.leftMargin - width;
                final int right = left + width;
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }

    /**
     * Any layout manager other than LinearLayoutManager (or its subclasses) is rejected here,
     * which also stops both callbacks.
     */
    private int getOrientation(RecyclerView layout) {
        if (layout.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) layout.getLayoutManager();
            return layoutManager.getOrientation();
        } else {
            throw new IllegalStateException(
                    "DividerItemDecoration can only be used with a LinearLayoutManager.");
        }
    }
}
