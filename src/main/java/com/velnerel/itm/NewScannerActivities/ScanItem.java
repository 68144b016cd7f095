/*
 * Immutable holder of one scan result; the getters return the four strings as passed, with nothing
 * parsed.
 */
package com.velnerel.itm.NewScannerActivities;

/**
 * One scanned code of the bulk scanner: its tag, "Yes" or "No" for the server check, the location
 * (or "null") and the error message (or "null").
 */
public class ScanItem {
    private String assetTag;
    /**
     * A String, not a boolean, so compare it with "Yes" rather than testing it for truth.
     */
    private String urlCheck;
    private String userName;
    private String error;

    public ScanItem(String assetTag, String urlCheck, String userName, String error) {
        this.assetTag = assetTag;
        this.urlCheck = urlCheck;
        this.userName = userName;
        this.error = error;
    }

    public String getAssetTag() {
        return assetTag;
    }

    public String getUrlCheck() {
        return urlCheck;
    }

    public String getUserName() {
        return userName;
    }

    public String getError() {
        return error;
    }
}
