package com.artesia.security;

/** Stand-in for the Media Management SDK's SecuritySession: the signed-in session that the job engine hands a step. */
public class SecuritySession {
	private final long id;
	private final String loginName;
	private final String otdsValidatedOTMMTicket;

	public SecuritySession(long id, String loginName, String otdsValidatedOTMMTicket) {
		this.id = id;
		this.loginName = loginName;
		this.otdsValidatedOTMMTicket = otdsValidatedOTMMTicket;
	}

	public long getId() {
		return id;
	}

	public String getLoginName() {
		return loginName;
	}

	public String getOtdsValidatedOTMMTicket() {
		return otdsValidatedOTMMTicket;
	}
}
