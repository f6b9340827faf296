package valmerel.litecleaner.models;

/**
 * One coloured part of the CustomSeekBar chart.
 */
public class ChartSegment {

    /** Share of the bar, in percent. */
    public float percent;
    /**
     * An ARGB colour as passed to Paint.setColor. The percents need not add up to 100, because the
     * bar scales by their total.
     */
    public int color;
}
