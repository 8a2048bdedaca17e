// Stand-in for the HolographicDisplays type com.gmail.filoghost.holographicdisplays.api.Hologram (only the members the plug-in calls).
package com.gmail.filoghost.holographicdisplays.api;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.Location;
import standin.StandinServer;

/**
 * A class here, where HolographicDisplays declares Hologram as an interface.
 */
public class Hologram {
    private final int number;
    private final List<String> lines = new ArrayList<>();
    private Location location;
    private String shown;

    Hologram(int number, Location location) {
        this.number = number;
        this.location = location.clone();
    }

    public void teleport(Location location) { this.location = location.clone(); }
    public void clearLines() { lines.clear(); }
    public void appendTextLine(String text) { lines.add(text); }

    /** Prints "(hologram N) X Y Z: line | line" when the place or the lines changed since last shown (at the end of a tick). */
    public void show() {
        String now = location + ": " + String.join(" | ", lines);
        if (!now.equals(shown)) StandinServer.out("(hologram " + number + ") " + now);
        shown = now;
    }
}
