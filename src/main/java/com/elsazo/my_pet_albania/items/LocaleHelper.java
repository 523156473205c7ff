package com.elsazo.my_pet_albania.items;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Gives activities a base context in the chosen app language ("EN", "SQ", any case).
 */
public class LocaleHelper {

    public static Context wrap(Context base, String lang) {
        if (lang == null || lang.isEmpty())
            return base;
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration(base.getResources().getConfiguration());
        config.setLocale(locale);
        return base.createConfigurationContext(config);
    }
}
