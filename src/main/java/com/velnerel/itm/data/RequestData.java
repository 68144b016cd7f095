/*
 * Plain in-memory model of one request: its id and title, plus a supplier and a status, each kept
 * as an id and a name or text. Only requestId, title, supplierId and statusId have getters;
 * supplierName and statusText can be set but not read back here, and nothing is persisted.
 */
package com.velnerel.itm.data;

public class RequestData {

    private String requestId;
    private String title;
    private String supplierId, supplierName;
    private String statusId, statusText;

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
     * Date and note are accepted but not kept.
     */
    public void setRequestDate(String date) {
    }

    public void setRequestNote(String note) {
    }

    public String getSupplierId() {
        return supplierId;
    }

    public void setSupplierId(String supplierId) {
        this.supplierId = supplierId;
    }

    public void setSupplierName(String supplierName) {
        this.supplierName = supplierName;
    }

    public String getStatusId() {
        return statusId;
    }

    public void setStatusId(String statusId) {
        this.statusId = statusId;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }
}
