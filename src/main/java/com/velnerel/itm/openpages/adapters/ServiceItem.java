/*
 * Holds one dashboard ticket row as seven strings, set by the constructor and read through
 * getters, with no parsing or checks.
 */
package com.velnerel.itm.openpages.adapters;

/**
 * One recently updated ticket of the dashboard.
 */
public class ServiceItem {
    private String ticketId;
    private String title;
    private String status;
    private String categoryId;
    private String priority;
    private String createdBy;
    private String updatedOn;

    /**
     * All arguments are Strings, so the order ticketId, title, status, categoryId, priority,
     * createdBy, updatedOn is not checked by the compiler.
     */
    public ServiceItem(String ticketId, String title, String status, String categoryId, String priority,
                       String createdBy, String updatedOn) {
        this.ticketId = ticketId;
        this.title = title;
        this.status = status;
        this.categoryId = categoryId;
        this.priority = priority;
        this.createdBy = createdBy;
        this.updatedOn = updatedOn;
    }

    public String getTicketId() {
        return ticketId;
    }

    public String getTitle() {
        return title;
    }

    public String getStatus() {
        return status;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getPriority() {
        return priority;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public String getUpdatedOn() {
        return updatedOn;
    }
}
