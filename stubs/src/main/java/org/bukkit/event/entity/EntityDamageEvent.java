// Stand-in for the Bukkit API type org.bukkit.event.entity.EntityDamageEvent (only the members the plug-in calls).
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

/**
 * Unlike Bukkit's EntityDamageEvent, this stub is not Cancellable.
 */
public class EntityDamageEvent extends Event {
    public enum DamageCause { ENTITY_ATTACK, CUSTOM }

    private final Entity entity;
    private final DamageCause cause;

    public EntityDamageEvent(Entity entity, DamageCause cause) {
        this.entity = entity;
        this.cause = cause;
    }

    public Entity getEntity() { return entity; }
    public DamageCause getCause() { return cause; }
}
