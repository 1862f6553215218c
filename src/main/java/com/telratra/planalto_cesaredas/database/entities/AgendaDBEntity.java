/*
 * Holds one agenda event as a mutable bean. It stores the event's identity, title and HTML body,
 * and its start and end, each as a date string, an hour string and an integer timestamp. It also
 * keeps contact details, an address, coordinates in text and numeric form, the municipality,
 * images, a category list, a checksum and two flags. Grouped setters copy whole nested
 * PostsTOMIServicesEntity objects in one call, while per-field setters write the same fields one
 * at a time, so whichever call runs last wins. getTextToShare flattens the stored values into
 * plain text.
 */
package com.telratra.planalto_cesaredas.database.entities;

import android.text.Html;

import com.telratra.planalto_cesaredas.services.entities.PostsTOMIServicesEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;

/**
 * Every field is non-transient, so the whole state is part of the serialized form, including the
 * image and category lists.
 */
public class AgendaDBEntity implements Serializable {

    private int agendaID;
    private String title;
    private String content;
    private String startDate;
    private String startHour;
    /**
     * Independent of startDate and startHour: nothing here keeps the three consistent, so changing
     * one through its own setter leaves the other two as they were.
     */
    private int startTimestamp;
    private String endDate;
    private String endHour;
    private int endTimestamp;
    private String contactPhone;
    private String contactEmail;
    private String contactEmailReservation;
    private String contactWebsite;
    private String address;
    /**
     * Text form of the coordinates, stored beside the numeric latitude and longitude and never
     * derived from them or checked against them.
     */
    private String showLatitude;
    private String showLongitude;
    private double latitude;
    private double longitude;
    private int municipioID;
    private String municipioSlug;
    private String municipioName;
    private String mainImage;
    /**
     * Null until setImages runs; the caller's list is kept by reference, so changes made through
     * the getter or the original list are seen by both.
     */
    private ArrayList<String> images;
    private boolean isWish;
    private boolean isToMonitor;
    /**
     * Opaque value, stored and returned unchanged; this class neither computes nor verifies it.
     */
    private String checksum;
    private ArrayList<CategoryDBEntity> categories;

    public void setAgendaID(int agendaID) {
        this.agendaID = agendaID;
    }

    public int getAgendaID() {
        return agendaID;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    /**
     * Copies date, hour and timestamp together. A null argument is ignored, leaving earlier start
     * values in place rather than clearing them.
     */
    public void setStartDateTime(PostsTOMIServicesEntity.DateTime dateTime) {
        if (dateTime != null) {
            startDate = dateTime.date;
            startHour = dateTime.hour;
            startTimestamp = dateTime.timestamp;
        }
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartHour(String startHour) {
        this.startHour = startHour;
    }

    public String getStartHour() {
        return startHour;
    }

    public void setStartTimestamp(int startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    public int getStartTimestamp() {
        return startTimestamp;
    }

    /**
     * Same copy as setStartDateTime, for the end fields; null leaves the existing end values
     * untouched.
     */
    public void setEndDateTime(PostsTOMIServicesEntity.DateTime dateTime) {
        if (dateTime != null) {
            endDate = dateTime.date;
            endHour = dateTime.hour;
            endTimestamp = dateTime.timestamp;
        }
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndHour(String endHour) {
        this.endHour = endHour;
    }

    public String getEndHour() {
        return endHour;
    }

    public void setEndTimestamp(int endTimestamp) {
        this.endTimestamp = endTimestamp;
    }

    public int getEndTimestamp() {
        return endTimestamp;
    }

    /**
     * A non-null ContactInfo overwrites all four contact fields, null members included, so a phone
     * set earlier is cleared if the new object has none. A null ContactInfo changes nothing.
     */
    public void setContact(PostsTOMIServicesEntity.ContactInfo contactInfo) {
        if (contactInfo != null) {
            contactPhone = contactInfo.phone;
            contactEmail = contactInfo.email;
            contactEmailReservation = contactInfo.emailReservation;
            contactWebsite = contactInfo.website;
        }
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public void setContactEmail(String contactEmail) {
        this.contactEmail = contactEmail;
    }

    public String getContactEmail() {
        return contactEmail;
    }

    public void setContactEmailReservation(String contactEmailReservation) {
        this.contactEmailReservation = contactEmailReservation;
    }

    public String getContactEmailReservation() {
        return contactEmailReservation;
    }

    public void setContactWebsite(String contactWebsite) {
        this.contactWebsite = contactWebsite;
    }

    public String getContactWebsite() {
        return contactWebsite;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Overwrites both the text and numeric coordinate pairs at once; a null argument keeps the
     * previous values, which default to 0.0 for the numeric pair.
     */
    public void setCoordinates(PostsTOMIServicesEntity.Coordinates coordinates) {
        if (coordinates != null) {
            showLatitude = coordinates.showLatitude;
            showLongitude = coordinates.showLongitude;
            latitude = coordinates.latitude;
            longitude = coordinates.longitude;
        }
    }

    public void setShowLatitude(String showLatitude) {
        this.showLatitude = showLatitude;
    }

    public String getShowLatitude() {
        return showLatitude;
    }

    public void setShowLongitude(String showLongitude) {
        this.showLongitude = showLongitude;
    }

    public String getShowLongitude() {
        return showLongitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setMunicipioID(int municipioID) {
        this.municipioID = municipioID;
    }

    public int getMunicipioID() {
        return municipioID;
    }

    public void setMunicipioSlug(String municipioSlug) {
        this.municipioSlug = municipioSlug;
    }

    public String getMunicipioSlug() {
        return municipioSlug;
    }

    public void setMunicipioName(String municipioName) {
        this.municipioName = municipioName;
    }

    public String getMunicipioName() {
        return municipioName;
    }

    public void setMainImage(String mainImage) {
        this.mainImage = mainImage;
    }

    public String getMainImage() {
        return mainImage;
    }

    public void setImages(ArrayList<String> images) {
        this.images = images;
    }

    public ArrayList<String> getImages() {
        return images;
    }

    /**
     * Only 1 maps to true; 0, 2 and -1 all give false.
     */
    public void setIsWish(int isWish) {
        if (isWish == 1) {
            this.isWish = true;
        } else {
            this.isWish = false;
        }
    }

    public void setIsWish(boolean isWish) {
        this.isWish = isWish;
    }

    public boolean isWish() {
        return isWish;
    }

    /**
     * Integer-only setter for this flag, with the same rule: 1 means true and any other value
     * means false.
     */
    public void setIsToMonitor(int isToMonitor) {
        if (isToMonitor == 1) {
            this.isToMonitor = true;
        } else {
            this.isToMonitor = false;
        }
    }

    public boolean isToMonitor() {
        return isToMonitor;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public String getChecksum() {
        return checksum;
    }

    public ArrayList<CategoryDBEntity> getCategories() {
        return categories;
    }

    public void setCategories(ArrayList<CategoryDBEntity> categories) {
        this.categories = categories;
    }

    /**
     * Builds text in a fixed order: title, body with HTML markup stripped by Html.fromHtml,
     * address, latitude, longitude, phone, email and website. Null address and contact values
     * become empty strings, but a null title prints as null and unset coordinates print 0.0. For
     * example, title Feira, content <b>Hoje</b>, latitude 40.1 and longitude -8.2 give Feira,
     * Hoje, an empty address line, then 40.1 and -8.2. The reservation email and text coordinates
     * are left out.
     */
    public String getTextToShare() {
        return title + "\n" +
                Html.fromHtml(content).toString() + "\n\n" +
                Objects.toString(address, "") + "\n\n" +
                latitude + "\n" +
                longitude + "\n\n" +
                Objects.toString(contactPhone, "") + "\n\n" +
                Objects.toString(contactEmail, "") + "\n\n" +
                Objects.toString(contactWebsite, "");
    }
}
