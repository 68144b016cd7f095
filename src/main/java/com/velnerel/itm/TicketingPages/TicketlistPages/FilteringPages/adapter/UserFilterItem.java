/*
 * Pairs a display name, which the picker searches and shows, with the id saved when the entry is
 * chosen.
 */
package com.velnerel.itm.TicketingPages.TicketlistPages.FilteringPages.adapter;

public class UserFilterItem {
    private String name;
    private String id;

    public UserFilterItem(String name, String id) {
        this.name = name;
        this.id = id;
    }

    public String getId(){
        return  id;
    }
    public String getName() {
        return name;
    }

}
