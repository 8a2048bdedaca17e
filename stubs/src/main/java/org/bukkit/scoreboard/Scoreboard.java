// Stand-in for the Bukkit API type org.bukkit.scoreboard.Scoreboard (only the members the plug-in calls).
package org.bukkit.scoreboard;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class Scoreboard {
    private final Map<String, Objective> objectives = new LinkedHashMap<>();

    /**
     * A name already in use silently replaces the old objective here, where Bukkit throws
     * IllegalArgumentException.
     */
    public Objective registerNewObjective(String name, String criteria) {
        Objective o = new Objective(this, name, criteria);
        objectives.put(name, o);
        return o;
    }

    public Objective getObjective(String name) { return objectives.get(name); }

    public Objective getObjective(DisplaySlot slot) {
        for (Objective o : objectives.values()) {
            if (o.getDisplaySlot() == slot) return o;
        }
        return null;
    }

    public Set<Objective> getObjectives() { return new HashSet<>(objectives.values()); }

    public void resetScores(String entry) {
        for (Objective o : objectives.values()) o.scores.remove(entry);
    }
}
