// Stand-in for the Bukkit API type org.bukkit.entity.LivingEntity (only the members the plug-in calls).
package org.bukkit.entity;

import java.util.Collection;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public interface LivingEntity extends Entity {
    double getHealth();
    void setHealth(double health);
    void resetMaxHealth();
    void damage(double amount);
    boolean isDead();
    Player getKiller();
    EntityDamageEvent getLastDamageCause();
    boolean addPotionEffect(PotionEffect effect);
    void removePotionEffect(PotionEffectType type);
    Collection<PotionEffect> getActivePotionEffects();
    int getTicksLived();
    void setTicksLived(int ticks);
    void setFireTicks(int ticks);
    boolean isInsideVehicle();
    Entity getVehicle();
}
