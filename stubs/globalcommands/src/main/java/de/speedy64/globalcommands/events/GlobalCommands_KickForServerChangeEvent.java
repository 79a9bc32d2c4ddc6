// Stand-in for GlobalCommands (no registry serves it): only what its callers here use.
package de.speedy64.globalcommands.events;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerEvent;

/**
 * Called while the player is still here, just before the move to another server.
 */
public class GlobalCommands_KickForServerChangeEvent extends PlayerEvent {
    private static final HandlerList handlers = new HandlerList();

    public GlobalCommands_KickForServerChangeEvent(Player player) {
        super(player);
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
