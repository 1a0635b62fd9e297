/* Stand-in for ArcLayout's Arc enum (ArcLayout is not served): where the arc's centre sits and which angles it spans, in degrees clockwise from the right. */
package unnamed;

public enum ArcPosition {
    CENTER(0.5f, 0.5f, 0, 360),
    LEFT(0f, 0.5f, 270, 180),
    TOP_LEFT(0f, 0f, 0, 90),
    TOP(0.5f, 0f, 0, 180),
    TOP_RIGHT(1f, 0f, 90, 90),
    RIGHT(1f, 0.5f, 90, 180),
    BOTTOM_RIGHT(1f, 1f, 180, 90),
    BOTTOM(0.5f, 1f, 180, 180),
    BOTTOM_LEFT(0f, 1f, 270, 90);

    public final float originX;
    public final float originY;
    public final int startAngle;
    public final int sweepAngle;

    ArcPosition(float originX, float originY, int startAngle, int sweepAngle) {
        this.originX = originX;
        this.originY = originY;
        this.startAngle = startAngle;
        this.sweepAngle = sweepAngle;
    }

    /** The layout's extent along one axis for an arc of this radius. */
    public int width(int radius) {
        return originX == 0.5f ? radius * 2 : radius;
    }

    public int height(int radius) {
        return originY == 0.5f ? radius * 2 : radius;
    }
}
