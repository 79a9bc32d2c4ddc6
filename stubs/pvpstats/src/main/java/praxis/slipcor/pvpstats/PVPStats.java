// Stand-in for the pvpstats plugin (no registry serves it): only what its callers here use.
package praxis.slipcor.pvpstats;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Counts every death by another player's hand into PSMySQL.
 */
public class PVPStats extends JavaPlugin implements Listener {

    // True once the plugin keeps stats; its callers read it by reflection.
    private boolean mySQL;

    @Override
    public void onEnable() {
        getServer().getPluginManager().registerEvents(this, this);
        mySQL = true;
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.NORMAL)
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player killer = event.getEntity().getKiller();
        if (killer != null) {
            PSMySQL.addKill(killer.getName(), event.getEntity().getName());
        }
    }
}
