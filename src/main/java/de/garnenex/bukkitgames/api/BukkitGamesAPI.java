/*
 * Gives other plug-ins one shared instance for reading and writing player ids and balances. Ids
 * come straight from bg_players, matched by the UUID stored without hyphens. Balances go through
 * the Vault economy when one was found at start-up, and through the BALANCE column otherwise.
 * Every read goes through read, which returns the first column of the first row as text.
 * readInteger parses that text, and getOfflinePlayer turns it back into a hyphenated UUID.
 */
package de.garnenex.bukkitgames.api;

import de.garnenex.bukkitgames.main.BukkitGames;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

/**
 * Access for other plug-ins to the players' stored ids and balances (table bg_players).
 */
public final class BukkitGamesAPI {
	private static final BukkitGamesAPI api = new BukkitGamesAPI();

	public static BukkitGamesAPI getApi() {
		return api;
	}

	/**
	 * The player's id, looked up by the UUID without hyphens; null when there is no row.
	 */
	public final Integer getPlayerId(OfflinePlayer player) {
		// The 36-character UUID string loses its four hyphens, which leaves the 32 characters that
		// fit the VARCHAR(32) column.
		return readInteger("SELECT `ID` FROM `bg_players` WHERE `UUID` = ?;", player.getUniqueId().toString().replace("-", ""));
	}

	/**
	 * As Gamer keeps it: in the Vault economy when it is present, otherwise in bg_players; null
	 * when there is no row.
	 */
	public final Integer getOfflinePlayerBalance(Integer playerId) {
		if (BukkitGames.getInstance().isVaultEnabled()) {
			OfflinePlayer player = getOfflinePlayer(playerId);
			// The economy balance is a double and is cut to an int, so 12.9 is returned as 12.
			return (player == null) ? null : (int) BukkitGames.getInstance().getEconomy().getBalance(player);
		}
		return readInteger("SELECT `BALANCE` FROM `bg_players` WHERE `ID` = ?;", playerId);
	}

	public final void setOfflinePlayerBalance(Integer playerId, int balance) {
		if (BukkitGames.getInstance().isVaultEnabled()) {
			OfflinePlayer player = getOfflinePlayer(playerId);
			if (player != null) {
				BukkitGames.getInstance().setEconomyBalance(player, balance);
			}
			return;
		}
		BukkitGames.getDatabase().execute("UPDATE `bg_players` SET `BALANCE` = ? WHERE `ID` = ?;", balance, playerId);
	}

	/**
	 * The player of the stored UUID, which has no hyphens; null when there is no row.
	 */
	private OfflinePlayer getOfflinePlayer(Integer playerId) {
		String uuid = read("SELECT `UUID` FROM `bg_players` WHERE `ID` = ?;", playerId);
		// Inserts hyphens after the 8th, 12th, 16th and 20th characters so UUID.fromString accepts
		// the value.
		return (uuid == null) ? null : Bukkit.getOfflinePlayer(UUID.fromString(uuid.replaceFirst("(.{8})(.{4})(.{4})(.{4})(.{12})", "$1-$2-$3-$4-$5")));
	}

	private Integer readInteger(String sql, Object param) {
		String value = read(sql, param);
		return (value == null) ? null : Integer.valueOf(value);
	}

	private String read(String sql, Object param) {
		ResultSet rs = BukkitGames.getDatabase().query(sql, param);
		String value = null;
		try {
			if (rs != null) {
				if (rs.next()) {
					value = rs.getString(1);
				}
				rs.close();
			}
		} catch (SQLException e) {
			BukkitGames.getPluginLogger().warning("Could not read from bg_players: " + e.getMessage());
		}
		return value;
	}
}
