package com.elsazo.my_pet_albania.items;

/**
 * One point of a day's path: when it was taken ("yyyy-MM-dd HH:mm:ss"), where, and how ("GPS"/"GPRS").
 */
public class ItemPath {
    private String takenAt = "";
    private double latitude = 0;
    private double longitude = 0;
    private String type = "";

    public String getTakenAt() {
        return takenAt;
    }

    public void setTakenAt(String takenAt) {
        this.takenAt = takenAt;
    }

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
