// Stand-in for the Bukkit API type org.bukkit.event.entity.FoodLevelChangeEvent (only the members the plug-in calls).
package org.bukkit.event.entity;

import org.bukkit.entity.EntityType;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class FoodLevelChangeEvent extends Event implements Cancellable {
    private final HumanEntity entity;
    private final int level;
    private boolean cancelled;

    public FoodLevelChangeEvent(HumanEntity entity, int level) {
        this.entity = entity;
        this.level = level;
    }

    public HumanEntity getEntity() { return entity; }
    public EntityType getEntityType() { return entity.getType(); }
    public int getFoodLevel() { return level; }
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
