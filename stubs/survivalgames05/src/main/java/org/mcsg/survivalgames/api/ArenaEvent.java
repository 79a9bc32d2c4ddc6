// Stand-in for SurvivalGames 0.5.x (no registry serves it): only what its callers here use.
package org.mcsg.survivalgames.api;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.mcsg.survivalgames.Game;

/**
 * A player and the game whose arena they joined or left.
 */
public abstract class ArenaEvent extends Event {
    private final Player player;
    private final Game game;

    protected ArenaEvent(Player player, Game game) {
        this.player = player;
        this.game = game;
    }

    public Player getPlayer() {
        return player;
    }

    public Game getGame() {
        return game;
    }
}
