/*
 * Wraps a posts response: the top-level data field holds status counters, a networkhash string and
 * a Posts array. Each Posts record combines the fields of both AgendaServiceEntity and
 * DirectoryServiceEntity, dates as well as stars and category records, built from the nested types
 * declared here. Every nested type is static and Serializable, so the other entities can hold them
 * without an enclosing instance and the whole graph serializes.
 */
package com.telratra.planalto_cesaredas.services.entities;

import java.io.Serializable;

public class PostsTOMIServicesEntity implements Serializable {

    public static class Coordinates implements Serializable {
        public double longitude;
        public double latitude;

        /**
         * Text forms stored alongside the numeric coordinates; nothing in this class keeps the two
         * in step.
         */
        public String showLongitude;
        public String showLatitude;
    }

    public static class LangInfo implements Serializable {
        public String lang;
        public String content;
    }

    public static class DateTime implements Serializable {
        public String date;
        public String hour;
        public int timestamp;
    }

    public static class ContactInfo implements Serializable {
        public String phone;
        public String email;
        public String emailReservation;
        public String website;
    }

    public static class Image implements Serializable {
        public String original;
        public String thumbnail;
    }
    public static class Categories implements Serializable {
        public boolean mainCategory;
        public int categoryId;
        public int parentId;
    }

    public static class Posts implements Serializable {
        public String hashid;
        public LangInfo postTitle;
        public LangInfo postContent;
        public String address;
        public Coordinates coordinates;
        public ContactInfo contactInfo;
        public boolean nearMe;
        /**
         * allCategories and parentCategories hold full Categories records, while the categories
         * field below keeps only int ids.
         */
        public Categories[] allCategories;
        public Categories[] parentCategories;

        public String checksum;
        public DateTime endDate;
        public DateTime startDate;
        public int postID;
        public String postType;
        public int revisionID;
        public int[] municipios;
        public int[] categories;
        public String categoryIcon;
        public boolean accessible;
        public int stars;

        public Image mainImage;
        public Image[] images;


    }

    public static class Data implements Serializable {
        public int code;
        public int status;
        public int total;
        public String networkhash;
        public Posts[] posts;
    }

    public Data data;
}
