/*
 * Holds a profile response: error and message beside a UserEntity whose clipped array lists
 * ClippedEntity records; both nested classes are inner and not Serializable.
 */
package com.telratra.planalto_cesaredas.services.entities;

public class ProfileEntity {

    public class UserEntity {
        public String id;
        public String name;
        public String email;
        public String apikey;
        public String app_package_name;
        public String gender;
        public String country;
        public String created_at;
        public String confirmed;
        public String profile_image;

        public ClippedEntity[] clipped;
    }

    public class ClippedEntity {
        /**
         * Every field, ids and flag-like ones included, is a String, so any numeric or boolean use
         * must parse it first.
         */
        public String id;
        public String resource_id;
        public String tag;
        public String is_wish;
        public String is_visited;
        public String user_id;
        public String last_update;
        public String deleted;
    }

    public int error;
    public String message;
    public UserEntity user;

}
