// Stand-in for GlobalCommands (no registry serves it): only what its callers here use.
package de.speedy64.globalcommands;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

import de.speedy64.globalcommands.events.GlobalCommands_KickForServerChangeEvent;

/**
 * The /send command. There is no other server here: the player is told of the move and leaves a
 * tick later, as a move takes a moment.
 */
public class GlobalCommands extends JavaPlugin {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length != 2) {
            sender.sendMessage("Usage: /send <player> <server>");
            return true;
        }
        final Player player = getServer().getPlayerExact(args[0]);
        if (player == null) {
            sender.sendMessage("No player " + args[0] + " is online.");
            return true;
        }
        final String server = args[1];
        getServer().getPluginManager().callEvent(new GlobalCommands_KickForServerChangeEvent(player));
        sender.sendMessage("Sending " + player.getName() + " to " + server + ".");
        getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
            @Override
            public void run() {
                if (player.isOnline()) {
                    player.kickPlayer("Moved to " + server);
                }
            }
        }, 1);
        return true;
    }
}
