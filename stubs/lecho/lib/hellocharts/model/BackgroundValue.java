// Stand-in for the chart library lecho.lib.hellocharts, in the modified form this app calls.
package lecho.lib.hellocharts.model;

/** A band of the chart background that ends at x. */
public class BackgroundValue {
    private final float x;
    private String label = "";
    private int color;

    public BackgroundValue(float x) { this.x = x; }

    public float getX() { return x; }

    public String getLabel() { return label; }

    public int getColor() { return color; }

    public BackgroundValue setLabel(String label) { this.label = label; return this; }

    public BackgroundValue setColor(int color) { this.color = color; return this; }
}
