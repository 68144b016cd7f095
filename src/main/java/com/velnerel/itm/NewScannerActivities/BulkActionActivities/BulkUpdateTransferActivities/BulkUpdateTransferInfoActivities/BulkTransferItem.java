/*
 * Immutable holder of one batch device; the constructor order is assetTag, status, deviceId, and
 * the getters return each value unchanged, with no parsing.
 */
package com.velnerel.itm.NewScannerActivities.BulkActionActivities.BulkUpdateTransferActivities.BulkUpdateTransferInfoActivities;

/**
 * One device of a transfer batch.
 */
public class BulkTransferItem {
    private String assetTag;
    private String status;
    private String deviceId;

    public BulkTransferItem(String assetTag, String status, String deviceId) {
        this.assetTag = assetTag;
        this.status = status;
        this.deviceId = deviceId;
    }

    public String getAssetTag() {
        return assetTag;
    }

    public String getStatus() {
        return status;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
