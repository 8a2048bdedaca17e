/*
 * Effects named after Bukkit Particle constants. display looks up the particle by the constant's
 * name and spawns amount particles in the location's world, using the given offsets as spread and
 * speed as the extra value.
 */
package de.garnenex.bukkitgames.util;

import org.bukkit.Location;
import org.bukkit.Particle;

/**
 * The particle effects the plug-in shows, each the world particle of the same name.
 */
public enum ParticleEffect {
	SMOKE_LARGE, TOWN_AURA, FIREWORKS_SPARK, ENCHANTMENT_TABLE;

	public static void display(ParticleEffect effect, Location location, float offsetX, float offsetY, float offsetZ, float speed, int amount) {
		// Particle.valueOf throws IllegalArgumentException if a constant here has no Particle of
		// the same name.
		location.getWorld().spawnParticle(Particle.valueOf(effect.name()), location, amount, offsetX, offsetY, offsetZ, speed);
	}
}
