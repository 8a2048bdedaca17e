// Stand-in for the HolographicDisplays type com.gmail.filoghost.holographicdisplays.api.HologramsAPI (only the members the plug-in calls).
package com.gmail.filoghost.holographicdisplays.api;

import org.bukkit.Location;
import org.bukkit.plugin.Plugin;
import standin.StandinServer;

public class HologramsAPI {
    /**
     * Ignores plugin, which HolographicDisplays makes the hologram's owner.
     */
    public static Hologram createHologram(Plugin plugin, Location location) {
        Hologram h = new Hologram(++StandinServer.current.hologramsMade, location);
        StandinServer.current.holograms.add(h);
        return h;
    }
}
