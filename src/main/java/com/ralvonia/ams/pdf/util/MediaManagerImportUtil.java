/*
 * Uploads one local file as a new asset into a given parent folder through the Media Manager REST
 * API. importAsset reads the resource id from mm.properties and asks the authentication services
 * for an OTDS ticket for that resource with the caller's session. It then posts a multipart
 * request to the assets target built on the inherited root target and returns the raw response
 * body. createManifestJSONObj supplies the manifest part.
 */
package com.ralvonia.ams.pdf.util;

import com.artesia.common.SystemProperty;
import com.artesia.security.SecuritySession;
import com.artesia.security.session.OtdsSession;
import com.artesia.security.session.services.AuthenticationServices;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.UUID;

import javax.ws.rs.client.WebTarget;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class MediaManagerImportUtil extends MediaManagerRestUtil {
	/**
	 * Overwritten on every importAsset call from RESOURCE_ID, then read back through getResourceId
	 * for the ticket request.
	 */
	private String resourceId;
	/**
	 * Field initializers run after the MediaManagerRestUtil constructor, so the root target
	 * already exists; each path is appended under it.
	 */
	private final WebTarget importTarget = getRootTarget().path("/jobs");
	private final WebTarget renditionTarget = getRootTarget().path("/renditions");
	private final WebTarget assetTarget = getRootTarget().path("/assets");
	private static final Log log = LogFactory.getLog(MediaManagerImportUtil.class);

	public String importAsset(String uploadFilePathName, SecuritySession securitySession, String parentFolderId)
			throws ClientProtocolException, IOException {
		try {

			Properties props = new Properties();
			// Reloaded on every call, so edits to the file take effect without a new instance;
			// getProperty returns null for a missing RESOURCE_ID and trim then throws.
			props.load(new FileInputStream(SystemProperty.getTeamsHome() + "/data/config/mm.properties"));
			resourceId = props.getProperty("RESOURCE_ID").trim();
			log.error("Resource Id is " + resourceId);

		} catch (IOException ex) {
			// A failed read is wrapped unchecked, so the declared IOException comes only from the
			// HTTP exchange.
			throw new RuntimeException("Initialization failed!", ex);
		}

		CloseableHttpClient httpclient = HttpClientBuilder.create().build();
		// The same random boundary goes into the Content-Type header and the entity builder,
		// keeping the two in agreement.
		UUID uid = UUID.randomUUID();
		String multiPartDataBoundary = uid.toString();
		File uploadFile = new File(uploadFilePathName);
		OtdsSession otds = new OtdsSession();
		HttpPost httppost = new HttpPost(assetTarget.getUri());

		log.error("OTDS ticket is " + (otds.getTicket() != null ? "present" : "null"));
		OtdsSession otdsTicket = null;
		try {
			AuthenticationServices authSrvcs = AuthenticationServices.getInstance();
			// Failures here are printed and not rethrown, leaving otdsTicket null.
			otdsTicket = authSrvcs.requestTicketForOtdsResource(this.getResourceId(), securitySession);

		} catch (Exception e) {
			e.printStackTrace();
		}
		log.error("OtdsSession otdsTicket " + otdsTicket);
		log.error("OtdsSession otdsTicket get Ticket() " + (otdsTicket.getTicket() != null ? "present" : "null"));
		httppost.addHeader("OTDSTicket", otdsTicket.getTicket());
		log.error("OTDS ticket from security session is "
				+ (securitySession.getOtdsValidatedOTMMTicket() != null ? "present" : "null"));
		httppost.addHeader("X-requested-by", String.valueOf(securitySession.getId()));
		httppost.addHeader("Content-Type", "multipart/form-data; boundary=" + multiPartDataBoundary);

		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		builder.setBoundary(multiPartDataBoundary);
		builder.addPart("parent_folder_id", new StringBody(parentFolderId));
		builder.addPart("no_content", new StringBody("false"));

		String manifest = createManifestJSONObj(uploadFile.getName());
		builder.addPart("manifest", new StringBody(manifest, ContentType.APPLICATION_JSON));

		FileBody fileBody = new FileBody(uploadFile, "application/pdf");
		builder.addPart("files", fileBody);

		HttpEntity entity = builder.build();
		httppost.setEntity(entity);
		HttpResponse response = httpclient.execute(httppost);
		String result = EntityUtils.toString(response.getEntity());
		// The body is read into a string before the client is closed, since the entity stream
		// depends on the open connection.
		httpclient.close();

		return result;

	}

	@SuppressWarnings("unchecked")
	private static String createManifestJSONObj(String fileName) {

		String manifestResult = "";
		JSONArray fileArray = new JSONArray();
		JSONObject fileData = new JSONObject();
		JSONObject file = new JSONObject();
		JSONObject master = new JSONObject();
		JSONObject manifest = new JSONObject();

		fileData.put("file_name", fileName);
		// Written with a percent sign because json-simple escapes '/' as '\/'; the replace after
		// serialization turns it into application/pdf.
		fileData.put("file_type", "application%pdf");
		file.put("file", fileData);
		fileArray.add(file);
		master.put("master_files", fileArray);
		manifest.put("upload_manifest", master);

		// For file name a.pdf this gives
		// {"upload_manifest":{"master_files":[{"file":{"file_name":"a.pdf","file_type":"application/pdf"}}]}},
		// with key order free; a percent sign in the file name also becomes a slash.
		manifestResult = manifest.toJSONString();
		// Replace all percent signs with forward slashes
		manifestResult = manifestResult.replace("%", "/");

		return manifestResult;
	}

	@SuppressWarnings({ "unused", "unchecked" })
	private static JSONObject createMetadataObj(String mmId, String mpId, String valid, String type) {
		JSONObject metadataObj = new JSONObject();
		JSONObject valueObj = new JSONObject();
		JSONObject valuefinal = new JSONObject();

		valueObj.put("type", type);
		valueObj.put("value", valid);
		valuefinal.put("value", valueObj);
		metadataObj.put("id", mmId);
		metadataObj.put("type", mpId);
		metadataObj.put("value", valuefinal);
		return metadataObj;
	}

	public String getResourceId() {
		return resourceId;
	}

	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}
}
