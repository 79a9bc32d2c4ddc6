// Stand-in for SurvivalGames 0.5.x (no registry serves it): only what its callers here use.
package org.mcsg.survivalgames.api;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.mcsg.survivalgames.Game;

public class PlayerLeaveArenaEvent extends ArenaEvent {
    private static final HandlerList handlers = new HandlerList();

    public PlayerLeaveArenaEvent(Player player, Game game) {
        super(player, game);
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
