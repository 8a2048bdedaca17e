/*
 * A Bukkit event that carries no data; getHandlers and the static getHandlerList return the same
 * list, which Bukkit needs to find listeners.
 */
package de.garnenex.bukkitgames.api;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Called when a round starts (the invincibility begins).
 */
public final class GameStartEvent extends Event {
	private static final HandlerList handlers = new HandlerList();

	@Override
	public final HandlerList getHandlers() {
		return handlers;
	}

	public static HandlerList getHandlerList() {
		return handlers;
	}
}
