/*
 * Holds a touch position as fixed integer coordinates plus adjustable float offsets.
 */
package inapp;

public final class TouchPoint {
    public final int x;
    public final int y;
    public float offsetX;
    public float offsetY;

    public TouchPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
