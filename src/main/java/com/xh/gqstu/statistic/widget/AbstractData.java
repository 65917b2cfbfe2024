package com.xh.gqstu.statistic.widget;

/**
 * A point of {@link ChartWidget}. Points sort by x, y or the second y value, whichever
 * {@link #setCompareMode} last chose (the chart switches it before each sort).
 */
public abstract class AbstractData implements Comparable<AbstractData> {

    public enum CompareMode {X, Y, SECVALUE}

    private static CompareMode compareMode = CompareMode.X;

    public static void setCompareMode(CompareMode mode) {
        compareMode = mode;
    }

    public abstract int getXValue();

    public abstract float getYValue();

    public abstract float getSecYValue();

    public abstract String getXDes();

    public abstract String getYDes();

    public abstract boolean isRedo();

    public abstract int compareX(AbstractData o);

    public abstract int compareY(AbstractData o);

    public abstract int compareSecValue(AbstractData o);

    @Override
    public int compareTo(AbstractData o) {
        switch (compareMode) {
            case Y:
                return compareY(o);
            case SECVALUE:
                return compareSecValue(o);
            default:
                return compareX(o);
        }
    }
}
