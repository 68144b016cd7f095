/*
 * Immutable row data for AddDeviceAdapter: the label becomes the row title, the field code keys
 * typed text and CustomFieldKeys slots, and required decides whether the star shows.
 */
package com.velnerel.itm.DeviceCategories.AddDevice;

/**
 * One custom field of the add form: its label, field code and required flag ("1" = required).
 */
public class AddDeviceItem {
    private String label;
    private String fieldCode;
    private String required;

    public AddDeviceItem(String label, String fieldCode, String required) {
        this.label = label;
        this.fieldCode = fieldCode;
        this.required = required;
    }

    public String getLabel() {
        return label;
    }

    public String getFieldCode() {
        return fieldCode;
    }

    public String getRequired() {
        return required;
    }
}
