/*
 * Plain holder for one key and its value, with the row id inherited from AMGenericInfo; nothing
 * here checks the key for null or duplicates.
 */
package com.jalreria.android.acquityam.data;

/**
 * Key/value pair of the am_preferences table.
 */
public class AMPreferenceInfo extends AMGenericInfo {

    private String key;
    private String value;

    public AMPreferenceInfo() {
        super();
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
