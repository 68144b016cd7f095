/*
 * Immutable value for one conversation message, built from a timeline entry of the ticket response
 * and read by MessageAdapter. ServiceTicketsInfo fills a missing from or contact_avatar with
 * "null", a missing notes with "0" and missing attachments with an empty array, so listOfImages is
 * never null when built there.
 */
package com.velnerel.itm.TicketingPages.ServiceTicketsInfoPages.InfoPage_and_Perference;

import org.json.JSONArray;

/**
 * One message of a ticket's conversation, as MessageAdapter shows it. Absent values are the text
 * "null" (from and contactAvatar are compared with it); notes is "1" for an internal note.
 */
public class ConversationItem {
    private String body;
    private String from;
    private String fromName;
    private String dateTime;
    /**
     * From the entry's updated_at field, kept apart from dateTime, which comes from date_time.
     */
    private String updatedAtDate;
    private String tfId;
    private String notes;
    private String contactAvatar;
    /**
     * The message's attachment objects as received, an empty array when the entry had none.
     */
    private JSONArray listOfImages;

    public ConversationItem(String body, String from, String fromName, String dateTime, String updatedAtDate,
                            String tfId, String notes, String contactAvatar, JSONArray listOfImages) {
        this.body = body;
        this.from = from;
        this.fromName = fromName;
        this.dateTime = dateTime;
        this.updatedAtDate = updatedAtDate;
        this.tfId = tfId;
        this.notes = notes;
        this.contactAvatar = contactAvatar;
        this.listOfImages = listOfImages;
    }

    public String getBody() {
        return body;
    }

    public String getFrom() {
        return from;
    }

    public String getFromName() {
        return fromName;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getUpdatedAtDate() {
        return updatedAtDate;
    }

    public String getTfId() {
        return tfId;
    }

    public String getNotes() {
        return notes;
    }

    public String getContactAvatar() {
        return contactAvatar;
    }

    public JSONArray getListOfImages() {
        return listOfImages;
    }
}
