/*
 * Each test copies the built config.yml into a new temporary server folder with the chosen keys
 * overridden, boots a StandinServer there, loads the plug-in from target/classes and keeps a
 * Console that feeds it lines. Subclasses must call start or startWithout before run or sql,
 * because both need the server and the plug-in's database; stop then tears the server down after
 * every test.
 */
package de.garnenex.bukkitgames;

import de.garnenex.bukkitgames.main.BukkitGames;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import standin.Console;
import standin.StandinServer;

/**
 * Boots the stand-in server in a new folder with the plug-in from target/classes, and drives it
 * through the stand-in console as a player or the server console would.
 */
public abstract class PluginTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	protected StandinServer server;
	protected Console console;

	/** Starts with these settings ("KEY: value") over config.yml, without the outside plug-ins named in leftOut. */
	protected final void startWithout(String[] leftOut, String... settings) throws Exception {
		File data = new File(folder.getRoot(), "plugins/BukkitGames");
		data.mkdirs();
		String config = new String(Files.readAllBytes(new File("target/classes/config.yml").toPath()), StandardCharsets.UTF_8);
		for (String setting : settings) {
			// The key keeps its colon, so "END_TIME: 2" gives "END_TIME:", which does not also
			// match a longer key such as "END_TIME_X:".
			String key = setting.substring(0, setting.indexOf(':') + 1);
			// A key is replaced only where it follows a newline, and then up to the end of its
			// line; a key not found that way is put in front as a new first line.
			config = config.contains("\n" + key) ? config.replaceFirst("\n" + key + "[^\n]*", "\n" + setting) : setting + "\n" + config;
		}
		Files.write(new File(data, "config.yml").toPath(), config.getBytes(StandardCharsets.UTF_8));
		// The server gets the names in leftOut as a set of outside plug-ins to leave out.
		server = new StandinServer(folder.getRoot(), new HashSet<String>(Arrays.asList(leftOut)));
		server.loadPlugin(new File("target/classes"));
		console = new Console(server);
	}

	protected final void start(String... settings) throws Exception {
		startWithout(new String[0], settings);
	}

	/** Runs the console lines and returns what they printed. */
	protected final String run(String... lines) {
		StringBuilder out = new StringBuilder();
		for (String line : lines) {
			out.append(console.run(line));
		}
		return out.toString();
	}

	/** The first column of the first row of a query on the plug-in's database, or null. */
	protected static String sql(String query, Object... params) throws Exception {
		ResultSet rs = BukkitGames.getDatabase().query(query, params);
		// A query with no rows gives null.
		String value = rs.next() ? rs.getString(1) : null;
		rs.close();
		return value;
	}

	@After
	public final void stop() {
		// Null when no server was started, for example after start itself failed.
		if (server != null) {
			server.stop();
		}
	}
}
