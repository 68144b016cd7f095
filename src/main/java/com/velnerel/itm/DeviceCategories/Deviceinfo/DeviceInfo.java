/*
 * Immutable pair of two strings, set once in the constructor and read back through getFirst and
 * getSecond.
 */
package com.velnerel.itm.DeviceCategories.Deviceinfo;

public class DeviceInfo {

    private String first;
    private  String second;



    public DeviceInfo(String first, String second) {
        this.first = first;
        this.second = second;


    }

    public String getSecond() {
        return second;
    }

    public String getFirst() {
        return first;
    }
}
