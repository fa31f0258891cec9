// Stand-in for the chart library lecho.lib.hellocharts, in the modified form this app calls.
package lecho.lib.hellocharts.model;

/** A point that can be moved towards a target by the chart's data animation. */
public class PointValue {
    private float x, y;
    private float originX, originY, diffX, diffY;

    public PointValue(float x, float y) {
        this.x = originX = x;
        this.y = originY = y;
    }

    public float getX() { return x; }

    public float getY() { return y; }

    public PointValue setTarget(float targetX, float targetY) {
        originX = x;
        originY = y;
        diffX = targetX - x;
        diffY = targetY - y;
        return this;
    }

    /** Puts the point at the given fraction (0..1) of the way from its origin to its target. */
    void update(float fraction) {
        x = originX + diffX * fraction;
        y = originY + diffY * fraction;
    }

    /** Puts the point exactly on its target, which becomes its new resting value. */
    void finish() {
        x = originX = originX + diffX;
        y = originY = originY + diffY;
        diffX = diffY = 0;
    }
}
