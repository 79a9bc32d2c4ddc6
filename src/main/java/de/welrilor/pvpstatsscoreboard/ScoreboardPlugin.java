/*
 * Feature module contract: initialize returns true to stay activated; disable runs at shutdown.
 */
package de.welrilor.pvpstatsscoreboard;

import org.bukkit.configuration.ConfigurationSection;

public interface ScoreboardPlugin {

    public boolean initialize(PVPStatsScoreboard plugin, ConfigurationSection config);

    public void disable();

    public String getName();
}
