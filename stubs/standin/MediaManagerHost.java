/*
 * Loads mm.properties, writes the database login to servers/TEAMS_SEC_Srv.cfg, opens the database,
 * creates table UOIS and starts Jersey on MEDIAMANAGER_URL; since the in-memory database stays
 * open, a second instance fails on CREATE TABLE until stop has sent SHUTDOWN. Job ids and the
 * job-to-asset map are static, so they are shared by every instance. Import accepts any non-null
 * OTDSTicket header without looking at sessions. Each import or export adds a job that is stored
 * as COMPLETED the moment it is created, and an export only appends its mail text to outbox.
 */
package standin;

import com.artesia.common.SystemProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.microsoft.sqlserver.jdbc.SQLServerDriver;
import com.opentext.job.Status;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import javax.ws.rs.Consumes;
import javax.ws.rs.CookieParam;
import javax.ws.rs.DELETE;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.NewCookie;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.jdkhttp.JdkHttpServerFactory;
import org.glassfish.jersey.media.multipart.FormDataBodyPart;
import org.glassfish.jersey.media.multipart.FormDataParam;
import org.glassfish.jersey.media.multipart.MultiPartFeature;
import org.glassfish.jersey.server.ResourceConfig;

/**
 * Stand-in for the Media Management (TEAMS) server, which cannot be had here. It runs in-process, as the job step runs
 * inside the server's JVM, on the settings in TEAMS_HOME/data/config/mm.properties: the REST API under /otmmapi/v4 at
 * MEDIAMANAGER_URL (sessions, asset import, a job's assets, e-mail-URL exports), the jobs that the JobServices stand-in
 * reads, the asset repository (files under TEAMS_HOME, table UOIS in the stand-in database, whose credentials it writes
 * to servers/TEAMS_SEC_Srv.cfg), and an outbox in place of the server's mail delivery.
 */
@Path("otmmapi/v4")
public class MediaManagerHost {
	public static final Map<Long, Status> jobs = new ConcurrentHashMap<>();
	private static final Map<Long, String> jobAssets = new ConcurrentHashMap<>();
	private static final AtomicLong lastJobId = new AtomicLong();
	public final List<String> imports = new CopyOnWriteArrayList<>();
	public final List<String> outbox = new CopyOnWriteArrayList<>();
	private final Set<String> sessions = ConcurrentHashMap.newKeySet();
	private final String teamsHome = SystemProperty.getTeamsHome();
	private final Properties settings = new Properties();
	private final Connection db;
	private final HttpServer server;

	public MediaManagerHost() throws Exception {
		settings.load(new FileInputStream(teamsHome + "/data/config/mm.properties"));
		String dbUser = "tsuper", dbPassword = UUID.randomUUID().toString();
		new File(teamsHome, "servers").mkdirs();
		try (FileOutputStream cfg = new FileOutputStream(teamsHome + "/servers/TEAMS_SEC_Srv.cfg")) {
			cfg.write(Base64.getEncoder().encode((dbUser + "\n" + dbPassword).getBytes(StandardCharsets.UTF_8)));
		}
		db = new SQLServerDriver().connect("jdbc:sqlserver:" + setting("DB_HOST_NAME") + ";user=" + dbUser
				+ ";password=" + dbPassword + ";database=" + setting("DATABASE"), new Properties());
		db.createStatement().execute("CREATE TABLE UOIS (UOI_ID VARCHAR(40) PRIMARY KEY, MASTER_OBJ_NAME VARCHAR(255),"
				+ " MASTER_OBJ_NAME_LOC VARCHAR(512), MASTER_OBJ_MIME_TYPE VARCHAR(100))");
		server = JdkHttpServerFactory.createHttpServer(URI.create(setting("MEDIAMANAGER_URL") + "/"),
				new ResourceConfig().register(this).register(MultiPartFeature.class));
	}

	public void stop() throws SQLException {
		server.stop(0);
		db.createStatement().execute("SHUTDOWN");
	}

	private String setting(String name) {
		return settings.getProperty(name).trim();
	}

	/** Stores a file as a new asset: under TEAMS_HOME/data/repository, and a row in UOIS. Answers its id. */
	public synchronized String addAsset(String name, InputStream content, String mimeType) throws Exception {
		String id = UUID.randomUUID().toString().replace("-", "");
		String location = "data/repository/" + id + "/" + name;
		File file = new File(teamsHome, location);
		file.getParentFile().mkdirs();
		Files.copy(content, file.toPath());
		PreparedStatement insert = db.prepareStatement("INSERT INTO UOIS VALUES (?, ?, ?, ?)");
		insert.setString(1, id);
		insert.setString(2, name);
		insert.setString(3, location);
		insert.setString(4, mimeType);
		insert.executeUpdate();
		return id;
	}

	/** The master file of an asset, or null for an unknown asset. */
	public synchronized File assetFile(String id) throws SQLException {
		PreparedStatement select = db.prepareStatement("SELECT MASTER_OBJ_NAME_LOC FROM UOIS WHERE UOI_ID = ?");
		select.setString(1, id);
		ResultSet rs = select.executeQuery();
		return rs.next() ? new File(teamsHome, rs.getString(1)) : null;
	}

	@POST
	@Path("sessions")
	public Response createSession(@FormParam("username") String username, @FormParam("password") String password) {
		if (!setting("USER_ID").equals(username) || !setting("PASSWORD").equals(password)) {
			return Response.status(Response.Status.UNAUTHORIZED).build();
		}
		String id = UUID.randomUUID().toString();
		sessions.add(id);
		return Response.ok("{\"session_resource\":{\"session\":{\"id\":\"" + id + "\"}}}", MediaType.APPLICATION_JSON)
				.cookie(new NewCookie("JSESSIONID", id)).build();
	}

	@DELETE
	@Path("sessions")
	public Response deleteSession(@CookieParam("JSESSIONID") String id) {
		return Response.status(id != null && sessions.remove(id) ? Response.Status.NO_CONTENT
				: Response.Status.UNAUTHORIZED).build();
	}

	@POST
	@Path("assets")
	@Consumes(MediaType.MULTIPART_FORM_DATA)
	public Response importAsset(@HeaderParam("OTDSTicket") String ticket, @FormDataParam("files") FormDataBodyPart file)
			throws Exception {
		if (ticket == null) {
			return Response.status(Response.Status.UNAUTHORIZED).build();
		}
		String assetId = addAsset(file.getContentDisposition().getFileName(), file.getValueAs(InputStream.class),
				file.getMediaType().toString());
		imports.add(assetId);
		return newJob(assetId);
	}

	@GET
	@Path("jobs/{id}/assets")
	public Response jobAssets(@PathParam("id") long jobId) {
		String assetId = jobAssets.get(jobId);
		if (assetId == null) {
			return Response.status(Response.Status.NOT_FOUND).build();
		}
		return Response.ok("{\"assets_resource\":{\"asset_list\":[{\"asset_id\":\"" + assetId + "\"}]}}",
				MediaType.APPLICATION_JSON).build();
	}

	/** An export with the e-mail-URL delivery template: a mail to its To and CC carrying the asset's URL. */
	@POST
	@Path("jobs/exports")
	public Response exportAssetURL(@FormParam("selection_context") String selectionContext,
			@FormParam("export_request") String exportRequest) throws Exception {
		ObjectMapper json = new ObjectMapper();
		String assetId = json.readTree(selectionContext).findValue("asset_ids").get(0).asText();
		if (assetFile(assetId) == null) {
			return Response.status(Response.Status.NOT_FOUND).build();
		}
		Map<Integer, String> values = new HashMap<>();
		for (JsonNode value : json.readTree(exportRequest).findValue("attribute_values")) {
			values.put(value.get("argument_number").asInt(), value.get("value").asText());
		}
		outbox.add("From: " + values.get(4) + "\nTo: " + values.get(3) + "\nCC: " + values.get(5) + "\nSubject: "
				+ values.get(7) + "\n\n" + values.get(8) + "\n" + setting("MEDIAMANAGER_URL") + "/otmmapi/v4/assets/"
				+ assetId);
		return newJob(assetId);
	}

	/** A job on one asset, done at once; answers its handle. */
	private Response newJob(String assetId) {
		long jobId = lastJobId.incrementAndGet();
		jobAssets.put(jobId, assetId);
		jobs.put(jobId, Status.COMPLETED);
		return Response.ok("{\"job_handle\":{\"job_id\":\"" + jobId + "\"}}", MediaType.APPLICATION_JSON).build();
	}
}
