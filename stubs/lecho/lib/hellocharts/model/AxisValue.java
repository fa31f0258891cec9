// Stand-in for the chart library lecho.lib.hellocharts, in the modified form this app calls.
package lecho.lib.hellocharts.model;

/**
 * Holds an axis mark's fixed value, label, selection and tags; most setters return this for
 * chaining.
 */
public class AxisValue {
    private final float value;
    private String label = "";
    private int strokeWidth = 1;
    private boolean select;
    private Object[] tags;
    private int labelColor;

    public AxisValue(float value) { this.value = value; }

    public float getValue() { return value; }

    public String getLabel() { return label; }

    public AxisValue setLabel(String label) { this.label = label; return this; }

    public AxisValue setStrokeWidth(int strokeWidth) { this.strokeWidth = strokeWidth; return this; }

    public boolean isSelect() { return select; }

    public AxisValue setSelect(boolean select) { this.select = select; return this; }

    public AxisValue setLabelColor(int labelColor) { this.labelColor = labelColor; return this; }

    public Object[] getTags() { return tags; }

    public void setTags(Object[] tags) { this.tags = tags; }

    public void setTags(Object first, Object second) { tags = new Object[] {first, second}; }
}
