/*
 * Holds three mutable settings values with plain getters and setters and no validation, so any
 * string or int a caller passes is stored as is.
 */
package com.elsazo.my_pet_albania.items;

public class Dnd {
    /**
     * Defaults to seven zero characters; setDaysActive does not check the length or characters of
     * a new value.
     */
    private String daysActive = "0000000";
    private String timeActive = "";

    private int status = 0;

    public String getDaysActive() {
        return daysActive;
    }

    public void setDaysActive(String daysActive) {
        this.daysActive = daysActive;
    }

    public String getTimeActive() {
        return timeActive;
    }

    public void setTimeActive(String timeActive) {
        this.timeActive = timeActive;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
