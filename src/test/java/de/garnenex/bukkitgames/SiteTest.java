package de.garnenex.bukkitgames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.garnenex.bukkitgames.main.BukkitGames;

import java.io.File;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.Site;

public class SiteTest extends PluginTest {
	private int port;
	private Site site;

	@Before
	public void startSite() throws Exception {
		// Port 0 lets the system pick a free port, which is released again so that Site can bind
		// it.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		site = new Site(port, "9.9.9");
		site.start();
		start("UPDATE_CHECK_URL: 'http://localhost:" + port + "/version'", "LOG_UPLOAD_URL: 'http://localhost:" + port + "/upload'");
	}

	@After
	public void stopSite() {
		site.stop();
	}

	@Test
	public void updateCheckNamesTheNewestVersion() throws Exception {
		String out = run("bg update");
		assertTrue(out, out.contains("[console] Checking for updates...") && out.contains("[BukkitGames] INFO A new version is available: 9.9.9 (this is 1.0.0)."));
		site.stop();
		// A new Site on the same port answers with the plug-in's own version, 1.0.0.
		site = new Site(port, "1.0.0");
		site.start();
		out = run("bg update");
		assertTrue(out, out.contains("[BukkitGames] INFO This is the newest version (1.0.0)."));
		site.stop();
		// With no site the check only warns, and the server keeps working.
		out = run("bg update", "join alice");
		assertTrue(out, out.contains("[BukkitGames] WARNING Could not check for updates") && out.contains("[broadcast] alice volunteers as tribute!"));
	}

	@Test
	public void reportUploadsTheLog() throws Exception {
		String out = run("bg report");
		// Keeps only the URL printed after "URL with it: ".
		String url = out.replaceAll("(?s).*URL with it: (\\S+).*", "$1");
		// The \A delimiter makes next() read the whole response.
		Scanner scanner = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A");
		// The uploaded text must equal bg-log.txt in the plug-in's data folder.
		assertEquals(out, new String(Files.readAllBytes(new File(BukkitGames.getInstance().getDataFolder(), "bg-log.txt").toPath()), "UTF-8"), scanner.next());
		scanner.close();
		site.stop();
		// Without the site the upload fails and the plain issue message is printed.
		out = run("bg report");
		assertTrue(out, out.contains("[console] Please create a new issue at issues.example and, if there are any errors, include your server log with it."));
	}
}
