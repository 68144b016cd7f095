/*
 * Immutable holder of three display strings; unlike AccessItem it has no expected check-in, and
 * every value passes through unparsed.
 */
package com.velnerel.itm.NagivationPages.MyitemsFolder.consumables.model;

/**
 * One consumable assigned to the user, as a row of the My Items consumables tab.
 */
public class ConsumableItem {
    private String name;
    private String batchNo;
    /**
     * updatedAt stays server text; parse it before comparing by time.
     */
    private String updatedAt;

    public ConsumableItem(String name, String batchNo, String updatedAt) {
        this.name = name;
        this.batchNo = batchNo;
        this.updatedAt = updatedAt;
    }

    public String getName() {
        return name;
    }

    public String getBatchNo() {
        return batchNo;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }
}
