/*
 * Both structures are built by build. It finds the ground under the given location and lays a
 * stone disc in the top ground layer. It then sets the centre block and places a chest two blocks
 * out in each of the eight directions, each filled with random loot. Every block set is recorded
 * in the list passed in, one list per structure, and buildFeast also keeps the centre block. Calls
 * add to the lists and never clear them.
 */
package de.garnenex.bukkitgames.game;

import de.garnenex.bukkitgames.main.BukkitGames;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * The cornucopia and the feast: a stone disc in the ground with a centre block and eight filled
 * chests around it. Every placed block's location is kept for PROTECT_STRUCTURES.
 */
public final class Structures {
	// Loot as "MATERIAL MAXIMUM_AMOUNT"
	private static final String[] CORNUCOPIA_LOOT = ("STONE_SWORD 1,BOW 1,ARROW 16,BREAD 4,APPLE 3,COOKED_BEEF 3,MUSHROOM_SOUP 1,IRON_INGOT 3,"
			+ "LEATHER_HELMET 1,LEATHER_CHESTPLATE 1,LEATHER_LEGGINGS 1,LEATHER_BOOTS 1,CHAINMAIL_HELMET 1,CHAINMAIL_CHESTPLATE 1,CHAINMAIL_LEGGINGS 1,CHAINMAIL_BOOTS 1").split(",");
	private static final String[] FEAST_LOOT = ("IRON_SWORD 1,DIAMOND_SWORD 1,GOLDEN_APPLE 2,ENDER_PEARL 3,EXP_BOTTLE 8,DIAMOND 3,ARROW 32,MUSHROOM_SOUP 1,"
			+ "IRON_HELMET 1,IRON_CHESTPLATE 1,IRON_LEGGINGS 1,IRON_BOOTS 1,DIAMOND_HELMET 1,DIAMOND_CHESTPLATE 1,DIAMOND_LEGGINGS 1,DIAMOND_BOOTS 1").split(",");

	private ArrayList<Location> cornucopiaLocations = new ArrayList<Location>();
	private ArrayList<Location> feastLocations = new ArrayList<Location>();
	private Block feastBlock;
	private Random random = new Random();

	/**
	 * At the ground spawn, with a gold block in the middle.
	 */
	public final void buildCornucopia() {
		build(Game.getSpawnLocation(), 5, Material.GOLD_BLOCK, CORNUCOPIA_LOOT, cornucopiaLocations);
	}

	/**
	 * At a random spot 30% to 100% of 30 blocks (less in a smaller border) from the spawn, with an
	 * enchantment table in the middle: the feast block.
	 */
	public final void buildFeast() {
		Location spawn = Game.getSpawnLocation();
		// The border radius less 4 is clamped to 0 to 30, then scaled by 0.3 to 1.0: a border of
		// radius 20 gives 16, so the feast lands 4.8 to 16 blocks out.
		double distance = Math.max(0, Math.min(30, BukkitGames.getGame().getBorder().getRadius() - 4)) * (0.3 + 0.7 * random.nextDouble());
		double angle = random.nextDouble() * 2 * Math.PI;
		feastBlock = build(spawn.add(distance * Math.cos(angle), 0, distance * Math.sin(angle)), 3, Material.ENCHANTMENT_TABLE, FEAST_LOOT, feastLocations);
	}

	private Block build(Location location, int radius, Material centre, String[] loot, List<Location> placed) {
		Location ground = LocationFinder.getGroundLocation(location);
		World world = ground.getWorld();
		int x = ground.getBlockX(), y = ground.getBlockY(), z = ground.getBlockZ();
		// Ground is one above the highest solid block, so the one-layer disc at y - 1 replaces
		// that solid top layer, and the centre and chests stand on it.
		for (Location floor : LocationFinder.getCircle(new Location(world, x, y - 1, z), radius, 1, false, false)) {
			place(world.getBlockAt(floor.getBlockX(), floor.getBlockY(), floor.getBlockZ()), Material.STONE, placed);
		}
		Block middle = world.getBlockAt(x, y, z);
		place(middle, centre, placed);
		// Steps of 2 give offsets -2, 0 and 2 on each axis; skipping 0,0 leaves eight chests, with
		// one free block between neighbours.
		for (int dx = -2; dx <= 2; dx += 2) {
			for (int dz = -2; dz <= 2; dz += 2) {
				if (dx == 0 && dz == 0) {
					continue;
				}
				Block block = world.getBlockAt(x + dx, y, z + dz);
				place(block, Material.CHEST, placed);
				// The chest state can only be read after the block has become a CHEST, and the
				// cast depends on that order.
				Inventory inventory = ((Chest) block.getState()).getInventory();
				// Makes 4 to 7 draws, each into a random slot, so a later draw can overwrite an
				// earlier one and a chest may hold fewer stacks.
				for (int i = 4 + random.nextInt(4); i > 0; i--) {
					String[] item = loot[random.nextInt(loot.length)].split(" ");
					// The second word of a loot entry is the maximum amount: for ARROW 16, 1 +
					// nextInt(16) gives 1 to 16.
					inventory.setItem(random.nextInt(inventory.getSize()), new ItemStack(Material.valueOf(item[0]), 1 + random.nextInt(Integer.parseInt(item[1]))));
				}
			}
		}
		return middle;
	}

	private void place(Block block, Material material, List<Location> placed) {
		block.setType(material);
		placed.add(block.getLocation());
	}

	public final List<Location> getCornucopiaLocations() {
		return cornucopiaLocations;
	}

	public final List<Location> getFeastLocations() {
		return feastLocations;
	}

	public final Block getFeastBlock() {
		return feastBlock;
	}
}
