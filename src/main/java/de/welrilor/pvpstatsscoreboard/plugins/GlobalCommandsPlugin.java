/*
 * Clears all of a player's scoreboard objectives when the GlobalCommands plugin kicks them for a
 * server change. The module activates only when that plugin is loaded and its kick event class can
 * be found. Only then is the listener registered with the host plugin.
 */
package de.welrilor.pvpstatsscoreboard.plugins;

import de.welrilor.pvpstatsscoreboard.PVPStatsScoreboard;
import de.welrilor.pvpstatsscoreboard.ScoreboardPlugin;
import de.welrilor.scoreboard.PlayerScoreboard;
import de.speedy64.globalcommands.events.GlobalCommands_KickForServerChangeEvent;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

public class GlobalCommandsPlugin implements Listener, ScoreboardPlugin {

    private PVPStatsScoreboard plugin;

    @Override
    public String getName() {
        return "GlobalCommands";
    }

    @Override
    public boolean initialize(PVPStatsScoreboard plugin, ConfigurationSection config) {
        this.plugin = plugin;
        if (plugin.getServer().getPluginManager().getPlugin("GlobalCommands") == null) {
            return false;
        }
        // The event class is looked up by name so that a GlobalCommands build without it makes
        // initialize return false before the listener that needs the class is registered.
        if (!PVPStatsScoreboard.hasClass("de.speedy64.globalcommands.events.GlobalCommands_KickForServerChangeEvent")) {
            plugin.getLogger().info("Found inapplicable GlobalCommands version");
            return false;
        }
        plugin.getLogger().info("Registering GlobalCommands kick event");
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
        return true;
    }

    @Override
    public void disable() {
    }

    @EventHandler(priority = EventPriority.NORMAL)
    public void onGlobalCommands_KickForServerChange(GlobalCommands_KickForServerChangeEvent e) {
        // Players for whom the manager has no scoreboard are skipped.
        PlayerScoreboard playerScoreboard = plugin.getScoreboardManager().getScoreboard(e.getPlayer());
        if (playerScoreboard != null) {
            playerScoreboard.removeAllObjectives();
        }
    }
}
