/*
 * Holds one kit's data as set at construction and never changes it; the getters return the stored
 * arrays and lists themselves, not copies. getLore builds the menu text afresh on every call. It
 * wraps the kit's own lines in gray, then each ability's name and text in aqua, through
 * ItemLore.wrapText. getAbilityIds and hasAbility both scan the abilities array in order.
 */
package de.garnenex.bukkitgames.game;

import de.garnenex.bukkitgames.enums.KitAccessType;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.inventory.ItemStack;

/**
 * A kit: its items, how it is accessed (free, bought or by permission) and its abilities.
 */
public final class Kit {
	private String name;
	private ItemStack icon;
	private ItemStack[] items;
	private List<String> lore;
	private KitAccessType accessType;
	private Integer price;
	private ItemLore[] abilities;

	public Kit(String name, ItemStack icon, ItemStack[] items, List<String> lore, KitAccessType accessType, Integer price, ItemLore[] abilities) {
		this.name = name;
		this.icon = icon;
		this.items = items;
		this.lore = lore;
		this.accessType = accessType;
		this.price = price;
		this.abilities = abilities;
	}

	public final String getName() {
		return name;
	}

	/**
	 * The menus look the kit up by the first word of the uncoloured display name.
	 */
	public final String getDisplayName() {
		return ChatColor.GOLD + name;
	}

	/**
	 * The kit's lore lines, then each ability as "name: text", wrapped.
	 */
	public final List<String> getLore() {
		List<String> lines = new ArrayList<String>();
		for (String line : lore) {
			lines.addAll(ItemLore.wrapText(ChatColor.GRAY.toString(), line));
		}
		for (ItemLore ability : abilities) {
			// Each ability is wrapped as one text, so its name and the start of its description
			// share the first line.
			lines.addAll(ItemLore.wrapText(ChatColor.AQUA.toString(), ability.name + ": " + ability.text));
		}
		return lines;
	}

	public final ItemStack getIcon() {
		return icon;
	}

	public final ItemStack[] getItems() {
		return items;
	}

	public final KitAccessType getAccessType() {
		return accessType;
	}

	public final Integer getPrice() {
		return price;
	}

	public final ItemLore[] getAbilities() {
		return abilities;
	}

	public final Integer[] getAbilityIds() {
		Integer[] ids = new Integer[abilities.length];
		for (int i = 0; i < abilities.length; i++) {
			ids[i] = abilities[i].id;
		}
		return ids;
	}

	public final Boolean hasAbility(Integer abilityId) {
		for (ItemLore ability : abilities) {
			// Compared with equals rather than ==, because both ids are boxed Integers and ==
			// would compare the objects.
			if (ability.id.equals(abilityId)) {
				return true;
			}
		}
		return false;
	}
}
