/*
 * Carries six string values (notes, recs, favs, bizid, option, type) through a constructor and
 * getter/setter pairs. All six fields are static, so every Actions object reads and writes one
 * shared set of values.
 */
package com.dalnotor.trudon.model;

public class Actions {
    private static String notes;
    private static String recs;
    private static String favs;
    private static String bizid;
    private static String option ;
    private static String type ;
    /**
     * Leaves the shared static values as they are, so a fresh object returns whatever the last
     * constructor or setter call stored.
     */
    public Actions(){
    }

    /**
     * Overwrites all six shared values at once, including those read through objects built
     * earlier.
     */
    public Actions(String notes,String recs,String favs,String bizid,String option,String type) {
        this.notes = notes;
        this.recs = recs;
        this.favs = favs;
        this.bizid = bizid;
        this.option = option;
        this.type = type;
    }
    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getRecs() {
        return recs;
    }

    public void setRecs(String recs) {
        this.recs = recs;
    }

    public String getFavs() {
        return favs;
    }

    public void setFavs(String favs) {
        this.favs = favs;
    }

    public String getBizid() {
        return bizid;
    }

    public void setBizid(String bizid) {
        this.bizid = bizid;
    }

    public String getOption() {
        return option;
    }

    public void setOption(String option) {
        this.option = option;
    }

    public String getType() { return type; }

    public void setType(String type) { this.type = type; }

}
