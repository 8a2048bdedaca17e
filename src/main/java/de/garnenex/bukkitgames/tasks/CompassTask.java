/*
 * Repeating task that refreshes every living gamer's compass with Gamer.updateCompass(false), but
 * only once the game has left PREGAME.
 */
package de.garnenex.bukkitgames.tasks;

import de.garnenex.bukkitgames.enums.GameState;
import de.garnenex.bukkitgames.game.Gamer;
import de.garnenex.bukkitgames.main.BukkitGames;

import org.bukkit.scheduler.BukkitRunnable;

/**
 * Every 10 seconds of the round, points the tributes' compasses at their targets again.
 */
public final class CompassTask extends BukkitRunnable {

	public CompassTask() {
		// Bukkit runs 20 ticks per second, so a delay and period of 200 ticks means the first
		// refresh comes 10 seconds after construction and then every 10 seconds.
		runTaskTimer(BukkitGames.getInstance(), 200, 200);
	}

	@Override
	public final void run() {
		if (BukkitGames.getGame().getState() == GameState.PREGAME) {
			return;
		}
		for (Gamer gamer : BukkitGames.getGame().getAliveGamers()) {
			gamer.updateCompass(false);
		}
	}
}
