/*
 * Static helpers that read block types through the location's world and return new Location
 * objects; the input location is cloned and never moved. The ground and safe-spot searches step
 * one block at a time and stop at the world limits of 0 or 1 and 255. getCircle collects block
 * positions for the structures, and faceTowards turns a viewpoint towards a target.
 */
package de.garnenex.bukkitgames.game;

import java.util.ArrayList;

import org.bukkit.Location;

/**
 * Finds places in the world: the ground, safe spots, circles of block locations and facings.
 */
public final class LocationFinder {

	private static boolean isSolid(Location location, int dy) {
		return location.getWorld().getBlockAt(location.getBlockX(), location.getBlockY() + dy, location.getBlockZ()).getType().isSolid();
	}

	/**
	 * Same x/z, yaw and pitch, standing on the highest solid block.
	 */
	public static Location getGroundLocation(Location location) {
		Location ground = location.clone();
		ground.setY(255);
		while (ground.getY() > 0 && !isSolid(ground, 0)) {
			ground.add(0, -1, 0);
		}
		// Steps one block above the solid block found, so the location stands on it; with no solid
		// block in the column the result is y 1.
		return ground.add(0, 1, 0);
	}

	/**
	 * Downward from the location to the first place with solid ground below and air at feet and head.
	 */
	public static Location getSafeLocation(Location location) {
		Location safe = location.clone();
		while (safe.getY() > 1 && !(isSolid(safe, -1) && !isSolid(safe, 0) && !isSolid(safe, 1))) {
			safe.add(0, -1, 0);
		}
		return safe;
	}

	/**
	 * The location itself if feet and head are in air, else upward to the first such place.
	 */
	public static Location findSafeLocation(Location location) {
		Location safe = location.clone();
		while (safe.getY() < 255 && (isSolid(safe, 0) || isSolid(safe, 1))) {
			safe.add(0, 1, 0);
		}
		return safe;
	}

	/**
	 * The block-aligned location of the block at the location.
	 */
	public static Location find(Location location) {
		return new Location(location.getWorld(), location.getBlockX(), location.getBlockY(), location.getBlockZ());
	}

	/**
	 * Block locations of a disc (height layers from the centre up) or a sphere around the centre,
	 * only the outer shell when hollow; ordered by their angle around the centre.
	 */
	public static ArrayList<Location> getCircle(Location center, int radius, int height, boolean hollow, boolean sphere) {
		final int cx = center.getBlockX(), cy = center.getBlockY(), cz = center.getBlockZ();
		ArrayList<Location> circle = new ArrayList<Location>();
		for (int x = cx - radius; x <= cx + radius; x++) {
			for (int z = cz - radius; z <= cz + radius; z++) {
				for (int y = sphere ? cy - radius : cy; y < (sphere ? cy + radius : cy + height); y++) {
					double dist = (cx - x) * (cx - x) + (cz - z) * (cz - z) + (sphere ? (cy - y) * (cy - y) : 0);
					// The strict < leaves the boundary out: radius 3 takes squared distances 0 to
					// 8, and hollow then drops those below 4, leaving 4 to 8.
					if (dist < radius * radius && !(hollow && dist < (radius - 1) * (radius - 1))) {
						circle.add(new Location(center.getWorld(), x, y, z));
					}
				}
			}
		}
		// atan2 runs from -π to π, so the list starts on the negative x side and turns through
		// increasing angle; List.sort is stable, so points at the same angle keep their order.
		circle.sort((a, b) -> Double.compare(Math.atan2(a.getZ() - cz, a.getX() - cx), Math.atan2(b.getZ() - cz, b.getX() - cx)));
		return circle;
	}

	/**
	 * A copy of from with yaw and pitch looking at the target.
	 */
	public static Location faceTowards(Location from, Location target) {
		Location facing = from.clone();
		double dx = target.getX() - from.getX(), dy = target.getY() - from.getY(), dz = target.getZ() - from.getZ();
		// Yaw 0 faces +z and grows towards -x, as Minecraft counts it: a target straight along +x
		// gives atan2(-1, 0), which is -90 degrees.
		facing.setYaw((float) Math.toDegrees(Math.atan2(-dx, dz)));
		facing.setPitch((float) Math.toDegrees(-Math.atan2(dy, Math.sqrt(dx * dx + dz * dz))));
		return facing;
	}
}
