/*
 * Serializable record of one municipality: numeric id, name, slug, coordinates as doubles, a
 * second pair of coordinates as strings, and a selected flag. Slug and the string coordinates can
 * be set here but have no getters in this class.
 */
package com.telratra.planalto_cesaredas.database.entities;

import java.io.Serializable;

public class MunicipioDBEntity implements Serializable {

    private int municipioID;
    private String name;
    private String slug;
    /**
     * The double coordinates and the string ones are separate fields with separate setters;
     * nothing here keeps one pair in step with the other.
     */
    private double latitude;
    private double longitude;
    private String showLatitude;
    private String showLongitude;
    private boolean selected;

    public int getMunicipioID() {
        return municipioID;
    }

    public void setMunicipioID(int municipioID) {
        this.municipioID = municipioID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setShowLatitude(String showLatitude) {
        this.showLatitude = showLatitude;
    }

    public void setShowLongitude(String showLongitude) {
        this.showLongitude = showLongitude;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
