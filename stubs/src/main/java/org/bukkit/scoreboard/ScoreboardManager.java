// Stand-in of the Paper API for WelteTra.
package org.bukkit.scoreboard;

/** Holds the main scoreboard. */
public class ScoreboardManager {
    private final Scoreboard main = new Scoreboard();

    /** The main scoreboard. */
    public Scoreboard getMainScoreboard() {
        return main;
    }
}
