/*
 * Shows the same per-game Survivors sidebar for the org.mcsg SurvivalGames API, driven mainly by
 * its arena join and leave events. Joining puts the player on the game's objective at 0. Leaving,
 * or being found inactive by a check that repeats every two seconds, goes through
 * restorePlayerScoreboard, which removes the objective from the player's scoreboard and drops
 * their tracking. Kills are scored as in the com.skitscape module, with playersInGame confirming
 * that the killer shares the victim's game.
 */
package de.welrilor.pvpstatsscoreboard.plugins;

import de.welrilor.pvpstatsscoreboard.PVPStatsScoreboard;
import de.welrilor.pvpstatsscoreboard.ScoreboardPlugin;
import de.welrilor.scoreboard.Objective;
import de.welrilor.scoreboard.ObjectiveDisplayPosition;
import de.welrilor.scoreboard.PlayerScoreboard;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.bukkit.ChatColor;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.mcsg.survivalgames.Game;
import org.mcsg.survivalgames.GameManager;
import org.mcsg.survivalgames.SurvivalGames;
import org.mcsg.survivalgames.api.PlayerJoinArenaEvent;
import org.mcsg.survivalgames.api.PlayerLeaveArenaEvent;

public class SurvivalGames05Plugin implements ScoreboardPlugin, Listener {

    private PVPStatsScoreboard plugin;

    /**
     * Filled lazily by getGameObjectiveData, one entry per game.
     */
    private HashMap<Game, GameObjectiveData> gameObjectives;
    /**
     * Game each player joined; written on join and cleared in restorePlayerScoreboard.
     */
    private HashMap<Player, Game> playersInGame;
    private int taskId = -1;

    @Override
    public String getName() {
        return "SurvivalGames 0.5.x";
    }

    @Override
    public boolean initialize(PVPStatsScoreboard plugin, ConfigurationSection config) {
        if (!config.getBoolean("enableSurvivalGamesStats")) {
            return false;
        }
        // Both SurvivalGames modules look up the same plugin name, so this class check picks the
        // API this module is written for before the cast below.
        if (!PVPStatsScoreboard.hasClass("org.mcsg.survivalgames.GameManager")) {
            return false;
        }
        this.plugin = plugin;
        SurvivalGames sg = (SurvivalGames) plugin.getServer().getPluginManager().getPlugin("SurvivalGames");
        if (sg == null) {
            return false;
        }
        playersInGame = new HashMap<Player, Game>();
        gameObjectives = new HashMap<Game, GameObjectiveData>();

        plugin.getServer().getPluginManager().registerEvents(this, plugin);

        taskId = plugin.getServer().getScheduler().scheduleSyncRepeatingTask(plugin, new Runnable() {

            @Override
            public void run() {
                SurvivalGames05Plugin.this.checkPlayers();
            }
        }, 2 * 20L, 2 * 20L);
        return true;
    }

    @Override
    public void disable() {
        if (taskId != -1) {
            plugin.getServer().getScheduler().cancelTask(taskId);
            taskId = -1;
        }
        // The maps are released only after the task is cancelled, so the scheduled check stops
        // before its state goes away.
        gameObjectives = null;
        playersInGame = null;
    }

    // Drops players who are no longer active in their game from its survivor objective
    protected void checkPlayers() {
        // Every game the manager lists gets an objective on this pass, even one with no players,
        // because getGameObjectiveData creates it when missing.
        for (Game g: GameManager.getInstance().getGames()) {
            GameObjectiveData gd = getGameObjectiveData(g);
            for (Iterator<Player> it = gd.survivalGamePlayers.iterator(); it.hasNext();) {
                Player p = it.next();
                if (!g.isPlayerActive(p)) {
                    // Removal goes through the iterator because the set is being walked;
                    // restorePlayerScoreboard is then passed false so it does not remove from the
                    // set again.
                    it.remove();

                    //restore player scoreboard
                    restorePlayerScoreboard(g, p, false);
                }
            }
        }
    }

    private GameObjectiveData getGameObjectiveData(Game g) {
        GameObjectiveData od = gameObjectives.get(g);
        if (od == null) {
            // Named sgsurv plus the game id, e.g. sgsurv2 for game 2, which differs from the other
            // module's sgsurvivors prefix.
            od = new GameObjectiveData(g, plugin.getScoreboardManager().createObjective("sgsurv" + g.getID(), "" + ChatColor.GREEN + ChatColor.BOLD + "Survivors"));
            gameObjectives.put(g, od);
        }
        return od;
    }

    protected class GameObjectiveData {

        public final Game game;
        public final Objective objective;

        public final HashSet<Player> survivalGamePlayers;

        public GameObjectiveData(Game game, Objective objective) {
            this.game = game;
            this.objective = objective;
            this.survivalGamePlayers = new HashSet<Player>();
        }
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.HIGH)
    public void onPlayerDieEvent(EntityDamageEvent event) {

        if (!(event.getEntity() instanceof Player)) {
            return;
        }

        Player player = (Player) event.getEntity();

        int gameid = GameManager.getInstance().getPlayerGameId(player);
        if (gameid == -1) {
            return;
        }

        if (!GameManager.getInstance().isPlayerActive(player)) {
            return;
        }

        Game game = GameManager.getInstance().getGame(gameid);
        if (game.getMode() != Game.GameMode.INGAME) {
            return;
        }
        if (game.isProtectionOn()) {
            return;
        }

        // Same lethal test as the other module: health 3 with damage 4 counts; health 5 with
        // damage 4 does not.
        if (player.getHealth() <= event.getDamage()) {
            Player killer = player.getKiller();
            if (killer != null) {
                Game killersGame = playersInGame.get(killer);
                // A killer who never joined through the arena event has no entry and is not
                // credited.
                if (killersGame != game) {
                    return;
                }
                GameObjectiveData gd = gameObjectives.get(killersGame);
                if (gd == null) {
                    return;
                }
                Integer old = gd.objective.getValue(killer.getName());
                // A missing score counts as 0, so the first kill shows 1.
                int oldI = old != null ? old.intValue() : 0;
                gd.objective.updateScore(killer.getName(), oldI + 1);
            }
        }
    }

    @EventHandler(priority = EventPriority.NORMAL)
    public void onPlayerJoinArenaEvent(PlayerJoinArenaEvent e) {
        GameObjectiveData od = getGameObjectiveData(e.getGame());
        // Joining sets the player to 0, even if they had a score in this game before.
        od.objective.updateScore(e.getPlayer().getName(), 0);
        od.survivalGamePlayers.add(e.getPlayer());
        PlayerScoreboard playerScoreboard = plugin.getScoreboardManager().getScoreboard(e.getPlayer());
        if (playerScoreboard != null) {
            playerScoreboard.addObjective(od.objective, ObjectiveDisplayPosition.SIDEBAR, 10);
        }
        // Once recorded, the kill handler accepts this player as being in this game.
        playersInGame.put(e.getPlayer(), e.getGame());
    }

    @EventHandler(priority = EventPriority.NORMAL)
    public void onPlayerLeaveArenaEvent(PlayerLeaveArenaEvent e) {
        // A leave also removes the player from the game's set, unlike the periodic check, which
        // has already removed them through its iterator.
        restorePlayerScoreboard(e.getGame(), e.getPlayer(), true);
    }

    private void restorePlayerScoreboard(Game fromGame, Player p, boolean removeFromInternalList) {
        // A null player or game returns without touching any state.
        if (p == null || fromGame == null) {
            return;
        }
        GameObjectiveData od = getGameObjectiveData(fromGame);
        PlayerScoreboard playerScoreboard = plugin.getScoreboardManager().getScoreboard(p);
        if (playerScoreboard != null) {
            playerScoreboard.removeObjective(od.objective);
        }
        od.objective.removeScore(p.getName());
        if (removeFromInternalList) {
            od.survivalGamePlayers.remove(p);
        }
        // The mapping is removed whichever game it points to.
        playersInGame.remove(p);
    }
}
