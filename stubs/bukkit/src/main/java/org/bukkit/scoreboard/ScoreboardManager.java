// Stand-in for the Bukkit API (no registry serves it): only what the plugins here call.
package org.bukkit.scoreboard;

public interface ScoreboardManager {

    /**
     * The board that every player starts on.
     */
    Scoreboard getMainScoreboard();

    Scoreboard getNewScoreboard();
}
