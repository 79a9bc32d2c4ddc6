// Stand-in for the Bukkit API (no registry serves it): only what the plugins here call.
package org.bukkit.scoreboard;

import org.bukkit.OfflinePlayer;

public interface Scoreboard {

    /**
     * Throws IllegalArgumentException when the name is taken on this board.
     */
    Objective registerNewObjective(String name, String criteria);

    /**
     * Returns the objective shown in the slot, or null.
     */
    Objective getObjective(DisplaySlot slot);

    void clearSlot(DisplaySlot slot);

    /**
     * Removes the player's score from every objective on this board.
     */
    void resetScores(OfflinePlayer player);
}
