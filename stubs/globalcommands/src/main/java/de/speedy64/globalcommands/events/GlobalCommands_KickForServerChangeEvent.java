// Stand-in for GlobalCommands (no registry serves it): only what its callers here use.
package de.speedy64.globalcommands.events;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Called while the player is still here, just before the move to another server.
 */
public class GlobalCommands_KickForServerChangeEvent extends Event {
    private static final HandlerList handlers = new HandlerList();
    private final Player player;

    public GlobalCommands_KickForServerChangeEvent(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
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
