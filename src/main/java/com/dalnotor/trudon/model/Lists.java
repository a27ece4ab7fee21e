/*
 * Holds a listid, name, option and bizid as strings, all in static fields shared by every Lists
 * object.
 */
package com.dalnotor.trudon.model;

public class Lists {
    private static String bizid;
    private static String  option;
	private static String listid;
	private static String name;

    public Lists() {
    }

    /**
     * Parameters arrive as listId, name, option, bizid, not in field order. listId is stored into
     * listid, and each call replaces the shared values for all instances.
     */
    public Lists( String listId, String name, String option, String bizid) {
        this.listid = listId;
        this.name = name;
        this.option = option;
        this.bizid = bizid;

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

    public String getListid() {
        return listid;
    }

    public void setListid(String listid) {
        this.listid = listid;
    }
    
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

   
}
