/*
 * Holds a docid, problem, comments, email and mobile as strings. All five are static fields, so
 * every ReportEish instance shares them, and building a second one replaces the values the first
 * returns.
 */
package com.dalnotor.trudon.model;

public class ReportEish {
	private static String docid ;
    private static String problem;
    private static String comments;
    private static String email ;
    private static String mobile;

    public ReportEish() {
    }

    /**
     * Writes all five shared values. The no-argument constructor above does not clear them, so it
     * keeps whatever an earlier call stored.
     */
    public ReportEish(String docid,String problem,String comments,String email,String mobile) {
        this.docid = docid;
        this.problem = problem;
        this.comments = comments;
        this.email = email;
        this.mobile = mobile;
		
    }
 
	public String  getDocid() {
		return docid;
	}

	public void setDocid( String docid) {
		this.docid = docid;
	}
	
	public String getProblem() {
		return problem;
	}

	public void setProblem(String problem) {
		this.problem = problem;
	}
	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}
	
	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
	
	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

   
}
