/*
 * Exercises the merge PDF step and its helper classes end to end against an in-process
 * MediaManagerHost. Before each test a free port is picked, the shipped mm.properties is copied
 * into a temporary TEAMS_HOME with MEDIAMANAGER_URL pointing at that port, and TEAMS_HOME is set
 * before the host is built. After each test the host is stopped. Tests add assets to the host, run
 * the code under test, then check the host's recorded imports, outbox and stored asset files.
 */
package com.ralvonia.ams.pdf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.artesia.asset.AssetIdentifier;
import com.artesia.security.SecuritySession;
import com.opentext.job.JobContext;
import com.opentext.job.Status;
import com.opentext.job.context.ListContextWrapper;
import com.opentext.server.job.step.JobData;
import com.opentext.server.job.step.StepStatus;
import com.ralvonia.ams.pdf.impl.MergePDFJob;
import com.ralvonia.ams.pdf.model.DBCredentials;
import com.ralvonia.ams.pdf.util.MediaManagerImportUtil;
import com.ralvonia.ams.pdf.util.MediaManagerRestUtil;
import com.ralvonia.ams.pdf.util.MediaManagerUtils;
import com.ralvonia.ams.pdf.util.UtilServices;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.ws.rs.core.NewCookie;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.MediaManagerHost;

/** The jobs of the merge PDF step, run against the stand-in server on a free port and a temporary TEAMS_HOME. */
class MediaManagerJobsTest {
	/**
	 * One session, id 1 and login tsuper, with no OTDS ticket, shared by every test.
	 */
	private final SecuritySession session = new SecuritySession(1, "tsuper", null);
	private Path teamsHome;
	private String mediaManagerUrl;
	private MediaManagerHost host;

	@BeforeEach
	void startHost(@TempDir Path teamsHome) throws Exception {
		this.teamsHome = teamsHome;
		Properties settings = new Properties();
		// The path is relative, so tests must run from the project root.
		settings.load(new FileInputStream("src/main/config/mm.properties"));
		// Port 0 makes the OS choose a free port; the socket closes at once and only its number is
		// kept for the URL.
		try (ServerSocket socket = new ServerSocket(0)) {
			mediaManagerUrl = "http://localhost:" + socket.getLocalPort();
		}
		settings.setProperty("MEDIAMANAGER_URL", mediaManagerUrl);
		File config = Files.createDirectories(teamsHome.resolve("data/config")).toFile();
		try (FileOutputStream out = new FileOutputStream(new File(config, "mm.properties"))) {
			settings.store(out, null);
		}
		// SystemProperty.getTeamsHome reads this property before the environment variable, so the
		// temporary directory wins over any real install.
		System.setProperty("TEAMS_HOME", teamsHome.toString());
		host = new MediaManagerHost();
	}

	@AfterEach
	void stopHost() throws Exception {
		host.stop();
	}

	/**
	 * Writes a PDF of the given number of blank pages into the temporary TEAMS_HOME.
	 */
	private File pdf(String name, int pages) throws Exception {
		File file = teamsHome.resolve(name).toFile();
		try (PDDocument document = new PDDocument()) {
			for (int i = 0; i < pages; i++) {
				document.addPage(new PDPage());
			}
			document.save(file);
		}
		return file;
	}

	private AssetIdentifier pdfAsset(String name, int pages) throws Exception {
		try (FileInputStream content = new FileInputStream(pdf(name, pages))) {
			return new AssetIdentifier(host.addAsset(name, content, "application/pdf"));
		}
	}

	@Test
	void mergesThePdfAssetsImportsTheMergeAndMailsItsUrl() throws Exception {
		Map<String, Object> data = new HashMap<>();
		AssetIdentifier notes = new AssetIdentifier(
				host.addAsset("notes.txt", new ByteArrayInputStream("notes".getBytes()), "text/plain"));
		// Pages in order: one.pdf has 1, two.pdf has 2, and notes.txt is a text asset mixed in.
		data.put("assetIds", new ListContextWrapper<>(Arrays.asList(pdfAsset("one.pdf", 1), pdfAsset("two.pdf", 2), notes)));
		data.put("To", "ann@example.com,bob@example.com");
		data.put("CC", "");
		data.put("Subject", "Merged");
		data.put("Body", "The merged PDF");

		assertEquals(StepStatus.COMPLETED, new MergePDFJob().executeStep(new JobData(), new JobContext(data), session));

		assertEquals(1, host.imports.size());
		String merged = host.imports.get(0);
		// 1 + 2 = 3 pages, so the text asset must add nothing to the merge.
		try (PDDocument document = PDDocument.load(host.assetFile(merged))) {
			assertEquals(3, document.getNumberOfPages());
		}
		// The expected mail shows the comma-separated To list rejoined with semicolons, the empty
		// CC kept as a bare header, and a link built from the host URL plus the imported asset id.
		assertEquals(Collections.singletonList("From: otmm@localhost\nTo: ann@example.com;bob@example.com\nCC: \n"
				+ "Subject: Merged\n\nThe merged PDF\n" + mediaManagerUrl + "/otmmapi/v4/assets/" + merged), host.outbox);

		// With only the text asset there is nothing to merge: the step must fail and send no
		// second mail.
		data.put("assetIds", new ListContextWrapper<>(Collections.singletonList(notes)));
		assertEquals(StepStatus.FAILED, new MergePDFJob().executeStep(new JobData(), new JobContext(data), session));
		assertEquals(1, host.outbox.size());
	}

	@Test
	void importsWithAnOtdsTicketAndNoTemplate() throws Exception {
		File file = pdf("single.pdf", 1);

		// MERGED_PDFS is the third argument; the response must contain a job_id key and the stored
		// file must match the source byte for byte.
		String response = new MediaManagerImportUtil().importAsset(file.getPath(), session, "MERGED_PDFS");

		assertTrue(response.contains("\"job_id\""), response);
		assertEquals(1, host.imports.size());
		assertTrue(Arrays.equals(Files.readAllBytes(file.toPath()),
				Files.readAllBytes(host.assetFile(host.imports.get(0)).toPath())));
	}

	@Test
	void aFailedJobIsNotCompleted() {
		// jobs is static, so this entry outlives the per-test host.
		MediaManagerHost.jobs.put(-1L, Status.FAILED);

		// If isJobCompleted kept waiting on a FAILED job, the two-second limit fails the test
		// instead of hanging it.
		assertFalse(assertTimeoutPreemptively(Duration.ofSeconds(2),
				() -> MediaManagerUtils.isJobCompleted(-1L, session)));
	}

	@Test
	void opensASessionWithTheAccountAndClosesIt() {
		MediaManagerRestUtil rest = new MediaManagerRestUtil();

		NewCookie cookie = rest.createSession();
		assertNotNull(cookie);
		assertEquals(204, rest.deleteSession(cookie).getStatus());
		// Deleting the same cookie twice must give 401, so the first delete really ended the
		// session.
		assertEquals(401, rest.deleteSession(cookie).getStatus());

		rest.setPassword("wrong");
		assertNull(rest.createSession());
		// The wrong password set on one MediaManagerRestUtil must not affect the account used by a
		// separate MediaManagerUtils.
		assertNotNull(new MediaManagerUtils().createSession());
	}

	@Test
	void readsTheDatabaseCredentialsWithRealOrEscapedLineBreaks() throws Exception {
		// Both a real line break and a literal backslash-n between user and password must yield
		// the same credentials.
		for (String secret : new String[] { "dbuser\ndbpassword", "dbuser\\ndbpassword" }) {
			Path cfg = teamsHome.resolve("secret.cfg");
			Files.write(cfg, Base64.getEncoder().encode(secret.getBytes(StandardCharsets.UTF_8)));

			DBCredentials credentials = UtilServices.getAuthenticationData(cfg.toString());

			assertEquals("dbuser", credentials.getDBUserName());
			assertEquals("dbpassword", credentials.getDBPassword());
		}
	}
}
