/*
 * Immutable holder: the constructor stores nine strings and the getters return them unchanged, so
 * callers must match the order creator, model, serial, location, manufacturer, header, image,
 * requestId, deviceId by hand.
 */
package com.velnerel.itm.NagivationPages.RequestableDevicePage;

/**
 * One row of the requestable device list, as Requestable_devices reads it from the list reply.
 * All values are kept as the server's text ("null" for a JSON null).
 */
public class RequestableDevice {

    private String creator;
    private String model;
    private String serial;
    private String location;
    private String manufacturer;
    private String header;
    private String image;
    /**
     * To test whether a request exists, compare requestId with the text "null"; a Java null check
     * alone misses it.
     */
    private String requestId;
    /**
     * deviceId identifies the device whether or not a request exists, unlike requestId.
     */
    private String deviceId;

    public RequestableDevice(String creator, String model, String serial, String location, String manufacturer,
                             String header, String image, String requestId, String deviceId) {
        this.creator = creator;
        this.model = model;
        this.serial = serial;
        this.location = location;
        this.manufacturer = manufacturer;
        this.header = header;
        this.image = image;
        this.requestId = requestId;
        this.deviceId = deviceId;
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

    public String getManufacturer() {
        return manufacturer;
    }

    /** The label name. */
    public String getHeader() {
        return header;
    }

    /** The device image URL. */
    public String getImage() {
        return image;
    }

    /** The id of the user's request for this device, "null" while it has not been requested. */
    public String getRequestId() {
        return requestId;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
