package com.elsazo.my_pet_albania.items;

import java.util.HashMap;
import java.util.Map;

/**
 * A month of the moves history: its total, and each day's moves keyed by day of month without a
 * leading zero ("1".."31"). Callers fill the days map returned by getDays.
 */
public class MonthData {
    private int totalMoves = 0;
    private int year = 0;
    private int month = 0;
    private Map<String, ItemMoves> days = new HashMap<String, ItemMoves>();

    public int getTotalMoves() {
        return totalMoves;
    }

    public void setTotalMoves(int totalMoves) {
        this.totalMoves = totalMoves;
    }

    public Map<String, ItemMoves> getDays() {
        return days;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    /**
     * 1 to 12.
     */
    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }
}
