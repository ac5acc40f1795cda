package com.artesia.security.session.services;

import com.artesia.security.SecuritySession;
import com.artesia.security.session.OtdsSession;
import com.opentext.mediamanager.otds.OtdsServices;

/** Stand-in for the Media Management SDK's AuthenticationServices: asks the OTDS stand-in for the session user's ticket. */
public class AuthenticationServices {

	public static AuthenticationServices getInstance() {
		return new AuthenticationServices();
	}

	public OtdsSession requestTicketForOtdsResource(String resourceId, SecuritySession securitySession) {
		return new OtdsSession(OtdsServices.requestTicketForResource(securitySession.getLoginName(), null, resourceId));
	}
}
