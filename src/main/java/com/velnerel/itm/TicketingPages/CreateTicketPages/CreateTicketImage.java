/*
 * Immutable holder of one uploaded attachment; the adapter decodes and names it from fileName and
 * tags its row with serverId.
 */
package com.velnerel.itm.TicketingPages.CreateTicketPages;

/**
 * One attachment uploaded from CreateTicket or TicketConverCommentBox: the picked URI path, the
 * local file that was sent (fileName), the path text, and the id the server gave it.
 */
public class CreateTicketImage {
    private String imagePath;
    private String fileName;
    private String filePath;
    /**
     * Id the server returned for the upload, the value that deletion reads from the row tag.
     */
    private String serverId;

    public CreateTicketImage(String imagePath, String fileName, String filePath, String serverId) {
        this.imagePath = imagePath;
        this.fileName = fileName;
        this.filePath = filePath;
        this.serverId = serverId;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getServerId() {
        return serverId;
    }
}
