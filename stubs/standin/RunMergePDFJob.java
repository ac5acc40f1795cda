package standin;

import com.artesia.asset.AssetIdentifier;
import com.artesia.security.SecuritySession;
import com.opentext.job.JobContext;
import com.opentext.job.context.ListContextWrapper;
import com.opentext.server.job.step.JobData;
import com.ralvonia.ams.pdf.impl.MergePDFJob;

import java.io.File;
import java.io.FileInputStream;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The example: RunMergePDFJob TO CC SUBJECT BODY FILE... does the host's part for MergePDFJob, and no more: a fresh
 * TEAMS_HOME under target/ with the shipped mm.properties, the stand-in server, each FILE as an asset, then the step
 * with the context a job would hand it. It prints the step's status, the imported asset and the mails sent.
 */
public class RunMergePDFJob {

	public static void main(String[] args) throws Exception {
		File teamsHome = new File("target/teams-home-" + System.currentTimeMillis()).getAbsoluteFile();
		new File(teamsHome, "data/config").mkdirs();
		Files.copy(Paths.get("src/main/config/mm.properties"), new File(teamsHome, "data/config/mm.properties").toPath());
		System.setProperty("TEAMS_HOME", teamsHome.getPath());
		MediaManagerHost host = new MediaManagerHost();
		try {
			List<AssetIdentifier> assetIds = new ArrayList<>();
			for (int i = 4; i < args.length; i++) {
				File file = new File(args[i]);
				String mimeType = URLConnection.guessContentTypeFromName(file.getName());
				try (FileInputStream content = new FileInputStream(file)) {
					assetIds.add(new AssetIdentifier(host.addAsset(file.getName(), content,
							mimeType == null ? "application/octet-stream" : mimeType)));
				}
			}
			Map<String, Object> data = new HashMap<>();
			data.put("assetIds", new ListContextWrapper<>(assetIds));
			data.put("To", args[0]);
			data.put("CC", args[1]);
			data.put("Subject", args[2]);
			data.put("Body", args[3]);
			System.out.println("Step " + new MergePDFJob().executeStep(new JobData(), new JobContext(data),
					new SecuritySession(1, "tsuper", null)));
			for (String id : host.imports) {
				File file = host.assetFile(id);
				System.out.println("Imported asset " + id + ": " + file.getName() + " at " + file);
			}
			for (String mail : host.outbox) {
				System.out.println("Mail sent:\n" + mail + "\n");
			}
		} finally {
			host.stop();
		}
	}
}
