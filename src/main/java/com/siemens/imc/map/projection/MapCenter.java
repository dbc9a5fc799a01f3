package com.siemens.imc.map.projection;

/** A world pixel at the current zoom level, changed in place. */
public class MapCenter {
    private double x;
    private double y;

    public MapCenter(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }
}
