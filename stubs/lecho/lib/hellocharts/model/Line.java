// Stand-in for the chart library lecho.lib.hellocharts, in the modified form this app calls.
package lecho.lib.hellocharts.model;

import java.util.List;

public class Line {
    private final List<PointValue> values;
    private int color;
    private boolean cubic;
    private int pointRadius;

    public Line(List<PointValue> values) { this.values = values; }

    public List<PointValue> getValues() { return values; }

    public int getColor() { return color; }

    public Line setColor(int color) { this.color = color; return this; }

    /**
     * This value is only stored, so segments stay straight, whereas hellocharts draws a smooth
     * curve.
     */
    public Line setCubic(boolean cubic) { this.cubic = cubic; return this; }

    public Line setPointRadius(int pointRadius) { this.pointRadius = pointRadius; return this; }
}
