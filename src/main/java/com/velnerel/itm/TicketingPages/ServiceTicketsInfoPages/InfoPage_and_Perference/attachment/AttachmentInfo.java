/*
 * Holds the six values of one attachment as they are passed in and returns them unchanged through
 * getters. It has no setters, so an instance never changes after it is built.
 */
package com.velnerel.itm.TicketingPages.ServiceTicketsInfoPages.InfoPage_and_Perference.attachment;

/**
 * One attachment of a conversation message: its id, file name, download path, view URL, tfid and
 * extension, as the ticket timeline sends them.
 */
public class AttachmentInfo {
    private String id;
    private String name;
    private String filePath;
    private String attachView;
    private String tfid;
    private String ext;

    /**
     * The arguments go straight into the fields without any check, so each getter returns a null
     * or empty value exactly as it was given.
     */
    public AttachmentInfo(String id, String name, String filePath, String attachView, String tfid, String ext) {
        this.id = id;
        this.name = name;
        this.filePath = filePath;
        this.attachView = attachView;
        this.tfid = tfid;
        this.ext = ext;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getAttachView() {
        return attachView;
    }

    public String getTfid() {
        return tfid;
    }

    public String getExt() {
        return ext;
    }
}
