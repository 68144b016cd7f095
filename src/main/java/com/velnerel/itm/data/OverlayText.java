/*
 * Plain holder for an id and a text string with getters and setters; setSubtitle accepts a value
 * but stores nothing.
 */
package com.velnerel.itm.data;

public class OverlayText{
    private String id;
    private String text;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setSubtitle(String simbol) {
    }
}
