/*
 * Holds one place's display name and id; the constructor takes the name before the id.
 */
package com.velnerel.itm.picker;

public class PlaceItem {
    private String name;
    private String id;

    public PlaceItem(String name,  String id) {
        this.name = name;
        this.id = id;

    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }


}
