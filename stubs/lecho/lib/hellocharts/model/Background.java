// Stand-in for the chart library lecho.lib.hellocharts, in the modified form this app calls.
package lecho.lib.hellocharts.model;

import java.util.List;

public class Background {
    private final List<BackgroundValue> values;
    private int textColor = 0xFFAAAAAA;

    public Background(List<BackgroundValue> values) { this.values = values; }

    public List<BackgroundValue> getValues() { return values; }

    public int getTextColor() { return textColor; }

    public Background setTextColor(int textColor) { this.textColor = textColor; return this; }
}
