/*
 * Holds one card's nineteen values, which are set once in the constructor and read back through
 * getters. There are no setters, so a card does not change after it is built.
 */
package com.velnerel.itm.TicketingPages.TicketlistPages;

/**
 * One ticket card of the service ticket list, as the list reply gives it. Every value is kept as
 * the server's text, so an absent value may be the literal "null".
 */
public class TicketItem {
    private String title;
    private String ticketId;
    private String createdBy;
    private String department;
    private String probCategory;
    private String subProbCategory;
    private String createdOn;
    private String updatedOn;
    /**
     * The color is kept as the server's text; nothing here turns it into a color value.
     */
    private String color;
    private String status;
    private String tat;
    private String priority;
    /**
     * star, spam and the merge values are kept as text flags, not booleans, so any check on them
     * compares strings.
     */
    private String star;
    /**
     * expireAt and closedAt are stored as sent, without parsing, so their date format is whatever
     * the server uses.
     */
    private String expireAt;
    private String closedAt;
    private String mergePrimary;
    private String mergedTicketId;
    private String assignedTo;
    private String spam;

    /**
     * The nineteen strings must arrive in this fixed order. They all share one type, so two
     * arguments in the wrong order still compile and are silently mixed. For example, swapping
     * createdOn and updatedOn would show each date in the other's place.
     */
    public TicketItem(String title, String ticketId, String createdBy, String department, String probCategory,
                      String subProbCategory, String createdOn, String updatedOn, String color, String status,
                      String tat, String priority, String star, String expireAt, String closedAt,
                      String mergePrimary, String mergedTicketId, String assignedTo, String spam) {
        this.title = title;
        this.ticketId = ticketId;
        this.createdBy = createdBy;
        this.department = department;
        this.probCategory = probCategory;
        this.subProbCategory = subProbCategory;
        this.createdOn = createdOn;
        this.updatedOn = updatedOn;
        this.color = color;
        this.status = status;
        this.tat = tat;
        this.priority = priority;
        this.star = star;
        this.expireAt = expireAt;
        this.closedAt = closedAt;
        this.mergePrimary = mergePrimary;
        this.mergedTicketId = mergedTicketId;
        this.assignedTo = assignedTo;
        this.spam = spam;
    }

    public String getTitle() {
        return title;
    }

    public String getTicketId() {
        return ticketId;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public String getDepartment() {
        return department;
    }

    public String getProbCategory() {
        return probCategory;
    }

    public String getSubProbCategory() {
        return subProbCategory;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public String getUpdatedOn() {
        return updatedOn;
    }

    public String getColor() {
        return color;
    }

    public String getStatus() {
        return status;
    }

    public String getTat() {
        return tat;
    }

    public String getPriority() {
        return priority;
    }

    public String getStar() {
        return star;
    }

    public String getExpireAt() {
        return expireAt;
    }

    public String getClosedAt() {
        return closedAt;
    }

    /** The is_merge_primary flag ("1" for a merge primary). */
    public String getMergePrimary() {
        return mergePrimary;
    }

    /** The merge_primary id this ticket was merged into ("0" when none). */
    public String getMergedTicketId() {
        return mergedTicketId;
    }

    public String getAssignedTo() {
        return assignedTo;
    }

    public String getSpam() {
        return spam;
    }
}
