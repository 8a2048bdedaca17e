package de.garnenex.bukkitgames.api;

import de.garnenex.bukkitgames.main.BukkitGames;

import java.sql.ResultSet;
import java.sql.SQLException;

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
		return readInteger("SELECT `ID` FROM `bg_players` WHERE `UUID` = ?;", player.getUniqueId().toString().replace("-", ""));
	}

	public final Integer getOfflinePlayerBalance(Integer playerId) {
		return readInteger("SELECT `BALANCE` FROM `bg_players` WHERE `ID` = ?;", playerId);
	}

	public final void setOfflinePlayerBalance(Integer playerId, int balance) {
		BukkitGames.getSqlDatabase().execute("UPDATE `bg_players` SET `BALANCE` = ? WHERE `ID` = ?;", balance, playerId);
	}

	private Integer readInteger(String sql, Object param) {
		ResultSet rs = BukkitGames.getSqlDatabase().query(sql, param);
		Integer value = null;
		try {
			if (rs != null) {
				if (rs.next()) {
					value = rs.getInt(1);
				}
				rs.close();
			}
		} catch (SQLException e) {
			BukkitGames.getPluginLogger().warning("Could not read from bg_players: " + e.getMessage());
		}
		return value;
	}
}
