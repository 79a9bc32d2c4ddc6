// Stand-in for the Bukkit API (no registry serves it): only what the plugins here call.
package org.bukkit.plugin;

public interface ServicesManager {

    <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority);

    /**
     * Returns the provider of the highest priority, or null when there is none.
     */
    <T> T load(Class<T> service);
}
