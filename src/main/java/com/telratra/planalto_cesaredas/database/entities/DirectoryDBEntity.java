/*
 * Holds one directory listing as a mutable bean. It stores identity, title and HTML body, nearMe
 * and accessible flags, a star count, contact details, an address, coordinates in text and numeric
 * form, and the municipality. It also keeps a primary category with name, slug and icon, images,
 * category and subcategory lists, a checksum, and wish, visited and monitor flags. Grouped setters
 * copy nested PostsTOMIServicesEntity objects in one call, and most flag setters accept a boolean
 * or an integer where only 1 means true. setMainImage swaps in a default image address for missing
 * input, and getTextToShare flattens the stored values into plain text.
 */
package com.telratra.planalto_cesaredas.database.entities;

import android.text.Html;

import com.telratra.planalto_cesaredas.services.entities.PostsTOMIServicesEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;

/**
 * No field is transient, so serialization carries the full state, including all three lists.
 */
public class DirectoryDBEntity implements Serializable {

    private int directoryID;
    private String title;
    private String content;
    private boolean nearMe;
    private boolean accessible;
    /**
     * Stored as given with no range check, so any int, including negatives, is accepted.
     */
    private int stars;
    private String contactPhone;
    private String contactEmail;
    private String contactEmailReservation;
    private String contactWebsite;
    private String address;
    private String showLatitude;
    private String showLongitude;
    private double latitude;
    private double longitude;
    private int municipioID;
    private String municipioSlug;
    private String municipioName;
    /**
     * These primary-category fields are kept apart from the categories and subCategories lists;
     * nothing here keeps them in step.
     */
    private int categoryID;
    private String categoryName;
    private String categorySlug;
    private String categoryIcon;
    private String mainImage;
    /**
     * Null until set; setImages keeps the caller's list by reference, so outside changes show
     * through getImages.
     */
    private ArrayList<String> images;
    private boolean isWish;
    private boolean isVisited;
    private boolean isToMonitor;
    private String checksum;
    /**
     * Both category lists are stored by reference and stay null until their setters run.
     */
    private ArrayList<CategoryDBEntity> categories;
    private ArrayList<CategoryDBEntity> subCategories;

    public void setDirectoryID(int directoryID) {
        this.directoryID = directoryID;
    }

    public int getDirectoryID() {
        return directoryID;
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
     * Integer form of the flag: 1 gives true, and 0 or any other number gives false.
     */
    public void setNearMe(int nearMe) {
        if (nearMe == 1) {
            this.nearMe = true;
        } else {
            this.nearMe = false;
        }
    }

    public void setNearMe(boolean nearMe) {
        this.nearMe = nearMe;
    }

    public boolean isNearMe() {
        return nearMe;
    }

    /**
     * Same integer rule: only 1 marks the listing as accessible.
     */
    public void setAccessible(int accessible) {
        if (accessible == 1) {
            this.accessible = true;
        } else {
            this.accessible = false;
        }
    }

    public void setAccessible(boolean accessible) {
        this.accessible = accessible;
    }

    public boolean isAccessible() {
        return accessible;
    }

    public void setStars(int stars) {
        this.stars = stars;
    }

    public int getStars() {
        return stars;
    }

    /**
     * A non-null ContactInfo overwrites all four contact fields, clearing any it lacks; null
     * leaves them unchanged.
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
     * Replaces both coordinate forms together; a null argument keeps the old values, and the
     * numeric pair defaults to 0.0.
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

    public void setCategoryID(int categoryID) {
        this.categoryID = categoryID;
    }

    public int getCategoryID() {
        return categoryID;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategorySlug(String categorySlug) {
        this.categorySlug = categorySlug;
    }

    public String getCategorySlug() {
        return categorySlug;
    }

    public void setCategoryIcon(String categoryIcon) {
        this.categoryIcon = categoryIcon;
    }

    public String getCategoryIcon() {
        return categoryIcon;
    }

    /**
     * Null and the empty string both fall back to a fixed default image address, so once this
     * setter has run, getMainImage is never null or empty. A string of spaces is kept, because
     * only isEmpty is tested. Before any call the field is still null.
     */
    public void setMainImage(String mainImage) {
        if ((mainImage != null) && !mainImage.isEmpty()) {
            this.mainImage = mainImage;
        } else {
            this.mainImage = "https://content.example/others/noimage.jpg";
        }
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
     * Integer setter: only 1 sets the wish flag; 0, 2 and -1 all clear it.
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
     * Same rule for the visited flag: only 1 gives true.
     */
    public void setIsVisited(int isVisited) {
        if (isVisited == 1) {
            this.isVisited = true;
        } else {
            this.isVisited = false;
        }
    }

    public void setIsVisited(boolean isVisited) {
        this.isVisited = isVisited;
    }

    public boolean isVisited() {
        return isVisited;
    }

    /**
     * Integer-only setter for this flag; 1 is true and any other value false.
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

    /**
     * Opaque value, stored and returned as is, with no check here.
     */
    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public String getChecksum() {
        return checksum;
    }

    public void setCategories(ArrayList<CategoryDBEntity> categories) {
        this.categories = categories;
    }

    public ArrayList<CategoryDBEntity> getCategories() {
        return categories;
    }

    public void setSubCategories(ArrayList<CategoryDBEntity> subCategories) {
        this.subCategories = subCategories;
    }

    public ArrayList<CategoryDBEntity> getSubCategories() {
        return subCategories;
    }

    /**
     * Builds text in a fixed order: title, body with HTML stripped by Html.fromHtml, address,
     * latitude, longitude, phone, email and website. Null address and contact values print as
     * empty strings, while a null title prints as null. For example, title Museu, content
     * <b>Aberto</b>, latitude 40.2 and longitude -8.3 give Museu, Aberto, an empty address line,
     * then 40.2 and -8.3. Stars, categories, flags and the reservation email are not included.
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
