/*
 * Immutable holder of one edit-form field; required stays a string flag, while columnRequired is a
 * boxed Boolean that can hold null.
 */
package com.velnerel.itm.DeviceCategories.EditDeviceInfo;

/**
 * One custom field of the edit form: its label, field code, required flag ("1" = required) and
 * the device's current value.
 */
public class CustomFieldItem {
    private String title;
    private String key;
    private String required;
    private String value;
    private Boolean columnRequired;

    public CustomFieldItem(String title, String key, String required, String value, Boolean columnRequired) {
        this.title = title;
        this.key = key;
        this.required = required;
        this.value = value;
        this.columnRequired = columnRequired;
    }

    public String getTitle() {
        return title;
    }

    public String getKey() {
        return key;
    }

    public String getRequired() {
        return required;
    }

    /**
     * Holds the value from when the item was built; edits in the form do not change it, since
     * there is no setter.
     */
    public String getValue() {
        return value;
    }
}
