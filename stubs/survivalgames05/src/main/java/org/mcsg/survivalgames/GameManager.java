// Stand-in for SurvivalGames 0.5.x (no registry serves it): only what its callers here use.
package org.mcsg.survivalgames;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.bukkit.entity.Player;

/**
 * The games by id; a game is made when its first player joins.
 */
public class GameManager {
    private static final GameManager instance = new GameManager();

    private final TreeMap<Integer, Game> games = new TreeMap<Integer, Game>();

    public static GameManager getInstance() {
        return instance;
    }

    public List<Game> getGames() {
        return new ArrayList<Game>(games.values());
    }

    public Game getGame(int id) {
        return games.get(id);
    }

    /**
     * The id of the game the player is in, or -1.
     */
    public int getPlayerGameId(Player player) {
        Game game = getPlayerGame(player);
        return game == null ? -1 : game.getID();
    }

    public boolean isPlayerActive(Player player) {
        Game game = getPlayerGame(player);
        return game != null && game.isPlayerActive(player);
    }

    Game getPlayerGame(Player player) {
        for (Game game : games.values()) {
            if (game.players.contains(player)) {
                return game;
            }
        }
        return null;
    }

    Game getOrCreateGame(int id) {
        Game game = games.get(id);
        if (game == null) {
            game = new Game(id);
            games.put(id, game);
        }
        return game;
    }
}
