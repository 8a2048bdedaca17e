/*
 * An Enchantment subclass built from a numeric id that reports the name Glow; getName is its only
 * override.
 */
package de.garnenex.bukkitgames.game;

import org.bukkit.enchantments.Enchantment;

/**
 * An enchantment without any effect: it only makes the menu items and the compass glow.
 */
public final class GlowEnchantment extends Enchantment {

	public GlowEnchantment(int id) {
		super(id);
	}

	@Override
	public final String getName() {
		return "Glow";
	}
}
