package com.elsazo.my_pet_albania.items;

/**
 * One row of the settings list: its title, icon drawable and the id the click handler switches on.
 */
public class ItemSettings {
    private String name;
    private int image;
    private int id;

    public ItemSettings(String name, int image, int id) {
        this.name = name;
        this.image = image;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public int getImage() {
        return image;
    }

    public int getId() {
        return id;
    }
}
