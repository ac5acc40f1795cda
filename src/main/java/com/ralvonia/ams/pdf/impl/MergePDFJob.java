/*
 * Runs a job step that merges an asset set's PDF masters into one file, imports that file, and
 * emails an export link for the new asset. Mail fields and asset ids come from the job context.
 * Database credentials come from the server config and host settings from mm.properties, and the
 * PDF rows are selected from the UOIS table. The merged file is written under the TEAMS home and
 * passed to the REST import. The step then waits for the import job, reads the created asset id
 * and hands it to the export call. Each stage needs the previous stage's output, so a failure from
 * the merge onward returns FAILED and skips the rest.
 */
package com.ralvonia.ams.pdf.impl;

import com.artesia.asset.AssetIdentifier;
import com.artesia.common.SystemProperty;
import com.artesia.common.encryption.common.EncryptionException;
import com.artesia.common.exception.BaseTeamsException;
import com.artesia.security.SecuritySession;
import com.ralvonia.ams.pdf.model.DBCredentials;
import com.ralvonia.ams.pdf.util.MediaManagerUtils;
import com.ralvonia.ams.pdf.util.UtilServices;
import com.opentext.job.JobContext;
import com.opentext.job.context.ListContextWrapper;
import com.opentext.server.job.step.BaseStep;
import com.opentext.server.job.step.JobData;
import com.opentext.server.job.step.StepStatus;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.pdfbox.multipdf.PDFMergerUtility;

public class MergePDFJob extends BaseStep {
	private static final Log logger = LogFactory.getLog(MergePDFJob.class);

	public StepStatus executeStep(JobData jobData, JobContext jobContext, SecuritySession securitySession)
			throws BaseTeamsException {
		Logger LOGGER = Logger.getLogger(MergePDFJob.class.getName());

		logger.error("jobt context map " + jobContext.getData());

		String mailTo = (String) getDataFromContext("{To}", jobContext);
		String mailCC = (String) getDataFromContext("{CC}", jobContext);
		String mailSubject = (String) getDataFromContext("{Subject}", jobContext);
		String mailBody = (String) getDataFromContext("{Body}", jobContext);
		String[] mailToArray = null;
		String[] mailCCArray = null;

		// A value of length 0 or 1 counts as no address and becomes a one-element array holding an
		// empty string; "a@x,b@y" splits into two entries.
		try {
			if (mailTo.length() > 1)
				mailToArray = mailTo.split(",");

			else
				mailToArray = new String[] { "" };
			if (mailCC.length() > 1)
				mailCCArray = mailCC.split(",");

			else
				mailCCArray = new String[] { "" };
		} catch (Exception e) {
			e.printStackTrace();
		}

		logger.error("" + jobContext.getData());
		logger.error("Job Context data to string" + jobContext.getData().toString());

		String mergedPDFFileName = "";
		DBCredentials dbcredentials = new DBCredentials();

		// UtilServices reads the database user name and password from this server config file.
		String fileLocation = SystemProperty.getTeamsHome() + "/servers/TEAMS_SEC_Srv.cfg";
		List<AssetIdentifier> assetIdList = new ArrayList<AssetIdentifier>();
		ListContextWrapper<AssetIdentifier> listContextWrapperAssetIds = (ListContextWrapper<AssetIdentifier>) getDataFromContext(
				"{assetIds}", jobContext);

		// If the context has no asset id list, the list stays empty.
		if (listContextWrapperAssetIds != null) {
			assetIdList = listContextWrapperAssetIds.getListData();
			System.out.println("assetID List " + assetIdList);

		}
		try {
			// On an IO or encryption error the trace is printed and the default DBCredentials
			// object is kept.
			dbcredentials = UtilServices.getAuthenticationData(fileLocation);

		} catch (IOException | EncryptionException e1) {
			e1.printStackTrace();
		}
		String DBHostname, database;

		// If mm.properties is unreadable, the step aborts with a RuntimeException instead of
		// returning FAILED.
		try {
			Properties properties = new Properties();
			properties.load(new FileInputStream(SystemProperty.getTeamsHome() + "/data/config/mm.properties"));
			DBHostname = properties.getProperty("DB_HOST_NAME").trim();
			database = properties.getProperty("DATABASE").trim();
			logger.error("Dbhostname " + DBHostname + database);

		} catch (IOException ex) {
			throw new RuntimeException("Initialization failed!", ex);
		}
		ArrayList<File> pdfList = new ArrayList<File>();
		PDFMergerUtility PDFmerger = new PDFMergerUtility();

		String assetRepoLocation = "";
		try {
			Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
			// The host value is appended directly after "jdbc:sqlserver:", and the credentials and
			// database name are passed as URL properties.
			String url = "jdbc:sqlserver:" + DBHostname + ";user=" + dbcredentials.getDBUserName() + ";password=" + dbcredentials.getDBPassword() + ";database="
					+ database;
			Connection conn;
			conn = DriverManager.getConnection(url);

			// one bind placeholder per asset id
			StringBuilder assetIDQuery = new StringBuilder();

			// Builds the IN list with one "?" per id and commas between them, so three distinct
			// ids give "?,?,?".
			try {

				int AssetListLength = assetIdList.size();
				for (Object assetObj : assetIdList) {
					System.out.println("Asset Id list obtained is " + assetObj);
					assetIDQuery.append("?");
					System.out.println(assetIdList.indexOf(assetObj));
					if (AssetListLength > 1) {
						if (assetIdList.indexOf(assetObj) < AssetListLength - 1) {
							assetIDQuery.append(",");
						}
					}

				}
			} catch (ArrayStoreException ae) {
				logger.error("Array store exception " + ae);
			}
			PreparedStatement stmt = conn.prepareStatement(
					"SELECT * FROM UOIS WHERE UOI_ID IN (" + assetIDQuery.toString() + ")");
			// Parameter positions are 1-based, so the id at list index i is bound at i + 1 as its
			// string form.
			for (int i = 0; i < assetIdList.size(); i++) {
				stmt.setString(i + 1, String.valueOf(assetIdList.get(i)));
			}
			ResultSet rs = stmt.executeQuery();
			logger.error("connection established");
			// Rows with no stored location, or whose MIME type does not contain application/pdf,
			// are not added to the merge.
			while (rs.next()) {
				logger.error("Asset Id is " + rs.getString("MASTER_OBJ_MIME_TYPE"));
				if (rs.getString("MASTER_OBJ_NAME_LOC") != null) {
					if (rs.getString("MASTER_OBJ_MIME_TYPE").contains("application/pdf")) {

						assetRepoLocation = SystemProperty.getTeamsHome() + "/"
								+ rs.getString("MASTER_OBJ_NAME_LOC");
						System.out.println("asset repo location " + assetRepoLocation);
						// For a Timestamp string "yyyy-mm-dd hh:mm:ss.fff" with a three-digit
						// fraction, dropping six characters leaves "yyyy-mm-dd hh:mm:", and
						// removing colons gives "yyyy-mm-dd hhmm".
						String timestamp = new Timestamp(System.currentTimeMillis()).toString();
						timestamp = timestamp.substring(0, timestamp.length() - 6).replaceAll(":", "");

						// Keeps the text before the first dot of the object name, so
						// "report.v2.pdf" gives "report" plus a space and the stamp; each matching
						// row overwrites the name, so the last PDF row names the merged file.
						String filestamp = SystemProperty.getTeamsHome() + "/" + rs.getString("MASTER_OBJ_NAME")
								.substring(0, rs.getString("MASTER_OBJ_NAME").indexOf(".")) + " " + timestamp;
						mergedPDFFileName = filestamp + ".pdf";
						LOGGER.info("mergedPDFFileName  " + mergedPDFFileName);
						File file = new File(assetRepoLocation);
						mergedPDFFileName = UtilServices.isNullorEmpty(mergedPDFFileName) ? file.getName()
								: mergedPDFFileName;
						pdfList.add(file);

					}

				}

			}

			for (File pdfFile : pdfList) {
				if (pdfFile != null) {

					PDFmerger.addSource(pdfFile);
				}

			}

			LOGGER.info("mergedPDFFileName 2  " + mergedPDFFileName);

			// The destination is set after all sources are added, and mergeDocuments writes the
			// combined file to that path.
			PDFmerger.setDestinationFileName(mergedPDFFileName);
			PDFmerger.mergeDocuments();

			LOGGER.info("Documents merged");
			conn.close();

		} catch (Exception e) {

			LOGGER.info("Exception occured while merging PDF with trace " + e);
			LOGGER.info(e.getMessage());
			return StepStatus.FAILED;

		}
		String importJobId = "";
		String asset_id = "";
		try {

			// Long.valueOf throws if the extracted job id is not numeric, which is caught here and
			// returns FAILED.
			importJobId = RestAPIImportWithTemplate.importAsset(securitySession, mergedPDFFileName);
			logger.error("import job id " + Long.valueOf(importJobId));

		} catch (Exception e) {
			LOGGER.info("Failed while creating import Job");
			e.printStackTrace();
			return StepStatus.FAILED;

		}
		try {

			// The step fails if the import job is not reported as completed, since no asset id can
			// be read before then.
			Boolean jobCompleted = MediaManagerUtils.isJobCompleted(Long.valueOf(importJobId), securitySession);
			if (jobCompleted) {

				logger.error("Import Job Id ");
				// getAssetDetails returns an empty string when the response cannot be parsed.
				asset_id = RestAPIImportWithTemplate.getAssetDetails(importJobId, securitySession);
				logger.error("Asset Id " + asset_id);

			} else {
				return StepStatus.FAILED;
			}

		} catch (Exception e) {
			LOGGER.info("Failed while Asset Details");
			e.printStackTrace();
			return StepStatus.FAILED;

		}
		try {

			// Sends the link for the imported asset to the parsed To and CC arrays with the
			// subject and body taken from the context.
			RestAPIExportURL.exportAssetURL(securitySession, asset_id, mailToArray, mailCCArray, mailSubject, mailBody);

			logger.error("Email Sent Successfully ");

		} catch (Exception e) {
			LOGGER.info("Failed while Exporting Job");
			e.printStackTrace();
			return StepStatus.FAILED;

		}

		return StepStatus.COMPLETED;

	}

}
