package com.telratra.planalto_cesaredas.utils;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class Constants {

    public static final DiskCacheStrategy GLIDE_CACHE_STRATEGY = DiskCacheStrategy.ALL;

    // Address of the app's server: this machine unless the "server.url" property says otherwise
    public static String SERVER_URL = System.getProperty("server.url", "http://localhost:8080/");

    public enum SavedContentType {
        WISH, VISITED
    }
}
