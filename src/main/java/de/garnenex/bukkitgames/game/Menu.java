/*
 * Each menu registers itself as a listener when it is built and stays registered until destroy is
 * called. Items and their names are kept in two parallel lists in the order they were added. open
 * places the items in the first slots of a fresh inventory. A click is matched back to its item by
 * using the raw slot as an index into the names list. The handler receives a ClickEvent that
 * cancels the click and closes the menu unless the handler changes that.
 */
package de.garnenex.bukkitgames.game;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;

/**
 * An inventory menu of named items for one player; a click on an item goes to the handler.
 */
public final class Menu implements Listener {
	private String title;
	private String playerName;
	private ClickHandler handler;
	private ArrayList<ItemStack> items = new ArrayList<ItemStack>();
	private ArrayList<String> names = new ArrayList<String>();
	private Inventory inventory;

	public Menu(String title, String playerName, ClickHandler handler, Plugin plugin) {
		this.title = title;
		this.playerName = playerName;
		this.handler = handler;
		Bukkit.getPluginManager().registerEvents(this, plugin);
	}

	/**
	 * Adds a copy of the item with the name and lore, so the given item stays unchanged.
	 */
	public final void addItem(ItemStack item, String name, List<String> lore) {
		ItemStack copy = item.clone();
		ItemMeta meta = copy.getItemMeta();
		meta.setDisplayName(name);
		meta.setLore(lore);
		copy.setItemMeta(meta);
		items.add(copy);
		names.add(name);
	}

	public final void addItem(ItemStack item, String name, String[] lore) {
		addItem(item, name, Arrays.asList(lore));
	}

	public final void clear() {
		items.clear();
		names.clear();
	}

	public final void destroy() {
		HandlerList.unregisterAll(this);
	}

	public final void open(Player player) {
		// Rounds the item count up to whole rows of 9, with at least one row: 10 items give (10 +
		// 8) / 9 * 9 = 18 slots.
		inventory = Bukkit.createInventory(player, Math.max(9, (items.size() + 8) / 9 * 9), title);
		for (int i = 0; i < items.size(); i++) {
			inventory.setItem(i, items.get(i));
		}
		player.openInventory(inventory);
	}

	public final int getItemCount() {
		return items.size();
	}

	public final List<String> getItemNames() {
		return names;
	}

	@EventHandler
	private void onInventoryClick(InventoryClickEvent event) {
		// Every menu hears every click, so only clicks in the inventory this menu opened last are
		// handled; opening the menu again replaces that inventory.
		if (inventory == null || !inventory.equals(event.getInventory())) {
			return;
		}
		// Clicks beside the items (empty slots, the player's own inventory) do nothing
		if (event.getRawSlot() < 0 || event.getRawSlot() >= names.size()) {
			event.setCancelled(true);
			return;
		}
		// The player is looked up by the stored name instead of being taken from the click, so the
		// value is null if that player is offline.
		ClickEvent click = new ClickEvent(Bukkit.getPlayerExact(playerName), names.get(event.getRawSlot()));
		handler.onClick(click);
		if (click.cancelled) {
			event.setCancelled(true);
		}
		if (click.closeOnClick) {
			event.getWhoClicked().closeInventory();
		}
	}

	public interface ClickHandler {
		void onClick(ClickEvent event);
	}

	public static class ClickEvent {
		private Player player;
		private String itemName;
		/**
		 * Both default to true, so a handler that changes neither stops the item from being taken
		 * and closes the menu.
		 */
		private boolean cancelled = true;
		private boolean closeOnClick = true;

		public ClickEvent(Player player, String itemName) {
			this.player = player;
			this.itemName = itemName;
		}

		public final Player getPlayer() {
			return player;
		}

		public final String getItemName() {
			return itemName;
		}

		public final void setCancelled(boolean cancelled) {
			this.cancelled = cancelled;
		}

		public final void setCloseOnClick(boolean closeOnClick) {
			this.closeOnClick = closeOnClick;
		}
	}
}
