/*
 * Creates Objectives and keeps one PlayerScoreboard per player, creating it when the player joins
 * and tearing it down when they quit, through a listener registered in the constructor. Objectives
 * call getScoreboard to reach each attached player's scoreboard. It returns null for players not
 * in the map, such as those already online before construction, since only join events fill it.
 */
package de.welrilor.scoreboard;

import java.util.HashMap;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;

public class ScoreboardManger {
    private HashMap<Player, PlayerScoreboard> scoreboards;

    public ScoreboardManger(Plugin plugin) {
        this.scoreboards = new HashMap<Player, PlayerScoreboard>();
        plugin.getServer().getPluginManager().registerEvents(new ScoreboardManagerListener(), plugin);
    }

    public Objective createObjective(String name, String displayName) {
        return createObjective(name, displayName, false);
    }

    public Objective createObjective(String name, String displayName, boolean hidden) {
        // An empty or null name is rejected; a null display name falls back to the name.
        if (name == null || name.length() == 0) {
            throw new IllegalArgumentException("name must not be null and must not have zero length.");
        }
        if (displayName == null) {
            displayName = name;
        }
        return new Objective(name, displayName, hidden, this);
    }

    public PlayerScoreboard getScoreboard(Player p) {
        return this.scoreboards.get(p);
    }

    private class ScoreboardManagerListener implements Listener {
        /**
         * LOWEST runs this before other handlers of the same join event, so they already find the
         * player's scoreboard.
         */
        @EventHandler(priority = EventPriority.LOWEST)
        public void onPlayerJoin(PlayerJoinEvent e) {
            Player p = e.getPlayer();
            if (!ScoreboardManger.this.scoreboards.containsKey(p)) {
                ScoreboardManger.this.scoreboards.put(p, new PlayerScoreboard(p));
            }
        }

        /**
         * MONITOR runs this last, so other quit handlers can still use the scoreboard.
         */
        @EventHandler(priority = EventPriority.MONITOR)
        public void onPlayerQuit(PlayerQuitEvent e) {
            Player p = e.getPlayer();
            PlayerScoreboard old = ScoreboardManger.this.scoreboards.remove(p);
            if (old != null) {
                // Detaches the player from every Objective and restores their previous scoreboard.
                old.removeAllObjectives();
            }
        }
    }
}
