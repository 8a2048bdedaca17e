/*
 * Keeps statistics in the order they were added. log writes each one at info level as "name:
 * value". Each value is computed by its subclass only when log runs, not when the statistic is
 * added.
 */
package de.garnenex.bukkitgames.game;

import de.garnenex.bukkitgames.main.BukkitGames;

import java.util.ArrayList;

/**
 * Counts about the kits, written to the log on start.
 */
public final class KitStatistics {
	private final ArrayList<CountingStatistic> statistics = new ArrayList<CountingStatistic>();

	public final void addStatistic(CountingStatistic statistic) {
		statistics.add(statistic);
	}

	public final void log() {
		for (CountingStatistic statistic : statistics) {
			BukkitGames.getPluginLogger().info(statistic.getName() + ": " + statistic.getValue());
		}
	}

	public abstract static class CountingStatistic {
		private final String name;

		public CountingStatistic(String name) {
			this.name = name;
		}

		public final String getName() {
			return name;
		}

		public abstract int getValue();
	}
}
