/*
 * Immutable holder of four display strings for one accessory row; the constructor stores them as
 * passed and the getters return them unchanged, so dates keep the server's text form.
 */
package com.velnerel.itm.NagivationPages.MyitemsFolder.consumables.model;

/**
 * One accessory assigned to the user, as a row of the My Items accessories tab. Missing values
 * arrive as the text "null".
 */
public class AccessItem {
    private String name;
    private String batchNo;
    /**
     * expectedCheckin may hold the text "null", so check for it before reading the value as a
     * date.
     */
    private String expectedCheckin;
    private String updatedAt;

    public AccessItem(String name, String batchNo, String expectedCheckin, String updatedAt) {
        this.name = name;
        this.batchNo = batchNo;
        this.expectedCheckin = expectedCheckin;
        this.updatedAt = updatedAt;
    }

    public String getName() {
        return name;
    }

    public String getBatchNo() {
        return batchNo;
    }

    public String getExpectedCheckin() {
        return expectedCheckin;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }
}
