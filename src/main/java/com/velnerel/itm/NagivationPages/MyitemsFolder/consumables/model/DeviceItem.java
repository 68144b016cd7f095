/*
 * Immutable holder of nine strings for one My Items device row; each getter returns its field
 * unchanged. It shares its simple name with DeviceListPages.DeviceItem, so a file that uses both
 * must refer to one of them by its full name.
 */
package com.velnerel.itm.NagivationPages.MyitemsFolder.consumables.model;

/**
 * One device assigned to the user, as a row of the My Items devices tab. Missing values arrive as
 * the text "null".
 */
public class DeviceItem {
    private String imageUrl;
    private String asset;
    private String model;
    /**
     * serials is one string, not a list.
     */
    private String serials;
    private String manufacturer;
    private String lastUpdate;
    private String name;
    private String id;
    private String project;

    /**
     * All nine parameters are Strings, so a swap still compiles; name, id and project come last,
     * after lastUpdate.
     */
    public DeviceItem(String imageUrl, String asset, String model, String serials,
                      String manufacturer, String lastUpdate, String name, String id, String project) {
        this.imageUrl = imageUrl;
        this.asset = asset;
        this.model = model;
        this.serials = serials;
        this.manufacturer = manufacturer;
        this.lastUpdate = lastUpdate;
        this.name = name;
        this.id = id;
        this.project = project;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getAsset() {
        return asset;
    }

    public String getModel() {
        return model;
    }

    public String getSerials() {
        return serials;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public String getProject() {
        return project;
    }
}
