// Stand-in for the Bukkit API (no registry serves it): only what the plugins here call.
package org.bukkit.event;

/**
 * Each concrete event class keeps its own HandlerList and offers it through a static
 * getHandlerList(), which registration looks up.
 */
public abstract class Event {

    public abstract HandlerList getHandlers();
}
