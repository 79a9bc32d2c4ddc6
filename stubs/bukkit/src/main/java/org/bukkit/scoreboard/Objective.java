// Stand-in for the Bukkit API (no registry serves it): only what the plugins here call.
package org.bukkit.scoreboard;

import org.bukkit.OfflinePlayer;

/**
 * Every method but getName throws IllegalStateException once the objective is unregistered.
 */
public interface Objective {

    String getName();

    String getDisplayName();

    void setDisplayName(String displayName);

    /**
     * Shows this objective in the slot, in place of the one there; null takes it out of its slot.
     */
    void setDisplaySlot(DisplaySlot slot);

    Score getScore(OfflinePlayer player);

    void unregister();
}
