/*
 * Holds one record of the dashboard's device list as eleven strings. They are set once by the
 * constructor and only read afterwards through getters. Nothing here parses or checks values, so
 * the text "null" is passed on to whoever displays it.
 */
package com.velnerel.itm.openpages.adapters;

/**
 * One last check-in/check-out record of the dashboard. Missing values arrive as the text "null".
 */
public class DeviceItem {
    private String locId;
    private String actionType;
    private String title;
    private String assetType;
    private String name;
    private String iccidReceived;
    private String carrier;
    private String envReceived;
    private String envIssued;
    private String iccidIssued;
    /**
     * Kept as the text received; it is not parsed into a date.
     */
    private String inOutDate;

    /**
     * Every argument is a String, so swapping two arguments still compiles. Note the order:
     * iccidReceived then carrier, and envReceived, envIssued, iccidIssued near the end.
     */
    public DeviceItem(String locId, String actionType, String title, String assetType, String name,
                      String iccidReceived, String carrier, String envReceived, String envIssued,
                      String iccidIssued, String inOutDate) {
        this.locId = locId;
        this.actionType = actionType;
        this.title = title;
        this.assetType = assetType;
        this.name = name;
        this.iccidReceived = iccidReceived;
        this.carrier = carrier;
        this.envReceived = envReceived;
        this.envIssued = envIssued;
        this.iccidIssued = iccidIssued;
        this.inOutDate = inOutDate;
    }

    public String getLocId() {
        return locId;
    }

    public String getActionType() {
        return actionType;
    }

    public String getTitle() {
        return title;
    }

    public String getAssetType() {
        return assetType;
    }

    public String getName() {
        return name;
    }

    public String getIccidReceived() {
        return iccidReceived;
    }

    public String getCarrier() {
        return carrier;
    }

    public String getEnvReceived() {
        return envReceived;
    }

    public String getEnvIssued() {
        return envIssued;
    }

    public String getIccidIssued() {
        return iccidIssued;
    }

    public String getInOutDate() {
        return inOutDate;
    }
}
