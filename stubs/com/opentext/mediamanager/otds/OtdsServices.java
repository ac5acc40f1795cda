package com.opentext.mediamanager.otds;

import java.util.UUID;

/**
 * Stand-in for OTDS, OpenText's sign-in service, as the Media Management SDK reaches it: a plain one that hands out
 * a new ticket for each request and checks nothing.
 */
public class OtdsServices {

	public static class OtdsClient {
		public String getResourceId() {
			return "otmm";
		}
	}

	public static OtdsClient getOtdsClientForOtmmResource() {
		return new OtdsClient();
	}

	public static String requestTicketForResource(String userName, String password, String resourceId) {
		return "*OTDSSSO*" + UUID.randomUUID();
	}
}
