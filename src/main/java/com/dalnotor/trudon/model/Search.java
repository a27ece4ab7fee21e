/*
 * Holds name, number, address and deviceId in static fields with static getters and setters, so
 * callers reach the values as Search.getName() without an instance.
 */
package com.dalnotor.trudon.model;

public class Search {

    private static String name;
    private static String number;
    private static String address;
    private static String deviceId;

    public Search() {
    }

    /**
     * Writes the same class-level fields, so new Search(...) changes what Search.getAddress()
     * returns everywhere.
     */
    public Search(String name, String number, String address, String deviceId) {
        this.name = name;
        this.number = number;
        this.address = address;
        this.deviceId = deviceId;
    }

    public static String getAddress() {
        return address;
    }

    public static void setAddress(String address) {
        Search.address = address;
    }

    public static String getNumber() {
        return number;
    }

    public static void setNumber(String number) {
        Search.number = number;
    }

    public static String getName() {
        return name;
    }

    public static void setName(String name) {
        Search.name = name;
    }

    public static String getDeviceId() {
        return deviceId;
    }

    public static void setDeviceId(String deviceId) {
        Search.deviceId = deviceId;
    }

}
