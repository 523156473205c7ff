package com.elsazo.my_pet_albania.items;

/**
 * One point of a day's path: a position with the time it was taken ("yyyy-MM-dd HH:mm:ss").
 */
public class ItemPath extends Position {
    private String takenAt = "";

    public String getTakenAt() {
        return takenAt;
    }

    public void setTakenAt(String takenAt) {
        this.takenAt = takenAt;
    }
}
