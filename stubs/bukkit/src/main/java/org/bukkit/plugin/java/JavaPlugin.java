// Stand-in for the Bukkit API (no registry serves it): only what the plugins here call.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

import standin.StandInServer;

/**
 * Base class of a plugin's main class. The server creates it with the no-argument constructor and
 * then calls init before onEnable.
 */
public abstract class JavaPlugin implements Plugin {
    private Server server;
    private String name;
    private File file;
    private File dataFolder;
    private Logger logger;
    private FileConfiguration config;

    /**
     * Called once by the server: file is the plugin's jar (or class folder), dataFolder
     * plugins/<name>/.
     */
    public final void init(Server server, String name, File file, File dataFolder) {
        this.server = server;
        this.name = name;
        this.file = file;
        this.dataFolder = dataFolder;
        // Each line goes to the server's log with the plugin's name in front.
        this.logger = new Logger(name, null) {
            @Override
            public void log(LogRecord record) {
                record.setMessage("[" + JavaPlugin.this.name + "] " + record.getMessage());
                super.log(record);
            }
        };
        this.logger.setParent(server.getLogger());
    }

    @Override
    public Server getServer() {
        return server;
    }

    @Override
    public String getName() {
        return name;
    }

    public Logger getLogger() {
        return logger;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    /**
     * Read from the data folder's config.yml on first use.
     */
    public FileConfiguration getConfig() {
        if (config == null) {
            config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
        }
        return config;
    }

    /**
     * Copies the config.yml of the plugin's jar into the data folder, unless one is there.
     */
    public void saveDefaultConfig() {
        File target = new File(dataFolder, "config.yml");
        if (target.exists()) {
            return;
        }
        try (InputStream in = StandInServer.openResource(file, "config.yml")) {
            dataFolder.mkdirs();
            Files.copy(in, target.toPath());
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Could not save config.yml to " + target, e);
        }
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }
}
