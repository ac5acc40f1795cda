/*
 * Sends an asset's export link to mail recipients by delegating to MediaManagerUtils after the
 * shared REST targets are set up.
 */
package com.ralvonia.ams.pdf.impl;

import com.artesia.security.SecuritySession;
import com.ralvonia.ams.pdf.util.MediaManagerRestUtil;
import com.ralvonia.ams.pdf.util.MediaManagerUtils;

public class RestAPIExportURL extends MediaManagerRestUtil {

	public static void exportAssetURL(SecuritySession securitySession, String asset_id, String[] mailTo,
			String[] mailCC, String mailSubject, String mailBody) throws Exception {

		MediaManagerUtils mediaManagerUtils = new MediaManagerUtils();
		// initialises the shared REST targets
		new RestAPIImportWithTemplate();

		// Recipients, subject and body are passed through unchanged, and any exception propagates
		// to the caller.
		mediaManagerUtils.exportAssetURL(securitySession, asset_id, mailTo, mailCC, mailSubject, mailBody);

	}
}
