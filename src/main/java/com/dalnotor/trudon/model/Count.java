/*
 * Bundles an Integer count with a distance, centre coordinates and a linktype, all kept as
 * strings. Every field is static, so the five values are shared by all Count objects.
 */
package com.dalnotor.trudon.model;

public class Count {
    /**
     * Boxed Integer, so getCount returns null while no count has been stored.
     */
    private static Integer count;
    private static String distance;
    private static String centXcoord;
    private static String centYcoord;    
    private static String linktype;    

    public Count() {
    }

    /**
     * Writes xcoord and ycoord into centXcoord and centYcoord. A second construction replaces the
     * values the first object returns too.
     */
    public Count(Integer count, String distance, String xcoord, String ycoord, String linktype) {
        this.count = count;
        this.distance = distance;
        this.centXcoord = xcoord;
        this.centYcoord = ycoord;
        this.linktype= linktype;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }


    public String getLinktype() {
        return linktype;
    }

    public void setLinktype(String linktype) {
        this.linktype = linktype;
    }
    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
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
