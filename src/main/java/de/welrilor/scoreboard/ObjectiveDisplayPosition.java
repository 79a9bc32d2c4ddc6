/*
 * Maps each position an objective can occupy to the Bukkit DisplaySlot that PlayerScoreboard shows
 * or clears.
 */
package de.welrilor.scoreboard;

import org.bukkit.scoreboard.DisplaySlot;

public enum ObjectiveDisplayPosition {
    PLAYER_LIST(DisplaySlot.PLAYER_LIST),
    SIDEBAR(DisplaySlot.SIDEBAR),
    BELOW_NAME(DisplaySlot.BELOW_NAME);

    private final DisplaySlot slot;

    public DisplaySlot getSlot() {
        return this.slot;
    }

    private ObjectiveDisplayPosition(DisplaySlot slot) {
        this.slot = slot;
    }
}
