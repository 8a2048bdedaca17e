/*
 * The constructor does all the setup. It refuses if the game already holds a running voting,
 * builds one option per world folder, and refuses if there are fewer than two. It then schedules
 * the end on the main thread. vote keeps at most one vote per player name, and every change
 * refreshes the game's displays. getWinner returns a result only once the end task has set
 * finished.
 */
package de.garnenex.bukkitgames.game;

import de.garnenex.bukkitgames.enums.Message;
import de.garnenex.bukkitgames.main.BukkitGames;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

/**
 * A vote for the next world among the sub-folders of worlds/ in the data folder. It starts at
 * once and ends after the given seconds; the option with the most votes wins (the first on a tie).
 */
public final class Voting {
	public boolean active;
	public boolean finished;
	public ArrayList<VotingOption> options = new ArrayList<VotingOption>();

	public Voting(int waitSeconds) throws Exception {
		if (BukkitGames.getGame().getVoting() != null && BukkitGames.getGame().getVoting().isRunning()) {
			throw new Exception(Message.VOTING_ALREADY_RUNNING.getText());
		}
		File[] folders = new File(BukkitGames.getInstance().getDataFolder(), "worlds").listFiles();
		if (folders != null) {
			// Sorting by path makes the option numbers follow the folder names in order; a missing
			// worlds folder gives null and therefore no options.
			Arrays.sort(folders);
			for (File folder : folders) {
				if (folder.isDirectory()) {
					options.add(new VotingOption(folder.getName()));
				}
			}
		}
		if (options.size() < 2) {
			throw new Exception(Message.VOTING_NOT_ENOUGH_WORLDS.getText());
		}
		active = true;
		Bukkit.broadcastMessage(ChatColor.GREEN + Message.VOTING_STARTED.getText(String.valueOf(waitSeconds)));
		// The game holds this voting only once the constructor returns, so its displays follow next tick
		Bukkit.getScheduler().scheduleSyncDelayedTask(BukkitGames.getInstance(), () -> BukkitGames.getGame().updateDisplays());
		// The delay is waitSeconds * 20 ticks at 20 ticks per second, so 30 seconds gives 600.
		Bukkit.getScheduler().scheduleSyncDelayedTask(BukkitGames.getInstance(), () -> {
			active = false;
			finished = true;
			Bukkit.broadcastMessage(ChatColor.GREEN + Message.VOTING_ENDED.getText(getWinner().getName()));
			BukkitGames.getGame().updateDisplays();
		}, waitSeconds * 20L);
	}

	public final boolean isRunning() {
		return active;
	}

	public final void showOptions(Player player) {
		for (int i = 0; i < options.size(); i++) {
			player.sendMessage(ChatColor.AQUA + Message.VOTING_OPTION.getText(String.valueOf(i + 1), options.get(i).getName(), String.valueOf(options.get(i).votes.size())));
		}
	}

	public final void vote(Player player, int number) {
		// The numbers are 1-based, as showOptions prints them, so 0 or anything above the option
		// count is rejected.
		if (number < 1 || number > options.size()) {
			player.sendMessage(ChatColor.RED + Message.VOTING_NO_SUCH_OPTION.getText(String.valueOf(number)));
			return;
		}
		// Removing the name from every option first lets a player change his vote: voting 2 after
		// voting 1 moves the vote across.
		for (VotingOption option : options) {
			option.votes.remove(player.getName());
		}
		options.get(number - 1).votes.add(player.getName());
		player.sendMessage(ChatColor.GREEN + Message.YOU_VOTED_FOR.getText(options.get(number - 1).getName()));
		BukkitGames.getGame().updateDisplays();
	}

	/**
	 * The chosen option once the voting has finished, else null.
	 */
	public final VotingOption getWinner() {
		if (!finished) {
			return null;
		}
		VotingOption winner = options.get(0);
		for (VotingOption option : options) {
			if (option.votes.size() > winner.votes.size()) {
				winner = option;
			}
		}
		return winner;
	}
}
