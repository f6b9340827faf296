package valmerel.litecleaner.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows one hint picture at the view's width (keeping its aspect ratio), shifted left by the
 * movingStart fraction of the width, so animating movingStart (e.g. an ObjectAnimator on
 * "movingStart" from 1 to 0) slides the picture in.
 */
public class AccessibilityDialogAnimationView extends View {

    private Drawable drawable;
    private float movingStart;

    public AccessibilityDialogAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawable(int resId) {
        drawable = ContextCompat.getDrawable(getContext(), resId);
        invalidate();
    }

    public void setMovingStart(float movingStart) {
        this.movingStart = movingStart;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawable == null) {
            return;
        }
        int width = getWidth();
        // Multiplying before dividing keeps integer precision: a 400×300 picture at width 800 gets
        // height 600. A drawable with no intrinsic size fills the view's height.
        int height = drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
                ? width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth() : getHeight();
        // 1 puts the picture one full width to the left, out of view, and 0 at the left edge. 0.5
        // at width 800 gives -400.
        int left = Math.round(-movingStart * width);
        drawable.setBounds(left, 0, left + width, height);
        drawable.draw(canvas);
    }
}
