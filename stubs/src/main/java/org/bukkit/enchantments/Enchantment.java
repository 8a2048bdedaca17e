// Stand-in for the Bukkit API type org.bukkit.enchantments.Enchantment (only the members the plug-in calls).
package org.bukkit.enchantments;

public abstract class Enchantment {
    private static boolean acceptingNew = true;

    public Enchantment(int id) {}

    public abstract String getName();

    public static void registerEnchantment(Enchantment enchantment) {
        // Records nothing here; Bukkit also rejects duplicates and registers the enchantment.
        if (!acceptingNew) throw new IllegalStateException("No longer accepting new enchantments (can only be done by the server implementation)");
    }

    public static void stopAcceptingRegistrations() { acceptingNew = false; }
}
