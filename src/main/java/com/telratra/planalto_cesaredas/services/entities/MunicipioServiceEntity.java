/*
 * Describes municipalities in the same layout as the category response: Data carries status
 * counters and a Municipio array, here stored under the field name categories.
 */
package com.telratra.planalto_cesaredas.services.entities;

public class MunicipioServiceEntity {

    public class Data {
        public int code;
        public int status;
        public int total;

        public Municipio[] categories;
    }

    public class Municipio{
        public int categoryID;
        public Coordinates coordinates;
        public String categorySlug;
        public int order;

        /**
         * Typed as CategoriesServiceEntity.CategoryName rather than the same-named class declared
         * below, and holds one name instead of an array.
         */
        public CategoriesServiceEntity.CategoryName categoryName;
    }

    public class Coordinates{
        public double longitude;
        public double latitude;

        public String showLongitude;

        public String showLatitude;
    }

    public class CategoryName{
        public String lang;
        public String content;
    }

    public Data data;
}
