/*
 * Wraps a single string w, which the constructor sets through setW.
 */
package com.dalnotor.trudon.model;

public class SuggestWhat {
    String w;

    public String getW() {
        return w;
    }

    public void setW(String w) {
        this.w = w;
    }
    public SuggestWhat(String w) {

        setW(w);
    }
}
