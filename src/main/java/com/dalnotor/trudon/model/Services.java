/*
 * Keeps per-instance values: a name and email, five book strings (bookId, bookMasterId,
 * bookServiceType, bookServiceName, bookValue) and a checked flag. The two-argument constructor
 * seeds only the id and service name, and setters fill in the rest one field at a time.
 */
package com.dalnotor.trudon.model;

public class Services {
    private String email;
    private String name;

    private String bookId;
    private String bookMasterId;
    private String bookServiceType;
    private String bookServiceName;
    private String bookValue;
    /**
     * Primitive boolean defaulting to false; neither constructor sets it, so only setChecked
     * changes it.
     */
    private boolean checked;

    public Services() {
    }

    /**
     * Stores just bookId and bookServiceName. email, name, bookMasterId, bookServiceType and
     * bookValue remain null until set.
     */
    public Services(String bookId, String bookServiceName) {
        this.bookId = bookId;
        this.bookServiceName = bookServiceName;

    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }


    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getBookMasterId() {
        return bookMasterId;
    }

    public void setBookMasterId(String bookMasterId) {
        this.bookMasterId = bookMasterId;
    }

    public String getBookServiceType() {
        return bookServiceType;
    }

    public void setBookServiceType(String bookServiceType) {
        this.bookServiceType = bookServiceType;
    }
    public String getBookServiceName() {
        return bookServiceName;
    }

    public void setBookServiceName(String bookServiceName) {
        this.bookServiceName = bookServiceName;
    }
    public String getBookValue() {
        return bookValue;
    }

    public void setBookValue(String bookValue) {
        this.bookValue = bookValue;
    }

    /**
     * Follows the JavaBeans is-prefix convention for the boolean property checked.
     */
    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

}
