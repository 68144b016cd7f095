/*
 * Immutable holder of one device's outcome in a bulk action: its status, the message, and both the
 * asset id and the asset tag, stored as given.
 */
package com.velnerel.itm.NewScannerActivities.BulkActionActivities.BulkResultActivities;

/**
 * One device of a bulk action result.
 */
public class ResultItem {
    private String status;
    private String message;
    private String assetId;
    private String assetTag;

    /**
     * assetId comes before assetTag; both are Strings, so a swap compiles.
     */
    public ResultItem(String status, String message, String assetId, String assetTag) {
        this.status = status;
        this.message = message;
        this.assetId = assetId;
        this.assetTag = assetTag;
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getAssetId() {
        return assetId;
    }

    public String getAssetTag() {
        return assetTag;
    }
}
