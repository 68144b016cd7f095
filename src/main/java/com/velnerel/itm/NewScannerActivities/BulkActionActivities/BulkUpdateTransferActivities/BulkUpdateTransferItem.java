/*
 * Immutable holder for one batch row: its id, batch code, source and destination locations,
 * creation time and expected date, all stored as strings and returned unchanged.
 */
package com.velnerel.itm.NewScannerActivities.BulkActionActivities.BulkUpdateTransferActivities;

/**
 * One transfer batch of the bulk transfer list.
 */
public class BulkUpdateTransferItem {
    private String id;
    private String batchCode;
    private String fromLocation;
    private String toLocation;
    private String createdAt;
    private String expectedDate;

    /**
     * Six String parameters in field order; fromLocation precedes toLocation and createdAt
     * precedes expectedDate, so a swap compiles silently.
     */
    public BulkUpdateTransferItem(String id, String batchCode, String fromLocation, String toLocation, String createdAt, String expectedDate) {
        this.id = id;
        this.batchCode = batchCode;
        this.fromLocation = fromLocation;
        this.toLocation = toLocation;
        this.createdAt = createdAt;
        this.expectedDate = expectedDate;
    }

    public String getId() {
        return id;
    }

    public String getBatchCode() {
        return batchCode;
    }

    public String getFromLocation() {
        return fromLocation;
    }

    public String getToLocation() {
        return toLocation;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getExpectedDate() {
        return expectedDate;
    }
}
