/*
 * Holds the state of one game round: kits, abilities, gamers keyed by player name, death times,
 * the shared scoreboard and the holograms, and moves the round through its states. start() sets
 * the state to invincibility, logs the round in the database and hands gamers their kits; enable()
 * switches it to running; checkGameEnd() ends it and schedules announceWinner(). The task classes
 * drive the countdown through setCountdown and setCountdownStart. updateDisplays() redraws the
 * timer hologram and sidebar from the current state, and the state setters call it, so changes
 * show up at once.
 */
package de.garnenex.bukkitgames.game;

import com.connorlinfoot.bountifulapi.BountifulAPI;
import com.gmail.filoghost.holographicdisplays.api.Hologram;
import com.gmail.filoghost.holographicdisplays.api.HologramsAPI;

import de.garnenex.bukkitgames.api.GameEnableEvent;
import de.garnenex.bukkitgames.api.GameEndEvent;
import de.garnenex.bukkitgames.api.GameStartEvent;
import de.garnenex.bukkitgames.enums.FeastState;
import de.garnenex.bukkitgames.enums.GameState;
import de.garnenex.bukkitgames.enums.Message;
import de.garnenex.bukkitgames.enums.RunningState;
import de.garnenex.bukkitgames.enums.WorldBorderType;
import de.garnenex.bukkitgames.tasks.CompassTask;
import de.garnenex.bukkitgames.tasks.GameEnableTask;
import de.garnenex.bukkitgames.tasks.GameEndTask;
import de.garnenex.bukkitgames.tasks.GameStartTask;
import de.garnenex.bukkitgames.main.BukkitGames;

import java.io.File;
import java.lang.reflect.Field;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;
import org.bukkit.scoreboard.Scoreboard;

public final class Game {
	private Integer gameId;
	
	/**
	 * Seconds left on the current countdown, or null while none runs; start() and enable() clear
	 * it before their tasks set it again.
	 */
	private Integer countdown;
	/**
	 * The value the countdown began at, so that countdownStart minus countdown gives the seconds
	 * elapsed.
	 */
	private Integer countdownStart;
	private HashMap<String, Kit> kits = new HashMap<String, Kit>();
	private HashMap<Integer, ItemLore> abilities = new HashMap<Integer, ItemLore>();
	private HashMap<String, Gamer> gamers = new HashMap<String, Gamer>();
	
	private GameState state;
	private RunningState runningState;
	private Integer startingGamers;
	private WorldBorder border;
	private Scoreboard scoreboard;
	private FeastState feastState;
	/**
	 * Set once by checkGameEnd so its end sequence cannot run twice in one round.
	 */
	private Boolean ended = false;
	
	private Hologram timerHologram;
	private Hologram hologram;
	
	private Voting voting;
	
	/**
	 * Player name to the elapsed seconds at death, with 0 for deaths during invincibility; its
	 * size is the dead-tributes score on the sidebar.
	 */
	private HashMap<String, Integer> deathTimes = new HashMap<String, Integer>();
	
	/**
	 * Internal names of the scoreboard objectives that the constructor registers and
	 * updateDisplays looks up.
	 */
	private static String HUD_OBJECTIVE = "BG_HUD";
	private static String VOTING_OBJECTIVE = "BG_VOTING";
	private static String KILLS_OBJECTIVE = "BG_KILLS";
	private static String HEALTH_OBJECTIVE = "BG_HEALTH";
	
	private Enchantment glowEnchantment;
	
	/**
	 * Built lazily on the first teleportToSpawn call; spawnIndex is shared by configured and
	 * generated spawn points.
	 */
	private ArrayList<Location> spawnPoints = null;
	private int spawnIndex=0;
	
	public Game(Kit[] kitArray) {
		// The whole setup is wrapped so any failure is logged and the game object still exists,
		// possibly with a null scoreboard or holograms.
		try{
		this.state = GameState.PREGAME;
		this.runningState = RunningState.NORMAL;
		this.feastState = FeastState.NONE;
		
		
		for (Kit kit : kitArray) {
			// findKit compares names ignoring case, so "Archer" and "archer" count as duplicates,
			// and the first one in the array is kept.
			if (kits.containsKey(kit.getName()) || findKit(kit.getName()) != null) {
				BukkitGames.getPluginLogger().warning("Cannot add kit '" + kit.getName() + "'. Name already registered!");
			} else {
				kits.put(kit.getName(), kit);
			}
		}
		
		
		scoreboard = Bukkit.getScoreboardManager().getNewScoreboard();
		// Uses the built-in "playerKillCount" criterion, so the server counts kills by itself; it
		// is shown in the tab list.
		scoreboard.registerNewObjective(KILLS_OBJECTIVE, "playerKillCount");
		Objective killsObjective = scoreboard.getObjective(KILLS_OBJECTIVE);
		killsObjective.setDisplaySlot(DisplaySlot.PLAYER_LIST);
		killsObjective.setDisplayName("PlayerKillCount");
		
		scoreboard.registerNewObjective(HUD_OBJECTIVE, "dummy");
		scoreboard.registerNewObjective(VOTING_OBJECTIVE,"dummy");
		scoreboard.getObjective(HUD_OBJECTIVE).setDisplaySlot(DisplaySlot.SIDEBAR);
		
		if((Boolean) BukkitGames.getInstance().getSettings().get("HEALTH_BELOW_NAME")){
			scoreboard.registerNewObjective(HEALTH_OBJECTIVE, "health");
			Objective healthObjective = scoreboard.getObjective(HEALTH_OBJECTIVE);
			healthObjective.setDisplayName("/ 20");
			healthObjective.setDisplaySlot(DisplaySlot.BELOW_NAME);
		}
		
		if(BukkitGames.getInstance().isHologramsEnabled()){
			// Both holograms start 100 blocks above spawn; updateDisplays later moves the timer
			// hologram to a safe spot there.
			this.hologram = HologramsAPI.createHologram(BukkitGames.getInstance(), getSpawnLocation().add(0,100,0));
			this.timerHologram = HologramsAPI.createHologram(BukkitGames.getInstance(), getSpawnLocation().add(0,100,0));
		}
		
		// Allow registering a custom enchantment at runtime
		try{
		    // Reflection sets the static acceptingNew flag of Enchantment so registerEnchantment
		    // accepts a new entry; any failure only leaves glowEnchantment null.
		    Field f = Enchantment.class.getDeclaredField("acceptingNew");
		    f.setAccessible(true);
		    f.set(null, true);
		    this.glowEnchantment = new GlowEnchantment(188);
		    Enchantment.registerEnchantment(glowEnchantment);
		} catch (Exception e) {
			BukkitGames.getPluginLogger().warning("Could not register glow enchantment.");
			e.printStackTrace();
		}
		
		} catch (Exception e){
			BukkitGames.getPluginLogger().warning("Error while initializing a new game!");
			e.printStackTrace();
		}
	}
	
	/**
	 * The first ability registered for an id wins; later ones with the same id are logged and
	 * dropped.
	 */
	public final void registerAbility(ItemLore ability) {
		if (abilities.containsKey(ability.id)) {
			BukkitGames.getPluginLogger().warning("Cannot register ability '" + ability.name + "'. ID '" + ability.id + "' already registerd!");
		} else {
			abilities.put(ability.id, ability);
		}
	}
	
	/**
	 * Deaths before any countdown is set, or in pregame, are not recorded at all.
	 */
	public final void recordDeath(String gamerName) {
		if (countdown == null) {
			return;
		}
		if (state == GameState.PREGAME) {
			return;
		}
		
		if (state == GameState.INVINCIBILITY) {
			this.deathTimes.put(gamerName, 0);
		} else {
			this.deathTimes.put(gamerName, getElapsedSeconds());
		}
	}
	
	/**
	 * Both fields must be set, since unboxing null throws NullPointerException. Example: start
	 * 1800 and countdown 1500 give 300.
	 */
	public final Integer getElapsedSeconds() {
		return this.countdownStart-this.countdown;
	}
	
	/**
	 * Gamers are keyed by player name; a second add for the same name keeps the first Gamer
	 * object.
	 */
	public final void addGamer(Gamer gamer) {
		if (gamers.containsKey(gamer.getPlayer().getName())) {
			// Ignore
		} else {
			gamers.put(gamer.getPlayer().getName(), gamer);
		}
	}
	
	private void addKit(Kit kit) {
		if (kits.containsKey(kit.getName()) || findKit(kit.getName()) != null) {
			BukkitGames.getPluginLogger().warning("Cannot add kit '" + kit.getName() + "'. Name already registered!");
		} else {
			kits.put(kit.getName(), kit);
		}
	}
	
	/**
	 * Runs at most once per round, after pregame, and only when the getAliveGamers list has at
	 * most one entry or a set countdown has reached 0.
	 */
	@SuppressWarnings("deprecation")
	public final void checkGameEnd() {
		if ((Boolean) BukkitGames.getInstance().getSettings().get("DISABLE_GAME_END_CHECK")) {
			BukkitGames.getPluginLogger().info("GAME END CHECK DISABLED!");
			return;
		}
		if (state == GameState.PREGAME || ended) {
			return;
		}
		if (getAliveGamers().size() > 1 && (countdown == null || countdown > 0)) {
			return;
		}
		
		ended = true;
		BukkitGames.getPluginLogger().info("GAME ENDED!");
		// Forces the RUNNING state so the sidebar's WINNER branch in updateDisplays is used even
		// if the end comes during invincibility.
		this.setState(GameState.RUNNING);
		this.setRunningState(RunningState.WINNER);
		if (this.getWinner() != null) {
			this.getWinner().setSpectator(true);
			this.getWinner().declareWinner();
		}
		GameEndEvent event = new GameEndEvent();
		Bukkit.getServer().getPluginManager().callEvent(event);
		// The 40-tick delay (two seconds at the normal 20 ticks a second) lets the GameEndEvent
		// listeners run before the announcement.
		Bukkit.getScheduler().scheduleSyncDelayedTask(BukkitGames.getInstance(), new Runnable() {
			@Override
			public void run() {
				announceWinner();
			}}, 40);
	}
	
	@SuppressWarnings("deprecation")
	public final void enable() {
		BukkitGames.getPluginLogger().info("Game is being enabled...");
		this.setState(GameState.RUNNING);
		
		// Clears the invincibility countdown; GameEnableTask below sets both again for the running game.
		BukkitGames.getGame().countdown = null;
		BukkitGames.getGame().countdownStart = null;
		
		// runTask runs this on the next server tick, on the main thread, after the event and
		// GameEnableTask below are set up.
		new BukkitRunnable() {
			public void run() {
				for (Gamer gamer : getGamers()) {
					gamer.getPlayer().playSound(gamer.getPlayer().getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1, 1);
					if (BukkitGames.getInstance().isBountifulEnabled()) {
						BountifulAPI.sendTitle(gamer.getPlayer(), 10, 100, 10, "", ChatColor.LIGHT_PURPLE + Message.MAY_ODDS_BE_IN_FAVOR.getText());
					}
				}
				Bukkit.getServer().broadcastMessage("");
				Bukkit.getServer().broadcastMessage(ChatColor.GOLD + "" + ChatColor.BOLD + Message.MAY_ODDS_BE_IN_FAVOR.getText());
				Bukkit.getServer().broadcastMessage("");
			}
		}.runTask(BukkitGames.getInstance());
		
		GameEnableEvent event = new GameEnableEvent();
		Bukkit.getServer().getPluginManager().callEvent(event);
		
		new GameEnableTask();
		this.updateDisplays();
	}
	
	@SuppressWarnings("deprecation")
	private void announceWinner() {
		if ((Boolean) BukkitGames.getInstance().getSettings().get("DO_NOT_MAKE_GAME_END_AWESOME")) {
			BukkitGames.getPluginLogger().warning("Configuration option DO_NOT_MAKE_GAME_END_AWESOME is set to true. Server will NOT restart!");
			return;
		}
		if (this.getWinner() != null) {
			Bukkit.getServer().broadcastMessage(ChatColor.GOLD + "" + ChatColor.BOLD + Message.PLAYER_WON_ROUND.getText(this.getWinner().getPlayer().getName()));
			if (BukkitGames.getInstance().isBountifulEnabled()) {
				BountifulAPI.sendActionBar(this.getWinner().getPlayer(), ChatColor.LIGHT_PURPLE + Message.YOU_WON_THIS_ROUND.getText());
			}
			this.getWinner().getPlayer().playSound(this.getWinner().getPlayer().getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 0, 1);
			for (Gamer gamer : this.getGamers()) {
				if (gamer != null && gamer.getPlayer() != null)
					gamer.getPlayer().playEffect(this.getWinner().getPlayer().getLocation(), Effect.RECORD_PLAY, Material.GREEN_RECORD.getId());
			}
			if ((Boolean) BukkitGames.getInstance().getSettings().get("ENABLE_KIT_PURCHASES")) {
				this.getWinner().addMoney((Integer) BukkitGames.getInstance().getSettings().get("MONEY_FOR_WIN"));
				this.getWinner().sendMessage(ChatColor.GREEN + Message.YOU_EARNED_MONEY.getText(BukkitGames.getInstance().getSettings().get("MONEY_FOR_WIN").toString()));
			}
			
			Bukkit.getServer().broadcastMessage("");
			Bukkit.getServer().broadcastMessage("");
			Bukkit.getServer().broadcastMessage(ChatColor.BLUE + "" + ChatColor.BOLD + Message.GAME_ENDED.getText());
			Bukkit.getServer().broadcastMessage("");
			Bukkit.getServer().broadcastMessage("");

			for (Gamer gamer : BukkitGames.getGame().getGamers()) {
				if (gamer == null || gamer.getPlayer() == null)
					continue;
				if (this.getWinner() != null) {
					if (!gamer.getPlayer().getName().equals(this.getWinner().getPlayer().getName())) {
						gamer.getPlayer().playSound(gamer.getPlayer().getLocation(), Sound.ENTITY_GENERIC_EXPLODE, 1, 1);
					}
				}
			}
			
			// The vote opens only when none exists, the setting is on, more than one gamer is
			// registered and the worlds folder holds more than one entry.
			if (voting == null && (Boolean) BukkitGames.getInstance().getSettings().get("VOTE_FOR_NEXT_WORLD") && this.getGamers().size() > 1) {
				if ((new File(BukkitGames.getInstance().getDataFolder(), "worlds").exists())) {
					if ((new File(BukkitGames.getInstance().getDataFolder(), "worlds")).listFiles().length > 1) {
						createVoting(null, 10);
					}
				}
			}
			
			new GameEndTask();
			return;
		}
		BukkitGames.getInstance().restartServer();
	}
	
	public final ItemLore getAbility(Integer abilityID) {
		return abilities.get(abilityID);
	}

	/**
	 * Builds a new list on each call, in HashMap order, so callers may change it without touching
	 * the map.
	 */
	public final ArrayList<Gamer> getGamers() {
		ArrayList<Gamer> all = new ArrayList<Gamer>();
		for (Map.Entry<String, Gamer> g : gamers.entrySet()) {
			all.add(g.getValue());
		}
		return all;
	}

	public final WorldBorder getBorder() {
		return border;
	}

	
	private Integer getStartingGamers() {
		return startingGamers;
	}
	
	public final Integer getCountdown() {
		return countdown;
	}
	
	public final Integer getCountdownStart() {
		return countdownStart;
	}

	
	@SuppressWarnings("unused")
	private Long getCountdownMinutes() {
		return TimeUnit.SECONDS.toMinutes(countdown);
	}

	
	/**
	 * Remainder seconds after whole minutes; for a countdown of 125 it gives 125 - 120 = 5.
	 */
	private Long getCountdownSeconds() {
		return countdown - TimeUnit.MINUTES.toSeconds(TimeUnit.SECONDS.toMinutes(countdown));
	}

	
	@SuppressWarnings("deprecation")
	public final String getFormattedTime() {
		if (this.countdown == null)
			return "";
		String formattedTime = this.countdown.toString() + " " + Message.SECONDS.getText().toLowerCase();
		Long seconds = this.countdown - TimeUnit.MINUTES.toSeconds(TimeUnit.SECONDS.toMinutes(this.countdown));
		Long minutes = TimeUnit.SECONDS.toMinutes(this.countdown);

		if (this.countdown > 60) {
			formattedTime = String.format(
					"%d " + (minutes > 1 ? Message.MINUTES.getText().toLowerCase() : Message.MINUTE.getText().toLowerCase())
							+ (seconds > 0 ? ", %d " + (seconds > 1 ? Message.SECONDS.getText().toLowerCase() : Message.SECOND.getText().toLowerCase()) : ""),
					minutes, seconds);
		}
		return formattedTime;
	}
	
	public final HashMap<String, Integer> getDeathTimes() {
		return deathTimes;
	}
	
	public final Integer getTributeDeathTime(String playerName) {
		return deathTimes.get(playerName);
	}
	
	public final FeastState getFeastState() {
		return feastState;
	}
	
	/**
	 * Lookup by the player's name, so it returns null for a player never passed to addGamer.
	 */
	public final Gamer getGamer(Player player) {
		return gamers.get(player.getName());
	}
	
	public final Gamer getGamer(String playerName) {
		return gamers.get(playerName);
	}
	
	public final Gamer getGamerByName(String playerName) { return getGamer(playerName); }
	
	/**
	 * Returns null unless a player with exactly this name is online.
	 */
	public final Gamer getOnlineGamer(String playerName) {
		Player player = Bukkit.getPlayerExact(playerName);
		if (player == null)
			return null;
		return gamers.get(player.getName());
	}
	
	/**
	 * Filters the gamers by isAlive(); getWinner, checkGameEnd, startingGamers and the sidebar
	 * counts all read this list.
	 */
	public final ArrayList<Gamer> getAliveGamers() {
		ArrayList<Gamer> alive = new ArrayList<Gamer>();
		for (Map.Entry<String, Gamer> g : gamers.entrySet()) {
			if (!g.getValue().isAlive()) {
				alive.add(g.getValue());
			}
		}
		return alive;
	}
	
	public final GameState getState() {
		return this.state;
	}
	
	public final Enchantment getGlowEnchantment() {
		return this.glowEnchantment;
	}
	
	public final Integer getGameId() {
		return gameId;
	}

	
	public final Kit getKit(String kitName) {
		return kits.get(kitName);
	}
	
	/**
	 * Linear scan that ignores case, unlike getKit, which needs the exact key.
	 */
	public final Kit findKit(String kitName) {
		for (Map.Entry<String, Kit>k : kits.entrySet()) {
			if (k.getKey().equalsIgnoreCase(kitName)) return k.getValue();
		}
		return null;
	}

	
	public final HashMap<String, Kit> getKits() {
		return kits;
	}

	public final Voting getVoting() {
		return voting;
	}
	
	public final RunningState getRunningState() {
		return this.runningState;
	}
	
	/**
	 * Ground location at the first world's spawn; it is cloned, so callers such as the constructor
	 * can shift it with add().
	 */
	public static Location getSpawnLocation() {
		return LocationFinder.getGroundLocation(Bukkit.getServer().getWorlds().get(0)
				.getSpawnLocation()).clone();
	}
	
	public final Scoreboard getScoreboard() {
		return scoreboard;
	}
	
	public final Gamer getWinner() {
		// Non-null only when getAliveGamers has exactly one entry; the list is rebuilt on each
		// call.
		if (getAliveGamers().size() > 1 || getAliveGamers().size() == 0) {
			return null;
		}
		return getAliveGamers().get(0);
	}
	
	public final void removePlayer(Player player) {
		removeGamer(player.getName());
	}
	
	/**
	 * The name must be registered, since stopTasks is called on the result of getGamer before the
	 * entry is removed.
	 */
	public final void removeGamer(String gamerName) {
		getGamer(gamerName).stopTasks();
		gamers.remove(gamerName);
	}

	
	public final void setBorder(WorldBorder border) {
		// The border must not be null, since toString is called on it for the log line.
		BukkitGames.getPluginLogger().fine("Changed border to: " + border.toString());
		this.border = border;
	}

	private void setStartingGamers(Integer startingGamers) {
		this.startingGamers = startingGamers;
	}
	
	public final void setCountdown(Integer countdown) {
		this.countdown = countdown;
	}
	
	public final void setCountdownStart(Integer countdownStart) {
		this.countdownStart = countdownStart;
	}
	
	public final void setFeastState(FeastState feastState) {
		BukkitGames.getPluginLogger().fine("Changed feastState to: " + feastState.toString());
		this.feastState = feastState;
		this.updateDisplays();
	}

	
	private void setState(GameState state) {
		BukkitGames.getPluginLogger().fine("Changed gameState to: " + state.toString());
		this.state = state;
	}
	
	/**
	 * Redraws the displays, and on entering FINAL with SHRINK_WORLD_BORDER on it warns every
	 * player that the border will shrink.
	 */
	public final void setRunningState(RunningState runningState) {
		BukkitGames.getPluginLogger().fine("Changed runState to: " + runningState.toString());
		this.runningState = runningState;
		this.updateDisplays();
		if (runningState == RunningState.FINAL && (Boolean) BukkitGames.getInstance().getSettings().get("SHRINK_WORLD_BORDER")) {
			Bukkit.getServer().broadcastMessage(ChatColor.BLUE + Message.WORLD_BORDER_WILL_SHRINK.getText());
		}
	}

	@SuppressWarnings("deprecation")
	public final void start() {
		BukkitGames.getPluginLogger().info("Game is being started...");
		
		BukkitGames.getPluginLogger().fine("+++ GAME START! +++ LIFTOFF! +++ (T = 0)");
		
		this.setState(GameState.INVINCIBILITY);
		
		// Disable countdown
		BukkitGames.getGame().countdown = null;
		BukkitGames.getGame().countdownStart = null;
		
		// Reset world time.
		Bukkit.getWorlds().get(0).setTime(0);
		
		// Add entry to db
		if(BukkitGames.getDatabase().mysql){
			// MySQL uses NOW() and the other database path uses SQLite's datetime('now') for the
			// start time.
			BukkitGames.getDatabase().execute("INSERT INTO `bg_games` (`STARTTIME`) VALUES (NOW());");
		} else {
			BukkitGames.getDatabase().execute("INSERT INTO `bg_games` (`STARTTIME`) VALUES (datetime('now'));");
		}
		try {
			ResultSet gameIdResult = BukkitGames.getDatabase().query("SELECT `ID` FROM `bg_games` ORDER BY `ID` DESC LIMIT 1;");
			// gameId becomes -1 when the query returns null or throws, and that -1 is written into
			// the bg_plays rows below.
			if (gameIdResult == null) {
				this.gameId = -1;
			} else {
				gameIdResult.next();
				this.gameId = gameIdResult.getInt(1);
				gameIdResult.close();
			}
		} catch (SQLException e) {
			this.gameId = -1;
			e.printStackTrace();
		}
		
		// Players are reset at once, while kit items, sounds and teleports come on the next tick
		// in the runnable below.
		for (final Gamer gamer : getGamers()) {
			gamer.resetPlayer();
		}
		
		// Runs after gameId is set above, so each bg_plays row refers to this game; a gamer with
		// no kit is stored as "none".
		new BukkitRunnable() {
			public void run() {
				for (Gamer gamer : getGamers()) {
					gamer.giveKitItems();
					gamer.getPlayer().playSound(gamer.getPlayer().getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1, 1);
					gamer.getPlayer().addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, 40, 0));
					BukkitGames.getDatabase().execute("INSERT INTO `bg_plays` (`REF_PLAYER`, `REF_GAME`, `KIT`) VALUES (?, ?, ?);",
							gamer.getPlayerId(), getGameId(), ((gamer.getKit() == null) ? "none" : gamer.getKit().getName().toLowerCase()));
					if (BukkitGames.getInstance().isBountifulEnabled()) {
						BountifulAPI.sendTitle(gamer.getPlayer(), 10, 100, 10, "", ChatColor.LIGHT_PURPLE + Message.GAME_STARTED.getText());
					}
					// With PRE_GAME_FREEZE on nobody is moved; with
					// DO_NOT_TELEPORT_GAMEMAKERS_AT_START on moderators and admins stay where they
					// are.
					if ((Boolean) BukkitGames.getInstance().getSettings().get("PRE_GAME_FREEZE") ||
							((Boolean) BukkitGames.getInstance().getSettings().get("DO_NOT_TELEPORT_GAMEMAKERS_AT_START")
							&& (gamer.isModerator() == true || gamer.isAdmin() == true)
							) == true) {
						continue;
					}
					teleportToSpawn(gamer);
				}
				Bukkit.getServer().broadcastMessage("");
				Bukkit.getServer().broadcastMessage(ChatColor.BLUE + "" + ChatColor.BOLD + Message.GAME_STARTED.getText());
				Bukkit.getServer().broadcastMessage("");
			}
		}.runTask(BukkitGames.getInstance());
		
		// Counted now, before the runnable above has run on the next tick.
		startingGamers = getAliveGamers().size();
		GameStartEvent event = new GameStartEvent();
		Bukkit.getServer().getPluginManager().callEvent(event);
		
		
		
		new GameStartTask();
		
		if ((Boolean) BukkitGames.getInstance().getSettings().get("COMPASS")) {
			new CompassTask();
		}
		
		this.updateDisplays();
	}
	
	/**
	 * Uses SPAWN_<spawnIndex> from the settings while such a key exists, otherwise points on a
	 * circle of PLAYER_SPAWN_RADIUS around spawn, each facing the spawn.
	 */
	public final void teleportToSpawn(Gamer gamer) {
		if (spawnPoints == null) {
			spawnPoints = LocationFinder.getCircle(getSpawnLocation(), (Integer) BukkitGames.getInstance().getSettings().get("PLAYER_SPAWN_RADIUS"), 1, true, false);
		}
		// Configured spawn points ("X=..;Y=..;Z=..") take precedence over generated ones
		if (BukkitGames.getInstance().getSettings().containsKey("SPAWN_" + spawnIndex)) {
			try {
				String configLoc = (String) BukkitGames.getInstance().getSettings().get("SPAWN_" + spawnIndex);
				// Example: "X=10; Y=64; Z=-5" becomes "10;64;-5" and splits into 10, 64 and -5 in
				// the first world.
				configLoc = configLoc.replace(" ", "").replace("X=", "").replace("Y=", "").replace("Z=", "");
				String[] coords = configLoc.split(";");
				Location loc = new Location(Bukkit.getWorlds().get(0), Double.parseDouble(coords[0]), Double.parseDouble(coords[1]), Double.parseDouble(coords[2]));
				gamer.getPlayer().teleport(LocationFinder.faceTowards(LocationFinder.getGroundLocation(loc), getSpawnLocation()));
			} catch (Exception e) {
				BukkitGames.getPluginLogger().warning("Could not parse coordinates of \"SPAWN_" + spawnIndex + "\"!");
				gamer.getPlayer().teleport(getSpawnLocation());
			}
			
			spawnIndex++;
			return;
		}
		gamer.getPlayer().teleport(LocationFinder.faceTowards(LocationFinder.getGroundLocation(spawnPoints.get(spawnIndex)), getSpawnLocation()));
		// Steps by 3 to spread gamers around the circle; with 10 points the indices go 0, 3, 6, 9,
		// then 12 wraps back to 0.
		spawnIndex += 3;
		if (spawnIndex >= spawnPoints.size()) {
			spawnIndex = 0;
		}
	}
	
	public final void startVoting(CommandSender sender) {
		this.createVoting(sender, 10);
	}
	
	/**
	 * A failed Voting constructor leaves any previous voting in place and reports the exception
	 * message to the sender or, without one, to the log.
	 */
	public final void createVoting(CommandSender sender, int waitSeconds) {
		try {
			this.voting = new Voting(waitSeconds);
		} catch (Exception e) {
			if (sender != null) {
				sender.sendMessage(ChatColor.RED + e.getMessage());
			} else {
				BukkitGames.getPluginLogger().warning(e.getMessage());
			}
		}
	}

	/**
	 * The hologram part runs only with holograms enabled; the scoreboard part stops early when
	 * DISABLE_SCOREBOARD is set.
	 */
	public final void updateDisplays() {
		if(BukkitGames.getInstance().isHologramsEnabled()){
		if (this.timerHologram != null) {
			// Once the game runs the timer hologram is emptied; before that it shows either the
			// countdown text or a waiting message.
			if (this.state != GameState.RUNNING) {
				this.timerHologram.clearLines();
				
				this.timerHologram.teleport(LocationFinder.getSafeLocation(getSpawnLocation().add(0,100,0)).add(0.5,2,0.5));
				
				if (this.countdown != null && this.countdown != (Integer) BukkitGames.getInstance().getSettings().get("PREGAME_TIME")) {
					if (state == GameState.PREGAME) {
						this.timerHologram.appendTextLine(ChatColor.AQUA + Message.TIME_UNTIL_BEGIN.getText(this.getFormattedTime()));
					} else {
						this.timerHologram.appendTextLine(ChatColor.AQUA + Message.TIME_UNTIL_INVINCIBILITY.getText(this.getFormattedTime()));
					}
				} else {
					this.timerHologram.appendTextLine(ChatColor.MAGIC + "..." + ChatColor.RESET + " " + ChatColor.GREEN + Message.WAITNG_FOR_PLAYERS.getText() + ChatColor.RESET + " " + ChatColor.MAGIC + "...");
				}

			} else {
				this.timerHologram.clearLines();
			}
		}
		}
		if ((Boolean) BukkitGames.getInstance().getSettings().get("DISABLE_SCOREBOARD")) {
			return;
		}

		Objective objective = null;
		// The sidebar shows the voting objective while a vote is active or not finished, with each
		// option's name cut to 15 characters and its vote count.
		if (this.voting == null || !this.voting.active && this.voting.finished) {
			objective = this.scoreboard.getObjective(HUD_OBJECTIVE);
			objective.setDisplaySlot(DisplaySlot.SIDEBAR);
		} else {
			objective = this.scoreboard.getObjective(VOTING_OBJECTIVE);
			objective.setDisplayName(ChatColor.BLUE + StringUtils.left(Message.WORLD_VOTING.getText(), 13));
			objective.setDisplaySlot(DisplaySlot.SIDEBAR);
			for (VotingOption option : this.voting.options) {
				Score s = objective.getScore(StringUtils.left(option.getName(), 15));
				s.setScore(option.votes.size());
			}
		}

		// The HUD objective is updated even while the voting objective holds the sidebar, so it is
		// current when voting ends.
		objective = this.scoreboard.getObjective(HUD_OBJECTIVE);

		switch (this.state) {
		case PREGAME:
			objective.setDisplayName(ChatColor.DARK_AQUA + StringUtils.left(Message.GAMESTATE.getText(), 13) + ": " + ChatColor.GREEN + Message.GAMESTATE_PREGAME.getText());
			break;
		case INVINCIBILITY:
			objective.setDisplayName(ChatColor.DARK_AQUA + StringUtils.left(Message.GAMESTATE.getText(), 13) + ": " + ChatColor.GREEN + Message.GAMESTATE_INCINCIBILITY.getText());
			break;
		case RUNNING:
			switch (this.runningState) {
			case NORMAL:
				objective.setDisplayName(ChatColor.DARK_AQUA + StringUtils.left(Message.GAMESTATE.getText(), 13) + ": " + ChatColor.GREEN + Message.GAMESTATE_RUNNING.getText());
				break;
			case FINAL:
				objective.setDisplayName(ChatColor.DARK_AQUA + StringUtils.left(Message.GAMESTATE.getText(), 13) + ": " + ChatColor.GREEN + Message.GAMESTATE_FINAL.getText());
				break;
			case WINNER:
				objective.setDisplayName(ChatColor.DARK_AQUA + StringUtils.left(Message.GAMESTATE.getText(), 13) + ": " + ChatColor.GREEN + Message.GAMESTATE_WINNER.getText());
				break;
			default:
				objective.setDisplayName(ChatColor.DARK_AQUA + StringUtils.left(Message.GAMESTATE.getText(), 13) + ": " + ChatColor.GREEN + this.state.toString());
				break;
			}
			break;
		default:
			objective.setDisplayName(ChatColor.DARK_AQUA + StringUtils.left(Message.GAMESTATE.getText(), 13) + ": " + ChatColor.GREEN + this.state.toString());
			break;
		}

		// The countdown row is shown only outside RUNNING with a countdown set; otherwise its
		// entry is reset so it leaves the sidebar.
		if (state == GameState.RUNNING || this.countdown == null || this.countdown == (Integer) BukkitGames.getInstance().getSettings().get("PREGAME_TIME")) {
			this.scoreboard.resetScores(ChatColor.AQUA + StringUtils.left(Message.COUNTDOWN.getText(), 13));
		} else {
			Score s = objective.getScore(ChatColor.AQUA + StringUtils.left(Message.COUNTDOWN.getText(), 13));
			s.setScore(this.countdown);
		}

		// The border radius row is shown only in the FINAL phase with a circular border.
		if (state == GameState.RUNNING && this.runningState == RunningState.FINAL
				&& this.border.getType() == WorldBorderType.CIRCULAR) {
			Score s = objective.getScore(ChatColor.AQUA + StringUtils.left(Message.BORDER_RADIUS.getText(), 13));
			s.setScore(this.border.getRadius());
		} else {
			this.scoreboard.resetScores(ChatColor.AQUA + StringUtils.left(Message.BORDER_RADIUS.getText(), 13));
		}

		if (state == GameState.RUNNING) {
			Score s = objective.getScore(ChatColor.RED + StringUtils.left(Message.DEAD_TRIBUTES.getText(), 13));
			s.setScore(this.deathTimes.size());
		} else {
			this.scoreboard.resetScores(ChatColor.RED + StringUtils.left(Message.DEAD_TRIBUTES.getText(), 13));
		}

		// Before RUNNING the row is labelled tributes, and during RUNNING the same count appears
		// as alive tributes, so exactly one of the two rows is shown.
		if (state != GameState.RUNNING) {
			Score s = objective.getScore(ChatColor.AQUA + StringUtils.left(Message.TRIBUTES.getText(), 13));
			s.setScore(getAliveGamers().size());
		} else {
			this.scoreboard.resetScores(ChatColor.AQUA + StringUtils.left(Message.TRIBUTES.getText(), 13));
		}

		if (state == GameState.RUNNING) {
			Score s = objective.getScore(ChatColor.AQUA + StringUtils.left(Message.ALIVE_TRIBUTES.getText(), 13));
			s.setScore(getAliveGamers().size());
		} else {
			this.scoreboard.resetScores(ChatColor.AQUA + StringUtils.left(Message.ALIVE_TRIBUTES.getText(), 13));
		}

	}
	
	private Hologram getTimerHologram() {
		return this.timerHologram;
	}
	
	public final Hologram getHologram() {
		return this.hologram;
	}

}
