// Stand-in for the Bukkit API (no registry serves it): only what the plugins here call.
package org.bukkit.entity;

import org.bukkit.Server;
import org.bukkit.World;

public interface Entity {

    World getWorld();

    Server getServer();
}
