// Stand-in for a Bukkit server's player (no registry serves Bukkit): the state the console sets.
package standin;

import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.Scoreboard;

/**
 * A player joined from the console. An op has every permission.
 */
public class StandInPlayer implements Player {
    static final double MAX_HEALTH = 20;

    private final StandInServer server;
    private final String name;
    World world;
    double health = MAX_HEALTH;
    Player killer;
    boolean online = true;
    boolean op;
    private Scoreboard scoreboard;

    StandInPlayer(StandInServer server, String name, World world, Scoreboard scoreboard) {
        this.server = server;
        this.name = name;
        this.world = world;
        this.scoreboard = scoreboard;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Server getServer() {
        return server;
    }

    @Override
    public World getWorld() {
        return world;
    }

    @Override
    public double getHealth() {
        return health;
    }

    @Override
    public Player getKiller() {
        return killer;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public Scoreboard getScoreboard() {
        return scoreboard;
    }

    @Override
    public void setScoreboard(Scoreboard scoreboard) {
        if (scoreboard == null) {
            throw new IllegalArgumentException("Scoreboard cannot be null");
        }
        this.scoreboard = scoreboard;
    }

    @Override
    public void kickPlayer(String message) {
        // In this stub the kick message arrives as an ordinary chat line before the player quits.
        sendMessage(message);
        server.quit(this);
    }

    @Override
    public void sendMessage(String message) {
        server.print("[to " + name + "] " + message);
    }

    @Override
    public boolean hasPermission(String permission) {
        // This stub ignores the permission name and answers with the op flag alone.
        return op;
    }

    @Override
    public String toString() {
        return name;
    }
}
