/*
 * Drives one player's sidebar. enable adds the Stats and toplist objectives to the player's
 * scoreboard, and a self-rescheduling server task switches which of them is on top after each
 * display period. updateKillsAndDeaths writes the player's chosen counters into the Stats
 * objective. The enabled flag makes repeated enable and disable calls do nothing, and the task
 * stops rescheduling once the updater is disabled or the player goes offline.
 */
package de.welrilor.pvpstatsscoreboard.plugins.simplestats;

import de.welrilor.scoreboard.Objective;
import de.welrilor.scoreboard.ObjectiveDisplayPosition;
import de.welrilor.scoreboard.PlayerScoreboard;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class SimpleStatsScoreboardUpdater {

    protected SimpleStatsScoreboard plugin;
    protected Player p;
    protected boolean showToplist;
    protected final Updater updater;
    /**
     * A value of -1 means no task is scheduled.
     */
    protected int taskId;
    protected boolean enabled;

    protected Objective top5;
    protected Objective stats;

    public SimpleStatsScoreboardUpdater(SimpleStatsScoreboard plugin, Player p, Objective top5) {
        this.plugin = plugin;
        this.p = p;
        this.top5 = top5;
        updater = new Updater();
        taskId = -1;
    }

    public void enable() {
        if (enabled) {
            return;
        }
        PlayerScoreboard scoreboard = plugin.getPlugin().getScoreboardManager().getScoreboard(p);
        showToplist = false;
        enabled = true;
        if (plugin.displayOwnScore()) {
            // A fresh Stats objective is created on each enable; the 5 given to it sits between
            // the 4 and 6 the timer gives the toplist.
            stats = plugin.getPlugin().getScoreboardManager().createObjective("simplestats",
                    "" + ChatColor.GREEN + ChatColor.BOLD + "Stats");
            if (scoreboard != null) {
                scoreboard.addObjective(stats, ObjectiveDisplayPosition.SIDEBAR, 5);
            }
        }
        if (plugin.displayTop5()) {
            if (scoreboard != null) {
                scoreboard.addObjective(top5, ObjectiveDisplayPosition.SIDEBAR, 4);
            }
            // With own score off, the first period already shows the toplist.
            if (!plugin.displayOwnScore()) {
                showToplist = true;
            }
        }

        if (plugin.displayTop5()) {
            // Periods are given in seconds and scheduled in ticks at 20 per second, so a toplist
            // time of 10 waits 200 ticks.
            taskId = plugin.getPlugin().getServer().getScheduler().scheduleSyncDelayedTask(plugin.getPlugin(), updater,
                    (showToplist ? plugin.getDisplayTimeTop5() : plugin.getDisplayTimeOwnScore()) * 20);
        }
        updateKillsAndDeaths();
    }

    public void disable() {
        if (!enabled) {
            return;
        }
        enabled = false;
        PlayerScoreboard scoreboard = plugin.getPlugin().getScoreboardManager().getScoreboard(p);
        if (scoreboard != null) {
            // Removes the same objectives enable added, judged by the display settings, which are
            // not changed after initialize.
            if (plugin.displayOwnScore()) {
                scoreboard.removeObjective(stats);
            }
            if (plugin.displayTop5()) {
                scoreboard.removeObjective(top5);
            }
        }
        // Only a task still waiting is cancelled; once enabled is false, a running Updater does
        // not reschedule.
        if (taskId != -1 && plugin.getPlugin().getServer().getScheduler().isQueued(taskId)) {
            plugin.getPlugin().getServer().getScheduler().cancelTask(taskId);
        }
    }

    public void updateKillsAndDeaths() {
        if (!p.isOnline() || !enabled) {
            return;
        }
        if (!plugin.displayOwnScore()) {
            return;
        }
        try {
            StatsEntry score = plugin.getScore(p.getName());
            // A player with no entry yet shows zeros.
            int kills = score == null ? 0 : score.kills;
            int deaths = score == null ? 0 : score.deaths;
            int scoreValue = score == null ? 0 : score.score;
            // Only the configured counters are written, so with no options set the Stats objective
            // stays empty.
            for (SimpleStatsScoreboard.OwnScoreOption o : plugin.getOwnScoreOptions()) {
                if (o == SimpleStatsScoreboard.OwnScoreOption.KILLS) {
                    stats.updateScore("Kills", kills);
                } else if (o == SimpleStatsScoreboard.OwnScoreOption.DEATHS) {
                    stats.updateScore("Deaths", deaths);
                } else if (o == SimpleStatsScoreboard.OwnScoreOption.SCORE) {
                    stats.updateScore("Score", scoreValue);
                }
            }
        } catch (Exception ex) {
            return;
        }
    }

    protected class Updater implements Runnable {

        @Override
        public void run() {
            // Flips the view, then forces it when only one view is enabled, so a toplist-only
            // setup keeps showing the toplist.
            showToplist = !showToplist;
            if (!plugin.displayOwnScore()) {
                showToplist = true;
            } else if (!plugin.displayTop5()) {
                showToplist = false;
            }
            PlayerScoreboard scoreboard = plugin.getPlugin().getScoreboardManager().getScoreboard(p);
            if (scoreboard != null) {
                if (showToplist) {
                    // Raising the toplist to 6 puts its value above the Stats objective's 5, and
                    // dropping it to 4 puts it back below.
                    scoreboard.setObjectiveDisplay(top5, ObjectiveDisplayPosition.SIDEBAR, 6);
                } else if (top5 != null) {
                    scoreboard.setObjectiveDisplay(top5, ObjectiveDisplayPosition.SIDEBAR, 4);
                }
            }
            if (enabled && p.isOnline()) {
                taskId = plugin.getPlugin().getServer().getScheduler().scheduleSyncDelayedTask(plugin.getPlugin(),
                        updater, (showToplist ? plugin.getDisplayTimeTop5() : plugin.getDisplayTimeOwnScore()) * 20);
            } else {
                // Clearing taskId stops disable from trying to cancel a task that no longer
                // exists.
                taskId = -1;
            }
        }
    }

}
