// Stand-in for SurvivalGames 0.5.x (no registry serves it): only what its callers here use.
package org.mcsg.survivalgames.api;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.mcsg.survivalgames.Game;

public class PlayerLeaveArenaEvent extends Event {
    private static final HandlerList handlers = new HandlerList();
    private final Player player;
    private final Game game;

    public PlayerLeaveArenaEvent(Player player, Game game) {
        this.player = player;
        this.game = game;
    }

    public Player getPlayer() {
        return player;
    }

    public Game getGame() {
        return game;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
