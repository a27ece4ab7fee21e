/*
 * Pairs a docid with its content string. Both fields are static, so every NoteList returns the
 * values from the most recent constructor or setter call.
 */
package com.dalnotor.trudon.model;

public class NoteList {
    private static String docid;
    private static String content;

    public NoteList() {
    }

    public NoteList(String docid, String content) {
        this.docid = docid;
        this.content = content;
    }

    public String getDocid() {
        return docid;
    }

    public void setDocid(String docid) {
        this.docid = docid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

}
