/*
 * Carries the four values of one picker row unchanged from the constructor to its getters. Nothing
 * here checks or converts them, so priority and tat stay text.
 */
package com.velnerel.itm.TicketingPages.TicketlistPages.FilteringPages.adapter;

/**
 * One problem category or sub-category row of the ticket filter picker: its name, id, priority id
 * and TAT, as the server sends them.
 */
public class TicketItem {
    private String name;
    private String id;
    private String priority;
    private String tat;

    public TicketItem(String name, String id, String priority, String tat) {
        this.name = name;
        this.id = id;
        this.priority = priority;
        this.tat = tat;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public String getPriority() {
        return priority;
    }

    public String getTat() {
        return tat;
    }
}
