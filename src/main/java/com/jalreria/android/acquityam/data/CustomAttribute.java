/*
 * Immutable value object: all four fields are final and set once by the constructor, and only
 * getters read them, so an instance never changes after it is built.
 */
package com.jalreria.android.acquityam.data;

/**
 * Row of tab_custom_attrib (name, type, famille) as shown by CustomAttributeAdapter.
 */
public class CustomAttribute {

    private final int id;
    private final String name;
    private final String type;
    private final String famille;

    public CustomAttribute(int id, String name, String type, String famille) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.famille = famille;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getFamille() {
        return famille;
    }
}
