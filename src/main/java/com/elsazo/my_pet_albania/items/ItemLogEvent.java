package com.elsazo.my_pet_albania.items;

/**
 * One event of the watch's event log: the event name and its "yyyy-MM-dd HH:mm:ss" time.
 */
public class ItemLogEvent {
    private String type;
    private String date;

    public ItemLogEvent(String type, String date) {
        this.type = type;
        this.date = date;
    }

    public String getType() {
        return type;
    }

    public String getDate() {
        return date;
    }
}
