/*
 * Tests the world voting: folders under plugins/BukkitGames/worlds are the choices, players vote
 * by number through the console, and the winning folder becomes the server's world. worlds is
 * called before start, though a folder added later is also found by the next voting.
 */
package de.garnenex.bukkitgames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class VotingTest extends PluginTest {

	/**
	 * Creates empty world folders in the worlds folder of the temporary server.
	 */
	private void worlds(String... names) {
		for (String name : names) {
			new File(folder.getRoot(), "plugins/BukkitGames/worlds/" + name).mkdirs();
		}
	}

	@Test
	public void votesAreCountedAndTheWinnerBecomesTheWorld() throws Exception {
		worlds("alpha", "beta", "gamma");
		// beta's level.dat holds the text beta, so the world's level.dat after the stop shows
		// which folder was taken.
		Files.write(new File(folder.getRoot(), "plugins/BukkitGames/worlds/beta/level.dat").toPath(), "beta".getBytes());
		start();
		// A vote without a number lists the choices; bob votes 3 and then 2, so his vote moves,
		// leaving beta with 2 votes and gamma with 0.
		String out = run("join alice", "join bob", "op alice", "cmd alice bg voting 30", "cmd alice bg vote", "cmd alice bg vote 2", "cmd bob bg vote 3", "cmd bob bg vote 2", "show bob");
		assertTrue(out, out.contains("[broadcast] Vote for the next world with /bg vote <number>! The vote ends in 30 seconds."));
		assertTrue(out, out.contains("[alice] 1: alpha (0 votes)\n[alice] 2: beta (0 votes)\n[alice] 3: gamma (0 votes)"));
		assertTrue(out, out.contains("[alice] You voted for beta.") && out.contains("[bob] You voted for gamma."));
		assertTrue(out, out.contains("sidebar: World voting") && out.contains("sidebar line: beta = 2") && out.contains("sidebar line: gamma = 0"));
		// After 29 of the 30 seconds the vote is still open; one more second ends it.
		out = run("wait 29", "cmd bob bg vote", "wait 1", "cmd bob bg vote", "show bob");
		assertTrue(out, out.contains("[bob] 2: beta (2 votes)") && out.contains("[broadcast] The voting has ended. The next world is beta."));
		assertTrue(out, out.contains("[bob] There is no voting at the moment.") && out.contains("sidebar: Game state: Lobby"));
		// The world's level.dat is read only after the server has stopped.
		server.stop();
		assertEquals("beta", new String(Files.readAllBytes(new File(folder.getRoot(), "world/level.dat").toPath())));
	}

	@Test
	public void votingIsRefusedWhenItCannotRun() throws Exception {
		worlds("alpha");
		start();
		String out = run("join alice", "cmd alice bg vote", "bg voting");
		assertTrue(out, out.contains("[alice] There is no voting at the moment."));
		assertTrue(out, out.contains("[console] There must be at least two worlds in the worlds folder to vote."));
		worlds("beta");
		// A second world added after the start is enough; "bg voting" without a number runs for 10
		// seconds, and the numbers 0 and 3 are outside the two choices.
		out = run("bg voting x", "bg voting", "bg voting", "cmd alice bg vote 3", "cmd alice bg vote 0", "wait 10");
		assertTrue(out, out.contains("[console] Please enter a valid number.") && out.contains("The vote ends in 10 seconds."));
		assertTrue(out, out.contains("[console] A voting is already running."));
		assertTrue(out, out.contains("[alice] There is no world with the number 3.") && out.contains("[alice] There is no world with the number 0."));
		// With no valid votes cast, alpha becomes the next world.
		assertTrue(out, out.contains("The next world is alpha."));
	}

	@Test
	public void votingOpensAtTheEndOfARound() throws Exception {
		worlds("alpha", "beta");
		// VOTE_FOR_NEXT_WORLD opens a ten-second vote once a round is won.
		start("VOTE_FOR_NEXT_WORLD: true", "INVINCIBILITY_TIME: 1");
		String out = run("join alice", "join bob", "bg start", "wait 2", "hurt bob 20 alice", "wait 5", "cmd bob bg vote 2", "wait 10");
		assertTrue(out, out.contains("[broadcast] alice won this round!") && out.contains("The vote ends in 10 seconds."));
		assertTrue(out, out.contains("[bob] You voted for beta.") && out.contains("The next world is beta."));
	}
}
