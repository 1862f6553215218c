/*
 * Plain Serializable record of one category: numeric id, name, slug, icon, parent id, display
 * order and a selected flag. Everything goes through the accessors below except order, which is
 * also a public field; parentId and order have setters but no getters here.
 */
package com.telratra.planalto_cesaredas.database.entities;

import java.io.Serializable;

/**
 * Being Serializable lets an entity that holds a list of these, such as the AgendaDBEntity the
 * detail tests pass as an Intent extra, be serialized along with it.
 */
public class CategoryDBEntity implements Serializable {

    private int id;
    private String name;
    private String slug;
    private String icon;
    private int parentId;
    public int order;
    private boolean selected;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
