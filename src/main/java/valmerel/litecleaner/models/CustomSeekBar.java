package valmerel.litecleaner.models;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.SeekBar;

import java.util.ArrayList;

/**
 * A SeekBar drawn as a bar chart: its segments side by side, each as wide as its share of the
 * segments' total. Without segments it draws as a plain SeekBar.
 */
public class CustomSeekBar extends SeekBar {

    private ArrayList<ChartSegment> segments;
    private final Paint paint = new Paint();

    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSegments(ArrayList<ChartSegment> segments) {
        this.segments = segments;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        if (segments == null) {
            super.onDraw(canvas);
            return;
        }
        float total = 0;
        for (ChartSegment segment : segments) {
            // Negative shares count as 0, so they take no width and do not shrink the others.
            total += Math.max(0, segment.percent);
        }
        // When every share is zero or negative, nothing is drawn, not even the plain bar, and the
        // division below never divides by zero.
        if (total <= 0) {
            return;
        }
        float left = getPaddingLeft();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        for (ChartSegment segment : segments) {
            // Each segment starts where the previous one ended. Example: shares 30 and 10 across
            // 400 px give 300 px and 100 px.
            float right = left + width * Math.max(0, segment.percent) / total;
            paint.setColor(segment.color);
            canvas.drawRect(left, getPaddingTop(), right, getHeight() - getPaddingBottom(), paint);
            left = right;
        }
    }
}
