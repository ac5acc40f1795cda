package com.artesia.security.session;

/** Stand-in for the Media Management SDK's OtdsSession: an OTDS ticket, empty until OTDS hands one out. */
public class OtdsSession {
	private String ticket;

	public OtdsSession() {
	}

	public OtdsSession(String ticket) {
		this.ticket = ticket;
	}

	public String getTicket() {
		return ticket;
	}
}
