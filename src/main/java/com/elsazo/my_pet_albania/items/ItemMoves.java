/*
 * Holds a day string, a total count and a map from integer keys to integer counts. The fields are
 * package-private, so code in the same package can read or change them without the accessors.
 */
package com.elsazo.my_pet_albania.items;

import java.util.HashMap;

public class ItemMoves {
    String day = "";
    int totalMoves = 0;
    /**
     * Neither constructor creates this map, so it stays null until setMovesByHours is called.
     */
    HashMap<Integer, Integer> movesByHours;


    public ItemMoves() {
    }

    public ItemMoves(String day, int totalMoves) {
        this.day = day;
        this.totalMoves = totalMoves;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public int getTotalMoves() {
        return totalMoves;
    }

    public void setTotalMoves(int totalMoves) {
        this.totalMoves = totalMoves;
    }

    /**
     * Returns the same map instance that was set, so changes made through it are seen by this
     * object.
     */
    public HashMap<Integer, Integer> getMovesByHours() {
        return movesByHours;
    }

    public void setMovesByHours(HashMap<Integer, Integer> movesByHours) {
        this.movesByHours = movesByHours;
    }
}
