/*
 * A Bukkit event that carries no data; getHandlers and the static getHandlerList return one shared
 * list, which Bukkit uses to find listeners.
 */
package de.garnenex.bukkitgames.api;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Called when the invincibility is over and the round runs.
 */
public final class GameEnableEvent extends Event {
	private static final HandlerList handlers = new HandlerList();

	@Override
	public final HandlerList getHandlers() {
		return handlers;
	}

	public static HandlerList getHandlerList() {
		return handlers;
	}
}
