/*
 * Holds an icon string and a title string, set once in the constructor and only read afterwards
 * through getters.
 */
package com.telratra.planalto_cesaredas.views;

public class DrawerItem {

    private String icon;
    private String title;

    public DrawerItem(String icon, String title) {
        this.icon = icon;
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }
}
