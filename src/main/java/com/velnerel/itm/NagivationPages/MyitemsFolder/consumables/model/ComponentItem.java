/*
 * Immutable holder for one component row: tag, name, expected check-in and last update, stored as
 * passed and returned unchanged by the getters.
 */
package com.velnerel.itm.NagivationPages.MyitemsFolder.consumables.model;

/**
 * One component assigned to the user, as a row of the My Items components tab.
 */
public class ComponentItem {
    private String tag;
    private String name;
    private String expectedCheckin;
    private String updatedAt;

    /**
     * tag comes before name here, unlike AccessItem where name leads, so check the order when
     * building rows.
     */
    public ComponentItem(String tag, String name, String expectedCheckin, String updatedAt) {
        this.tag = tag;
        this.name = name;
        this.expectedCheckin = expectedCheckin;
        this.updatedAt = updatedAt;
    }

    public String getTag() {
        return tag;
    }

    public String getName() {
        return name;
    }

    public String getExpectedCheckin() {
        return expectedCheckin;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }
}
