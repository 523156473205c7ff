package com.elsazo.my_pet_albania;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;

/**
 * Replaces one of Typeface's static default fonts (e.g. "MONOSPACE", "SERIF") with a font from the
 * app's assets, so views asking for that family get the app font.
 */
public class TypeFaceUtil {

    public static void setDefaultFont(Context context, String typefaceFieldName, String assetPath) {
        try {
            Typeface font = Typeface.createFromAsset(context.getAssets(), assetPath);
            Field field = Typeface.class.getDeclaredField(typefaceFieldName);
            field.setAccessible(true);
            field.set(null, font);
        } catch (Exception e) {
            Log.e("TypeFaceUtil", "Can not set font " + assetPath + " as " + typefaceFieldName);
        }
    }
}
