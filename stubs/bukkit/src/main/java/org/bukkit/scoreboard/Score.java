// Stand-in for the Bukkit API (no registry serves it): only what the plugins here call.
package org.bukkit.scoreboard;

/**
 * A player's score in one objective; an unset score reads 0. Throws IllegalStateException once the
 * objective is unregistered.
 */
public interface Score {

    int getScore();

    void setScore(int score);
}
