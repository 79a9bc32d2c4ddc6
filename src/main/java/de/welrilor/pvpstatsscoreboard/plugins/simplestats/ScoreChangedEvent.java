package de.welrilor.pvpstatsscoreboard.plugins.simplestats;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Called after SimpleStats changed a player's stats. The player is given by name, since the
 * player need not be online.
 */
public class ScoreChangedEvent extends Event {
    private static final HandlerList handlers = new HandlerList();

    private final String player;

    public ScoreChangedEvent(String player) {
        this.player = player;
    }

    public String getPlayer() {
        return player;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
