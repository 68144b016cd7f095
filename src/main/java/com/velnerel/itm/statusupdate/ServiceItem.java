/*
 * Holds one priority row as name, id and service time, read through getters.
 */
package com.velnerel.itm.statusupdate;

/**
 * One priority row of UpdateStatusFragment: its name, id and service time (the TAT in hours).
 */
public class ServiceItem {
    private String name;
    private String id;
    private String serviceTime;

    /**
     * The constructor takes name, id, serviceTime in that order, while the getters come in the
     * order id, name, serviceTime.
     */
    public ServiceItem(String name, String id, String serviceTime) {
        this.name = name;
        this.id = id;
        this.serviceTime = serviceTime;
    }

    public String getId() {
        return id;
    }
    public String getName(){
        return name;
    }
    public String getServiceTime() {
        return serviceTime;
    }
}
