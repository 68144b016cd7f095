/*
 * Keeps a text and an id given to the constructor, in that order; getters only.
 */
package com.velnerel.itm.picker;

public class ValueItem
{
    private String text;
    private String id;

    public ValueItem(String text, String id) {
        this.text = text;
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public String getId() {
        return id;
    }
}
