// Stand-in for the Bukkit API (no registry serves it): only what the plugins here call.
package org.bukkit.plugin;

import org.bukkit.Server;

public interface Plugin {

    Server getServer();

    String getName();
}
