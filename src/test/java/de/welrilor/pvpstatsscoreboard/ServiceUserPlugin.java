/*
 * A test plugin loaded from the test classes beside the plugin, which reaches the manager only
 * through the Bukkit services manager, as an outside plugin would. It builds both objectives once
 * at enable and shares them among all players. Joining players get "Board", and the console
 * command adds or removes "Top" for the named player.
 */
package de.welrilor.pvpstatsscoreboard;

import de.welrilor.scoreboard.Objective;
import de.welrilor.scoreboard.ObjectiveDisplayPosition;
import de.welrilor.scoreboard.ScoreboardManger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Another plugin that finds the manager through the services manager: a joining player gets its
 * "Board" on the sidebar, and /board top|drop adds or removes a "Top" of higher priority.
 */
public class ServiceUserPlugin extends JavaPlugin implements Listener {
    private ScoreboardManger manager;
    private Objective board;
    private Objective top;

    @Override
    public void onEnable() {
        // Whatever provider of ScoreboardManger the services manager returns is used for every
        // objective and player below.
        manager = getServer().getServicesManager().load(ScoreboardManger.class);
        board = manager.createObjective("board", "Board");
        board.updateScore("Apples", 3);
        board.updateScore("Pears", 2);
        top = manager.createObjective("top", "Top");
        top.updateScore("Gold", 1);
        getServer().getPluginManager().registerEvents(this, this);
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        // Priority 20 on the sidebar, below the 30 that onCommand gives "Top".
        manager.getScoreboard(e.getPlayer()).addObjective(board, ObjectiveDisplayPosition.SIDEBAR, 20);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // "top" adds the Top objective, any other first argument removes it, and the second
        // argument names the player.
        if (args[0].equals("top")) {
            manager.getScoreboard(getServer().getPlayerExact(args[1])).addObjective(top, ObjectiveDisplayPosition.SIDEBAR, 30);
        } else {
            manager.getScoreboard(getServer().getPlayerExact(args[1])).removeObjective(top);
        }
        return true;
    }
}
