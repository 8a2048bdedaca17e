// Stand-in for the Bukkit API type org.bukkit.event.Event (only the members the plug-in calls).
package org.bukkit.event;

public abstract class Event {
    /** The stand-in server delivers events by type (see PluginManager.callEvent), so it never asks for this. */
    public HandlerList getHandlers() { return null; }

    public String getEventName() { return getClass().getSimpleName(); }
}
