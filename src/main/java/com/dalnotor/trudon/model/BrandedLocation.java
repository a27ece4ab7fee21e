/*
 * Holds a pair of centre coordinates as strings. Both fields are static, so every instance shares
 * one pair and the most recent constructor or setter call decides what all of them return.
 */
package com.dalnotor.trudon.model;

public class BrandedLocation {
    private static String centXcoord;
    private static String centYcoord;

    public BrandedLocation() {
    }

    public BrandedLocation(String xcoord, String ycoord) {

        this.centXcoord = xcoord;
        this.centYcoord = ycoord;
    }

    public String getCentXcoord() {
        return centXcoord;
    }

    public void setCentXcoord(String centXcoord) {
        this.centXcoord = centXcoord;
    }

    public String getCentYcoord() {
        return centYcoord;
    }

    public void setCentYcoord(String centYcoord) {
        this.centYcoord = centYcoord;
    }

}
