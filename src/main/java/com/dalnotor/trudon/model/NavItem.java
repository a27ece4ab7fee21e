/*
 * Records a page and a mobile flag through setters only; the class has no getters to read them
 * back.
 */
package com.dalnotor.trudon.model;

/**
 * Both fields are static, so every NavItem marks one current page and mobile-site flag.
 */
public class NavItem {
    private static String page;
    private static String mobi;

    public void setPage(String page) {
        this.page = page;
    }

    public void setMobi(String mobi) {
        this.mobi = mobi;
    }
}
