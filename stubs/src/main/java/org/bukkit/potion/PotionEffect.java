// Stand-in for the Bukkit API type org.bukkit.potion.PotionEffect (only the members the plug-in calls).
package org.bukkit.potion;

public class PotionEffect {
    private final PotionEffectType type;

    /** Effects last until they are removed or the player respawns. */
    public PotionEffect(PotionEffectType type, int duration, int amplifier) { this.type = type; }

    public PotionEffectType getType() { return type; }
}
