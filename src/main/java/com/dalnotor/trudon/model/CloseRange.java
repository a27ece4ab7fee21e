/*
 * Stores centre x and y coordinates as strings in static fields, so all CloseRange objects see one
 * shared pair. Building one with two arguments replaces the pair for the others.
 */
package com.dalnotor.trudon.model;

public class CloseRange {
    private static String centXcoord;
    private static String centYcoord;

    public CloseRange() {
    }

    public CloseRange(String xcoord, String ycoord) {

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
