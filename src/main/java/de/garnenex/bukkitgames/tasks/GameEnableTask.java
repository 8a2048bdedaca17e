/*
 * Drives the running round once per second. The constructor seeds the shared Game countdown from
 * GAME_TIME. Each tick then lowers the countdown, builds the feast when it is due or forced, and
 * moves the round to its final stage. In that stage it shrinks the border, and on every tick it
 * pushes living players back inside it. Other code reads the countdown and running state through
 * updateDisplays. The task cancels itself only when the running state is WINNER, and it idles
 * without counting while the game state is not RUNNING.
 */
package de.garnenex.bukkitgames.tasks;

import de.garnenex.bukkitgames.enums.FeastState;
import de.garnenex.bukkitgames.enums.GameState;
import de.garnenex.bukkitgames.enums.Message;
import de.garnenex.bukkitgames.enums.RunningState;
import de.garnenex.bukkitgames.game.Game;
import de.garnenex.bukkitgames.game.Gamer;
import de.garnenex.bukkitgames.main.BukkitGames;

import java.util.HashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.block.Block;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * The running game: counts GAME_TIME down, spawns the feast, starts the final stage with the
 * shrinking border, and checks for the end when the time is up.
 */
public final class GameEnableTask extends BukkitRunnable {

	public GameEnableTask() {
		Integer time = (Integer) BukkitGames.getInstance().getSettings().get("GAME_TIME");
		BukkitGames.getGame().setCountdown(time);
		BukkitGames.getGame().setCountdownStart(time);
		runTaskTimer(BukkitGames.getInstance(), 20, 20);
	}

	@Override
	public final void run() {
		Game game = BukkitGames.getGame();
		HashMap<String, Object> settings = BukkitGames.getInstance().getSettings();
		// This check comes before the state check, so the timer stops as soon as a winner is set,
		// whatever the game state is.
		if (game.getRunningState() == RunningState.WINNER) {
			cancel();
			return;
		}
		if (game.getState() != GameState.RUNNING) {
			return;
		}
		game.setCountdown(game.getCountdown() - 1);
		// The feast is built at most once because SPAWNED is set right after building, so later
		// ticks skip this block. FORCED skips the FEAST_TIME wait but still needs GENERATE_FEAST.
		if ((Boolean) settings.get("GENERATE_FEAST") && game.getFeastState() != FeastState.SPAWNED
				&& (game.getElapsedSeconds() >= (Integer) settings.get("FEAST_TIME") || game.getFeastState() == FeastState.FORCED)) {
			BukkitGames.getStructures().buildFeast();
			game.setFeastState(FeastState.SPAWNED);
			Block feast = BukkitGames.getStructures().getFeastBlock();
			Bukkit.broadcastMessage(ChatColor.GOLD + Message.FEAST_SPAWNED.getText(feast.getX() + ", " + feast.getY() + ", " + feast.getZ()));
		}
		// Example: with FINAL_TIME 600, the round turns FINAL on the first tick where the
		// countdown is 600 or less. The NORMAL test makes the switch happen once.
		if (game.getRunningState() == RunningState.NORMAL && game.getCountdown() <= (Integer) settings.get("FINAL_TIME")) {
			game.setRunningState(RunningState.FINAL);
		}
		if (game.getRunningState() == RunningState.FINAL && (Boolean) settings.get("SHRINK_WORLD_BORDER")) {
			game.getBorder().shrink();
		}
		// This runs on every tick for every living gamer, in the normal stage as well as the final
		// one.
		for (Gamer gamer : game.getAliveGamers()) {
			game.getBorder().putBack(gamer.getPlayer());
		}
		game.updateDisplays();
		// The test is for exactly zero, so the end check fires on one tick only. A countdown that
		// goes below zero afterwards is not checked again here.
		if (game.getCountdown() == 0) {
			game.checkGameEnd();
		}
	}
}
