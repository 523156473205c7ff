/*
 * Holds two int counters, allRollovers and todayRollovers, that start at zero and are replaced
 * whole by the setters. Nothing here links the two or adds to either.
 */
package com.elsazo.my_pet_albania.items;

public class RollNumber {
    private int allRollovers = 0;
    private int todayRollovers = 0;

    /**
     * Leaves both counters at zero.
     */
    public RollNumber() {

    }

    public RollNumber(int allRollovers, int todayRollovers) {
        this.allRollovers = allRollovers;
        this.todayRollovers = todayRollovers;
    }

    public int getAllRollovers() {
        return allRollovers;
    }

    public void setAllRollovers(int allRollovers) {
        this.allRollovers = allRollovers;
    }

    public int getTodayRollovers() {
        return todayRollovers;
    }

    public void setTodayRollovers(int todayRollovers) {
        this.todayRollovers = todayRollovers;
    }
}
