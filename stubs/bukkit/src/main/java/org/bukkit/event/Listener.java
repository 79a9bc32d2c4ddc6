// Stand-in for the Bukkit API (no registry serves it): only what the plugins here call.
package org.bukkit.event;

/**
 * Marks a class whose @EventHandler methods a plugin registers.
 */
public interface Listener {
}
