/*
 * Reads its display values from the wrapped JSON object on demand and caches them, so every getter
 * returns "" until init() has run once.
 */
package com.velnerel.itm.TicketingPages.ServiceTicketsInfoPages.InfoPage_and_Perference.attachments;

import org.json.JSONObject;

/**
 * One attachment of the ticket itself, backed by its JSON object from the ticket timeline. init()
 * reads the values the adapter shows; refresh() lets the next init() read them again. A missing
 * key reads as "".
 */
public class AttachmentItem {
    private JSONObject data;
    /**
     * Guards init(). refresh() clears it, so the next init() reads the JSON object again and picks
     * up any change made to it since the last read.
     */
    private boolean loaded = false;
    private String name = "";
    private String ext = "";
    private String down = "";
    private String downText = "";

    public AttachmentItem(JSONObject data) {
        this.data = data;
    }

    public void init() {
        if (!loaded) {
            // optString gives "" for a missing key, so these fields hold "" rather than null in
            // that case.
            name = data.optString("name");
            ext = data.optString("ext");
            // The keys cross over: down holds attach_view and downText holds attach_file_path.
            down = data.optString("attach_view");
            downText = data.optString("attach_file_path");
            loaded = true;
        }
    }

    public void refresh() {
        loaded = false;
    }

    public String getName() {
        return name;
    }

    public String getExt() {
        return ext;
    }

    /**
     * The URL the view button loads the image from.
     */
    public String getDown() {
        return down;
    }

    /**
     * The file's download path.
     */
    public String getDownText() {
        return downText;
    }
}
