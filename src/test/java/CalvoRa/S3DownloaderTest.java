package CalvoRa;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import rssbus.RSBContext;
import rssbus.RSBException;
import standin.StandInServer;

class S3DownloaderTest {
	@TempDir
	Path dir;
	StandInServer server;
	/**
	 * The log lines captured by the context's logger; the tests search them for expected entries.
	 */
	final List<String> log = new ArrayList<>();
	final RSBContext context = new RSBContext();

	@BeforeEach
	void start() throws Exception {
		server = StandInServer.start(dir);
		System.setProperty("AWS_ENDPOINT_URL_S3", server.getUrl());
		// The metadata service runs on the same server, so credentials and region are also fetched
		// from it.
		System.setProperty("AWS_EC2_METADATA_SERVICE_ENDPOINT", server.getUrl());
		context.setObject("logger", new EventLogger() {
			public void log(int level, String category, String message) {
				log.add(level + " " + message);
			}

			public void logException(int level, String category, Throwable ex) {
				log.add(level + " " + ex.getMessage());
			}
		});
		Files.createDirectories(dir.resolve("bucket/dir"));
		Files.writeString(dir.resolve("bucket/dir/file.txt"), "in dir");
		// This is the object that a URL naming only the bucket downloads.
		Files.writeString(dir.resolve("bucket/OAuthSettings.txt"), "default");
	}

	@AfterEach
	void stop() {
		server.close();
		System.clearProperty("AWS_ENDPOINT_URL_S3");
		System.clearProperty("AWS_EC2_METADATA_SERVICE_ENDPOINT");
	}

	@Test
	void downloadsFromS3WithRoleCredentials() throws Exception {
		assertEquals("in dir", new String(new S3Downloader(context, "s3://bucket/dir/file.txt").download()));
		// The request to the server is signed with an AWS Signature Version 4 header.
		assertTrue(server.getLastRequestHeaders().get("Authorization").get(0).startsWith("AWS4-HMAC-SHA256 Credential="));
		// The download is logged at level 5, together with the bucket and key.
		assertTrue(log.contains("5 Downloading bucket/dir/file.txt"), log.toString());
		// An upper-case "S3" scheme is accepted, and a URL with only a bucket name returns
		// OAuthSettings.txt.
		assertEquals("default", new String(new S3Downloader(context, "S3://bucket").download()));
	}

	@Test
	void errorsAreReportedAndThrown() throws Exception {
		RSBException missing = assertThrows(RSBException.class, () -> new S3Downloader(context, "s3://bucket/none.txt").download());
		assertTrue(missing.getMessage().startsWith("NoSuchKey:"), missing.getMessage());
		// The same error is also logged at level 0, not only thrown.
		assertTrue(log.stream().anyMatch(l -> l.startsWith("0 NoSuchKey:")), log.toString());
		// an unreachable metadata service fails the region lookup, also after the IMDSv1 retry
		System.setProperty("AWS_EC2_METADATA_SERVICE_ENDPOINT", server.getUrl() + "/nowhere");
		RSBException noRegion = assertThrows(RSBException.class, () -> new S3Downloader(context, "s3://bucket/dir/file.txt").download());
		// The region lookup failure is reported with the metadata service's 404 status.
		assertTrue(noRegion.getMessage().contains("answered 404"), noRegion.getMessage());
	}
}
