/*
 * Holds a ticket option as a name and id pair, set in the constructor and never changed.
 */
package com.velnerel.itm.statusupdate;

public class TicketOption {
    private String name;
    private String id;
    public TicketOption(String name, String id) {
        this.name = name;
        this.id = id;
    }

    public String getId() {
        return id;
    }
    public String getName(){
        return name;
    }
}
