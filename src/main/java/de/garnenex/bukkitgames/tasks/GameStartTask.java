/*
 * Runs the invincibility phase. The constructor builds the cornucopia when GENERATE_CORNUCOPIA is
 * on, then sets the countdown and its start value from INVINCIBILITY_TIME. Each second the
 * countdown drops by one and the displays are updated. At zero or below, the task announces that
 * invincibility has ended, cancels itself and hands over to game.enable().
 */
package de.garnenex.bukkitgames.tasks;

import de.garnenex.bukkitgames.enums.Message;
import de.garnenex.bukkitgames.game.Game;
import de.garnenex.bukkitgames.main.BukkitGames;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * The invincibility: builds the cornucopia, counts INVINCIBILITY_TIME down, then enables the game.
 */
public final class GameStartTask extends BukkitRunnable {

	public GameStartTask() {
		if ((Boolean) BukkitGames.getInstance().getSettings().get("GENERATE_CORNUCOPIA")) {
			// The cornucopia is built once, before the timer is scheduled, and not on any tick.
			BukkitGames.getStructures().buildCornucopia();
		}
		Integer time = (Integer) BukkitGames.getInstance().getSettings().get("INVINCIBILITY_TIME");
		BukkitGames.getGame().setCountdown(time);
		BukkitGames.getGame().setCountdownStart(time);
		runTaskTimer(BukkitGames.getInstance(), 20, 20);
	}

	@Override
	public final void run() {
		Game game = BukkitGames.getGame();
		game.setCountdown(game.getCountdown() - 1);
		game.updateDisplays();
		if (game.getCountdown() <= 0) {
			Bukkit.broadcastMessage(ChatColor.GOLD + Message.INVINCIBILITY_WORN_OFF.getText());
			// Cancelling before enable() stops this timer from ticking again once the next phase
			// has begun.
			cancel();
			game.enable();
		}
	}
}
