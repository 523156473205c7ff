/*
 * Pairs a Drawable with a name string, set either through the two-argument constructor or through
 * the setters after the empty constructor.
 */
package com.elsazo.my_pet_albania.items;

import android.graphics.drawable.Drawable;

public class ItemLanguages {
    private Drawable drawableLanguage;
    private String name;


    /**
     * Leaves both fields null until the setters are called, so getIvLanguage and getName may
     * return null.
     */
    public ItemLanguages() {
    }

    public ItemLanguages(Drawable drawableLanguage, String name) {
        this.drawableLanguage = drawableLanguage;
        this.name = name;
    }

    /**
     * Returns the stored Drawable reference itself, not a copy.
     */
    public Drawable getIvLanguage() {
        return drawableLanguage;
    }

    public void setIvLanguage(Drawable drawableLanguage) {
        this.drawableLanguage = drawableLanguage;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
