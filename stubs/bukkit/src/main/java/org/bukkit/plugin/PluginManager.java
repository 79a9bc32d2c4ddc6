// Stand-in for the Bukkit API (no registry serves it): only what the plugins here call.
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;

public interface PluginManager {

    /**
     * Returns the loaded plugin with this plugin.yml name, or null.
     */
    Plugin getPlugin(String name);

    void registerEvents(Listener listener, Plugin plugin);

    void callEvent(Event event);
}
