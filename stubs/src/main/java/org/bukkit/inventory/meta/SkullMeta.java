// Stand-in for the Bukkit API type org.bukkit.inventory.meta.SkullMeta (only the members the plug-in calls).
package org.bukkit.inventory.meta;

public class SkullMeta extends ItemMeta {
    private String owner;

    public String getOwner() { return owner; }

    public boolean setOwner(String owner) {
        this.owner = owner;
        return true;
    }
}
