/*
 * Carries a database user name and password; pass both to the constructor, or use the no-argument
 * one and the setters.
 */
package com.ralvonia.ams.pdf.model;

public class DBCredentials {

	private String dbUserName;
	private String dbpassword;

	public DBCredentials(String dbUserName, String dbpassword) {
		this.dbUserName = dbUserName;
		this.dbpassword = dbpassword;
	}

	/**
	 * Leaves both fields null.
	 */
	public DBCredentials() {

	}

	public String getDBUserName() {
		return dbUserName;
	}

	public void setDBUserName(String userName) {
		this.dbUserName = userName;
	}

	public String getDBPassword() {
		return dbpassword;
	}

	public void setDBPassword(String userPassword) {
		this.dbpassword = userPassword;
	}
}
