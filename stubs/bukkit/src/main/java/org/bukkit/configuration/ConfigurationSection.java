// Stand-in for the Bukkit API (no registry serves it): only what the plugins here call.
package org.bukkit.configuration;

import java.util.List;

public interface ConfigurationSection {

    boolean getBoolean(String path);

    int getInt(String path);

    int getInt(String path, int def);

    List<?> getList(String path);

    void set(String path, Object value);
}
