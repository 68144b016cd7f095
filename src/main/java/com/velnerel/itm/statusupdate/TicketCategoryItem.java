/*
 * Holds one ticket category as name, id, priority id and TAT, read through getters with no
 * conversion.
 */
package com.velnerel.itm.statusupdate;

/**
 * One problem category of TicketCategoryFragment: its name, id, priority id and TAT. The TAT may
 * be the text "null" when the category has none.
 */
public class TicketCategoryItem {
    private String name;
    private String id;
    private String priority;
    private String tat;

    /**
     * All arguments are Strings in the order name, id, priority, tat, so a swap still compiles.
     */
    public TicketCategoryItem(String name, String id, String priority, String tat) {
        this.name = name;
        this.id = id;
        this.priority = priority;
        this.tat = tat;
    }

    public String getId() {
        return id;
    }
    public String getName(){
        return name;
    }
    public String getPriority() {
        return priority;
    }
    public String getTat() {
        return tat;
    }
}
