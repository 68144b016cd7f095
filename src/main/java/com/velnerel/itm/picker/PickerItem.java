/*
 * Immutable text and id pair; DevicePickerFragment builds one per JSON entry and filters on its
 * text.
 */
package com.velnerel.itm.picker;

public class PickerItem
{
    private String text;
    private String id;

    public PickerItem(String text, String id) {
        this.text = text;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }
}
