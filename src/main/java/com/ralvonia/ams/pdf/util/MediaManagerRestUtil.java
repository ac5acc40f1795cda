/*
 * Base client for the Media Manager REST API. The constructor reads USER_ID, PASSWORD and
 * MEDIAMANAGER_URL from mm.properties under the Teams home. It then builds a JAX-RS client with
 * multipart support, a root target at the base URL plus /otmmapi/v4, and a sessions target under
 * that. createSession logs in with the stored credentials and returns the JSESSIONID cookie, and
 * deleteSession takes that cookie to end the session. Subclasses build their own endpoint targets
 * from getRootTarget.
 */
package com.ralvonia.ams.pdf.util;

import com.artesia.common.SystemProperty;
import com.artesia.security.SecuritySession;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.URI;
import java.util.Map;
import java.util.Properties;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.Form;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.NewCookie;
import javax.ws.rs.core.Response;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.glassfish.jersey.media.multipart.MultiPartFeature;

public class MediaManagerRestUtil {

	private static final Log log = LogFactory.getLog(MediaManagerRestUtil.class);
	private String userId;
	private String password;
	private String mediaManagerUrl;
	private WebTarget rootTarget;
	private WebTarget sessionTarget;
	private SecuritySession securitySession;
	/**
	 * Static, so one value is shared by every instance and changed through setSecuritySessionID.
	 */
	public static long securitySessionID;
	public final static String CSRF_HEADER_KEY = "X-Requested-By";

	public MediaManagerRestUtil() {

		try {

			Properties props = new Properties();
			props.load(new FileInputStream(SystemProperty.getTeamsHome() + "/data/config/mm.properties"));
			// A missing USER_ID or PASSWORD key yields null from getProperty, so trim throws; the
			// URL is taken untrimmed.
			userId = props.getProperty("USER_ID").trim();
			password = props.getProperty("PASSWORD").trim();
			mediaManagerUrl = props.getProperty("MEDIAMANAGER_URL");

			log.error("UserId id is " + userId);
			log.error("Password is ****");
			log.error("MediaUrk is " + mediaManagerUrl);

		} catch (IOException ex) {
			throw new RuntimeException("Initialization failed!", ex);
		}

		Client client = ClientBuilder.newClient();
		client.register(MultiPartFeature.class);

		// A base URL of B yields B/otmmapi/v4; calling setMediaManagerUrl after construction does
		// not rebuild this target.
		rootTarget = client.target(URI.create(this.getMediaManagerUrl() + "/otmmapi/v4"));

		sessionTarget = getRootTarget().path("/sessions");
		log.error("session Root target is " + sessionTarget);

	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getMediaManagerUrl() {
		return mediaManagerUrl;
	}

	public void setMediaManagerUrl(String mediaManagerUrl) {
		this.mediaManagerUrl = mediaManagerUrl;
	}

	public WebTarget getRootTarget() {
		return rootTarget;
	}

	public void setRootTarget(WebTarget rootTarget) {
		this.rootTarget = rootTarget;
	}

	public SecuritySession getSecuritySession() {
		return securitySession;
	}

	public void setSecuritySession(SecuritySession securitySession) {
		this.securitySession = securitySession;
	}

	public NewCookie createSession() {

		NewCookie cookie = null;

		Form form = new Form();
		form.param("username", this.getUserId());
		form.param("password", this.getPassword());

		// Posts the credentials as a url-encoded form and asks for JSON back.
		Invocation.Builder request = sessionTarget.request(MediaType.APPLICATION_JSON_TYPE);

		Response response = request.post(Entity.entity(form, "application/x-www-form-urlencoded"));
		// Any status other than 200 returns null without reading the body.
		if (response.getStatus() == 200) {
			log.error("Response is  " + response);
			Map<String, NewCookie> cookies = response.getCookies();
			cookie = cookies.get("JSESSIONID");
			log.error("Cookie is " + cookie.getName());
			// Reading the body consumes it, here only for logging.
			String json = response.readEntity(String.class);
			log.error("Security session response is " + json);

		}
		return cookie;
	}

	/**
	 * Sends DELETE to the sessions target with the given cookie; the response comes back unread,
	 * so the caller reads or closes it.
	 */
	public Response deleteSession(NewCookie cookie) {

		Invocation.Builder request = sessionTarget.request(MediaType.APPLICATION_JSON_TYPE);
		Response httpResponse = request.cookie(cookie).delete();
		return httpResponse;
	}

	public static long getSecuritySessionID() {
		return securitySessionID;
	}

	public static void setSecuritySessionID(long securityId) {
		securitySessionID = securityId;
	}

}
