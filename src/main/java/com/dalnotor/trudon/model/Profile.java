/*
 * Holds fname and lname strings alongside four org.json JSONArray values (lists, favs, recs,
 * notes), with per-instance fields. The getters hand back the same array objects that were stored,
 * so a change a caller makes to a returned array shows in this Profile.
 */
package com.dalnotor.trudon.model;

import org.json.JSONArray;

public class Profile {
    private String fname;
	private String lname;
	private JSONArray lists;
	private JSONArray favs;
	private JSONArray recs;
	private JSONArray notes;

    /**
     * Leaves all six fields null, so getLists and the other array getters return null until set.
     */
    public Profile() {
    }

    /**
     * Keeps the passed arrays by reference without copying, so later changes the caller makes to
     * them appear here.
     */
    public Profile( String fname, String lname, JSONArray lists, JSONArray favs, JSONArray recs, JSONArray notes) {
        
        this.fname = fname;
        this.lname = lname;
        this.lists = lists;
        this.favs = favs;
        this.recs = recs;
        this.notes = notes;
    }
 
	public String getFname() {
        return fname;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }
    
    public String getLname() {
        return lname;
    }

    public void setLname(String lname) {
        this.lname = lname;
    }

    public JSONArray getLists() {
        return lists;
    }

    public void setLists(JSONArray lists) {
        this.lists = lists;
    }
    
    public JSONArray getFavs() {
        return favs;
    }

    public void setFavs(JSONArray favs) {
        this.favs = favs;
    }
    
    public JSONArray getRecs() {
        return recs;
    }

    public void setRecs(JSONArray recs) {
        this.recs = recs;
    }

    public JSONArray getNotes() {
        return notes;
    }

    public void setNotes(JSONArray notes) {
        this.notes = notes;
    }
}
