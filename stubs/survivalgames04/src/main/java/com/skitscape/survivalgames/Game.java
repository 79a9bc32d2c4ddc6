// Stand-in for SurvivalGames 0.4.x (no registry serves it): only what its callers here use.
package com.skitscape.survivalgames;

import java.util.HashSet;

import org.bukkit.entity.Player;

/**
 * One arena's match. Its players stay in it until they leave; only the living ones are active.
 */
public class Game {

    public enum GameMode {
        WAITING,
        INGAME
    }

    private final int id;
    private GameMode mode = GameMode.WAITING;
    final HashSet<Player> players = new HashSet<Player>();
    private final HashSet<Player> active = new HashSet<Player>();

    Game(int id) {
        this.id = id;
    }

    public int getID() {
        return id;
    }

    public GameMode getMode() {
        return mode;
    }

    /**
     * Players cannot hurt each other until the game has started.
     */
    public boolean isProtectionOn() {
        return mode != GameMode.INGAME;
    }

    public boolean isPlayerActive(Player player) {
        return active.contains(player);
    }

    void start() {
        mode = GameMode.INGAME;
    }

    void addPlayer(Player player) {
        players.add(player);
        active.add(player);
    }

    void removePlayer(Player player) {
        players.remove(player);
        active.remove(player);
    }

    /**
     * A player who dies in a game in progress is out, but still in the game.
     */
    void playerDied(Player player) {
        if (mode == GameMode.INGAME) {
            active.remove(player);
        }
    }
}
