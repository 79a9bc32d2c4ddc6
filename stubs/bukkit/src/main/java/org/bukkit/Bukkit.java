// Stand-in for the Bukkit API (no registry serves it): only what the plugins here call.
package org.bukkit;

/**
 * Holds the one running server for code that has no plugin at hand.
 */
public final class Bukkit {
    private static Server server;

    private Bukkit() {
    }

    public static Server getServer() {
        return server;
    }

    // A new stand-in server replaces the old one, so tests can start one after another.
    public static void setServer(Server server) {
        Bukkit.server = server;
    }
}
