// Stand-in for the Bukkit API type org.bukkit.Material (only the constants and members the plug-in uses).
package org.bukkit;

public enum Material {
    AIR(0), STONE(1), GRASS(2), DIRT(3), BEDROCK(7), GOLD_BLOCK(41), CHEST(54), REDSTONE_TORCH_ON(76), ENCHANTMENT_TABLE(116),
    SKULL(144), APPLE(260), BOW(261), ARROW(262), DIAMOND(264), IRON_INGOT(265), IRON_SWORD(267), STONE_SWORD(272),
    DIAMOND_SWORD(276), MUSHROOM_SOUP(282), BREAD(297), LEATHER_HELMET(298), LEATHER_CHESTPLATE(299), LEATHER_LEGGINGS(300),
    LEATHER_BOOTS(301), CHAINMAIL_HELMET(302), CHAINMAIL_CHESTPLATE(303), CHAINMAIL_LEGGINGS(304), CHAINMAIL_BOOTS(305),
    IRON_HELMET(306), IRON_CHESTPLATE(307), IRON_LEGGINGS(308), IRON_BOOTS(309), DIAMOND_HELMET(310), DIAMOND_CHESTPLATE(311),
    DIAMOND_LEGGINGS(312), DIAMOND_BOOTS(313), GOLD_HELMET(314), GOLD_CHESTPLATE(315), GOLD_LEGGINGS(316), GOLD_BOOTS(317),
    GOLDEN_APPLE(322), PAPER(339), BOOK(340), COMPASS(345), COOKED_BEEF(364), ENDER_PEARL(368), BLAZE_ROD(369), EXP_BOTTLE(384),
    EMERALD(388), SKULL_ITEM(397), NAME_TAG(421), GREEN_RECORD(2257);

    private final int id;

    Material(int id) { this.id = id; }

    public int getId() { return id; }

    /**
     * Every material but air counts as solid here, torches, skulls and items included; in Bukkit
     * these are not solid.
     */
    public boolean isSolid() { return this != AIR; }

    public static Material getMaterial(String name) {
        for (Material m : values()) {
            if (m.name().equals(name)) return m;
        }
        return null;
    }
}
