/*
 * Counts the END_TIME setting down once per second on the shared game countdown. When it reaches
 * zero or less, the task cancels itself and calls restartServer.
 */
package de.garnenex.bukkitgames.tasks;

import de.garnenex.bukkitgames.game.Game;
import de.garnenex.bukkitgames.main.BukkitGames;

import org.bukkit.scheduler.BukkitRunnable;

/**
 * After the winner: counts END_TIME down, then restarts the server.
 */
public final class GameEndTask extends BukkitRunnable {

	public GameEndTask() {
		BukkitGames.getGame().setCountdown((Integer) BukkitGames.getInstance().getSettings().get("END_TIME"));
		runTaskTimer(BukkitGames.getInstance(), 20, 20);
	}

	@Override
	public final void run() {
		Game game = BukkitGames.getGame();
		game.setCountdown(game.getCountdown() - 1);
		// Because the test is <= 0, an END_TIME of 0 or less restarts on the first tick, which
		// takes the countdown below zero.
		if (game.getCountdown() <= 0) {
			cancel();
			BukkitGames.getInstance().restartServer();
		}
	}
}
