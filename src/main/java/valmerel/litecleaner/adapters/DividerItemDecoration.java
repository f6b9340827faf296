/*
 * Draws the theme's list divider drawable between RecyclerView rows or columns. getItemOffsets
 * reserves a gap after each child: below it in vertical mode, or to its right in horizontal mode.
 * The gap is sized to the drawable's intrinsic height or width. onDrawOver then paints the
 * drawable into that gap, on top of the children already drawn.
 */
package valmerel.litecleaner.adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    private Drawable divider;
    private int orientation;

    public DividerItemDecoration(Context context, int orientation)
    {
        // Reads android:listDivider from the context's theme. ATTRS holds only that attribute,
        // hence index 0, and the TypedArray is recycled once it has been read.
        final TypedArray style = context.obtainStyledAttributes(ATTRS);
        divider = style.getDrawable(0);
        style.recycle();

        setOrientation(orientation);
    }

    public void setOrientation(int orientation)
    {
        // Only LinearLayoutManager.HORIZONTAL or VERTICAL is accepted; any other value throws,
        // including when it comes from the constructor.
        if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL)
        {
            throw new IllegalArgumentException("invalid orientation");
        }

        this.orientation = orientation;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {

        if (orientation == LinearLayoutManager.VERTICAL)
        {
            drawVertical(c, parent);
        }

        else
        {
            drawHorizontal(c, parent);
        }
    }

    public void drawVertical(Canvas c, RecyclerView parent) {

        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();

        // Every attached child, the last one included, gets a divider after it.
        for(int i = 0; i < childCount; i++)
        {
            final View child = parent.getChildAt(i);

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // Example: a child with bottom 100 and bottomMargin 4, and a divider 2 px high, gets
            // bounds from 104 to 106, spanning the parent's width inside its left and right
            // padding.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }

    }


    public void drawHorizontal(Canvas c, RecyclerView parent)
    {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();

        for(int i = 0; i < childCount; i++)
        {
            final View child = parent.getChildAt(i);

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            final int left = child.getRight() + params.rightMargin;

            // Width is the intrinsic width, the space getItemOffsets reserves.
            final int right = left + divider.getIntrinsicWidth();

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }


    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        if(orientation == LinearLayoutManager.VERTICAL)
        {
            // Offsets apply to every item alike, matching the draw loop that paints one divider
            // per child.
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        }

        else
        {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }
}
