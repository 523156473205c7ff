/*
 * Holds this app's custom permission names as string constants.
 */
package com.elsazo.my_pet_albania;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.elsazo.my_pet_albania.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "com.elsazo.my_pet_albania.permission.MAPS_RECEIVE";
    }
}
