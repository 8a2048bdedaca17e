/*
 * Tests the lobby and the general commands. It covers joining, the pregame countdown, freezing,
 * late joiners, the /bg commands and their permissions, credits with and without Vault, teams,
 * spawn and chat prefixes. Each test starts the plugin through PluginTest, optionally with setting
 * lines or left-out plugins, then runs scripted lines and checks the returned text and the
 * database rows.
 */
package de.garnenex.bukkitgames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.garnenex.bukkitgames.main.BukkitGames;

import java.io.File;
import java.nio.file.Files;
import java.util.UUID;

import org.junit.Test;

public class LobbyTest extends PluginTest {

	@Test
	public void joinGetsLobbyItemsSidebarAndInfo() throws Exception {
		start();
		// The startup log in bg-log.txt in the data folder reports how many kits of each kind were
		// loaded.
		String log = new String(Files.readAllBytes(new File(BukkitGames.getInstance().getDataFolder(), "bg-log.txt").toPath()), "UTF-8");
		assertTrue(log, log.contains("Free kits: 1") && log.contains("Permission kits: 1"));
		String out = run("join alice", "cmd alice bg info", "show alice");
		// Joining broadcasts the volunteer line and sends the player the /bg info message. That
		// message carries a hover and a click part, as built by ChatMessage.
		assertTrue(out, out.contains("[broadcast] alice volunteers as tribute!"));
		assertTrue(out, out.contains("[alice] Running the BukkitGames plugin by exampledev! (hover: v1.0.0) (click: open_url http://plugins.example/resources/)"));
		assertTrue(out, out.contains("mode ADVENTURE") && out.contains("allow flight true"));
		assertTrue(out, out.contains("slot 0: BOOK x 1 \"Select a kit\"") && out.contains("slot 7: PAPER x 1 \"Credits: 0\""));
		assertTrue(out, out.contains("sidebar: Game state: Lobby") && out.contains("sidebar line: Tributes = 1"));
		// The UUID is stored without dashes, so the lookup strips them.
		assertEquals("alice", sql("SELECT `NAME` FROM `bg_players` WHERE `UUID` = ?;", BukkitGames.getGame().getGamer("alice").getUniqueId().toString().replace("-", "")));
		assertEquals("127.0.0.1", sql("SELECT `IP` FROM `bg_players` WHERE `NAME` = ?;", "alice"));
		// stop must produce a shutdown line.
		assertTrue(run("stop").contains("(shutdown)"));
	}

	@Test
	public void enableMakesTablesAndRunsWithoutOutsidePlugins() throws Exception {
		// Enabling must work without Vault, HolographicDisplays and BountifulAPI. PREGAME_TIME 9
		// shows as a countdown of 8 after one second with two players.
		startWithout(new String[] {"Vault", "HolographicDisplays", "BountifulAPI"}, "PREGAME_TIME: 9");
		assertTrue(new File(BukkitGames.getInstance().getDataFolder(), "bukkitgames.db").isFile());
		// All four tables exist in the SQLite file after enable.
		assertEquals("4", sql("SELECT COUNT(*) FROM sqlite_master WHERE `name` IN ('bg_players', 'bg_games', 'bg_plays', 'bg_buys');"));
		String out = run("join alice", "join bob", "wait 1", "show alice");
		assertTrue(out, out.contains("[broadcast] bob volunteers as tribute!") && out.contains("sidebar line: Countdown = 8"));
		// Without those plugins, no tab list, action bar or hologram output appears.
		assertFalse(out, out.contains("(tab)") || out.contains("(actionbar)") || out.contains("(hologram"));
	}

	@Test
	public void countdownWaitsForPlayersGoesBackAndStartsTheGame() throws Exception {
		start("PREGAME_TIME: 5");
		String out = run("join alice", "wait 3", "show alice");
		// With only one tribute the countdown does not run. The player is teleported to the spawn
		// at 0.5 65 0.5 and sees the waiting line.
		assertTrue(out, out.contains("(teleport) alice -> 0.5 65.0 0.5") && out.contains("... Waiting for players ...") && !out.contains("Countdown"));
		out = run("join bob", "wait 1", "show alice");
		// A second player starts the countdown: 5 minus one second gives 4.
		assertTrue(out, out.contains("The game begins in 4 seconds.") && out.contains("sidebar line: Countdown = 4"));
		// When bob leaves, the tribute count falls to 1 and the countdown disappears again.
		out = run("quit bob", "wait 1", "show alice");
		assertTrue(out, out.contains("[broadcast] bob no longer volunteers as tribute.") && out.contains("... Waiting for players ..."));
		assertTrue(out, out.contains("Tributes = 1") && !out.contains("Countdown"));
		// The countdown starts again from 5 instead of continuing from 4. After 4 seconds the game
		// has not begun, after 6 it has, and one bg_games row exists.
		out = run("join bob", "wait 4");
		assertFalse(out, out.contains("The game has started!"));
		out = run("wait 2");
		assertTrue(out, out.contains("[broadcast] The game has started!") && out.contains("The invincibility ends in"));
		assertEquals("1", sql("SELECT COUNT(*) FROM `bg_games`;"));
	}

	@Test
	public void freezeKeepsTributesOnTheirSpawnPoints() throws Exception {
		// With PRE_GAME_FREEZE, the tribute is placed on a spawn point and cannot fly.
		start("PRE_GAME_FREEZE: true");
		String out = run("join alice", "wait 2", "show alice");
		assertTrue(out, out.contains("(teleport) alice -> -9.0 65.0 -1.0") && out.contains("allow flight false"));
		// Moving away sends alice back to the centre of her spawn block at -8.5 65 -0.5 with an
		// action-bar notice. /bg spawn answers with the permission message here.
		out = run("move alice -8.2 65 -0.2", "move alice 5 65 5", "cmd alice bg spawn", "show alice");
		assertTrue(out, out.contains("(teleport) alice -> -8.5 65.0 -0.5\n(actionbar) alice: You can not move until the game starts."));
		assertTrue(out, out.contains("[alice] You do not have permission to do this.") && out.contains("at -8.5 65.0 -0.5"));
		// carol and the operator bob keep the positions they move to.
		out = run("join carol", "wait 0.5", "move carol 3 65 3", "op bob", "join bob", "wait 2", "move bob 5 65 5", "show carol", "show bob");
		assertTrue(out, out.contains("carol: mode ADVENTURE, health 20.0, food 20, at 3.0 65.0 3.0") && out.contains("bob: mode ADVENTURE, health 20.0, food 20, at 5.0 65.0 5.0"));
	}

	@Test
	public void joinDuringGameMakesSpectatorUnlessSpectatorsAreOff() throws Exception {
		start("SPECTATORS: false");
		// With SPECTATORS false, a plain late joiner is refused with both messages. carol, holding
		// bg.moderator, joins flying in adventure mode without becoming a tribute, so the count
		// stays at 2.
		String out = run("join alice", "join bob", "bg start", "join dave", "perm carol bg.moderator", "join carol", "wait 1", "show carol");
		assertTrue(out, out.contains("(login refused) dave: A game is in progress.\n(login refused) dave: Spectating is disabled."));
		assertFalse(out, out.contains("carol volunteers"));
		assertTrue(out, out.contains("(show) carol: mode ADVENTURE") && out.contains("flying true") && out.contains("Tributes = 2"));
		// Killing bob leaves alice the only tribute, and she wins within 3 seconds.
		out = run("hurt bob 20 alice", "wait 3");
		assertTrue(out, out.contains("[broadcast] alice won this round!"));
	}

	@Test
	public void bgUsageInfoAndAdminGate() throws Exception {
		start();
		// The usage line differs between a plain player and the operator bob. bob gets "Command
		// not found" for an unknown subcommand, while alice gets the permission message for both
		// the unknown subcommand and start.
		String out = run("op bob", "join alice", "join bob", "cmd alice bg", "cmd bob bg", "bg info", "cmd bob bg nothing", "cmd alice bg nothing", "cmd alice bg start");
		assertTrue(out, out.contains("[alice] Usage: /bg <kit, buykit, credits, givemoney, team, spawn, vote, mystats>"));
		assertTrue(out, out.contains("[bob] Usage: /bg <kit, buykit, start, end, feast, update, mystats, setmoney, getmoney, addmoney, remmoney, givemoney, spawn, vote, voting, team, credits, report>"));
		assertTrue(out, out.contains("[console] Running the BukkitGames v1.0.0 by exampledev.") && out.contains("[bob] Command not found."));
		// split with limit -1 keeps trailing empty strings, so a length of 3 means exactly two
		// permission messages.
		assertTrue(out, out.split("\\[alice\\] You do not have permission to do this\\.", -1).length == 3 && !out.contains("Game is being started"));
	}

	@Test
	public void commandPermissionsNeedTheCommandNode() throws Exception {
		// With ENABLE_COMMAND_PERMISSIONS, each subcommand needs bg.cmd.<name>. credits works once
		// it is granted, but givemoney is still refused.
		start("ENABLE_COMMAND_PERMISSIONS: true");
		String out = run("join alice", "cmd alice bg credits", "perm alice bg.cmd.credits", "cmd alice bg credits", "cmd alice bg givemoney alice 1");
		assertTrue(out, out.contains("[alice] You do not have permission to do this.\n[alice] Credits: 0\n[alice] You do not have permission to do this."));
	}

	@Test
	public void creditsMoveBetweenPlayersAndAreStored() throws Exception {
		startWithout(new String[] {"Vault"});
		String out = run("join alice", "join bob", "bg setmoney alice 500", "cmd alice bg givemoney bob 200", "bg getmoney bob", "cmd alice bg credits", "show alice");
		// 500 minus the 200 given to bob leaves alice 300, which is stored and also shown on the
		// lobby paper item.
		assertTrue(out, out.contains("[console] alice now has 500 credits.") && out.contains("[alice] You gave bob 200 credits.\n[bob] alice gave you 200 credits."));
		assertTrue(out, out.contains("[console] bob has 200 credits.") && out.contains("[alice] Credits: 300") && out.contains("slot 7: PAPER x 1 \"Credits: 300\""));
		assertEquals("300", sql("SELECT `BALANCE` FROM `bg_players` WHERE `NAME` = ?;", "alice"));
		// addmoneyuuid takes the offline-mode UUID built from "OfflinePlayer:" plus the name. It
		// updates the stored balance while alice is offline: 300 plus 50 makes 350.
		run("quit alice", "bg addmoneyuuid " + UUID.nameUUIDFromBytes("OfflinePlayer:alice".getBytes("UTF-8")) + " 50");
		assertEquals("350", sql("SELECT `BALANCE` FROM `bg_players` WHERE `NAME` = ?;", "alice"));
		assertTrue(run("join alice", "cmd alice bg credits").contains("[alice] Credits: 350"));
	}

	@Test
	public void creditsWithVaultStayInTheEconomy() throws Exception {
		start();
		// With Vault, 300 minus 50 leaves 250 in the economy across a rejoin, while the bg_players
		// balance stays 0.
		String out = run("join alice", "bg setmoney alice 300", "bg remmoney alice 50", "quit alice", "join alice", "cmd alice bg credits");
		assertTrue(out, out.contains("[console] alice lost 50 credits.") && out.contains("[alice] Credits: 250"));
		assertEquals("0", sql("SELECT `BALANCE` FROM `bg_players` WHERE `NAME` = ?;", "alice"));
		// 250 plus the 45 added while offline gives 295.
		assertTrue(run("quit alice", "bg addmoneyuuid " + UUID.nameUUIDFromBytes("OfflinePlayer:alice".getBytes("UTF-8")) + " 45", "join alice", "cmd alice bg credits").contains("[alice] Credits: 295"));
		// setmoney replaces the economy balance outright, and the new value survives a rejoin.
		assertTrue(run("bg setmoney alice 100", "quit alice", "join alice", "cmd alice bg credits").contains("[alice] Credits: 100"));
	}

	@Test
	public void moneyCommandsKeepTheirLimits() throws Exception {
		startWithout(new String[] {"Vault"});
		// Four of these commands are refused as invalid numbers, and the unknown name gets the
		// missing-player message.
		String out = run("join alice", "join bob", "bg setmoney alice 1000001", "bg setmoney alice -1", "bg addmoney alice x", "bg getmoney nobody",
				"bg addmoneyuuid " + new UUID(0, 0) + " 5", "bg setmoney alice 999900", "bg addmoney alice 300", "bg remmoney bob 50",
				"cmd bob bg givemoney alice 0", "bg setmoney bob 500", "cmd bob bg givemoney alice 400", "bg getmoney bob");
		assertEquals(out, 4, out.split("Please enter a valid number\\.", -1).length - 1);
		assertTrue(out, out.contains("The player nobody does not exist or is not online.") && out.contains("The player null does not exist or is not online."));
		// 999900 plus 300 is capped at 1000000, so alice got only 100. bob had 0, so removing 50
		// removed 0. Giving 0 credits is accepted.
		assertTrue(out, out.contains("alice got 100 credits.") && out.contains("bob lost 0 credits.") && out.contains("[bob] You gave alice 0 credits."));
		// bob still has 500, so the gift of 400 did not go through.
		assertTrue(out, out.contains("bob has 500 credits."));
		assertEquals("1000000", sql("SELECT `BALANCE` FROM `bg_players` WHERE `NAME` = ?;", "alice"));
	}

	@Test
	public void teamSpawnAndStartCommands() throws Exception {
		start();
		run("join alice", "join bob", "join carol", "wait 1");
		// alice cannot add herself or an unknown player to her team. Removing the only member
		// empties the team, and a bare /bg team prints the usage.
		String out = run("move alice 5 65 5", "cmd alice bg spawn", "cmd alice bg team add bob", "cmd alice bg team add alice",
				"cmd alice bg team add nobody", "cmd alice bg team list", "cmd alice bg team remove bob", "cmd alice bg team list", "cmd alice bg team");
		assertTrue(out, out.contains("(teleport) alice -> 0.5 65.0 0.5") && out.contains("[alice] bob is in your team now.") && out.contains("[alice] Your team: bob"));
		assertTrue(out, out.contains("The player alice does not exist or is not online.") && out.contains("The player nobody does not exist or is not online."));
		assertTrue(out, out.contains("[alice] bob is no longer in your team.\n[alice] Your team is empty.\n[alice] Usage: /bg team [add:remove:list] <player>"));
		// A second bg start is refused. Once carol has been hurt out of the game, alice cannot add
		// her to a team, and carol's own team is empty.
		out = run("bg start", "bg start", "wait 1", "hurt carol 20", "wait 1", "cmd alice bg team add carol", "cmd carol bg team list");
		assertTrue(out, out.contains("[broadcast] The game has started!") && out.contains("[console] The game has already started."));
		assertTrue(out, out.contains("[alice] The player carol does not exist or is not online."));
		assertTrue(out, out.contains("[carol] Your team is empty."));
		// After the start, /bg spawn no longer teleports.
		assertFalse(run("cmd alice bg spawn").contains("(teleport)"));
	}

	@Test
	public void chatShowsRolesAndKeepsSpectatorChatAmongThem() throws Exception {
		start();
		// The chosen kit prefixes alice's messages, while bob, who holds bg.moderator, gets no
		// prefix in the lobby.
		String out = run("op carol", "perm bob bg.moderator", "join alice", "join bob", "join carol", "join dave", "cmd alice bg kit Archer", "say alice hi", "say bob hi");
		assertTrue(out, out.contains("[dave] [Archer] alice: hi") && out.contains("[dave] bob: hi"));
		// Text containing % is passed through unchanged, so chat text is never used as a format
		// string.
		assertTrue(out = run("say alice 50% off", "say bob see %s here"), out.contains("[dave] [Archer] alice: 50% off") && out.contains("[dave] bob: see %s here"));
		// After the start, the operator carol shows as Gamemaker to everyone, and the eliminated
		// dave shows as Spectator. dave's message reaches bob and carol, but not alice, who is
		// still a tribute.
		out = run("bg start", "wait 1", "hurt carol 20", "hurt dave 20", "wait 1", "say carol gm", "say dave psst");
		assertTrue(out, out.contains("[alice] [Gamemaker] carol: gm") && out.contains("[carol] [Spectator] dave: psst") && out.contains("[bob] [Spectator] dave: psst"));
		assertFalse(out, out.contains("[alice] [Spectator]"));
		out = run("hurt bob 20 alice", "wait 3", "say alice won");
		// After winning, alice's messages carry the Winner prefix.
		assertTrue(out, out.contains("[dave] [Winner] alice: won"));
	}
}
