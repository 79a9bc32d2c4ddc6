/*
 * Shows the stats on each player's sidebar: a shared toplist objective and, per player, an updater
 * that shows the player's own counters and swaps between the two views on a timer. Config sets the
 * display times, the toplist length, which own counters appear and which worlds hide the sidebar.
 * Join, quit and world-change events create, drop, enable or disable a player's updater. Each
 * ScoreChangedEvent refreshes that player's own counters and the shared toplist. Event handlers
 * are registered only when initialize gets past the enable flag.
 */
package de.welrilor.pvpstatsscoreboard.plugins.simplestats;

import de.welrilor.pvpstatsscoreboard.PVPStatsScoreboard;
import de.welrilor.scoreboard.Objective;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class SimpleStatsScoreboard implements Listener {

    /**
     * Which of the player's own counters appear in the Stats objective.
     */
    enum OwnScoreOption {
        KILLS, DEATHS, SCORE
    }

    private EnumSet<OwnScoreOption> ownScoreOptions;

    private PVPStatsScoreboard plugin;

    private Objective top5;
    /**
     * One updater per online player, keyed by the Player object; the join handler replaces any
     * existing one.
     */
    private HashMap<Player, SimpleStatsScoreboardUpdater> playerScoreboards;

    private int displayTimeOwnScore;
    private int displayTimeTop5;
    private int displayPlayersCount;

    private SimpleStats stats;
    private HashSet<String> hiddenInWorlds;

    public boolean initialize(PVPStatsScoreboard plugin, SimpleStats stats, ConfigurationSection config) {
        // When the enable flag is off, nothing is registered and the caller drops this scoreboard.
        if (!config.getBoolean("enableInternalPvPStats")) {
            return false;
        }

        this.plugin = plugin;
        this.stats = stats;
        plugin.getServer().getPluginManager().registerEvents(this, plugin);

        playerScoreboards = new HashMap<Player, SimpleStatsScoreboardUpdater>();
        playerScoreboards.clear();

        displayTimeOwnScore = config.getInt("displayOwnScore");
        // "displayToplist" takes precedence; "displayTop5" is read only when it is missing or 0.
        displayTimeTop5 = config.getInt("displayToplist");
        if (displayTimeTop5 == 0) {
            displayTimeTop5 = config.getInt("displayTop5");
        }
        // Defaults to 5 and is raised to at least 1, so a setting of 0 shows one player.
        displayPlayersCount = config.getInt("displayPlayersCount", 5);
        if (displayPlayersCount < 1) {
            displayPlayersCount = 1;
        }
        hiddenInWorlds = new HashSet<String>();
        // List items that are not strings are skipped.
        List<?> hidden = config.getList("hideInWorlds");
        if (hidden != null) {
            for (Object o : hidden) {
                if (o instanceof String) {
                    hiddenInWorlds.add((String) o);
                }
            }
        }

        ownScoreOptions = EnumSet.noneOf(OwnScoreOption.class);
        List<?> ownScoreOptionsList = config.getList("displayOwnScoreOptions");
        if (ownScoreOptionsList != null) {
            for (Object o : ownScoreOptionsList) {
                if (o instanceof String) {
                    // Only the exact lowercase words are recognised; anything else, including
                    // "Kills", is ignored.
                    if (o.equals("kills")) {
                        ownScoreOptions.add(OwnScoreOption.KILLS);
                    } else if (o.equals("deaths")) {
                        ownScoreOptions.add(OwnScoreOption.DEATHS);
                    } else if (o.equals("score")) {
                        ownScoreOptions.add(OwnScoreOption.SCORE);
                    }
                }
            }
        }

        // One toplist objective is shared by every player's updater, and its title follows the
        // configured count, for example "Top 3".
        top5 = plugin.getScoreboardManager().createObjective("simplestatstop",
                "" + ChatColor.GREEN + ChatColor.BOLD + "Top " + displayPlayersCount);
        updateTop5();

        return true;
    }

    public void disable() {
        for (SimpleStatsScoreboardUpdater e : playerScoreboards.values()) {
            e.disable();
        }
        playerScoreboards.clear();

        stats = null;
    }

    @EventHandler(priority = EventPriority.NORMAL)
    public void onPlayerWorldChange(PlayerChangedWorldEvent e) {
        Player p = e.getPlayer();
        SimpleStatsScoreboardUpdater updater = playerScoreboards.get(p);
        if (updater == null) {
            return;
        }
        World newWorld = p.getWorld();
        World oldWorld = e.getFrom();
        // The updater is toggled only when a move crosses between a hidden and a shown world;
        // moves between two shown or two hidden worlds leave it as it is.
        boolean newEnable = !hiddenInWorlds.contains(newWorld.getName());
        boolean oldEnable = !hiddenInWorlds.contains(oldWorld.getName());
        if (oldEnable) {
            if (!newEnable) {
                updater.disable();
            }
        } else {
            if (newEnable) {
                updater.enable();
            }
        }
    }

    @EventHandler(priority = EventPriority.NORMAL)
    public void onPlayerJoin(PlayerJoinEvent e) {
        Player p = e.getPlayer();
        // A leftover updater for the same player is disabled before the new one replaces it.
        SimpleStatsScoreboardUpdater oldUpdater = playerScoreboards.remove(p);
        if (oldUpdater != null) {
            oldUpdater.disable();
        }
        SimpleStatsScoreboardUpdater newUpdater = new SimpleStatsScoreboardUpdater(this, p, top5);
        playerScoreboards.put(p, newUpdater);
        World newWorld = p.getWorld();
        // A player who joins in a hidden world gets an updater that stays disabled until a world
        // change enables it.
        if (!hiddenInWorlds.contains(newWorld.getName())) {
            newUpdater.enable();
        }
    }

    @EventHandler(priority = EventPriority.NORMAL)
    public void onPlayerQuit(PlayerQuitEvent e) {
        Player p = e.getPlayer();
        SimpleStatsScoreboardUpdater oldUpdater = playerScoreboards.remove(p);
        if (oldUpdater != null) {
            oldUpdater.disable();
        }
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public void onScoreChanged(ScoreChangedEvent e) {
        // Looks the player up by exact name. Changes for offline players still reach the toplist,
        // which is refreshed on every change.
        Player p = plugin.getServer().getPlayerExact(e.getPlayer());
        if (p != null) {
            SimpleStatsScoreboardUpdater d = playerScoreboards.get(p);
            if (d != null) {
                d.updateKillsAndDeaths();
            }
        }
        updateTop5();
    }

    public int getDisplayTimeOwnScore() {
        // Both display times are at least 1 second, so 0 or a negative value reads as 1.
        return Math.max(displayTimeOwnScore, 1);
    }

    public int getDisplayTimeTop5() {
        return Math.max(displayTimeTop5, 1);
    }

    public boolean displayOwnScore() {
        // Own score is hidden only when its time is 0 or less while the toplist time is positive.
        // With both at 0, the own score still shows and the toplist does not.
        if (displayTimeOwnScore <= 0 && displayTimeTop5 > 0) {
            return false;
        }
        return true;
    }

    public boolean displayTop5() {
        // The toplist is shown only with a positive display time.
        if (displayTimeTop5 > 0) {
            return true;
        }
        return false;
    }

    public int getDisplayPlayersCount() {
        return displayPlayersCount;
    }

    public PVPStatsScoreboard getPlugin() {
        return plugin;
    }

    /**
     * Brings the shared objective in line with the current top entries: names that dropped out are
     * removed, and only changed or new scores are written. Any exception stops the update quietly,
     * possibly part-way.
     */
    public void updateTop5() {
        if (!displayTop5()) {
            return;
        }
        try {
            HashMap<String, Integer> newScores = new HashMap<String, Integer>();
            StatsEntry[] top = stats.getTopScores(displayPlayersCount);
            if (top != null) {
                for (StatsEntry topEntry : top) {
                    newScores.put(topEntry.name, topEntry.score);
                }
            }

            for (String name : top5.getEntries()) {
                if (!newScores.containsKey(name)) {
                    top5.removeScore(name);
                }
            }

            for (Map.Entry<String, Integer> e : newScores.entrySet()) {
                String name = e.getKey();
                Integer score = e.getValue();
                Integer old = top5.getValue(name);
                if (old == null || !old.equals(score)) {
                    top5.updateScore(name, score);
                }
            }
        } catch (Exception ex) {
            return;
        }
    }

    public StatsEntry getScore(String player) {
        return stats.getScores(player);
    }

    EnumSet<OwnScoreOption> getOwnScoreOptions() {
        return ownScoreOptions;
    }

}
