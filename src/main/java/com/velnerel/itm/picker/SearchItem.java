/*
 * Holds an option's text and id, constructor order text then id, fixed after construction.
 */
package com.velnerel.itm.picker;

public class SearchItem {
    private String text;
    private String id;

    public SearchItem(String text, String id) {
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
