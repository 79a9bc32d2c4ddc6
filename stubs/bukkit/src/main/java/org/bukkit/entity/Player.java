// Stand-in for the Bukkit API (no registry serves it): only what the plugins here call.
package org.bukkit.entity;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.scoreboard.Scoreboard;

public interface Player extends Entity, CommandSender, OfflinePlayer {

    double getHealth();

    /**
     * The player who last hit this one, or null.
     */
    Player getKiller();

    Scoreboard getScoreboard();

    void setScoreboard(Scoreboard scoreboard);

    /**
     * The player leaves the server with this message.
     */
    void kickPlayer(String message);
}
