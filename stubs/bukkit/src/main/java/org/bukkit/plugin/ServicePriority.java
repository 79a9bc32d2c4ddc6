// Stand-in for the Bukkit API (no registry serves it): only what the plugins here call.
package org.bukkit.plugin;

/**
 * Of several providers of one service, the highest priority is the one handed out.
 */
public enum ServicePriority {
    Lowest,
    Low,
    Normal,
    High,
    Highest
}
