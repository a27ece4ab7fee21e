/*
 * Holds a what and a where string in static fields. The instance accessors read and write that one
 * shared pair, so the latest constructor or setter call wins.
 */
package com.dalnotor.trudon.model;

public class SearchTerm {
    private static String what;
    private static String where;

    public SearchTerm() {
    }

    public SearchTerm( String what, String where) {
        this.what = what;
        this.where = where;
    }

    public String getWhat() {
        return what;
    }

    public void setWhat(String what) {
        this.what = what;
    }

    public String getWhere() {
        return where;
    }

    public void setWhere(String where) {
        this.where = where;
    }

   
}
