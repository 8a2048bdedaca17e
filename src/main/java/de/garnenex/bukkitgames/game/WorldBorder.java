/*
 * Keeps the border's centre, radius and shape. isInside and putBack compare only x and z, so
 * height never matters. shrink lowers the radius by one per call, stopping at 10. putBack moves a
 * player who is outside to a spot inside the current radius.
 */
package de.garnenex.bukkitgames.game;

import de.garnenex.bukkitgames.enums.WorldBorderType;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * A circular or square border around a centre; tributes outside it are put back in.
 */
public final class WorldBorder {
	private Location center;
	private int radius;
	private WorldBorderType type;

	public WorldBorder(Location center, int radius, WorldBorderType type) {
		this.center = center;
		this.radius = radius;
		this.type = type;
	}

	public final Location getCenter() {
		return center;
	}

	public final WorldBorderType getType() {
		return type;
	}

	public final int getRadius() {
		return radius;
	}

	@Override
	public final String toString() {
		return type + " border, radius " + radius + " around " + center.getBlockX() + ", " + center.getBlockZ();
	}

	public final boolean isInside(Location location) {
		double dx = location.getX() - center.getX(), dz = location.getZ() - center.getZ();
		if (type == WorldBorderType.CIRCULAR) {
			// Squared distances avoid a square root: radius 10 accepts dx 6 and dz 8, since 36 +
			// 64 = 100.
			return dx * dx + dz * dz <= radius * radius;
		}
		return Math.abs(dx) <= radius && Math.abs(dz) <= radius;
	}

	public final void shrink() {
		if (radius > 10) {
			radius--;
		}
	}

	/**
	 * A player outside is moved straight towards the centre to 2 blocks inside the border and
	 * put on the ground there, keeping the direction he looks in.
	 */
	public final void putBack(Player player) {
		Location location = player.getLocation();
		if (isInside(location)) {
			return;
		}
		double dx = location.getX() - center.getX(), dz = location.getZ() - center.getZ(), inner = Math.max(0, radius - 2);
		if (type == WorldBorderType.CIRCULAR) {
			// Scales the offset to the length inner: at radius 10, a player at dx 12, dz 16
			// (distance 20) moves to dx 4.8, dz 6.4, which is distance 8.
			double factor = inner / Math.sqrt(dx * dx + dz * dz);
			dx *= factor;
			dz *= factor;
		} else {
			// Each axis is clamped on its own, so only a coordinate beyond inner changes.
			dx = Math.max(-inner, Math.min(inner, dx));
			dz = Math.max(-inner, Math.min(inner, dz));
		}
		Location target = location.clone();
		target.setX(center.getX() + dx);
		target.setZ(center.getZ() + dz);
		player.teleport(LocationFinder.getGroundLocation(target));
	}
}
