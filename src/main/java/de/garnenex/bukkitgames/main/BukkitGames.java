/*
 * onEnable runs the start-up in a fixed order. It copies the settings from the config, then opens
 * the log file and the database; a failure there aborts enabling. Next it checks for the optional
 * plug-ins and reads the abilities and kits from the config. It then builds the game, the
 * structures, the border, the listener and the command. Last come the lobby timer, the kit
 * statistics and the last winner. The game, the database, the logger and the structures live in
 * static fields, so the static getters return null until onEnable has set them. A timer task calls
 * lobbyTick every second and hands the start over to GameStarter. onDisable swaps in the voted
 * world and then closes the database and the log file.
 */
package de.garnenex.bukkitgames.main;

import de.garnenex.bukkitgames.command.BukkitGamesCommand;
import de.garnenex.bukkitgames.database.Database;
import de.garnenex.bukkitgames.enums.GameState;
import de.garnenex.bukkitgames.enums.KitAccessType;
import de.garnenex.bukkitgames.enums.Message;
import de.garnenex.bukkitgames.enums.WorldBorderType;
import de.garnenex.bukkitgames.game.Game;
import de.garnenex.bukkitgames.game.ItemLore;
import de.garnenex.bukkitgames.game.Kit;
import de.garnenex.bukkitgames.game.KitStatistics;
import de.garnenex.bukkitgames.game.Structures;
import de.garnenex.bukkitgames.game.Voting;
import de.garnenex.bukkitgames.game.WorldBorder;
import de.garnenex.bukkitgames.listener.GameListener;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.logging.FileHandler;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import net.milkbowl.vault.economy.Economy;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * The plug-in: reads the settings, opens the log file and the database, builds the kits and the
 * game, and runs the lobby countdown.
 */
public final class BukkitGames extends JavaPlugin {
	private static BukkitGames instance;
	private static Game game;
	private static Logger logger;
	private static Database database;
	private static Structures structures;

	/**
	 * Holds only the top-level config keys, with the values as the config returns them; nested
	 * sections stay section objects.
	 */
	private HashMap<String, Object> settings = new HashMap<String, Object>();
	private FileHandler logFile;
	private Economy economy;
	/**
	 * holograms and bountiful only record whether those plug-ins are installed. economy stays null
	 * without Vault or without a registered economy, which is what isVaultEnabled reports.
	 */
	private boolean holograms;
	private boolean bountiful;
	private UUID lastWinner;
	private GameListener listener;

	@Override
	public final void onEnable() {
		instance = this;
		// Writes the bundled config only when none exists yet, so edited settings are kept.
		saveDefaultConfig();
		FileConfiguration config = getConfig();
		for (String key : config.getKeys(false)) {
			settings.put(key, config.get(key));
		}
		logger = getLogger();
		try {
			// The true flag opens the file for appending, so the log keeps the entries of earlier
			// runs.
			logFile = new FileHandler(new File(getDataFolder(), "bg-log.txt").getPath(), true);
			logFile.setFormatter(new SimpleFormatter());
			logger.addHandler(logFile);
			database = new Database(settings, getDataFolder());
		} catch (IOException | SQLException e) {
			// Thrown here, this ends onEnable before any kits, the game or the timer exist.
			throw new IllegalStateException("Could not open the log file or the database", e);
		}

		PluginManager pluginManager = getServer().getPluginManager();
		holograms = pluginManager.getPlugin("HolographicDisplays") != null;
		bountiful = pluginManager.getPlugin("BountifulAPI") != null;
		if (pluginManager.getPlugin("Vault") != null) {
			RegisteredServiceProvider<Economy> provider = getServer().getServicesManager().getRegistration(Economy.class);
			if (provider != null) {
				economy = provider.getProvider();
			}
		}

		// Abilities by id, then the kits ("MATERIAL AMOUNT" items) that name them.
		HashMap<Integer, ItemLore> abilities = new HashMap<Integer, ItemLore>();
		// Every key under ABILITIES must be a number; it becomes the ability's id, and kits list
		// their abilities by these ids.
		for (String id : config.getConfigurationSection("ABILITIES").getKeys(false)) {
			abilities.put(Integer.valueOf(id), new ItemLore(Integer.valueOf(id), config.getString("ABILITIES." + id + ".NAME"), config.getString("ABILITIES." + id + ".TEXT")));
		}
		ArrayList<Kit> kits = new ArrayList<Kit>();
		for (String name : config.getConfigurationSection("KITS").getKeys(false)) {
			String path = "KITS." + name + ".";
			ArrayList<ItemStack> items = new ArrayList<ItemStack>();
			for (String item : config.getStringList(path + "ITEMS")) {
				String[] parts = item.split(" ");
				// Part 0 is looked up with Material.getMaterial by its exact enum name, and part 1
				// is parsed as the amount.
				items.add(new ItemStack(Material.getMaterial(parts[0]), Integer.parseInt(parts[1])));
			}
			ArrayList<ItemLore> kitAbilities = new ArrayList<ItemLore>();
			for (Integer id : config.getIntegerList(path + "ABILITIES")) {
				kitAbilities.add(abilities.get(id));
			}
			// ACCESS must name a KitAccessType exactly; PRICE reads as 0 when it is missing,
			// because getInt defaults to 0.
			kits.add(new Kit(name, new ItemStack(Material.getMaterial(config.getString(path + "ICON")), 1), items.toArray(new ItemStack[0]),
					config.getStringList(path + "LORE"), KitAccessType.valueOf(config.getString(path + "ACCESS")), config.getInt(path + "PRICE"),
					kitAbilities.toArray(new ItemLore[0])));
		}
		game = new Game(kits.toArray(new Kit[0]));
		// Abilities are registered in HashMap order, which need not match their order in the
		// config.
		for (ItemLore ability : abilities.values()) {
			game.registerAbility(ability);
		}
		structures = new Structures();
		// The border is centred on the spawn location as it is returned now; the radius setting
		// must be an Integer, and the type must be a WorldBorderType name.
		game.setBorder(new WorldBorder(Game.getSpawnLocation(), (Integer) settings.get("WORLD_BORDER_RADIUS"), WorldBorderType.valueOf((String) settings.get("WORLD_BORDER_TYPE"))));
		// The listener is kept in a field so that restartServer can unregister it.
		pluginManager.registerEvents(listener = new GameListener(), this);
		getCommand("bukkitgames").setExecutor(new BukkitGamesCommand());

		// The settings' own Integer: the displays compare the countdown with it by identity.
		game.setCountdown((Integer) settings.get("PREGAME_TIME"));
		// A delay of 0 and a period of 20 ticks: the first tick runs on the next server tick, then
		// once a second.
		new LobbyTimer(this).runTaskTimer(this, 0, 20);

		KitStatistics statistics = new KitStatistics();
		statistics.addStatistic(new FreeKitsStatistic("Free kits"));
		statistics.addStatistic(new BoughtKitsStatistic("Bought kits"));
		statistics.addStatistic(new PermissionKitsStatistic("Permission kits"));
		// Logged only now, after the game holds the kits, because each statistic counts through
		// getKits.
		statistics.log();

		// The newest winner; the stored UUID has no hyphens.
		ResultSet rs = database.query("SELECT `bg_players`.`UUID` FROM `bg_plays` JOIN `bg_players` ON `bg_plays`.`REF_PLAYER` = `bg_players`.`ID` "
				+ "WHERE `bg_plays`.`DEATH_REASON` = ? ORDER BY `bg_plays`.`ID` DESC LIMIT 1;", "WINNER");
		try {
			if (rs != null) {
				if (rs.next()) {
					// Rebuilds the hyphens in the 8-4-4-4-12 pattern, as the API does, before
					// parsing.
					lastWinner = UUID.fromString(rs.getString(1).replaceFirst("(.{8})(.{4})(.{4})(.{4})(.{12})", "$1-$2-$3-$4-$5"));
				}
				rs.close();
			}
		} catch (SQLException e) {
			logger.warning("Could not read the last winner: " + e.getMessage());
		}
	}

	@Override
	public final void onDisable() {
		// A finished voting's world replaces the main world for the next round.
		Voting voting = game.getVoting();
		if (voting != null && voting.finished && voting.getWinner() != null) {
			// The first loaded world is treated as the main world: its folder is deleted, and the
			// winning folder from worlds/ is copied in its place.
			File worldFolder = Bukkit.getWorlds().get(0).getWorldFolder();
			try {
				FileUtils.deleteDirectory(worldFolder);
				FileUtils.copyDirectory(new File(new File(getDataFolder(), "worlds"), voting.getWinner().getName()), worldFolder);
			} catch (IOException e) {
				logger.warning("Could not replace the world: " + e.getMessage());
			}
		}
		// The database is closed after the world copy; the log handler is removed before the file
		// is closed, so nothing is written to a closed file.
		database.close();
		logger.removeHandler(logFile);
		logFile.close();
	}

	/**
	 * The lobby tick, once a second: with enough gamers the countdown runs down and the game
	 * starts at 0; below the minimum it goes back to PREGAME_TIME.
	 */
	static void lobbyTick(BukkitGames games) {
		// Once the game has left PREGAME, the timer keeps running but does nothing.
		if (game.getState() != GameState.PREGAME) {
			return;
		}
		// With MINIMUM_PLAYERS set to 2 and 2 gamers present, a countdown of 60 shows 59, 58 and
		// so on, one step per second.
		if (game.getGamers().size() >= (Integer) games.settings.get("MINIMUM_PLAYERS")) {
			game.setCountdown(game.getCountdown() - 1);
			game.updateDisplays();
			if (game.getCountdown() == 0) {
				// The start runs as a task of its own instead of inside the timer tick; only the
				// tick that reaches exactly 0 schedules it.
				Bukkit.getScheduler().scheduleSyncDelayedTask(games, new GameStarter(games));
			}
		} else {
			// Dropping below the minimum resets the countdown to the full time instead of pausing
			// it.
			game.setCountdown((Integer) games.settings.get("PREGAME_TIME"));
			game.updateDisplays();
		}
	}

	public static BukkitGames getInstance() {
		return instance;
	}

	public static BukkitGames getPlugin() {
		return instance;
	}

	public static Game getGame() {
		return game;
	}

	public static Logger getPluginLogger() {
		return logger;
	}

	public static Database getDatabase() {
		return database;
	}

	public static Database getSqlDatabase() {
		return database;
	}

	public static Structures getStructures() {
		return structures;
	}

	public static Block getFeast() {
		return structures.getFeastBlock();
	}

	/**
	 * Sends the text to the web site and returns the URL where it is kept.
	 */
	public static String uploadLog(String text) throws Exception {
		// Posts the text to LOG_UPLOAD_URL as UTF-8 bytes and returns the trimmed response body as
		// it is; any failure is thrown to the caller.
		HttpURLConnection connection = (HttpURLConnection) new URL((String) instance.settings.get("LOG_UPLOAD_URL")).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(text.getBytes("UTF-8"));
		}
		return IOUtils.toString(connection.getInputStream(), "UTF-8").trim();
	}

	public final HashMap<String, Object> getSettings() {
		return settings;
	}

	public final HashMap<String, Kit> getKits() {
		return game.getKits();
	}

	public final GameState getGameState() {
		return game.getState();
	}

	public final void startGame() {
		game.start();
	}

	public final boolean isHologramsEnabled() {
		return holograms;
	}

	public final boolean isBountifulEnabled() {
		return bountiful;
	}

	public final boolean isVaultEnabled() {
		return economy != null;
	}

	public final Economy getEconomy() {
		return economy;
	}

	/**
	 * Reaches the balance through the difference to the current one, e.g. from 30 to 100 a
	 * deposit of 70; a lower balance withdraws it, as an economy refuses a negative deposit.
	 */
	public final void setEconomyBalance(OfflinePlayer player, int balance) {
		// The difference is a double, so equal balances deposit 0, and a balance of 30.5 set to 30
		// withdraws 0.5.
		double difference = balance - economy.getBalance(player);
		if (difference < 0) {
			economy.withdrawPlayer(player, -difference);
		} else {
			economy.depositPlayer(player, difference);
		}
	}

	public final UUID getLastWinner() {
		return lastWinner;
	}

	/**
	 * Stops reacting to events first, as a server disables its plug-ins before it disconnects the
	 * players, so that no one is counted as leaving the game.
	 */
	public final void restartServer() {
		HandlerList.unregisterAll(listener);
		// Iterates over a copy, so the loop does not run over the live collection while players
		// are being kicked.
		for (Player player : new ArrayList<Player>(Bukkit.getOnlinePlayers())) {
			player.kickPlayer(Message.SERVER_RESTARTING.getText());
		}
		Bukkit.shutdown();
	}

	/**
	 * Asks the web site for the newest version, in the background, and logs the answer.
	 */
	public final void checkForUpdates() {
		// The version is read and the URL fetched on a scheduler thread; the logger is the only
		// thing used from that thread.
		Bukkit.getScheduler().runTaskAsynchronously(this, () -> {
			String version = getDescription().getVersion();
			try {
				String newest = IOUtils.toString(new URL((String) settings.get("UPDATE_CHECK_URL")), "UTF-8").trim();
				// Any trimmed answer other than exactly this version counts as a new one, even a
				// lower number.
				logger.info(newest.equals(version) ? "This is the newest version (" + version + ")." : "A new version is available: " + newest + " (this is " + version + ").");
			} catch (IOException e) {
				logger.warning("Could not check for updates: " + e.getMessage());
			}
		});
	}

	/**
	 * Holds the plug-in so that the deferred start can call startGame on it.
	 */
	private static final class GameStarter implements Runnable {
		private BukkitGames games;

		GameStarter(BukkitGames games) {
			this.games = games;
		}

		@Override
		public final void run() {
			// The state is checked when the task runs, so the game starts only if still in pregame.
			if(BukkitGames.getInstance() != null && BukkitGames.getInstance().getGameState() != null && BukkitGames.getInstance().getGameState() == GameState.PREGAME) {
				this.games.startGame();
			}

		}
	}

	/**
	 * Repeats once a second from onEnable; the plug-in is passed in because lobbyTick is static.
	 */
	private static final class LobbyTimer extends BukkitRunnable {
		private BukkitGames games;

		LobbyTimer(BukkitGames games) {
			this.games = games;
		}

		/**
		 * Runs the lobby tick with the plug-in given at construction.
		 */
		public final void run() {
			BukkitGames.lobbyTick(this.games);
		}
	}

	/**
	 * One of three counters that differ only in the access type they compare; each reads the
	 * game's kits when KitStatistics.log runs.
	 */
	private static final class FreeKitsStatistic extends KitStatistics.CountingStatistic {
		FreeKitsStatistic(String name) {
			super(name);
		}

		// Number of kits that are free to use
		@Override
		public final int getValue() {
			// A missing kit map yields 0 rather than failing, as an empty map does.
			if(BukkitGames.getInstance().getKits() == null) {
				return 0;
			} else {
				int count = 0;
				Iterator<Map.Entry<String, Kit>> iterator = BukkitGames.getInstance().getKits().entrySet().iterator();

				while(iterator.hasNext()) {
					// Only the kit values are read, never the keys; each FREE kit adds one.
					if(iterator.next().getValue().getAccessType() == KitAccessType.FREE) {
						++count;
					}
				}

				return count;
			}
		}
	}

	/**
	 * Counts the same way as FreeKitsStatistic, but for BUY.
	 */
	private static final class BoughtKitsStatistic extends KitStatistics.CountingStatistic {
		BoughtKitsStatistic(String name) {
			super(name);
		}

		// Number of kits that have to be bought
		@Override
		public final int getValue() {
			// A missing kit map yields 0 rather than failing, as an empty map does.
			if(BukkitGames.getInstance().getKits() == null) {
				return 0;
			} else {
				int count = 0;
				Iterator<Map.Entry<String, Kit>> iterator = BukkitGames.getInstance().getKits().entrySet().iterator();

				while(iterator.hasNext()) {
					// Only the kit values are read, never the keys; each BUY kit adds one.
					if(iterator.next().getValue().getAccessType() == KitAccessType.BUY) {
						++count;
					}
				}

				return count;
			}
		}
	}

	/**
	 * Counts the same way as FreeKitsStatistic, but for PERMISSION.
	 */
	private static final class PermissionKitsStatistic extends KitStatistics.CountingStatistic {
		PermissionKitsStatistic(String name) {
			super(name);
		}

		// Number of kits that require a permission
		@Override
		public final int getValue() {
			// A missing kit map yields 0 rather than failing, as an empty map does.
			if(BukkitGames.getInstance().getKits() == null) {
				return 0;
			} else {
				int count = 0;
				Iterator<Map.Entry<String, Kit>> iterator = BukkitGames.getInstance().getKits().entrySet().iterator();

				while(iterator.hasNext()) {
					// Only the kit values are read, never the keys; each PERMISSION kit adds one.
					if(iterator.next().getValue().getAccessType() == KitAccessType.PERMISSION) {
						++count;
					}
				}

				return count;
			}
		}
	}
}
