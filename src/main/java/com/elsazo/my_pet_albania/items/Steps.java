/*
 * Holds two package-private int counts that start at zero. The setters overwrite them, and nothing
 * here keeps todaySteps below allSteps or adds to either.
 */
package com.elsazo.my_pet_albania.items;

public class Steps {
    int allSteps = 0;
    int todaySteps = 0;

    public Steps() {
    }

    public Steps(int allSteps, int todaySteps) {
        this.allSteps = allSteps;
        this.todaySteps = todaySteps;
    }

    public int getAllSteps() {
        return allSteps;
    }

    public void setAllSteps(int allSteps) {
        this.allSteps = allSteps;
    }

    public int getTodaySteps() {
        return todaySteps;
    }

    public void setTodaySteps(int todaySteps) {
        this.todaySteps = todaySteps;
    }
}
