package de.garnenex.bukkitgames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Assume;
import org.junit.Test;

public class RoundTest extends PluginTest {

	/** Runs the lines, starts the round and lets it run past an invincibility of one second. */
	private String play(String... lines) {
		// The output of the given lines and of the start is joined; the last wait of two seconds
		// outlasts invincibility only when the test set it to one second.
		return run(lines) + run("wait 1", "bg start", "wait 2");
	}

	/**
	 * Each part must appear as a substring; the failure message holds the whole output, to show
	 * what was printed instead.
	 */
	private static void has(String out, String... parts) {
		for (String part : parts) {
			assertTrue(part + " in:\n" + out, out.contains(part));
		}
	}

	private static void hasNot(String out, String... parts) {
		for (String part : parts) {
			assertFalse(part + " in:\n" + out, out.contains(part));
		}
	}

	/**
	 * The player's row ID as text, or null when no player of that name is stored.
	 */
	private static String id(String name) throws Exception {
		return sql("SELECT `ID` FROM `bg_players` WHERE `NAME` = ?;", name);
	}

	@Test
	public void countdownStartsInvincibilityThenTheRunningGame() throws Exception {
		start("PREGAME_TIME: 3", "INVINCIBILITY_TIME: 2", "SPAWN_0: 'X=10; Y=70; Z=0'", "SPAWN_1: 'X=a'");
		// With PREGAME_TIME 3, "wait 3" lets the countdown start the round by itself, so the later
		// "bg start" is refused as already started.
		String out = run("join alice", "join bob", "join carol", "wait 3", "show alice", "bg start");
		// SPAWN_1 holds no valid coordinates and must only log a warning, while the tributes are
		// still teleported.
		has(out, "[broadcast] The game has started!", "(title) alice:  | The game has started!", "(teleport) carol -> 10.0 65.0 0.0",
				"WARNING Could not parse coordinates of \"SPAWN_1\"!", "(teleport) bob -> 0.5 66.0 0.5", "(teleport) alice -> -9.0 65.0 -3.0",
				"slot 0: COMPASS", "sidebar: Game state: Invincible", "sidebar line: Countdown = 2", ": The invincibility ends in 2 seconds.",
				"[console] The game has already started.");
		assertEquals("1", sql("SELECT COUNT(*) FROM `bg_games` WHERE `STARTTIME` IS NOT NULL;"));
		// All three joined tributes get a play row in game 1 with the archer kit and no death
		// time.
		assertEquals("3", sql("SELECT COUNT(*) FROM `bg_plays` WHERE `REF_GAME` = 1 AND `KIT` = 'archer' AND `DEATHTIME` IS NULL;"));
		// Two more seconds pass the two-second invincibility, so the state turns to Running.
		out = run("wait 2", "show alice");
		has(out, "[broadcast] The invincibility has worn off!", "[broadcast] May the odds be ever in your favor!",
				"(title) alice:  | May the odds be ever in your favor!", "sidebar: Game state: Running", "sidebar line: Still alive = 3");
	}

	@Test
	public void cornucopiaHasFilledChestsAndStructuresAndSkullsResistBreaking() throws Exception {
		start("INVINCIBILITY_TIME: 1");
		String out = play("join alice", "join bob") + run("block 0 65 0", "block 2 65 2");
		has(out, "(block) 0 65 0: GOLD_BLOCK", "(block) 2 65 2: CHEST", "(block) 2 65 2 slot ");
		// Cornucopia chests, structure blocks and a placed skull must survive breaking, and
		// placing DIRT on the chest at -2 65 -2 must leave the chest.
		out = run("break alice 2 65 2", "break alice 3 64 0", "place alice -2 65 -2 DIRT", "place alice 20 65 20 SKULL", "break alice 20 65 20",
				"break alice 20 64 21", "block 2 65 2", "block 3 64 0", "block -2 65 -2", "block 20 65 20", "block 20 64 21");
		has(out, "(particle) TOWN_AURA at 2.0 65.0 2.0", "(sound) alice ENTITY_BAT_HURT", "(block) 2 65 2: CHEST", "(block) 3 64 0: STONE",
				"(block) -2 65 -2: CHEST", "(block) 20 65 20: SKULL", "(block) 20 64 21: AIR");
	}

	@Test
	public void feastSpawnsWhenForcedOnlyOnceAndIsProtected() throws Exception {
		start("INVINCIBILITY_TIME: 1");
		String out = play("join alice", "join bob", "bg feast") + run("bg feast", "bg feast", "wait 1", "bg feast");
		has(out, "[console] The feast will spawn soon.");
		// Splitting around the refusal and subtracting one counts it: the second and third feast
		// commands and the one after a second are all refused.
		assertEquals(out, 3, out.split("The feast can not be forced now.").length - 1);
		// Only X and Z may be negative in the pattern; the coordinates found are then used to
		// break and inspect the feast's centre block.
		Matcher m = Pattern.compile("The feast has spawned at (-?\\d+), (\\d+), (-?\\d+)!").matcher(out);
		assertTrue(out, m.find());
		String xyz = m.group(1) + " " + m.group(2) + " " + m.group(3);
		out = run("break alice " + xyz, "block " + xyz);
		has(out, "(block) " + xyz + ": ENCHANTMENT_TABLE");
	}

	@Test
	public void compassCyclesTargetsAndTracksTheNearestTributeOutsideTheTeam() throws Exception {
		start("INVINCIBILITY_TIME: 1");
		// targetfeast runs in the lobby before the start, where it must not be accepted.
		String out = play("join alice", "cmd alice bg targetfeast", "join bob", "join carol");
		hasNot(out, "tracks the feast");
		// bob is on alice's team, so from alice at 20 65 0 the nearest other tribute is carol at
		// 20 65 10, 10 blocks away; after carol moves to 20 65 15, the right click reports 15. The
		// four left clicks, some straight after one another and some after a wait, must show the
		// cornucopia target once, then the feast, then the nearest tribute.
		out = run("cmd alice bg team add bob", "move alice 20 65 0", "move bob 20 65 3", "move carol 20 65 10", "cmd carol bg targetfeast",
				"use alice left", "use alice left", "wait 1", "use alice left", "wait 1", "use alice left", "move carol 20 65 15", "wait 1",
				"use alice right", "show alice");
		has(out, "[carol] Your compass tracks the feast.", "[alice] Your compass tracks the cornucopia.\n[alice] Your compass points to the cornucopia.",
				"[alice] Your compass tracks the feast.\n[alice] The feast has not spawned yet.",
				"[alice] Your compass tracks the nearest tribute.\n[alice] Tracking carol, 10 blocks away.", "[alice] Tracking carol, 15 blocks away.",
				"(show) alice slot 0: COMPASS x 1 \"Compass (carol)\"");
		// A split length of two means "tracks the cornucopia" was printed exactly once.
		assertEquals(out, 2, out.split("tracks the cornucopia").length);
		// carol's earlier targetfeast shows in her compass name ten seconds later.
		has(run("wait 10", "show carol"), "(show) carol slot 0: COMPASS x 1 \"Compass (feast)\"");
	}

	@Test
	public void compassWithoutStructuresTracksOnlyTributes() throws Exception {
		start("INVINCIBILITY_TIME: 1", "GENERATE_CORNUCOPIA: false", "GENERATE_FEAST: false");
		// With both structures off there is no gold block and no feast to force or target, and the
		// left click goes straight to tributes; bob is alice's teammate, so none is found.
		String out = play("join alice", "join bob") + run("block 0 65 0", "bg feast", "cmd alice bg targetfeast", "cmd alice bg team add bob",
				"use alice left", "show alice");
		has(out, "(block) 0 65 0: AIR", "[console] The feast can not be forced now.", "[alice] Your compass tracks the nearest tribute.\n[alice] No tributes found.",
				"\"Compass (searching...)\"");
		hasNot(out, "tracks the feast");
	}

	@Test
	public void killedTributeWatchesAboveHisSkullAndAQuitterCountsAsDead() throws Exception {
		start("INVINCIBILITY_TIME: 1");
		String out = play("join alice", "join bob", "join carol") + run("cmd carol bg team add bob", "move bob 20 65 20", "hurt bob 20 alice", "wait 5",
				"show bob", "block 20 65 20", "use carol right 20 65 20");
		has(out, "[broadcast] bob (Archer) was slain by alice (Archer)", "[alice] You earned 10 credits!", "[carol] Your team member bob died.",
				"[bob] You are a spectator now.", "(respawn) bob", "(teleport) bob -> 20.0 75.0 20.0", "mode ADVENTURE", "allow flight true, flying true",
				"sidebar line: Still alive = 2", "sidebar line: Dead tributes = 1", "(block) 20 65 20: SKULL, PLAYER, owner bob", "[carol] bob died after 1 seconds.");
		// The death row joins reason, the killer's player ID and the killer kind with spaces,
		// through the SQL || operator.
		assertEquals("ENTITY_ATTACK " + id("alice") + " PLAYER", sql("SELECT `DEATH_REASON` || ' ' || `REF_KILLER` || ' ' || `KILLER` FROM `bg_plays` WHERE `REF_PLAYER` = ? AND `DEATHTIME` IS NOT NULL;", id("bob")));
		// carol quitting leaves alice as the only tribute; the quit counts as a death, with
		// dropped items, and ends the game.
		out = run("move carol 30 65 30", "quit carol", "wait 1");
		has(out, "(drop) BOW x 1 at 30.0 65.0 30.0", "(drop) LEATHER_HELMET x 1 at 30.0 65.0 30.0", "[broadcast] carol suicided by leaving the game.", "INFO GAME ENDED!");
		assertEquals("QUIT GAME", sql("SELECT `DEATH_REASON` || ' ' || `KILLER` FROM `bg_plays` WHERE `REF_PLAYER` = ? AND `DEATHTIME` IS NOT NULL;", id("carol")));
	}

	@Test
	public void deathKicksWithKickOnDeathOrWithoutSpectators() throws Exception {
		start("INVINCIBILITY_TIME: 3", "KICK_ON_DEATH: true");
		// Here INVINCIBILITY_TIME is 3 and bob is hurt one second after the start; the skull then
		// reports "in the first seconds" instead of a number.
		String out = run("join alice", "join bob", "join carol", "wait 1", "bg start", "wait 1", "move bob 20 65 20", "hurt bob 20 alice", "wait 5",
				"use carol right 20 65 20");
		// KICK_ON_DEATH kicks bob with two messages, and no leave broadcast is expected.
		has(out, "(kick) bob: You died!\n(kick) bob: bob (Archer) was slain by alice (Archer)", "[carol] bob died in the first seconds.");
		hasNot(out, "bob left the game");
		// The console stop ends this server; start then builds a new one with other settings in
		// the same folder.
		run("stop");
		start("INVINCIBILITY_TIME: 1", "SPECTATORS: false", "TRIBUTES_DROP_SKULL: false", "ENABLE_KIT_PURCHASES: false");
		out = play("join alice", "join bob", "join carol") + run("move bob 20 65 20", "hurt bob 20 alice", "wait 5", "block 20 65 20", "join dave", "op erin", "join erin");
		// Without spectators a new player is refused during the round, while erin, made an op
		// first, may join.
		has(out, "(kick) bob: You died!", "(block) 20 65 20: AIR", "(login refused) dave: A game is in progress.");
		hasNot(out, "You earned", "(login refused) erin");
	}

	@Test
	public void lobbyAndSpectatorsAreKeptOutOfPlayAndSeeTheTributes() throws Exception {
		start("INVINCIBILITY_TIME: 1");
		// Before the round, alice's breaking, placing, hunger, dropping, picking up and portal use
		// must all be undone or refused.
		String out = run("join alice", "break alice 5 64 5", "place alice 5 65 5 DIRT", "hunger alice", "drop alice", "pickup alice BREAD", "portal alice nether",
				"show alice", "block 5 64 5", "block 5 65 5");
		has(out, "(block) 5 64 5: GRASS", "(block) 5 65 5: AIR", "food 20", "[alice] The nether and the end are disabled.");
		hasNot(out, "(drop)", "BREAD");
		play("join bob", "join carol");
		// bob is killed and dave joins late, so both are spectators: their right click opens the
		// list of living tributes, and clicking slot 0 teleports bob to carol, while carol as a
		// tribute still gets hungry and picks up bread.
		out = run("hurt bob 20 alice", "wait 1", "join dave", "cmd bob bg targetfeast", "hunger bob", "hunger carol", "pickup bob BREAD", "pickup carol BREAD",
				"portal bob end", "use carol right", "use dave right", "use bob right", "show bob", "click bob 0", "show bob", "show carol", "show dave");
		has(out, "[dave] You are a spectator now.", "(show) dave: mode ADVENTURE", "(show) dave sidebar line: Still alive = 2", "(open) dave: Still alive",
				"[bob] The nether and the end are disabled.", "(open) bob: Still alive", "(show) bob open slot 1: SKULL_ITEM x 1 \"alice\" [Kit: Archer | Kills: 1] (owner alice)",
				"(show) bob open slot 0: SKULL_ITEM x 1 \"carol\"", "(teleport) bob -> -9.0 65.0 -1.0", "food 19", "(show) carol slot 3: BREAD");
		hasNot(out, "(open) carol", "(show) bob slot", "(show) bob: mode ADVENTURE, health 20.0, food 19", "[bob] Your compass tracks the feast.");
		// The menu opened before the click is closed by it, so only one "open:" listing appears
		// for bob.
		assertEquals(out, 2, out.split("\\(show\\) bob open:").length);
	}

	@Test
	public void gamemakerCommandTurnsAnAdminIntoAGamemakerWhoSwitchesModes() throws Exception {
		start("INVINCIBILITY_TIME: 1");
		// These lines run before the start: op alice must wait, bob lacks permission and the
		// console is not a player.
		String out = play("op alice", "op carol", "join alice", "join bob", "join carol", "cmd alice bg gamemaker", "cmd bob bg gamemaker", "bg gamemaker");
		has(out, "[alice] Please wait until the game begins.", "[bob] You do not have permission to do this.", "[console] This command can only be executed by players.");
		// The first use turns alice into a gamemaker and is broadcast as her death; each further
		// use switches her between spectator and creative mode.
		out = run("cmd alice bg gamemaker", "wait 1", "cmd alice bg gamemaker", "show alice", "cmd alice bg gamemaker", "show alice");
		has(out, "[alice] You are a gamemaker now.", "[alice] Your gamemode has been updated.", "(show) alice: mode SPECTATOR", "(show) alice: mode CREATIVE");
		// (?s) lets .* cross line ends; the kit word in parentheses may be any word.
		assertTrue(out, out.matches("(?s).*\\[broadcast\\] alice \\(\\w+\\) died\n.*"));
		// Once carol has killed bob, she is the only tribute left and the command is refused.
		has(run("hurt bob 20 carol", "cmd carol bg gamemaker"), "[carol] Not possible right now.");
	}

	@Test
	public void endCommandStartsTheFinalStageAndTheEndOfTimeRestartsTheServer() throws Exception {
		// GAME_TIME 9 and FINAL_TIME 2 let "bg end" and ten more seconds reach the end of time;
		// FEAST_TIME 1 spawns the feast during play.
		start("INVINCIBILITY_TIME: 1", "GAME_TIME: 9", "FINAL_TIME: 2", "FEAST_TIME: 1");
		String out = play("join alice", "join bob", "bg end");
		has(out, "[console] The game has not even started.", "[broadcast] The feast has spawned at ");
		hasNot(out, "shrinks");
		// The first "bg end" came before the start and was refused; this one starts the final
		// stage. alice at X 200 is pulled inside the radius of 150 to 147.5, and a second later
		// the radius shrinks to 149.
		out = run("bg end", "show alice", "move alice 200 65 0.5", "wait 1", "show alice");
		has(out, "[broadcast] The world border shrinks from now on!", "sidebar: Game state: Final", "sidebar line: Border radius = 150",
				"(teleport) alice -> 147.5 65.0 0.5", "sidebar line: Border radius = 149");
		// Time runs out with two tributes alive, so no winner is named and nobody is counted as
		// leaving.
		out = run("wait 10");
		has(out, "INFO GAME ENDED!", "(kick) alice: The round is over. The server restarts now.", "(shutdown)");
		hasNot(out, "won this round");
		hasNot(out, "suicided by leaving", "(drop)");
	}

	@Test
	public void squareBorderShrinksToTenWithoutRadiusOnTheSidebar() throws Exception {
		// A square border puts no radius on the sidebar; alice at 30 -30 is moved inside it to 8.5
		// -7.5.
		start("INVINCIBILITY_TIME: 1", "WORLD_BORDER_TYPE: SQUARE", "WORLD_BORDER_RADIUS: 11", "FINAL_TIME: 2000");
		String out = play("join alice", "join bob") + run("wait 2", "move alice 30 65 -30", "wait 1", "show alice");
		has(out, "[broadcast] The world border shrinks from now on!", "(teleport) alice -> 8.5 65.0 -7.5", "sidebar: Game state: Final");
		hasNot(out, "Border radius");
	}

	@Test
	public void lastTributeWinsIsPaidAndTheServerRestarts() throws Exception {
		// Vault is left out, so credits are kept in the plug-in's own BALANCE column.
		startWithout(new String[] {"Vault"}, "INVINCIBILITY_TIME: 1", "END_TIME: 2");
		String out = play("join alice", "join bob") + run("hurt bob 20 alice", "show alice", "wait 2");
		has(out, "sidebar: Game state: Winner", "[broadcast] alice won this round!", "(actionbar) alice: You won this round!", "[alice] You earned 50 credits!",
				"[broadcast] The game has ended!");
		hasNot(out, "(kick)");
		assertEquals("WINNER", sql("SELECT `DEATH_REASON` FROM `bg_plays` WHERE `REF_PLAYER` = ?;", id("alice")));
		// 60 matches the 10 credits for the kill plus the 50 for winning.
		assertEquals("60", sql("SELECT `BALANCE` FROM `bg_players` WHERE `NAME` = 'alice';"));
		// END_TIME 2 has passed, so every player is kicked and the server shuts down.
		has(run("wait 2"), "(kick) alice: The round is over. The server restarts now.", "(kick) bob: The round is over.", "(shutdown)");
	}

	@Test
	public void gameEndSettingsStopTheEndOrItsShow() throws Exception {
		start("INVINCIBILITY_TIME: 1", "DISABLE_GAME_END_CHECK: true");
		String out = play("join alice", "join bob") + run("hurt bob 20 alice", "wait 3");
		has(out, "INFO GAME END CHECK DISABLED!");
		hasNot(out, "GAME ENDED", "won this round", "(shutdown)");
		run("stop");
		// The second server reuses the folder and its database, so ORDER BY ID DESC picks alice's
		// play row from this round.
		start("INVINCIBILITY_TIME: 1", "END_TIME: 1", "DO_NOT_MAKE_GAME_END_AWESOME: true");
		out = play("join alice", "join bob") + run("hurt bob 20 alice", "wait 4");
		has(out, "INFO GAME ENDED!", "WARNING Configuration option DO_NOT_MAKE_GAME_END_AWESOME is set to true. Server will NOT restart!");
		hasNot(out, "won this round", "(kick)", "(shutdown)");
		assertEquals("WINNER", sql("SELECT `DEATH_REASON` FROM `bg_plays` WHERE `REF_PLAYER` = ? ORDER BY `ID` DESC;", id("alice")));
	}

	/**
	 * Appends the two settings after any given ones; the nulls that Arrays.copyOf pads in are
	 * overwritten at once.
	 */
	private void mystats(String... settings) throws Exception {
		settings = Arrays.copyOf(settings, settings.length + 2);
		settings[settings.length - 2] = "INVINCIBILITY_TIME: 1";
		settings[settings.length - 1] = "END_TIME: 1";
		// Two rounds, one won by alice and one by bob, each end in a shutdown; a third start then
		// reads alice's totals: 1 kill over 1 death gives 1.0, and over 2 games 0.5.
		for (String kill : new String[] {"hurt bob 20 alice", "hurt alice 20 bob"}) {
			start(settings);
			has(play("join alice", "join bob") + run(kill, "wait 4"), "(shutdown)");
		}
		start(settings);
		String out = run("join alice", "cmd alice bg mystats", "bg mystats");
		has(out, "[alice] Wins: 1\n[alice] Deaths: 1\n[alice] Kills: 1\n[alice] Games played: 2\n[alice] Kills/Death: 1.0\n[alice] Kills/Game: 0.5\n",
				"[console] This command can only be executed by players.");
		assertEquals("2", sql("SELECT COUNT(*) FROM `bg_games` WHERE `STARTTIME` IS NOT NULL;"));
	}

	@Test
	public void mystatsAfterTwoGamesOnSqlite() throws Exception {
		mystats();
	}

	@Test
	public void mystatsAfterTwoGamesOnMysql() throws Exception {
		String env = System.getenv("BG_TEST_MYSQL");
		// The test is skipped unless BG_TEST_MYSQL is set, as host:port:database:user:password;
		// the split limit of 5 keeps any colon in the password.
		Assume.assumeNotNull(env);
		String[] m = env.split(":", 5);
		try (Connection c = DriverManager.getConnection("jdbc:mysql://" + m[0] + ":" + m[1] + "/" + m[2], m[3], m[4])) {
			// The MySQL database outlives the temporary folder, so its tables are dropped to start
			// the counts from nothing.
			c.createStatement().execute("DROP TABLE IF EXISTS `bg_players`, `bg_games`, `bg_plays`, `bg_buys`;");
		}
		// The password is single-quoted for the YAML config.
		mystats("MYSQL: true", "MYSQL_HOST: " + m[0], "MYSQL_PORT: " + m[1], "MYSQL_DATABASE: " + m[2], "MYSQL_USER: " + m[3], "MYSQL_PASSWORD: '" + m[4] + "'");
	}
}
