/*
 * Holds an immutable pair of display text and id, given to the constructor text first.
 */
package com.velnerel.itm.picker;

public class PickerEntry {
    private String text;
    private String id;

    public PickerEntry(String text, String id) {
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
