/*
 * Connects the pvpstats plugin's data to per-player sidebar scoreboards. initialize reads the
 * settings, checks through reflection that pvpstats has a database connection, picks the available
 * toplist query and creates one shared toplist objective per chosen category, then registers
 * itself for player events. Joins, quits and world changes create, enable or disable one
 * PVPStatsScoreboardUpdater per player, kept in playerScoreboards. After each death with a killer,
 * the killer's and victim's own stats and all toplists are refreshed on a later tick. The
 * display-time getters tell the updaters how long each view stays up.
 */
package de.welrilor.pvpstatsscoreboard.plugins.pvpstats;

import de.welrilor.pvpstatsscoreboard.PVPStatsScoreboard;
import de.welrilor.pvpstatsscoreboard.ScoreboardPlugin;
import de.welrilor.scoreboard.Objective;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

import praxis.slipcor.pvpstats.PSMySQL;
import praxis.slipcor.pvpstats.PVPStats;

public class PVPStatsScoreboardDisplay implements ScoreboardPlugin, Listener {

    /**
     * Stat categories, used both for the rows of a player's own stats and for the toplists; STREAK
     * is only ever an own-stats row.
     */
    enum OwnScoreOption{
        KILLS, DEATHS, SCORE, STREAK, MAX_STREAK
    }

    private EnumSet<OwnScoreOption> ownScoreOptions;

    /**
     * One shared objective per toplist category, handed to every updater; EnumMap iterates in
     * declaration order, and the updaters use that order to index the toplists.
     */
    private EnumMap<OwnScoreOption, Objective> displayedToplists;

    private PVPStatsScoreboard plugin;

    /**
     * At most one updater per player; a joining player's old entry is disabled and replaced.
     */
    private HashMap<Player, PVPStatsScoreboardUpdater> playerScoreboards;

    /**
     * Seconds per view as read from config; 0 or less switches that view off, see displayOwnScore
     * and displayTop5.
     */
    private int displayTimeOwnScore;

    private int displayTimeTop5;

    private int displayPlayersCount;

    private HashSet<String> hiddenInWorlds;


    /**
     * The PSMySQL.top query found at startup; oldpvpstats is set when it takes only a count, so it
     * is called with the count alone and only the SCORE toplist exists.
     */
    private Method pvpstatstop;
	private boolean oldpvpstats;

    @Override
    public String getName() {
        return "PVPStatsScoreboard";
    }

    @Override
    public boolean initialize(PVPStatsScoreboard plugin, ConfigurationSection config) {

        // Every false return here and below comes before registerEvents, so a module that fails to
        // start never receives player events.
        if (!config.getBoolean("enablePvPStats")) {
            return false;
        }
        this.plugin = plugin;

        if (plugin.getServer().getPluginManager()
                .getPlugin("pvpstats") == null ||
            !PVPStatsScoreboard.hasClass("praxis.slipcor.pvpstats.PSMySQL")) {
            plugin.getLogger().severe("pvpstats not found!");
            return false;
        }

        try {
            // pvpstats keeps its database state in a private field
            final PVPStats s = (PVPStats) plugin.getServer().getPluginManager()
                    .getPlugin("pvpstats");
			final Field f = s.getClass().getDeclaredField("mySQL");
            f.setAccessible(true);

            // A false mySQL flag stops startup; a failed reflective lookup is only printed and
            // startup goes on.
            final Boolean ldb = (Boolean) f.get(s);
            if (ldb == false) {
                plugin.getLogger().severe("pvpstats has no connection!");
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // older pvpstats versions only offer a single score toplist
        try {
            // The one-argument top(int) is tried first; if it is absent, top(int, String) taking a
            // category name is used, and if neither exists startup fails.
            this.pvpstatstop = PSMySQL.class.getMethod("top", new Class[] { Integer.TYPE });
            this.oldpvpstats = true;
        } catch (Exception e1) {
            try {
                this.pvpstatstop = PSMySQL.class.getMethod("top", new Class[] { Integer.TYPE, String.class });
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }


        playerScoreboards = new HashMap<Player, PVPStatsScoreboardUpdater>();

        plugin.getServer().getPluginManager().registerEvents(this, plugin);

        // The displayTop5 key is read only when displayToplist is 0 or missing.
        displayTimeOwnScore = config.getInt("displayOwnScore");
        displayTimeTop5 = config.getInt("displayToplist");
        if (displayTimeTop5 == 0) {
            displayTimeTop5 = config.getInt("displayTop5");
        }
        // Defaults to 5 and is raised to at least 1; it sets both the query size and the toplist
        // titles, for example Top 5 Score.
        displayPlayersCount = Math.max(config.getInt("displayPlayersCount", 5), 1);
        hiddenInWorlds = new HashSet<String>();
        // Non-string entries in hideInWorlds are ignored, and world names are matched exactly.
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
        toOwnScoreOptionSet(ownScoreOptionsList, ownScoreOptions);

        displayedToplists = new EnumMap<OwnScoreOption, Objective>(OwnScoreOption.class);
        EnumSet<OwnScoreOption> displayedToplistsTemp = EnumSet.noneOf(OwnScoreOption.class);
        List<?> toplistOptionsList = config.getList("displayedToplists");
        toOwnScoreOptionSet(toplistOptionsList, displayedToplistsTemp);
        // With no valid toplist category configured, the score toplist is used.
        if (displayedToplistsTemp.isEmpty()) {
            displayedToplistsTemp.add(OwnScoreOption.SCORE);
        }
        // STREAK has no query name in updateTop5, so it is dropped here; MAX_STREAK is queried as
        // STREAK instead.
        displayedToplistsTemp.remove(OwnScoreOption.STREAK);
        // The single-argument query takes no category, so only the score toplist is kept.
        if (this.oldpvpstats) {
			displayedToplistsTemp.clear();
			displayedToplistsTemp.add(OwnScoreOption.SCORE);
		}
        for (OwnScoreOption o : displayedToplistsTemp) {
            String name = null;
            if (o == OwnScoreOption.DEATHS) {
                name = "Deaths";
            } else if (o == OwnScoreOption.KILLS) {
                name = "Kills";
            } else if (o == OwnScoreOption.SCORE) {
                name = "Score";
            } else if (o == OwnScoreOption.MAX_STREAK) {
                name = "Streak";
            }

            // Each objective gets a distinct id from the enum ordinal, for example pvpstatstop2
            // for SCORE, and a title such as Top 5 Kills.
            Objective obj = plugin.getScoreboardManager().createObjective("pvpstatstop" + o.ordinal(), ChatColor.GREEN.toString() + ChatColor.BOLD + "Top " + displayPlayersCount + " " + name);
            displayedToplists.put(o, obj);
        }
        // Fills the toplists once before any player sees them.
        updateTop5();
        return true;
    }


    /**
     * Adds a category for each exactly matching lower-case string; unknown entries, non-strings
     * and a null list add nothing, and duplicates collapse in the set.
     */
    private void toOwnScoreOptionSet(List<?> ownScoreOptionsList, Set<OwnScoreOption> ownScoreOptions) {
        if (ownScoreOptionsList != null) {
            for (Object o : ownScoreOptionsList) {
                if (o instanceof String) {
                    if (o.equals("kills")) {
                        ownScoreOptions.add(OwnScoreOption.KILLS);
                    } else if (o.equals("deaths")) {
                        ownScoreOptions.add(OwnScoreOption.DEATHS);
                    } else if (o.equals("score")) {
                        ownScoreOptions.add(OwnScoreOption.SCORE);
                    } else if (o.equals("streak")) {
                        ownScoreOptions.add(OwnScoreOption.STREAK);
                    } else if (o.equals("maxstreak")) {
                        ownScoreOptions.add(OwnScoreOption.MAX_STREAK);
                    }
                }
            }
        }
    }

    @Override
    public void disable() {
        // Disabling removes each player's objectives and cancels its pending switch task before
        // the map is emptied.
        for (PVPStatsScoreboardUpdater e : playerScoreboards.values()) {
            e.disable();
        }

        playerScoreboards.clear();
    }

    @EventHandler(priority=EventPriority.NORMAL)
    public void onPlayerWorldChange(PlayerChangedWorldEvent e) {
        Player p = e.getPlayer();
        PVPStatsScoreboardUpdater updater = playerScoreboards.get(p);
        if (updater != null) {
            World oldWorld = e.getFrom();
            World newWorld = p.getWorld();

            // The updater is only toggled when the player crosses between a hidden and a shown
            // world; moves between two shown or two hidden worlds change nothing.
            boolean oldEnable = !hiddenInWorlds.contains(oldWorld.getName());
            boolean newEnable = !hiddenInWorlds.contains(newWorld.getName());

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
    }

    @EventHandler(priority=EventPriority.NORMAL)
    public void onPlayerJoin(PlayerJoinEvent e) {
        Player p = e.getPlayer();
        // A leftover updater for the same player is disabled first, so two updaters never
        // reschedule switches for one player.
        PVPStatsScoreboardUpdater oldUpdater = playerScoreboards.remove(p);
        if (oldUpdater != null) {
            oldUpdater.disable();
        }

        PVPStatsScoreboardUpdater newUpdater = new PVPStatsScoreboardUpdater(this, p, displayedToplists);
        playerScoreboards.put(p, newUpdater);

        World newWorld = p.getWorld();
        // Players joining in a hidden world get an updater that stays off until
        // onPlayerWorldChange enables it.
        if (!hiddenInWorlds.contains(newWorld.getName())) {
            newUpdater.enable();
        }
    }

    @EventHandler(priority=EventPriority.NORMAL)
    public void onPlayerQuit(PlayerQuitEvent e) {
        Player p = e.getPlayer();
        // Removing the entry also stops later death refreshes from touching this player.
        PVPStatsScoreboardUpdater oldUpdater = playerScoreboards.remove(p);
        if (oldUpdater != null) {
            oldUpdater.disable();
        }
    }

    /**
     * Runs at MONITOR, after the other priorities, and only for deaths that were not cancelled.
     */
    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public void onPlayerDeath(final PlayerDeathEvent e) {
        final Player player = e.getEntity();
        if (player == null) {
            return;
        }

        final Player attacker = player.getKiller();

        // Deaths without a killing player trigger no refresh.
        if (attacker == null) return;

        // With no delay given, the task runs on a later tick on the main thread, after this event
        // has been handled.
        plugin.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {

            @Override
            public void run() {
                updateStats(attacker);
                updateStats(player);
                updateTop5();
            }
        });
    }

    public PVPStatsScoreboardUpdater getPlayerScoreboards(Player p) {
        return playerScoreboards.get(p);
    }

    private void updateStats(Player p) {
        PVPStatsScoreboardUpdater d = playerScoreboards.get(p);
        if (d != null) {
            d.updateKillsAndDeaths();
        }
    }

    public int getDisplayTimeOwnScore() {
        // The 1-second floor keeps the scheduler delay, this value times 20 ticks, above zero even
        // when the view is switched off.
        return Math.max(displayTimeOwnScore, 1);
    }

    public int getDisplayTimeTop5() {
        return Math.max(displayTimeTop5, 1);
    }

    public boolean displayOwnScore() {
        // Own stats are hidden only when their time is 0 or less while toplists are on; with both
        // times at 0 the own stats still show, so at least one view is always on.
        if (displayTimeOwnScore <= 0 && displayTimeTop5 > 0) {
            return false;
        } else {
            return true;
        }
    }

    public boolean displayTop5() {
        if (displayTimeTop5 > 0) {
            return true;
        } else {
            return false;
        }
    }

    public int getDisplayPlayersCount() {
        return displayPlayersCount;
    }

    public PVPStatsScoreboard getPlugin() {
        return plugin;
    }

    /**
     * For each toplist, queries the top displayPlayersCount entries, parses them into name and
     * score, then changes the objective only where it differs: names no longer listed are removed
     * and new or changed scores are written.
     */
    public void updateTop5() {
        if (!displayTop5()) return;
        for (Map.Entry<OwnScoreOption, Objective> e : displayedToplists.entrySet()) {
            OwnScoreOption o = e.getKey();
            HashMap<String, Integer> newScores = new HashMap<String, Integer>();
            String[] top = null;
			try { 
				if (this.oldpvpstats) {
					top = (String[]) this.pvpstatstop.invoke(null, new Object[] {this.displayPlayersCount});
				} else {
					String name = null;
					// These uppercase names are the category strings passed to the two-argument
					// query; MAX_STREAK is sent as STREAK.
					if (o == OwnScoreOption.DEATHS) {
						name = "DEATHS";
					} else if (o == OwnScoreOption.KILLS) {
						name = "KILLS";
					} else if (o == OwnScoreOption.SCORE) {
						name = "SCORE";
					} else if (o == OwnScoreOption.MAX_STREAK) {
						name = "STREAK";
					}
					// If no category matches, top stays null. The loop below then removes every
					// entry from the objective.
					if (name == null) {
						top = null;
					} else {
						top = (String[]) this.pvpstatstop.invoke(null, new Object[] {this.displayPlayersCount,name});
					}
				}
			} catch (Exception e1) {
				// A failed query keeps the toplist as it was.
				plugin.getLogger().log(Level.WARNING, "Could not read the pvpstats toplist", e1);
				continue;
			}
            if (top != null) {
	            for (String topEntry : top) {
	                try {
	                    // The last colon splits name from score, so a name containing a colon
	                    // stays whole; for example §cfoo:§7 12 gives name foo and score 12.
	                    // Entries without a colon or with a non-numeric score are skipped.
	                    int dp = topEntry.lastIndexOf(":");
	                    if (dp >= 0) {
	                        String name = topEntry.substring(0, dp).replace("§c","").trim();
	                        int score = Integer.parseInt(topEntry.substring(dp+1).replace("§7","").trim());
	                        // A name listed twice keeps its last score.
	                        newScores.put(name, score);
	                    }
	                } catch (Exception e1) {
	                }
	            }
            }

            Objective top5 = e.getValue();
            // Names missing from the new list are removed, so a player who dropped out of the top
            // leaves the objective.
            for (String name : top5.getEntries()) {
                if (!newScores.containsKey(name)) {
                    top5.removeScore(name);
                }
            }
            for (Map.Entry<String, Integer> e2 : newScores.entrySet()) {
                String name = e2.getKey();
                Integer score = e2.getValue();
                Integer old = top5.getValue(name);
                // Unchanged scores are not rewritten, so a refresh with the same ranking issues no
                // updates.
                if (old == null || !old.equals(score)) {
                    top5.updateScore(name, score);
                }
            }
        }
    }

    /**
     * Returns the live set, which each updater reads to choose its own-stats rows.
     */
    EnumSet<OwnScoreOption> getOwnScoreOptions() {
        return ownScoreOptions;
    }

    /**
     * A key set view of the toplists in use, in category order.
     */
    public Set <OwnScoreOption> getDisplayedToplists() {
        return displayedToplists.keySet();
    }
}
