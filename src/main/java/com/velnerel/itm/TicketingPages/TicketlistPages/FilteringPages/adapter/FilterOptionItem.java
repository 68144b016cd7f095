/*
 * Pairs a filter choice's display name with the id saved when it is picked; both fields are set
 * once in the constructor.
 */
package com.velnerel.itm.TicketingPages.TicketlistPages.FilteringPages.adapter;

public class FilterOptionItem {
    private String name;
    private String id;

    public FilterOptionItem(String name, String id) {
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
