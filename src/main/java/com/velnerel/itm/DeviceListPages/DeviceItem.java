/*
 * Immutable row model: the constructor stores thirteen strings and each getter returns one
 * unchanged. Nothing is parsed or checked, so dates, status and the image URL stay in the server's
 * form and callers compare them as text.
 */
package com.velnerel.itm.DeviceListPages;

/**
 * One row of the device list, as DeviceListpage reads it from the list reply. All values are kept
 * as the server's text ("null" for a JSON null).
 */
public class DeviceItem {

    private String creator;
    private String model;
    private String serial;
    private String location;
    private String id;
    private String assignedUser;
    private String checkoutDate;
    private String updatedOn;
    private String imageUrl;
    private String status;
    /**
     * Since a missing type is the string "null", a Java null check alone does not detect it;
     * compare the text instead.
     */
    private String assignedType;
    private String placeLocation;
    private String placeName;

    /**
     * Every parameter is a String, so the compiler cannot catch swapped arguments; callers must
     * keep this order, with imageUrl and status between updatedOn and assignedType.
     */
    public DeviceItem(String creator, String model, String serial, String location, String id,
                      String assignedUser, String checkoutDate, String updatedOn, String imageUrl,
                      String status, String assignedType, String placeLocation, String placeName) {
        this.creator = creator;
        this.model = model;
        this.serial = serial;
        this.location = location;
        this.id = id;
        this.assignedUser = assignedUser;
        this.checkoutDate = checkoutDate;
        this.updatedOn = updatedOn;
        this.imageUrl = imageUrl;
        this.status = status;
        this.assignedType = assignedType;
        this.placeLocation = placeLocation;
        this.placeName = placeName;
    }

    /** The asset tag. */
    public String getCreator() {
        return creator;
    }

    public String getModel() {
        return model;
    }

    public String getSerial() {
        return serial;
    }

    public String getLocation() {
        return location;
    }

    /**
     * id is a separate value from the asset tag held in creator.
     */
    public String getId() {
        return id;
    }

    public String getAssignedUser() {
        return assignedUser;
    }

    public String getCheckoutDate() {
        return checkoutDate;
    }

    public String getUpdatedOn() {
        return updatedOn;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getStatus() {
        return status;
    }

    /** "User", "Place" or "null". */
    public String getAssignedType() {
        return assignedType;
    }

    public String getPlaceLocation() {
        return placeLocation;
    }

    public String getPlaceName() {
        return placeName;
    }
}
