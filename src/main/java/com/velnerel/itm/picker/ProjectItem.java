/*
 * Holds one project's display name and id; the constructor takes the name before the id.
 */
package com.velnerel.itm.picker;

public class ProjectItem {
    private String name;
    private String id;

    public ProjectItem(String name,  String id) {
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
