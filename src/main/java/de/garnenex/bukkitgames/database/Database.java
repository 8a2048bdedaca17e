/*
 * Holds one JDBC connection, opened in the constructor and shared by every statement. query and
 * execute both build a PreparedStatement through prepare, which binds the varargs to the
 * placeholders in order. query hands the open ResultSet to its caller, who must close it, while
 * execute closes its own statement. Errors are logged and swallowed: query then returns null and
 * execute does nothing, so callers check for null. executeAsync runs execute on a scheduler thread
 * over the same connection.
 */
package de.garnenex.bukkitgames.database;

import de.garnenex.bukkitgames.main.BukkitGames;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

import org.bukkit.Bukkit;

/**
 * The statistics database: SQLite (bukkitgames.db in the data folder) unless MYSQL is true. The
 * four tables are created on start.
 */
public final class Database {
	public boolean mysql;
	private Connection connection;

	public Database(HashMap<String, Object> settings, File dataFolder) throws SQLException {
		// The MYSQL setting must be present and be a boolean, since unboxing a missing key throws
		// here.
		mysql = (Boolean) settings.get("MYSQL");
		if (mysql) {
			connection = DriverManager.getConnection("jdbc:mysql://" + settings.get("MYSQL_HOST") + ":" + settings.get("MYSQL_PORT") + "/" + settings.get("MYSQL_DATABASE"),
					String.valueOf(settings.get("MYSQL_USER")), String.valueOf(settings.get("MYSQL_PASSWORD")));
		} else {
			connection = DriverManager.getConnection("jdbc:sqlite:" + new File(dataFolder, "bukkitgames.db").getPath());
		}
		// Only the auto-increment key is written differently.
		String id = mysql ? "`ID` INT NOT NULL AUTO_INCREMENT PRIMARY KEY" : "`ID` INTEGER PRIMARY KEY AUTOINCREMENT";
		execute("CREATE TABLE IF NOT EXISTS `bg_players` (" + id + ", `UUID` VARCHAR(32), `NAME` VARCHAR(16), `BALANCE` INT NOT NULL DEFAULT 0, `IP` VARCHAR(45));");
		execute("CREATE TABLE IF NOT EXISTS `bg_games` (" + id + ", `STARTTIME` DATETIME);");
		execute("CREATE TABLE IF NOT EXISTS `bg_plays` (" + id + ", `REF_PLAYER` INT, `REF_GAME` INT, `KIT` VARCHAR(32), `DEATHTIME` DATETIME, `DEATH_REASON` VARCHAR(32), `REF_KILLER` INT, `KILLER` VARCHAR(32));");
		execute("CREATE TABLE IF NOT EXISTS `bg_buys` (" + id + ", `REF_PLAYER` INT, `KIT` VARCHAR(32), `BUYTIME` DATETIME);");
	}

	/**
	 * Runs a query; closing the result also closes its statement. Null on error (logged).
	 */
	public final ResultSet query(String sql, Object... params) {
		try {
			PreparedStatement statement = prepare(sql, params);
			// The statement stays open while the result is read and closes together with it;
			// closing it here would also close the result before the caller reads it.
			statement.closeOnCompletion();
			return statement.executeQuery();
		} catch (SQLException e) {
			BukkitGames.getPluginLogger().warning("SQL query failed: " + e.getMessage());
			return null;
		}
	}

	public final void execute(String sql, Object... params) {
		// try-with-resources closes the statement even when prepare or execute throws.
		try (PreparedStatement statement = prepare(sql, params)) {
			statement.execute();
		} catch (SQLException e) {
			BukkitGames.getPluginLogger().warning("SQL statement failed: " + e.getMessage());
		}
	}

	public final void executeAsync(String sql, Object... params) {
		// Returns at once, so the statement may run after statements that are issued later on the
		// main thread; a failure is only logged.
		Bukkit.getScheduler().runTaskAsynchronously(BukkitGames.getInstance(), () -> execute(sql, params));
	}

	private PreparedStatement prepare(String sql, Object[] params) throws SQLException {
		PreparedStatement statement = connection.prepareStatement(sql);
		for (int i = 0; i < params.length; i++) {
			// JDBC counts parameters from 1, so params[0] fills the first placeholder.
			statement.setObject(i + 1, params[i]);
		}
		return statement;
	}

	public final void close() {
		try {
			connection.close();
		} catch (SQLException e) {
			BukkitGames.getPluginLogger().warning("Could not close the database: " + e.getMessage());
		}
	}
}
