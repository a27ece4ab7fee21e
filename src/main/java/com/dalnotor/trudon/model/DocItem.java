/*
 * Carries one category card's label and the int that stands for its image, set and read through
 * plain accessors.
 */
package com.dalnotor.trudon.model;

/**
 * One category card of the home screen: its name and image.
 */
public class DocItem {
    private String name;
    private int thumbnail;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(int thumbnail) {
        this.thumbnail = thumbnail;
    }
}
