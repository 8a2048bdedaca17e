// Stand-in for the Bukkit API type org.bukkit.scoreboard.Objective (only the members the plug-in calls).
package org.bukkit.scoreboard;

import java.util.LinkedHashMap;
import java.util.Map;

public class Objective {
    private final Scoreboard scoreboard;
    private final String criteria;
    private String displayName;
    private DisplaySlot slot;
    /** The scores that are set, by entry. */
    public final Map<String, Integer> scores = new LinkedHashMap<>();

    Objective(Scoreboard scoreboard, String name, String criteria) {
        this.scoreboard = scoreboard;
        this.criteria = criteria;
        displayName = name;
    }

    public String getCriteria() { return criteria; }
    public String getDisplayName() { return displayName; }
    /**
     * No length check here, while the CraftBukkit of v1_10_R1 throws IllegalArgumentException for
     * a display name over 32 characters.
     */
    public void setDisplayName(String displayName) { this.displayName = displayName; }
    public DisplaySlot getDisplaySlot() { return slot; }

    public void setDisplaySlot(DisplaySlot slot) {
        Objective old = scoreboard.getObjective(slot);
        if (old != null) old.slot = null;
        this.slot = slot;
    }

    public Score getScore(String entry) { return new Score(this, entry); }
}
