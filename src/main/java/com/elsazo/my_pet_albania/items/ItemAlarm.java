/*
 * Holds seven independent int flags, one for each weekday from Monday to Sunday, and each starts
 * at 0 so a new object has no day active. The setters store whatever int they are given, with no
 * check that it is 0 or 1, so readers should compare against 1 and not against any other non-zero
 * value.
 */
package com.elsazo.my_pet_albania.items;

/**
 * Do-not-disturb days, one flag per weekday: 1 active, 0 not.
 */
public class ItemAlarm {
    private int mon = 0;
    private int tue = 0;
    private int wed = 0;
    private int thu = 0;
    private int fri = 0;
    private int sat = 0;
    private int sun = 0;

    public int getMon() {
        return mon;
    }

    public void setMon(int mon) {
        this.mon = mon;
    }

    public int getTue() {
        return tue;
    }

    public void setTue(int tue) {
        this.tue = tue;
    }

    public int getWed() {
        return wed;
    }

    public void setWed(int wed) {
        this.wed = wed;
    }

    public int getThu() {
        return thu;
    }

    public void setThu(int thu) {
        this.thu = thu;
    }

    public int getFri() {
        return fri;
    }

    public void setFri(int fri) {
        this.fri = fri;
    }

    public int getSat() {
        return sat;
    }

    public void setSat(int sat) {
        this.sat = sat;
    }

    public int getSun() {
        return sun;
    }

    public void setSun(int sun) {
        this.sun = sun;
    }
}
