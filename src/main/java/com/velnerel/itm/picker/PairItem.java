/*
 * Holds a display text and an id, set once by the constructor and never changed.
 */
package com.velnerel.itm.picker;

public class PairItem {
    private String text;
    private String id;

    public PairItem(String text, String id) {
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
