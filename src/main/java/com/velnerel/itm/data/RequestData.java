package com.velnerel.itm.data;

public class RequestData {

    private String requestId;
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String id) {
        this.requestId = id;
    }

    /**
     * Date and note are accepted but not kept; only id and title are stored.
     */
    public void setRequestDate(String date) {
    }

    public void setRequestNote(String note) {
    }
}
