/*
 * Mutable pair of float screen coordinates; the int constructor widens its arguments, and toString
 * prints x/y, e.g. 3.0/4.5.
 */
package com.siemens.imc.map.projection;

public class ScreenPoint {
    private float x;
    private float y;

    public ScreenPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public ScreenPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    @Override
    public String toString() {
        return x + "/" + y;
    }
}
