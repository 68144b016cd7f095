package com.velnerel.itm.NewScannerActivities.scanprefs;

/**
 * Holds one string value; it stays null until setValue is called.
 */
public class ScanValue {

    private String value;

    /**
     * @return The value
     */
    public String getValue() {
        return value;
    }

    /**
     * @param value The value
     */
    public void setValue(String value) {
        this.value = value;
    }

    public void update(String value) {

    }
}
