// Stand-in for the Bukkit API (no registry serves it): only what the plugins here call.
package org.bukkit.scoreboard;

public enum DisplaySlot {
    BELOW_NAME,
    PLAYER_LIST,
    SIDEBAR
}
