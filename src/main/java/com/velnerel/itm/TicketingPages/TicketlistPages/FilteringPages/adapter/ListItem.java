/*
 * Pairs display text with an id and has no setters; the department list builds one per JSON
 * result.
 */
package com.velnerel.itm.TicketingPages.TicketlistPages.FilteringPages.adapter;

public class ListItem {
    private String text;
    private String id;

    public ListItem(String  text, String id) {
        this.text = text;
        this.id = id;
    }


    public String getId() {
        return id;
    }


    public String getText()
    {
        return text;
    }
}
