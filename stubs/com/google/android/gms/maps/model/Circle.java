// Stand-in for Google Maps' Circle: a circle drawn on a map; remove() takes it off that map.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {

    private final CircleOptions options;
    private final List<Circle> shown;

    /** shown: the list of circles of the map this circle is on. */
    public Circle(CircleOptions options, List<Circle> shown) {
        this.options = options;
        this.shown = shown;
    }

    public void remove() {
        shown.remove(this);
    }

    public LatLng getCenter() {
        return options.getCenter();
    }

    public double getRadius() {
        return options.getRadius();
    }
}
