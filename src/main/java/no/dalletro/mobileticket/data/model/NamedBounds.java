package no.dalletro.mobileticket.data.model;

import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Class representing a bounding area, both geographically and by
 * name
 */
public class NamedBounds {
    public String name;
    public LatLngBounds bounds;

    /**
     * Keeps both references as they are passed, with no copy and no null check.
     */
    public NamedBounds(String name, LatLngBounds bounds) {
        this.name = name;
        this.bounds = bounds;
    }
}
