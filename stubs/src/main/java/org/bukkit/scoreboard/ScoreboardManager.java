// Stand-in for the Bukkit API type org.bukkit.scoreboard.ScoreboardManager (only the members the plug-in calls).
package org.bukkit.scoreboard;

public class ScoreboardManager {
    private final Scoreboard main = new Scoreboard();

    public Scoreboard getMainScoreboard() { return main; }

    public Scoreboard getNewScoreboard() { return new Scoreboard(); }
}
