/*
 * Keeps per-player PvP kill, death and score counters in memory, loaded at start from one YAML
 * file per player in a "stats" folder, and writes each change back through a background thread. A
 * death listener credits the killer and charges the victim. Each change re-sorts a score-ordered
 * array, queues a copy of the entry for saving and fires a ScoreChangedEvent. The map and the
 * sorted array hold the same entry objects and must stay in step, because the map's size marks how
 * many array slots are live. initialize must run before any counter method, and disable stops the
 * saver after it drains its queue.
 */
package de.welrilor.pvpstatsscoreboard.plugins.simplestats;

import de.welrilor.pvpstatsscoreboard.PVPStatsScoreboard;
import de.welrilor.pvpstatsscoreboard.ScoreboardPlugin;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.HashMap;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;

public class SimpleStats implements ScoreboardPlugin {

    private PVPStatsScoreboard plugin;
    protected File statsPath;

    /**
     * Keyed by the lower-cased player name, so lookups ignore case while each entry keeps its name
     * as first given.
     */
    private HashMap<String, StatsEntry> statsEntries;
    // sorted by score, only the first statsEntries.size() slots are in use
    private StatsEntry[] statsSorted;

    private SaverThread saver;

    private SimpleStatsScoreboard scoreboard;

    @Override
    public String getName() {
        return "SimpleStats";
    }

    @Override
    public boolean initialize(PVPStatsScoreboard plugin, ConfigurationSection configuration) {
        // Initialization is refused, with nothing loaded or registered, whenever the host returns
        // a plugin for this name.
        if (plugin.getPlugin("PVPStatsScoreboard") != null) {
            return false;
        }

        this.plugin = plugin;
        statsPath = new File(plugin.getDataFolder(), "stats");
        statsPath.mkdirs();

        statsEntries = new HashMap<String, StatsEntry>();
        for (File f : statsPath.listFiles()) {
            if (!f.isFile()) {
                continue;
            }
            String name = f.getName();
            if (!name.endsWith(".yml")) {
                continue;
            }
            // Strips the ".yml" suffix, so "Steve.yml" loads as player "Steve".
            name = name.substring(0, name.length() - 4).trim();
            readPlayerStatsFile(name, f);
        }
        // The spare slots let a few new players be added before getStats has to grow the array.
        // toArray fills the live slots from index 0 and the rest stay null, which is why sorting
        // is limited to the first size() slots.
        statsSorted = new StatsEntry[statsEntries.size() + 10];
        statsSorted = statsEntries.values().toArray(statsSorted);
        Arrays.sort(statsSorted, 0, statsEntries.size());

        plugin.getServer().getPluginManager().registerEvents(new EventListener(), plugin);

        saver = new SaverThread(statsPath);
        saver.start();

        scoreboard = new SimpleStatsScoreboard();
        // A scoreboard that declines to initialize is dropped, but stats tracking still reports
        // success.
        if (!scoreboard.initialize(plugin, this, configuration)) {
            scoreboard = null;
        }

        return true;
    }

    private void readPlayerStatsFile(String name, File f) {
        YamlConfiguration playerConfig = YamlConfiguration.loadConfiguration(f);
        // Missing keys read as 0 through getInt, so a partial file still loads.
        int kills = playerConfig.getInt("kills");
        int deaths = playerConfig.getInt("deaths");
        int deathsByEnvironment = playerConfig.getInt("deathsByEnvironment");
        int score = playerConfig.getInt("score");
        StatsEntry e = new StatsEntry(name, kills, deaths, deathsByEnvironment, score);
        statsEntries.put(name.toLowerCase(), e);
    }

    @Override
    public void disable() {
        statsEntries.clear();
        statsSorted = new StatsEntry[0];
        if (scoreboard != null) {
            scoreboard.disable();
            scoreboard = null;
        }

        boolean interruptAtEnd = false;
        // Interrupting makes the saver finish its queued writes and exit. join is retried until
        // the thread has ended, and if this thread was interrupted while waiting, its interrupt
        // flag is set again before returning.
        saver.interrupt();
        while (true) {
            if (!saver.isAlive()) {
                if (interruptAtEnd) {
                    Thread.currentThread().interrupt();
                }
                return;
            } else {
                try {
                    saver.join();
                } catch (InterruptedException e) {
                    interruptAtEnd = true;
                }
            }
        }
    }

    protected class EventListener implements Listener {

        public EventListener() {
        }

        /**
         * Runs at MONITOR priority and skips cancelled deaths, so it counts only deaths that went
         * through; a death with no killing player changes no counters.
         */
        @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
        public void onPlayerDeath(PlayerDeathEvent e) {
            Player killed = e.getEntity();
            Player killer = killed.getKiller();

            if (killer == null) {
                return;
            }

            SimpleStats.this.increaseKills(killer.getName(), 1);
            SimpleStats.this.increaseDeaths(killed.getName(), 1);
        }

    }

    protected void saveStats(StatsEntry playerStats) {
        // Re-sorts before queueing so the toplist reflects the new score at once. The saver gets a
        // copy, so later changes to the live entry do not alter what is written.
        Arrays.sort(statsSorted, 0, statsEntries.size());

        saver.addEntry(playerStats);
    }

    private StatsEntry getStats(String name) {
        // Unlike getScores, an unknown name creates a zeroed entry, which is put in the first free
        // slot and sorted into place.
        String nameLower = name.toLowerCase();
        StatsEntry e = statsEntries.get(nameLower);
        if (e != null) {
            return e;
        }
        e = new StatsEntry(name, 0, 0, 0, 0);
        statsEntries.put(nameLower, e);
        // When the array is full it grows to size+20: with 12 slots and a 13th player, a 33-slot
        // array is copied over.
        if (statsSorted.length < statsEntries.size()) {
            StatsEntry[] newSorted = new StatsEntry[statsEntries.size() + 20];
            System.arraycopy(statsSorted, 0, newSorted, 0, statsSorted.length);
            statsSorted = newSorted;
        }
        statsSorted[statsEntries.size() - 1] = e;
        Arrays.sort(statsSorted, 0, statsEntries.size());

        return e;
    }

    protected class SaverThread extends Thread {

        /**
         * Shared queue and monitor between the server thread adding entries and the saver thread
         * writing them.
         */
        private ArrayDeque<StatsEntry> buffer;
        private File statsPath;

        public SaverThread(File statsPath) {
            buffer = new ArrayDeque<StatsEntry>();
            this.statsPath = statsPath;
        }

        public void addEntry(StatsEntry e) {
            StatsEntry saveableClone = e.clone();
            synchronized (buffer) {
                buffer.addLast(saveableClone);
                // The saver waits only when the queue is empty, so a notify is needed just when
                // the queue goes from empty to one entry.
                if (buffer.size() == 1) {
                    buffer.notify();
                }
            }
        }

        @Override
        public void run() {
            plugin.getLogger().info("Starting SimpleStats saver thread");
            boolean shutdown = false;
            while (true) {
                StatsEntry entry = null;
                synchronized (buffer) {
                    if (buffer.size() == 0) {
                        if (shutdown) {
                            break;
                        }
                        // An interrupt during wait, or one left pending from an earlier write,
                        // ends the wait and sets shutdown. The loop then keeps writing until the
                        // queue is empty before it breaks.
                        try {
                            buffer.wait();
                        } catch (InterruptedException e) {
                            shutdown = true;
                        }
                    } else {
                        entry = buffer.removeFirst();
                    }
                }
                if (entry != null) {
                    try {
                        YamlConfiguration playerConfig = new YamlConfiguration();
                        playerConfig.set("kills", entry.kills);
                        playerConfig.set("deaths", entry.deaths);
                        playerConfig.set("deathsByEnvironment", entry.deathsByEnvironment);
                        playerConfig.set("score", entry.score);
                        // There is one file per player, named after the entry's stored name. A
                        // failed write is printed and skipped, and the thread carries on.
                        playerConfig.save(new File(statsPath, entry.name + ".yml"));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            plugin.getLogger().info("Stopping SimpleStats saver thread");
        }

    }

    /**
     * A kill adds diff to both kills and score, while a death takes diff off score, so one kill
     * and two deaths from zero give score -1.
     */
    public void increaseKills(String name, int diff) {
        StatsEntry stats = getStats(name);
        stats.kills += diff;
        stats.score += diff;
        saveStats(stats);
        // The event carries the name as passed in, not the lower-cased key.
        plugin.getServer().getPluginManager().callEvent(new ScoreChangedEvent(name));
    }

    public void increaseDeaths(String name, int diff) {
        StatsEntry stats = getStats(name);
        stats.deaths += diff;
        stats.score -= diff;
        saveStats(stats);
        plugin.getServer().getPluginManager().callEvent(new ScoreChangedEvent(name));
    }

    /**
     * Changes only score, leaving kills and deaths as they are.
     */
    public void increaseScore(String name, int diff) {
        StatsEntry stats = getStats(name);
        stats.score += diff;
        saveStats(stats);
        plugin.getServer().getPluginManager().callEvent(new ScoreChangedEvent(name));
    }

    public StatsEntry[] getTopScores(int count) {
        // Returns at most count entries from the front of the sorted array, highest score first:
        // with 3 players and count 5, the result has 3.
        StatsEntry[] rv = new StatsEntry[statsEntries.size() >= count ? count : statsEntries.size()];
        System.arraycopy(statsSorted, 0, rv, 0, rv.length);
        return rv;
    }

    public StatsEntry getScores(String player) {
        // Returns null for a player with no entry; it never creates one.
        return statsEntries.get(player.toLowerCase());
    }

}
