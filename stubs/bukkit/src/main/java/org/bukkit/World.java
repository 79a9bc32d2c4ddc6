// Stand-in for the Bukkit API (no registry serves it): only what the plugins here call.
package org.bukkit;

public interface World {

    String getName();
}
