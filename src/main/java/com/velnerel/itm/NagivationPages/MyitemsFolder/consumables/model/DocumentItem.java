/*
 * Immutable holder of three strings for one document row: the file name, the note and the creation
 * time. Nothing is parsed; each getter returns the constructor's value as passed.
 */
package com.velnerel.itm.NagivationPages.MyitemsFolder.consumables.model;

/**
 * One document of the user, as a row of the My Items documents tab. A missing note arrives as the
 * text "null".
 */
public class DocumentItem {
    private String fileName;
    private String notes;
    private String created;

    public DocumentItem(String fileName, String notes, String created) {
        this.fileName = fileName;
        this.notes = notes;
        this.created = created;
    }

    public String getFileName() {
        return fileName;
    }

    public String getNotes() {
        return notes;
    }

    public String getCreated() {
        return created;
    }
}
