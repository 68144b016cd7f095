/*
 * Immutable holder of four strings, set once in the constructor and returned unchanged by the
 * getters; nothing is checked or converted.
 */
package com.velnerel.itm.DeviceCategories.AuditandResale;

/**
 * One uploaded audit image: the local file, its label, the path text shown and the server
 * image id.
 */
public class AuditImageItem {
    private String imagePath;
    private String label;
    /**
     * pathText is kept apart from imagePath, so the text shown can differ from the file's path.
     */
    private String pathText;
    private String id;

    public AuditImageItem(String imagePath, String label, String pathText, String id) {
        this.imagePath = imagePath;
        this.label = label;
        this.pathText = pathText;
        this.id = id;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getLabel() {
        return label;
    }

    public String getPathText() {
        return pathText;
    }

    public String getId() {
        return id;
    }
}
