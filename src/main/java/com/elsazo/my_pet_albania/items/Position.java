/*
 * A plain holder of a coordinate pair and its source type, extended by ItemPath to add a time.
 * Both coordinates start at 0, so a position that was never set reads as (0, 0).
 */
package com.elsazo.my_pet_albania.items;

public class Position {
    private double latitude = 0;
    private double longitude = 0;
    /**
     * "GPS" or "GPRS" as sent by the server; "" until set, never null.
     */
    private String type = "";

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
