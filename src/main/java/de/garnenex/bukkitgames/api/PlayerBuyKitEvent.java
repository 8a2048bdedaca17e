/*
 * A cancellable Bukkit event holding the buyer and the kit. cancelled starts false, and any
 * listener may set it. The code that fires the event reads isCancelled once all listeners have
 * run. The handler list is static and shared by every instance, as Bukkit requires.
 */
package de.garnenex.bukkitgames.api;

import de.garnenex.bukkitgames.game.Kit;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Called before a player pays for a kit; cancelling it stops the purchase.
 */
public final class PlayerBuyKitEvent extends Event implements Cancellable {
	private static final HandlerList handlers = new HandlerList();
	private final Player player;
	private final Kit kit;
	private boolean cancelled;

	public PlayerBuyKitEvent(Player player, Kit kit) {
		this.player = player;
		this.kit = kit;
	}

	public final Player getPlayer() {
		return player;
	}

	public final Kit getKit() {
		return kit;
	}

	@Override
	public final boolean isCancelled() {
		return cancelled;
	}

	@Override
	public final void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

	@Override
	public final HandlerList getHandlers() {
		return handlers;
	}

	public static HandlerList getHandlerList() {
		return handlers;
	}
}
