/*
 * Describes a two-level category tree: Data carries status counters and the top-level Category
 * array, each Category holds SubCategory children, and both levels keep names as CategoryName
 * arrays; SubCategory has no children field.
 */
package com.telratra.planalto_cesaredas.services.entities;

public class CategoriesServiceEntity {


    public Data data;

    /**
     * These nested classes are inner, not static, so each instance keeps a reference to an
     * enclosing CategoriesServiceEntity, and none implements Serializable.
     */
    public class Data {
        public int code;
        public int status;
        public int total;

        public Category[] categories;
    }

    public class Category{
        public int categoryID;
        public String categoryIcon;
        public String categorySlug;
        public int order;
        public int total;

        public CategoryName[] categoryName;


        public SubCategory[] children;
    }

    public class SubCategory {
        public int categoryID;
        public String categoryIcon;
        public String categorySlug;
        public int order;
        public int total;

        public CategoryName categoryName[];

    }

    public class CategoryName{
        public String lang;
        public String content;
    }

}
