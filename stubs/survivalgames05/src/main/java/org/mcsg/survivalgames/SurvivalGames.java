// Stand-in for SurvivalGames 0.5.x (no registry serves it): only what its callers here use.
package org.mcsg.survivalgames;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.mcsg.survivalgames.api.PlayerJoinArenaEvent;
import org.mcsg.survivalgames.api.PlayerLeaveArenaEvent;

/**
 * The /sg command: players join and leave games, and a game is started by id.
 */
public class SurvivalGames extends JavaPlugin implements Listener {
    private static final String USAGE = "Usage: /sg join <id> | leave | start <id>";

    @Override
    public void onEnable() {
        getServer().getPluginManager().registerEvents(this, this);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        GameManager manager = GameManager.getInstance();
        try {
            String subcommand = args.length > 0 ? args[0].toLowerCase() : "";
            if (subcommand.equals("start")) {
                Game game = manager.getGame(Integer.parseInt(args[1]));
                if (game == null) {
                    sender.sendMessage("No game " + args[1] + ".");
                } else {
                    game.start();
                    sender.sendMessage("Game " + game.getID() + " started.");
                }
            } else if (!(sender instanceof Player)) {
                sender.sendMessage(subcommand.equals("join") || subcommand.equals("leave") ? "Only players join and leave games." : USAGE);
            } else if (subcommand.equals("join")) {
                Game game = manager.getOrCreateGame(Integer.parseInt(args[1]));
                leave((Player) sender);
                game.addPlayer((Player) sender);
                sender.sendMessage("You joined game " + game.getID() + ".");
                getServer().getPluginManager().callEvent(new PlayerJoinArenaEvent((Player) sender, game));
            } else if (subcommand.equals("leave")) {
                sender.sendMessage(leave((Player) sender) ? "You left the game." : "You are in no game.");
            } else {
                sender.sendMessage(USAGE);
            }
        } catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
            sender.sendMessage(USAGE);
        }
        return true;
    }

    private boolean leave(Player player) {
        Game game = GameManager.getInstance().getPlayerGame(player);
        if (game == null) {
            return false;
        }
        game.removePlayer(player);
        getServer().getPluginManager().callEvent(new PlayerLeaveArenaEvent(player, game));
        return true;
    }

    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        Game game = GameManager.getInstance().getPlayerGame(event.getEntity());
        if (game != null) {
            game.playerDied(event.getEntity());
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        leave(event.getPlayer());
    }
}
