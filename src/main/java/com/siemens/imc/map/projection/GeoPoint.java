/*
 * Serializable geographic position whose values never change after construction; both constructors
 * take longitude before latitude, and altitude defaults to zero.
 */
package com.siemens.imc.map.projection;

import java.io.Serializable;
import java.util.Locale;

public class GeoPoint implements Serializable {
    private double latitude;
    private double longitude;
    private float altitude;


    public GeoPoint(double longitude, double latitude)
    {
        this.latitude = latitude;
        this.longitude = longitude;
        altitude = 0;
    }


    public GeoPoint(double longitude, double latitude, float altitude)
    {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
    }

    public double getLatitude() {
        return latitude;
    }


    public double getLongitude() {
        return longitude;
    }

    public float getAltitude() {
        return altitude;
    }

    /**
     * Latitude comes first, with seven decimals and a dot in every locale, e.g. longitude 11.5 and
     * latitude 48.1 print 48.1000000/11.5000000. A non-zero altitude such as 520 is appended
     * directly, giving 48.1000000/11.5000000520.0.
     */
    @Override
    public String toString() {
        if (altitude == 0) {
            return String.format(Locale.US, "%.07f", latitude) + "/" +
                    String.format(Locale.US, "%.07f", longitude);
        } else {
            return String.format(Locale.US, "%.07f", latitude) + "/" +
                    String.format(Locale.US, "%.07f", longitude) + altitude;
        }
    }
}
