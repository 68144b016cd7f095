package com.velnerel.itm.TicketingPages.ServiceTicketsInfoPages.CommentBoxPage;

/**
 * One attachment uploaded from TicketConverCommentBox: the picked URI path, the local file that
 * was sent (fileName), the name shown, and the id the server gave it.
 */
public class CommentAttachment {
    private String filePath;
    private String fileName;
    private String attachmentName;
    private String serverId;

    public CommentAttachment(String filePath, String fileName, String attachmentName, String serverId) {
        this.filePath = filePath;
        this.fileName = fileName;
        this.attachmentName = attachmentName;
        this.serverId = serverId;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public String getAttachmentName() {
        return attachmentName;
    }

    public String getServerId() {
        return serverId;
    }
}
