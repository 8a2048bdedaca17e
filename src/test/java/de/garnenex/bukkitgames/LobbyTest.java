package de.garnenex.bukkitgames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.garnenex.bukkitgames.main.BukkitGames;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class LobbyTest extends PluginTest {

	@Test
	public void joinGetsLobbyItemsSidebarAndInfo() throws Exception {
		start();
		String log = new String(Files.readAllBytes(new File(BukkitGames.getInstance().getDataFolder(), "bg-log.txt").toPath()), "UTF-8");
		assertTrue(log, log.contains("Free kits: 1") && log.contains("Permission kits: 1"));
		String out = run("join alice", "cmd alice bg info", "show alice");
		assertTrue(out, out.contains("[broadcast] alice volunteers as tribute!"));
		assertTrue(out, out.contains("[alice] Running the BukkitGames plugin by exampledev! (hover: v1.0.0)"));
		assertTrue(out, out.contains("mode ADVENTURE") && out.contains("allow flight true"));
		assertTrue(out, out.contains("slot 0: BOOK x 1 \"Select a kit\"") && out.contains("slot 7: PAPER x 1 \"Credits: 0\""));
		assertTrue(out, out.contains("sidebar: Game state: Lobby") && out.contains("sidebar line: Tributes = 1"));
		assertEquals("alice", sql("SELECT `NAME` FROM `bg_players` WHERE `UUID` = ?;", BukkitGames.getGame().getGamer("alice").getUniqueId().toString().replace("-", "")));
		assertTrue(run("stop").contains("(shutdown)"));
	}
}
