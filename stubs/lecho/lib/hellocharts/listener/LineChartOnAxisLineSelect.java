// Stand-in for the chart library lecho.lib.hellocharts, in the modified form this app calls.
package lecho.lib.hellocharts.listener;

import lecho.lib.hellocharts.model.AxisValue;

public interface LineChartOnAxisLineSelect {
    void onValueDeselected();

    void onAxisLineSelected(int lineIndex, int pointIndex, AxisValue value);
}
