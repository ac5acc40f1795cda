/*
 * Uses the Media Manager REST API through Apache HttpClient to upload a PDF as an import job,
 * start an e-mail URL export for one asset, and read back the assets of an import job, plus a
 * static poll of job status through JobServices. Each REST method first reloads USER_ID and
 * PASSWORD from mm.properties under the Teams home into the instance fields, then asks OTDS for a
 * ticket with those values through the overridden getters. Every request carries the session id in
 * X-Requested-by and the ticket in OTDSTicket. The raw response body is returned as a string.
 */
package com.ralvonia.ams.pdf.util;

import com.artesia.common.SystemProperty;
import com.artesia.common.exception.BaseTeamsException;
import com.artesia.security.SecuritySession;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.opentext.job.Status;
import com.opentext.job.services.JobServices;
import com.opentext.mediamanager.otds.OtdsServices;
import com.opentext.otds.OtdsException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

import javax.ws.rs.client.WebTarget;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * Relies on MediaManagerRestUtil for getRootTarget and overrides its credential accessors, so
 * ticket requests here use the fields this class loads.
 */
public class MediaManagerUtils extends MediaManagerRestUtil {

	/**
	 * The four targets are fixed in the constructor as paths under the root target and never
	 * change afterwards.
	 */
	private final WebTarget importTarget;
	private final WebTarget renditionTarget;
	private final WebTarget assetTarget;
	private final WebTarget exportTarget;
	private static final Log log = LogFactory.getLog(MediaManagerUtils.class);
	/**
	 * userId and password start from the superclass values and are overwritten from mm.properties
	 * on every REST call; templateId and fromMailId are only set by importAsset and
	 * exportAssetURL.
	 */
	private String userId;
	private String password;
	private String templateId;
	private String fromMailId;

	/**
	 * exportAssetURL and getImportAssetDetails load into this shared object, so keys from one load
	 * stay until a later load overwrites them.
	 */
	Properties properties = new Properties();
	private ObjectMapper mapper = new ObjectMapper();

	public MediaManagerUtils() {

		importTarget = getRootTarget().path("/jobs");
		exportTarget = getRootTarget().path("/jobs/exports");
		renditionTarget = getRootTarget().path("/renditions");
		assetTarget = getRootTarget().path("/assets");
		// The super. prefix calls the base implementation, because this class's own getUserId and
		// getPassword would return the fields, which are still null here.
		userId = super.getUserId();
		password = super.getPassword();

	}

	/**
	 * Sends one multipart POST to /assets with the parent folder, TEMPLATE_ID, a JSON manifest
	 * naming the file, and the file itself typed as application/pdf.
	 */
	public String importAsset(String uploadFilePathName, SecuritySession securitySession, String parentFolderId)
			throws ClientProtocolException, IOException, BaseTeamsException, OtdsException {
		
		try {
			// This local Properties hides the shared field, so this load does not touch it.
			Properties properties = new Properties();
			properties.load(
					new FileInputStream(SystemProperty.getTeamsHome() + "/data/config/mm.properties"));
			// A missing key makes getProperty return null, so trim throws NullPointerException
			// rather than the wrapped RuntimeException below.
			userId = properties.getProperty("USER_ID").trim();
			password = properties.getProperty("PASSWORD").trim();
			templateId = properties.getProperty("TEMPLATE_ID").trim();
			log.error("UserId id is " + userId);
		} catch (IOException ex) {
			throw new RuntimeException("Initialization failed!", ex);
		}

		CloseableHttpClient client = HttpClientBuilder.create().build();

		// building multipart message

		UUID uuid = UUID.randomUUID();
		// A random UUID is used as the boundary so it will not appear in the part contents.
		String multiPartDataBoundary = uuid.toString();

		File file = new File(uploadFilePathName);
		HttpPost post = new HttpPost(assetTarget.getUri());
		post.addHeader("X-Requested-by", String.valueOf(securitySession.getId()));
		log.error("username " + securitySession.getLoginName());
		log.error("OTDS resource is " + OtdsServices.getOtdsClientForOtmmResource().getResourceId());
		String otdsTicket = OtdsServices.requestTicketForResource(getUserId(), getPassword(),
				OtdsServices.getOtdsClientForOtmmResource().getResourceId());
		post.addHeader("OTDSTicket", otdsTicket);

		// The boundary in this header must match the one passed to setBoundary, or the server
		// cannot split the parts.
		post.addHeader("Content-Type", "multipart/form-data; boundary=" + multiPartDataBoundary);
		MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();
		// Set String Boundary

		multipartEntityBuilder.setBoundary(multiPartDataBoundary);
		// String Body
		multipartEntityBuilder.addPart("parent_folder_id", new StringBody(parentFolderId));
		// This is the TEMPLATE_ID value read at the start of this call.
		multipartEntityBuilder.addPart("import_template_id", new StringBody(getTemplateId()));
		multipartEntityBuilder.addPart("no_content", new StringBody("false"));

		// Manifest in JSON format
		String manifest = createManifestJSONObj(file.getName());
		// The manifest file_name is the file's base name, which matches the name FileBody sends
		// for the files part.
		multipartEntityBuilder.addPart("manifest", new StringBody(manifest, ContentType.APPLICATION_JSON));

		// File Body
		FileBody filebody = new FileBody(file, "application/pdf");
		multipartEntityBuilder.addPart("files", filebody);

		// Build the Multipart entity
		HttpEntity multipartEntity = multipartEntityBuilder.build();
		post.setEntity(multipartEntity);

		// The body is read whatever the status code, and the client is closed only after
		// EntityUtils has consumed the entity.
		HttpResponse response = client.execute(post);
		String result = EntityUtils.toString(response.getEntity());
		client.close();

		return result;
	}

	/**
	 * For a.pdf the result has the nesting upload_manifest, then a master_files array with one
	 * file object holding file_name a.pdf and file_type application/pdf, though key order may
	 * differ.
	 */
	private static String createManifestJSONObj(String fileName) {
		String manifestResult = "";
		JSONArray filesList = new JSONArray();
		JSONObject filedata = new JSONObject();
		JSONObject file = new JSONObject();
		JSONObject masterFile = new JSONObject();
		JSONObject manifest = new JSONObject();
		filedata.put("file_name", fileName);
		// json-simple writes a forward slash as backslash-slash, so a % stands in while
		// serialising and the replaceAll below restores it.
		filedata.put("file_type", "application%pdf");
		file.put("file", filedata);
		filesList.add(file);
		masterFile.put("master_files", filesList);
		manifest.put("upload_manifest", masterFile);
		manifestResult = manifest.toJSONString();
		manifestResult = manifestResult.replaceAll("%", "/"); // turn the % placeholder back into an unescaped /

		return manifestResult;
	}

	/**
	 * Builds the nested shape id, type, and value, where value holds another value object with the
	 * given valueType and value.
	 */
	private static JSONObject createMetadataObj(String id, String idType, String value, String valueType) {

		JSONObject metadata = new JSONObject();
		JSONObject valueObj = new JSONObject();
		JSONObject innerValueObj = new JSONObject();

		valueObj.put("type", valueType);
		valueObj.put("value", value);

		innerValueObj.put("value", valueObj);

		metadata.put("id", id);
		metadata.put("type", idType);
		metadata.put("value", innerValueObj);

		return metadata;
	}

	/**
	 * Polls JobServices until the job reaches COMPLETED, which returns true, or FAILED, which
	 * returns false; there is no pause between queries.
	 */
	public static Boolean isJobCompleted(Long jobId, SecuritySession securitySession) throws BaseTeamsException {

		JobServices js = JobServices.getInstance();
		Status status = js.retrieveJobStatus(jobId, securitySession);
		Boolean jobStatus = false;
		do {
			// Any non-terminal status, not only INPROGRESS, is queried again on the next pass;
			// only INPROGRESS prints a message.
			if (!status.equals(Status.FAILED) && !status.equals(Status.COMPLETED)) {

				status = js.retrieveJobStatus(jobId, securitySession);
				if (status.equals(Status.INPROGRESS)) {
					jobStatus = false;
					System.out.println("Import Process is in Progress.");
				}
			} else if (status.equals(Status.FAILED)) {
				jobStatus = false;
				System.out.println("Import process Failed. Check Media Manager logs for more information");
				return false;
			} else if (status.equals(Status.COMPLETED)) {
				System.out.println("Import Process Completed Successfully.");
				// Setting jobStatus to true ends the loop, and the method then returns true.
				jobStatus = true;

			}

		} while (!jobStatus);

		log.error("JOB STATUS " + jobStatus);
		return true;

	}

	/**
	 * Posts a form-encoded export job for one asset whose delivery template sends the asset URL by
	 * e-mail, with the recipients, subject and body taken from the arguments.
	 */
	public String exportAssetURL(SecuritySession securitySession, String asset_id, String[] mailTo, String[] mailCC,
			String mailSubject, String mailBody)
			throws ClientProtocolException, IOException, BaseTeamsException, OtdsException {

		try {
			Properties properties = new Properties();
			properties.load(
					new FileInputStream(SystemProperty.getTeamsHome() + "/data/config/mm.properties"));
			userId = properties.getProperty("USER_ID").trim();
			password = properties.getProperty("PASSWORD").trim();
			log.error("UserId id is " + userId);
		} catch (IOException ex) {
			throw new RuntimeException("Initialization failed!", ex);
		}

		CloseableHttpClient client = HttpClientBuilder.create().build();

		String otdsTicket = OtdsServices.requestTicketForResource(getUserId(), getPassword(),
				OtdsServices.getOtdsClientForOtmmResource().getResourceId());

		String mailTolist = null;
		String mailCClist = null;

		if (mailTo[0] == "") {

			mailTolist = "";
		} else {

			// Recipients are joined with semicolons, so {"x", "y"} becomes "x;y"; the CC list
			// below is built the same way.
			mailTolist = String.join(";", mailTo);
		}

		if (mailCC[0] == "") {
			mailCClist = "";
		} else {
			mailCClist = String.join(";", mailCC);
		}
		
		// This load goes into the shared properties field, not the local one above, and sets
		// fromMailId, which is sent as delivery arguments 4 and 6.
		try {
			properties.load(
					new FileInputStream(SystemProperty.getTeamsHome() + "/data/config/mm.properties"));
			fromMailId = properties.getProperty("FROM_MAIL_ID").trim();
			log.error("From Mail ID is "+fromMailId);
			
		} catch (IOException ex) {
			throw new RuntimeException("Initialization failed!", ex);
		}
		
		List<NameValuePair> urlParameters = new ArrayList<>();

		// The selection holds exactly one asset id, escaped for JSON, and asks for all
		// descendants, both assets and containers.
		urlParameters.add(new BasicNameValuePair("selection_context",
				"{\"selection_context_param\":{\"selection_context\":{\"asset_ids\":[\"" + JSONValue.escape(asset_id) + "\"],\"asssetContentType\":[\"ACROBAT\"],\"type\":\"com.artesia.asset.selection.AssetIdsSelectionContext\",\"include_descendants\":\"ALL\",\"child_type\":\"ASSETS_AND_CONTAINERS\",\"include_deleted_assets\":false}}}"));

		// In the export_request that follows, delivery template arguments 3 to 8 receive the To
		// list, sender, CC list, sender again, subject and body, and master and preview content
		// are both turned off.
		urlParameters.add(new BasicNameValuePair("export_contents", "assets_and_assets_list"));

		// values are JSON-escaped so quotes or backslashes in them cannot break the request
		urlParameters.add(new BasicNameValuePair("export_request",
				"{\"export_request_param\":{\"export_request\":{\"content_request\":{\"export_master_content\":false,\"export_preview_content\":false},\"error_handling_action\":\"DEFAULT_HANDLING\",\"delivery_template\":{\"attribute_values\":[{\"argument_number\":3,\"value\":\""
						+ JSONValue.escape(mailTolist) + "\"},{\"argument_number\":4,\"value\":\"" + JSONValue.escape(fromMailId) + "\"},{\"argument_number\":5,\"value\":\"" + JSONValue.escape(mailCClist)
						+ "\"},{\"argument_number\":6,\"value\":\"" + JSONValue.escape(fromMailId) + "\"},{\"argument_number\":7,\"value\":\"" + JSONValue.escape(mailSubject)
						+ "\"},{\"argument_number\":8,\"value\":\"" + JSONValue.escape(mailBody)
						+ "\"}]," + "\"id\":\"ARTESIA.DELIVERY.EMAILURL.DEFAULT\",\"transformer_id\":\"ARTESIA.TRANSFORMER.PROFILE.E-MAILURL\",\"default_file_handling_template\":\"HIDE\"},"
						+ "\"write_xml\":true,\"write_csv\":false}}}"));

		// Both transformer maps are sent empty, so no content type or asset gets its own
		// transformer.
		urlParameters.add(new BasicNameValuePair("content_type_to_transformers_map",
				"{\"content_type_transformer_map_list\":{\"content_type_transformer_map\":[]}}"));

		urlParameters.add(new BasicNameValuePair("asset_id_to_transformers_map",
				"{\"asset_id_transformer_map_list\":{\"asset_id_transformer_map\":[]}}"));

		HttpPost post = new HttpPost(exportTarget.getUri());

		post.addHeader("X-Requested-by", String.valueOf(securitySession.getId()));

		post.addHeader("OTDSTicket", otdsTicket);

		post.setEntity(new UrlEncodedFormEntity(urlParameters));

		// setHeader replaces any Content-Type already on the request; the entity is built without
		// a charset argument, so HttpClient 4 encodes the form as ISO-8859-1.
		post.setHeader("Content-Type", "application/x-www-form-urlencoded");

		HttpResponse response = client.execute(post);
		System.out.println("Response Code : " + response.getStatusLine().getStatusCode());
		String result = EntityUtils.toString(response.getEntity());
		client.close();

		return result;

	}

	/**
	 * Sends a GET to /jobs/{jobId}/assets and returns the response body as text.
	 */
	public String getImportAssetDetails(String jobId, SecuritySession securitySession)
			throws ClientProtocolException, IOException, BaseTeamsException, OtdsException {
		try {
			properties.load(new FileInputStream(SystemProperty.getTeamsHome() + "/data/config/mm.properties"));
			userId = properties.getProperty("USER_ID").trim();
			password = properties.getProperty("PASSWORD").trim();
			log.error("UserId id is " + userId);
		} catch (IOException ex) {
			throw new RuntimeException("Initialization failed!", ex);
		}

		CloseableHttpClient client = HttpClientBuilder.create().build();

		HttpGet getRequest = new HttpGet(importTarget.getUri() + "/" + jobId + "/assets");

		log.error("Get Assets from URL " + importTarget.getUri() + "/" + jobId + "/assets");
		getRequest.addHeader("X-Requested-by", String.valueOf(securitySession.getId()));
		String otdsTicket = OtdsServices.requestTicketForResource(getUserId(), getPassword(),
				OtdsServices.getOtdsClientForOtmmResource().getResourceId());
		getRequest.addHeader("OTDSTicket", otdsTicket);

		HttpResponse response = client.execute(getRequest);
		final int statusCode = response.getStatusLine().getStatusCode();
		log.error("Get Assets from job status code " + statusCode);

		// A status other than 200 is only logged, and the body is still returned, so callers must
		// check its content.
		if (statusCode != 200) {
			log.error("failed " + statusCode);

		}
		HttpEntity httpEntity = response.getEntity();
		String result = EntityUtils.toString(httpEntity);
		client.close();

		return result;
	}

	/**
	 * The OTDS ticket requests in this class read the credentials through this getter and
	 * getPassword.
	 */
	@Override
	public String getUserId() {
		return userId;
	}

	@Override
	public void setUserId(String userId) {
		this.userId = userId;
	}

	@Override
	public String getPassword() {
		return password;
	}

	@Override
	public void setPassword(String password) {
		this.password = password;
	}

	public String getTemplateId() {
		return templateId;
	}

	public void setTemplateId(String templateId) {
		this.templateId = templateId;
	}

	public String getFromMailId() {
		return fromMailId;
	}

	public void setFromMailId(String fromMailId) {
		this.fromMailId = fromMailId;
	}

}
