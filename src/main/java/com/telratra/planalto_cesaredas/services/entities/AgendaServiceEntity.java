/*
 * Holds one agenda item as public fields with no methods; every field is a primitive, String,
 * array or Serializable nested type of PostsTOMIServicesEntity, so the whole object can go through
 * Java serialization.
 */
package com.telratra.planalto_cesaredas.services.entities;

import java.io.Serializable;

public class AgendaServiceEntity implements Serializable{

    public String address;

    public int[] categories;

    public PostsTOMIServicesEntity.Image mainImage;

    public String checksum;

    public PostsTOMIServicesEntity.ContactInfo contactInfo;

    /**
     * Content and title are each a single LangInfo, so only one language entry is kept for each.
     */
    public PostsTOMIServicesEntity.LangInfo content;

    public PostsTOMIServicesEntity.Coordinates coordinates;

    public PostsTOMIServicesEntity.DateTime endDate;

    public String hashid;

    public PostsTOMIServicesEntity.Image[] images;

    public int[] municipios;

    public int postID;

    public int revisionID;

    public PostsTOMIServicesEntity.DateTime startDate;

    public PostsTOMIServicesEntity.LangInfo title;
}
