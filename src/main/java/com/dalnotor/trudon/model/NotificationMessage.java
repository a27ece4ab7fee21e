/*
 * Carries seventeen string values: lat and lon, a deviceId, subject and message, a dropdown, two
 * feedback and two caption fields, a comment, image, userPhone, Doc_ID, Reference_ID,
 * is_Advertiser and a jsonString. Both the fields and their accessors are static, so the values
 * live on the class. The constructor writes them, and any code can then read or replace them
 * through NotificationMessage.getX() and setX() without an instance. Another construction or
 * setter call overwrites the values for every reader.
 */
package com.dalnotor.trudon.model;

public class NotificationMessage {
    private static String lat;
    private static String lon;
    private static String deviceId;
    private static String subject;
    private static String message;
    private static String dropdown;
    private static String feedback1;
    private static String feedback2;
    private static String caption1;
    private static String caption2;
    private static String comment;
    private static String image;
    private static String userPhone;
    private static String Doc_ID;
    private static String Reference_ID;
    private static String is_Advertiser;
    /**
     * Held as plain text; nothing here parses or checks it.
     */
    private static String jsonString;
    
    
    /**
     * Leaves all seventeen shared values untouched, so they keep whatever an earlier constructor
     * or setter stored.
     */
    public NotificationMessage(){}
    
    /**
     * Takes seventeen String parameters in field order. Because every argument has the same type,
     * swapping two of them, such as feedback1 and caption1, compiles without error and stores each
     * value in the other's field.
     */
    public NotificationMessage(String lat, String lon, String deviceId, String subject,
    		  String message, String dropdown, String feedback1, String feedback2, String caption1, 
    		  String caption2, String comment, String image, String userPhone, String Doc_ID, String Reference_ID,String is_Advertiser,String jsonString) {
    	// Assigning through this reaches the static field, exactly as NotificationMessage.lat =
    	// lat would.
    	this.lat=lat;
        this.lon=lon;
        this.deviceId=deviceId;
        this.subject=subject;
        this.message=message;
        this.dropdown=dropdown;
        this.feedback1=feedback1;
        this.feedback2=feedback2;
        this.caption1=caption1; 
        this.caption2=caption2;
        this.comment=comment;
        this.image=image;
        this.userPhone=userPhone;
        this.Doc_ID=Doc_ID;
        this.Reference_ID=Reference_ID;
        this.is_Advertiser=is_Advertiser;
        this.jsonString=jsonString;
        
    }
    
    /**
     * Static accessor: returns the class-level value last stored by the constructor or setLat,
     * with no instance needed.
     */
    public static String getLat() {
		return lat;
	}
	public static void setLat(String lat) {
		NotificationMessage.lat = lat;
	}
	public static String getLon() {
		return lon;
	}
	public static void setLon(String lon) {
		NotificationMessage.lon = lon;
	}
	public static String getDeviceId() {
		return deviceId;
	}
	public static void setDeviceId(String deviceId) {
		NotificationMessage.deviceId = deviceId;
	}
	public static String getSubject() {
		return subject;
	}
	public static void setSubject(String subject) {
		NotificationMessage.subject = subject;
	}
	public static String getMessage() {
		return message;
	}
	public static void setMessage(String message) {
		NotificationMessage.message = message;
	}
	public static String getDropdown() {
		return dropdown;
	}
	public static void setDropdown(String dropdown) {
		NotificationMessage.dropdown = dropdown;
	}
	public static String getFeedback1() {
		return feedback1;
	}
	public static void setFeedback1(String feedback1) {
		NotificationMessage.feedback1 = feedback1;
	}
	public static String getFeedback2() {
		return feedback2;
	}
	public static void setFeedback2(String feedback2) {
		NotificationMessage.feedback2 = feedback2;
	}
	public static String getCaption1() {
		return caption1;
	}
	public static void setCaption1(String caption1) {
		NotificationMessage.caption1 = caption1;
	}
	public static String getCaption2() {
		return caption2;
	}
	public static void setCaption2(String caption2) {
		NotificationMessage.caption2 = caption2;
	}
	public static String getComment() {
		return comment;
	}
	public static void setComment(String comment) {
		NotificationMessage.comment = comment;
	}
	public static String getImage() {
		return image;
	}
	public static void setImage(String image) {
		NotificationMessage.image = image;
	}
	public static String getUserPhone() {
		return userPhone;
	}
	public static void setUserPhone(String userPhone) {
		NotificationMessage.userPhone = userPhone;
	}
	public static String getDoc_ID() {
		return Doc_ID;
	}
	/**
	 * The parameter is doc_ID with a lower-case d, so the unqualified name Doc_ID still resolves
	 * to the static field. Renaming the parameter to Doc_ID would turn this into a
	 * self-assignment.
	 */
	public static void setDoc_ID(String doc_ID) {
		Doc_ID = doc_ID;
	}
	public static String getReference_ID() {
		return Reference_ID;
	}
	/**
	 * Same naming rule as setDoc_ID: the lower-case parameter keeps Reference_ID pointing at the
	 * static field.
	 */
	public static void  setReference_ID(String reference_ID) {
		Reference_ID = reference_ID;
	}
	/**
	 * is_Advertiser is a String rather than a boolean, so callers compare text instead of testing
	 * a flag.
	 */
	public static String getIs_Advertiser() {
		return is_Advertiser;
	}
	public static void setIs_Advertiser(String is_Advertiser) {
		NotificationMessage.is_Advertiser = is_Advertiser;
	}
	public static String getJsonString() {
		return jsonString;
	}
	public static void setJsonString(String jsonString) {
		NotificationMessage.jsonString = jsonString;
	}
    
}
