// Stand-in for the Bukkit API (no registry serves it): only what the plugins here call.
package org.bukkit.event;

/**
 * Handlers run in this order, LOWEST first and MONITOR last.
 */
public enum EventPriority {
    LOWEST,
    LOW,
    NORMAL,
    HIGH,
    HIGHEST,
    MONITOR
}
