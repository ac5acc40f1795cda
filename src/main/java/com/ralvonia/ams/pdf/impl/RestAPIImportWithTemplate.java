/*
 * Imports a file into a configured folder through REST and reads back the asset it created. The
 * constructor sets two static WebTargets from the root target, so each static method constructs an
 * instance before calling MediaManagerUtils. Those targets are shared by all instances and reset
 * on every construction.
 */
package com.ralvonia.ams.pdf.impl;

import com.artesia.common.SystemProperty;
import com.artesia.security.SecuritySession;
import com.ralvonia.ams.pdf.util.MediaManagerRestUtil;
import com.ralvonia.ams.pdf.util.MediaManagerUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import javax.ws.rs.client.WebTarget;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestAPIImportWithTemplate extends MediaManagerRestUtil {
	private static WebTarget importTarget;
	private static WebTarget renditionTarget;

	public RestAPIImportWithTemplate() {
		importTarget = getRootTarget().path("/importtemplates");
		renditionTarget = getRootTarget().path("/renditions");
	}

	public static String importAsset(SecuritySession securitySession, String uploadFilePath) throws Exception {
		String folderId;
		try {
			Properties properties = new Properties();
			// The target folder comes from FOLDER_ID in mm.properties; an unreadable file raises a
			// RuntimeException.
			properties.load(new FileInputStream(SystemProperty.getTeamsHome() + "/data/config/mm.properties"));
			folderId = properties.getProperty("FOLDER_ID").trim();

			System.out.println("Resource Id is " + folderId);

		} catch (IOException ex) {
			throw new RuntimeException("Initialization failed!", ex);
		}

		MediaManagerUtils mediaManagerUtils = new MediaManagerUtils();
		// initialises the shared REST targets
		new RestAPIImportWithTemplate();

		String jobId = mediaManagerUtils.importAsset(uploadFilePath, securitySession, folderId);

		System.out.println(" JOBId from resposne " + jobId);
		// Takes the text from two characters past the last colon up to the last double quote, so a
		// response ending {"job_id":"1234"}} yields 1234.
		return jobId.substring(jobId.lastIndexOf(":") + 2, jobId.lastIndexOf("\""));
	}

	public static String getAssetDetails(String jobId, SecuritySession securitySession) throws Exception {

		MediaManagerUtils mediaManagerUtils = new MediaManagerUtils();
		// initialises the shared REST targets
		new RestAPIImportWithTemplate();

		String assetResponse = mediaManagerUtils.getImportAssetDetails(jobId, securitySession);

		String asset_id = "";
		try {
			// Expects assets_resource.asset_list to hold a JSON array as a string, and takes
			// asset_id from its first element.
			JSONObject assetResponseObj = new JSONObject(assetResponse);

			JSONObject assetResourceObj = (JSONObject) assetResponseObj.get("assets_resource");

			String asset_list_value = assetResourceObj.getString("asset_list");

			JSONArray assetArray = new JSONArray(asset_list_value);
			JSONObject assetIdObj = assetArray.getJSONObject(0);

			asset_id = assetIdObj.getString("asset_id");

			System.out.println(asset_id);

		}

		catch (JSONException e) {
			e.printStackTrace();
		}

		return asset_id;

	}
}
