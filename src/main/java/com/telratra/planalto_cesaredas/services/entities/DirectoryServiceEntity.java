/*
 * Holds one directory entry as public fields with no methods; like the agenda entity it reuses the
 * Serializable nested types of PostsTOMIServicesEntity, but has no dates and adds stars,
 * accessibility and category records.
 */
package com.telratra.planalto_cesaredas.services.entities;

import java.io.Serializable;

public class DirectoryServiceEntity implements Serializable{

    public String address;

    public boolean accessible;

    public PostsTOMIServicesEntity.Categories[] allCategories;

    public String categoryIcon;

    /**
     * Plain category ids, kept apart from the Categories records in allCategories and
     * parentCategories, which also carry a parent id and a main flag.
     */
    public int[] categories;

    public PostsTOMIServicesEntity.Image mainImage;

    public String checksum;

    public PostsTOMIServicesEntity.ContactInfo contactInfo;

    public PostsTOMIServicesEntity.LangInfo content;

    public PostsTOMIServicesEntity.Coordinates coordinates;

    public String hashid;

    public PostsTOMIServicesEntity.Image[] images;

    public int[] municipios;

    public boolean nearMe;

    public PostsTOMIServicesEntity.Categories[] parentCategories;

    public int postID;

    public int revisionID;

    public int stars;

    public PostsTOMIServicesEntity.LangInfo title;

}
