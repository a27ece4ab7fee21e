/*
 * Keeps sms, email, freecall and bizid as strings in static fields, so every Share object reads
 * the same four values.
 */
package com.dalnotor.trudon.model;

public class Share {
    private static String sms;
    private static String email;
    private static String freecall;
    private static String bizid;

    public Share() {
    }

    /**
     * Replaces all four shared values. The parameters follow field order (sms, email, freecall,
     * bizid), and since all are Strings a swapped argument still compiles.
     */
    public Share( String sms, String email, String freecall, String bizid) {
        this.sms = sms;
        this.email = email;
        this.freecall = freecall;
        this.bizid = bizid;

    }

    public String getSms() {
        return sms;
    }

    public void setSms(String sms) {
        this.sms = sms;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }


    public String getFreecall() {
        return freecall;
    }

    public void setFreecall(String freecall) {
        this.freecall = freecall;
    }

    public String getBizid() {
        return bizid;
    }

    public void setBizid(String bizid) {
        this.bizid = bizid;
    }

}
