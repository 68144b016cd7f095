/*
 * Immutable holder of five strings for one licence row; the constructor stores them as passed and
 * each getter returns one unchanged.
 */
package com.velnerel.itm.NagivationPages.MyitemsFolder.consumables.model;

/**
 * One software licence assigned to the user, as a row of the My Items licenses tab.
 */
public class LicenseItem {
    private String name;
    private String serial;
    private String batchNo;
    private String checkoutTo;
    private String updatedAt;

    /**
     * serial comes before batchNo, and checkoutTo before updatedAt; all are Strings, so a swap
     * compiles silently.
     */
    public LicenseItem(String name, String serial, String batchNo, String checkoutTo,
                       String updatedAt) {
        this.name = name;
        this.serial = serial;
        this.batchNo = batchNo;
        this.checkoutTo = checkoutTo;
        this.updatedAt = updatedAt;
    }

    public String getName() {
        return name;
    }

    public String getSerial() {
        return serial;
    }

    public String getBatchNo() {
        return batchNo;
    }

    public String getCheckoutTo() {
        return checkoutTo;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }
}
