// Stand-in for the chart library lecho.lib.hellocharts, in the modified form this app calls.
package lecho.lib.hellocharts.model;

import java.util.List;

public class LineChartData {
    private final List<Line> lines;
    private Axis axisXTop, axisXBottom, axisYRight;
    private Background backgroundLine;

    public LineChartData(List<Line> lines) { this.lines = lines; }

    public List<Line> getLines() { return lines; }

    public Axis getAxisXTop() { return axisXTop; }

    public void setAxisXTop(Axis axis) { axisXTop = axis; }

    public Axis getAxisXBottom() { return axisXBottom; }

    public void setAxisXBottom(Axis axis) { axisXBottom = axis; }

    public Axis getAxisYRight() { return axisYRight; }

    public void setAxisYRight(Axis axis) { axisYRight = axis; }

    public Background getBackgroundLine() { return backgroundLine; }

    public void setBackgroundLine(Background background) { backgroundLine = background; }

    /** Moves every targeted point the given fraction (0..1) of the way to its target. */
    public void update(float fraction) {
        for (Line line : lines) for (PointValue p : line.getValues()) p.update(fraction);
    }

    /** Puts every targeted point exactly on its target. */
    public void finish() {
        for (Line line : lines) for (PointValue p : line.getValues()) p.finish();
    }
}
