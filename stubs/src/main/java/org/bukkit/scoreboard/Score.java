// Stand-in for the Bukkit API type org.bukkit.scoreboard.Score (only the members the plug-in calls).
package org.bukkit.scoreboard;

public class Score {
    private final Objective objective;
    private final String entry;

    Score(Objective objective, String entry) {
        this.objective = objective;
        this.entry = entry;
    }

    public int getScore() { return objective.scores.getOrDefault(entry, 0); }

    public void setScore(int score) { objective.scores.put(entry, score); }
}
