/*
 * Carries a player, a kit and an answer through the listeners. The code firing the event passes in
 * the current answer, each listener may replace it through setAllowed, and the caller reads the
 * final value back with isAllowed. The answer is a Boolean object, so null can go in and come back
 * out as well.
 */
package de.garnenex.bukkitgames.api;

import de.garnenex.bukkitgames.game.Kit;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Called when a player's access to a kit is checked; listeners may change the answer.
 */
public final class PlayerAccessKitEvent extends Event {
	private static final HandlerList handlers = new HandlerList();
	private final Player player;
	private final Kit kit;
	private Boolean allowed;

	public PlayerAccessKitEvent(Player player, Kit kit, Boolean allowed) {
		this.player = player;
		this.kit = kit;
		this.allowed = allowed;
	}

	public final Player getPlayer() {
		return player;
	}

	public final Kit getKit() {
		return kit;
	}

	public final Boolean isAllowed() {
		return allowed;
	}

	public final void setAllowed(Boolean allowed) {
		this.allowed = allowed;
	}

	@Override
	public final HandlerList getHandlers() {
		return handlers;
	}

	public static HandlerList getHandlerList() {
		return handlers;
	}
}
