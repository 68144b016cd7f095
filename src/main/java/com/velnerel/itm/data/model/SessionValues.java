package com.velnerel.itm.data.model;

/**
 * Holds two string values with plain getters and setters; both stay null until their setter is
 * called.
 */
public class SessionValues {
    private String firstValue;
    private String secondValue;

    // Getter and Setter for second value
    public String getSecondValue() {
        return secondValue;
    }

    public void setSecondValue(String value) {
        secondValue = value;
    }

    // Getter and Setter for first value
    public String getFirstValue() {
        return firstValue;
    }
    // Does nothing; the argument is ignored
    public void clearFirstValue(String x) {

    }
    public void setFirstValue(String value) {
        firstValue = value;
    }
    // Does nothing; the argument is ignored
    public void clearSecondValue(String x) {

    }

}
