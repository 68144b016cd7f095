/*
 * Immutable holder of five strings for one history entry, returned unchanged by the getters; the
 * constructor order is action, access, fullName, note, createdAt.
 */
package com.velnerel.itm.NagivationPages.MyitemsFolder.consumables.model;

/**
 * One entry of the user's assignment history, as a row of the My Items history tab. access holds
 * the asset type.
 */
public class HistoryItem {
    private String action;
    private String access;
    private String fullName;
    /**
     * note is stored as given; nothing here replaces a missing value, so callers handle empty or
     * "null" text.
     */
    private String note;
    private String createdAt;

    public HistoryItem(String action, String access, String fullName, String note, String createdAt) {
        this.action = action;
        this.access = access;
        this.fullName = fullName;
        this.note = note;
        this.createdAt = createdAt;
    }

    public String getAction() {
        return action;
    }

    public String getAccess() {
        return access;
    }

    public String getFullName() {
        return fullName;
    }

    public String getNote() {
        return note;
    }

    public String getCreatedAt() {
        return createdAt;
    }
}
