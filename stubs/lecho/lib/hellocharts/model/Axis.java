// Stand-in for the chart library lecho.lib.hellocharts, in the modified form this app calls.
package lecho.lib.hellocharts.model;

import java.util.List;

public class Axis {
    private final List<AxisValue> values;
    private boolean hasLines;
    private int maxLabelChars = 3;
    private boolean hasSeparationLine = true;
    private int textColor = 0xFFAAAAAA;

    public Axis(List<AxisValue> values) { this.values = values; }

    public List<AxisValue> getValues() { return values; }

    public boolean hasLines() { return hasLines; }

    public int getTextColor() { return textColor; }

    public Axis setHasLines(boolean hasLines) { this.hasLines = hasLines; return this; }

    /**
     * This value is only stored, and nothing here reads it, whereas hellocharts sizes the axis
     * labels by it.
     */
    public Axis setMaxLabelChars(int maxLabelChars) { this.maxLabelChars = maxLabelChars; return this; }

    public Axis setHasSeparationLine(boolean hasSeparationLine) { this.hasSeparationLine = hasSeparationLine; return this; }

    public Axis setTextColor(int textColor) { this.textColor = textColor; return this; }
}
