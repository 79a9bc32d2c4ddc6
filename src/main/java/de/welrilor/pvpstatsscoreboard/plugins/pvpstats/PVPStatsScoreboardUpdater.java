/*
 * Drives one player's sidebar: enable adds the shared toplist objectives and, when own stats are
 * shown, a per-player stats objective, then schedules the inner Updater. Each Updater run moves to
 * the next view, sets that objective forward and the previous one back, and reschedules itself
 * after the display time of the new view while the player is enabled and online. showToplistNum
 * holds the current view and taskId the pending task; disable removes the objectives and cancels
 * that task. updateKillsAndDeaths fills the stats rows from the pvpstats info lines.
 */
package de.welrilor.pvpstatsscoreboard.plugins.pvpstats;

import de.welrilor.scoreboard.Objective;
import de.welrilor.scoreboard.ObjectiveDisplayPosition;
import de.welrilor.scoreboard.PlayerScoreboard;

import java.util.EnumMap;
import java.util.logging.Level;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

import praxis.slipcor.pvpstats.PSMySQL;

public class PVPStatsScoreboardUpdater {

    protected PVPStatsScoreboardDisplay plugin;

    protected Player p;

    /**
     * Index of the visible toplist in displayedToplists iteration order, or -1 while the own stats
     * are shown.
     */
    protected int showToplistNum;

    protected final Updater updater;

    /**
     * -1 when no switch task is pending.
     */
    protected int taskId;

    /**
     * Makes repeated enable or disable calls no-ops, so the objectives are added once and the task
     * is not scheduled twice.
     */
    protected boolean enabled;

    protected EnumMap<PVPStatsScoreboardDisplay.OwnScoreOption, Objective> displayedToplists;

    /**
     * Created anew by each enable when own stats are shown; stays null otherwise.
     */
    protected Objective stats;

    public PVPStatsScoreboardUpdater(PVPStatsScoreboardDisplay plugin, Player p, EnumMap<PVPStatsScoreboardDisplay.OwnScoreOption, Objective> displayedToplists) {
        this.plugin = plugin;
        this.p = p;
        this.displayedToplists = displayedToplists;
        this.updater = new Updater();
        taskId = -1;
    }

    protected class Updater implements Runnable {

        @Override
        public void run() {
            // cycles through the toplists; -1 means the own stats are shown
            int oldshowToplistNum = showToplistNum;
            // With two toplists and own stats on, the index runs -1, 0, 1, then 2 reaches the size
            // and wraps to -1; with own stats off it runs 0, 1, 0. With toplists off it stays at
            // -1.
            ++showToplistNum;
            if (!plugin.displayTop5()){
                showToplistNum = -1;
            } else if (showToplistNum >= displayedToplists.size()) {
                if (!plugin.displayOwnScore()) {
                    showToplistNum = 0;
                } else {
                    showToplistNum = -1;
                }
            }

            PlayerScoreboard scoreboard = plugin.getPlugin().getScoreboardManager().getScoreboard(p);

            // The display only changes when the index moved, so a single toplist with own stats
            // off causes no calls; a missing scoreboard still advances the index.
            if (scoreboard != null && oldshowToplistNum != showToplistNum) {
                if (showToplistNum >= 0) {
                    int count = 0;
                    for (Objective obj : displayedToplists.values()) {
                        if (count == showToplistNum) {
                            // The new view is set to 6 and the previous toplist back to 4, the
                            // value enable adds toplists with; the stats objective keeps 5.
                            scoreboard.setObjectiveDisplay(obj, ObjectiveDisplayPosition.SIDEBAR, 6);
                        }
                        ++count;
                    }
                }
                if (oldshowToplistNum >= 0) {
                    int count = 0;
                    for (Objective obj : displayedToplists.values()) {
                        if (count == oldshowToplistNum) {
                            scoreboard.setObjectiveDisplay(obj, ObjectiveDisplayPosition.SIDEBAR, 4);
                        }
                        ++count;
                    }
                }
            }

            if (enabled && p.isOnline()) {
                // Display times are seconds and the scheduler counts ticks, 20 per second; the
                // delay belongs to the view just selected.
                taskId = plugin.getPlugin().getServer().getScheduler().scheduleSyncDelayedTask(plugin.getPlugin(), updater, (showToplistNum >= 0 ? plugin.getDisplayTimeTop5() : plugin.getDisplayTimeOwnScore()) * 20);
            } else {
                // Without a reschedule the chain ends here; only a later enable starts a new one.
                taskId = -1;
            }
        }
    }

    public void enable() {
        if (enabled) return;

        PlayerScoreboard scoreboard = plugin.getPlugin().getScoreboardManager().getScoreboard(p);

        // Each enable starts on the own stats view, or on the first toplist when own stats are
        // off.
        showToplistNum = -1;
        enabled = true;
        if (plugin.displayOwnScore()) {
            // A fresh stats objective is made on each enable, so its rows are filled from scratch
            // by updateKillsAndDeaths below.
            stats = plugin.getPlugin().getScoreboardManager().createObjective("pvpstats", ChatColor.GREEN.toString() + ChatColor.BOLD + "Stats");

            if (scoreboard != null) {
                scoreboard.addObjective(stats, ObjectiveDisplayPosition.SIDEBAR, 5);
            }
        }


        if (plugin.displayTop5()) {
            if (scoreboard != null) {
                for (Objective o : displayedToplists.values()) {
                    scoreboard.addObjective(o, ObjectiveDisplayPosition.SIDEBAR, 4);
                }
            }

            if (!plugin.displayOwnScore()) {
                showToplistNum = 0;
            }
        }

        // With toplists off no task is scheduled and the stats view stays fixed.
        if (plugin.displayTop5()) {
            taskId = plugin.getPlugin().getServer().getScheduler().scheduleSyncDelayedTask(plugin.getPlugin(), updater, (showToplistNum >= 0 ? plugin.getDisplayTimeTop5() : plugin.getDisplayTimeOwnScore()) * 20);
        }

        // Must run after enabled is set, since updateKillsAndDeaths returns early otherwise.
        updateKillsAndDeaths();
    }

    public void disable() {
        if (!enabled) return;

        enabled = false;
        PlayerScoreboard scoreboard = plugin.getPlugin().getScoreboardManager().getScoreboard(p);

        if (scoreboard != null) {
            // Removal mirrors what enable added, going by the same display settings.
            if (plugin.displayOwnScore()) {
                scoreboard.removeObjective(stats);
            }
            if (plugin.displayTop5()){
                for (Objective o : displayedToplists.values()) {
                    scoreboard.removeObjective(o);
                }
            }
        }
        // Only a still-queued task is cancelled; a task that runs afterwards sees enabled false
        // and does not reschedule.
        if (taskId != -1 && plugin.getPlugin().getServer().getScheduler().isQueued(taskId)) {
            plugin.getPlugin().getServer().getScheduler().cancelTask(taskId);
        }
    }

    public void updateKillsAndDeaths() {
        if (!p.isOnline()) return;
        if (!enabled) return;
        if (!plugin.displayOwnScore()) return;

        try {

            int kills = 0;
            int deaths = 0;
            int score = 0;
            // -1 marks a streak value missing from the info lines; those rows are then not written
            // rather than shown as 0.
            int streak = -1;
            int maxstreak = -1;

            try {
                // If the lookup throws, the rows keep their last values.
                String[] lines = PSMySQL.info(p.getName());

                if (lines != null) {
                    for (String line : lines) {
                        try {
                            // Each line is matched by label and parsed after its first colon, for
                            // example Kills:§7 12 gives 12; a line that fails to parse is skipped
                            // and the others still count.
                            if (line.contains("Kills")) {
                                final int sep = line.indexOf(":");
                                if (sep >= 0) {
                                    kills = Integer.parseInt(line.substring(sep + 1).replace("§7","").trim());
                                }
                            } else if (line.contains("Deaths")) {
                                final int sep = line.indexOf(":");
                                if (sep >= 0) {
                                    deaths = Integer.parseInt(line.substring(sep + 1).replace("§7","").trim());
                                }
                            } else if (line.contains("Ratio")) {
                                final int sep = line.indexOf(":");
                                if (sep >= 0) {
                                    // The ratio may be fractional, so it is rounded to the
                                    // nearest whole score.
                                    score = (int) Math.round(Double.parseDouble(line.substring(sep + 1).replace("§7","").trim()));
                                }
                            } else if (line.contains("Max Streak")) {
                                final int sep = line.indexOf(":");
                                if (sep >= 0) {
                                    maxstreak = Integer.parseInt(line.substring(sep + 1).replace("§7","").trim());
                                }
                            } else if (line.contains("Streak")) {
                                // A Max Streak line also contains Streak, so the Max Streak test
                                // above must stay before this one.
                                final int sep = line.indexOf(":");
                                if (sep >= 0) {
                                    streak = Integer.parseInt(line.substring(sep + 1).replace("§7","").trim());
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            } catch (Exception e) {
                plugin.getPlugin().getLogger().log(Level.WARNING, "Could not read the pvpstats of " + p.getName(), e);
                return;
            }

            // Rows are written only for the configured categories; with none configured the stats
            // objective stays empty.
            for (PVPStatsScoreboardDisplay.OwnScoreOption o : plugin.getOwnScoreOptions()) {
                if (o == PVPStatsScoreboardDisplay.OwnScoreOption.KILLS) {
                    stats.updateScore("Kills", kills);
                } else if (o == PVPStatsScoreboardDisplay.OwnScoreOption.DEATHS) {
                    stats.updateScore("Deaths", deaths);
                } else if (o == PVPStatsScoreboardDisplay.OwnScoreOption.SCORE) {
                    stats.updateScore("Score", score);
                } else if (o == PVPStatsScoreboardDisplay.OwnScoreOption.STREAK) {
                    if (streak < 0) continue;
                    stats.updateScore("Streak", streak);
                } else if (o == PVPStatsScoreboardDisplay.OwnScoreOption.MAX_STREAK) {
                    if (maxstreak < 0) continue;
                    stats.updateScore("Max Streak", maxstreak);
                }
            }
        } catch (Exception e) {
        }
    }
}
