/*
 * Runs the plugin: on enable it creates one scoreboard manager, registers it as a service, and
 * loads optional feature modules by class name through activatePlugin. It keeps each module whose
 * initialize returns true in a map keyed by its getName. Modules reach the shared manager through
 * getScoreboardManager, so the manager must exist before any module is activated. onDisable calls
 * disable on every kept module and then drops the manager. The command handler only knows a modify
 * subcommand, which passes the change to the simple stats module when that module was activated.
 */
package de.welrilor.pvpstatsscoreboard;

import de.welrilor.pvpstatsscoreboard.plugins.simplestats.SimpleStats;
import de.welrilor.scoreboard.ScoreboardManger;

import java.util.HashMap;
import java.util.logging.Level;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.event.Listener;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

public class PVPStatsScoreboard extends JavaPlugin implements Listener {

    /**
     * Activated modules keyed by getName; a second module with the same name replaces the first.
     * Only modules stored here get disable called on shutdown.
     */
    private HashMap<String, ScoreboardPlugin> plugins;

    /**
     * Holds the activatePlugin result, so it stays null when that module failed to load or
     * declined to initialize; modify then does nothing but return true.
     */
    private SimpleStats simpleStats;

    private ScoreboardManger scoreboardManager;

    public void onEnable() {
        plugins = new HashMap<String, ScoreboardPlugin>();
        scoreboardManager = new ScoreboardManger(this);
        // The manager is created and registered before any module is activated, because modules
        // use it in initialize and in their handlers.
        getServer().getServicesManager().register(ScoreboardManger.class, this.scoreboardManager, this, ServicePriority.Normal);
        getServer().getPluginManager().registerEvents(this, this);

        //Default stuff
        saveDefaultConfig();
        // Activation comes after saveDefaultConfig so initialize sees config keys such as
        // enableSurvivalGamesStats. Both SurvivalGames modules are tried; each checks for its own
        // API class and declines if that class is absent.
        activatePlugin("de.welrilor.pvpstatsscoreboard.plugins.pvpstats.PVPStatsScoreboardDisplay");
        simpleStats = (SimpleStats) activatePlugin("de.welrilor.pvpstatsscoreboard.plugins.simplestats.SimpleStats");
        activatePlugin("de.welrilor.pvpstatsscoreboard.plugins.GlobalCommandsPlugin");
        activatePlugin("de.welrilor.pvpstatsscoreboard.plugins.SurvivalGames05Plugin");
        activatePlugin("de.welrilor.pvpstatsscoreboard.plugins.SurvivalGames04Plugin");
    }

    public ScoreboardManger getScoreboardManager() {
        return scoreboardManager;
    }

    /**
     * Tries to load the named class; any Exception from the lookup, such as
     * ClassNotFoundException, yields false.
     */
    public static boolean hasClass(String name) {
        try {
            Class.forName(name);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Loads the class, returns null if it does not implement ScoreboardPlugin, builds it with the
     * no-argument constructor and lets initialize decide whether it runs. Any Throwable, including
     * classes missing while linking a module, is logged as severe and gives null, so one broken
     * module does not stop the others from loading.
     */
    public ScoreboardPlugin activatePlugin(String plugin) {
        try {
            Class<?> clazz = Class.forName(plugin);
            if (!ScoreboardPlugin.class.isAssignableFrom(clazz)) {
                return null;
            }
            ScoreboardPlugin pluginInstance = (ScoreboardPlugin) clazz.newInstance();
            if (!pluginInstance.initialize(this, getConfig())) {
                this.getLogger().log(Level.INFO, "Feature " + pluginInstance.getName() + " disabled.");
                return null;
            }
            plugins.put(pluginInstance.getName(), pluginInstance);
            this.getLogger().log(Level.INFO, "Feature " + pluginInstance.getName() + " activated.");
            return pluginInstance;
        } catch (Throwable e) {
            this.getLogger().log(Level.SEVERE, "Could not load ScoreboardPlugin " + plugin, e);
            return null;
        }
    }

    public void onDisable() {
        for (ScoreboardPlugin p: plugins.values()) {
            p.disable();
        }
        plugins.clear();
        scoreboardManager = null;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // With no arguments the subcommand is an empty string and falls through to the hint.
        // Lowercasing and trimming make "MODIFY" match too.
        String subcommand = args.length > 0 ? args[0].toLowerCase().trim() : "";
        if (subcommand.equals("modify")) {
            if (!sender.hasPermission("de.welrilor.simplestats.modify")) {
                sender.sendMessage(ChatColor.RED + "No permission");
                return true;
            }
            if (simpleStats != null) {
                // Too few arguments, a non-numeric diff or an unknown type all throw and are
                // answered with the usage line. Example: modify somePlayer kills 3 calls
                // increaseKills("somePlayer", 3); parseInt also accepts a negative diff such as
                // -2.
                try {
                    String target = args[1];
                    String type = args[2].toLowerCase().trim();
                    int diff = Integer.parseInt(args[3]);
                    if (type.equals("kills")) {
                        simpleStats.increaseKills(target, diff);
                    } else if (type.equals("deaths")) {
                        simpleStats.increaseDeaths(target, diff);
                    } else if (type.equals("score")) {
                        simpleStats.increaseScore(target, diff);
                    } else {
                        throw new IllegalArgumentException();
                    }
                    sender.sendMessage(ChatColor.GREEN + "Score modified.");
                } catch (Exception e) {
                    sender.sendMessage(ChatColor.RED + "Usage: /stats modify {target} {kills|deaths|score} {diff}");
                } 
            }
            return true;
        } else {
            sender.sendMessage(ChatColor.RED + "Subcommands: modify");
            return true;
        }
    }

    /**
     * Returns the activated module registered under that name, or null if there is none.
     */
    public ScoreboardPlugin getPlugin(String name) {
        return plugins.get(name);
    }
}
