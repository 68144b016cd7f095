/*
 * Holds a display name and an id, both set once by the constructor and only read through the
 * getters.
 */
package com.velnerel.itm.statusupdate;

public class Ticket
{
    private String name;
    private String id;

    public Ticket(String ticketName, String ticketId)
    {
        name = ticketName;
        id = ticketId;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

}
