/*
 * Holds five per-instance strings: lat, lon, number, deviceid and incomingnumber. They are set
 * together by the constructor or one at a time through setters.
 */
package com.dalnotor.trudon.model;

public class QueueList {
	
    private String lat;
    private String lon;
    private String number;
    private String deviceid;
    private String incomingnumber;
    
    /**
     * Leaves every field null, so readers of getLat or getNumber must expect null before the
     * setters run.
     */
    public QueueList() {
    }
    
    /**
     * Argument order is lat, lon, number, deviceid, incomingnumber. All are Strings, so swapping
     * number and incomingnumber compiles and stores each in the other's field.
     */
    public QueueList(String lat, String lon, String number, String deviceid, String incomingnumber) {
        this.lat = lat;
        this.lon = lon;
        this.number = number;
        this.deviceid = deviceid;
        this.incomingnumber = incomingnumber;
        
    }
    
    public String getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }
    
    public String getIncomingnumber() {
        return incomingnumber;
    }

    public void setIncomingnumber(String incomingnumber) {
        this.incomingnumber = incomingnumber;
    }
    
    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
    
    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }
    
    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }
}
