/*
 * Shows a per-game Survivors sidebar for the com.skitscape SurvivalGames API. A repeating task
 * runs every two seconds, compares each online player's active game with the one recorded in
 * playersInGame, and moves the player between per-game objectives that getGameObjectiveData
 * creates on first use. The damage handler adds one point to the killer when a hit is lethal and
 * both players are recorded in the same game. The quit handler removes the leaving player from
 * their game. All three paths share playersInGame and gameObjectives.
 */
package de.welrilor.pvpstatsscoreboard.plugins;

import com.skitscape.survivalgames.Game;
import com.skitscape.survivalgames.GameManager;
import com.skitscape.survivalgames.SurvivalGames;

import de.welrilor.pvpstatsscoreboard.PVPStatsScoreboard;
import de.welrilor.pvpstatsscoreboard.ScoreboardPlugin;
import de.welrilor.scoreboard.Objective;
import de.welrilor.scoreboard.ObjectiveDisplayPosition;
import de.welrilor.scoreboard.PlayerScoreboard;

import java.util.HashMap;
import java.util.HashSet;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class SurvivalGames04Plugin implements ScoreboardPlugin, Listener {

    private PVPStatsScoreboard plugin;

    /**
     * -1 means no task is scheduled; disable cancels only when a real id was stored.
     */
    private int taskId = -1;

    /**
     * Filled lazily by getGameObjectiveData; this class never removes entries, so each game keeps
     * one objective.
     */
    private HashMap<Game, GameObjectiveData> gameObjectives;
    /**
     * Last game each player was seen active in; players outside any game have no entry.
     */
    private HashMap<Player, Game> playersInGame;

    @Override
    public String getName() {
        return "SurvivalGames 0.4.x";
    }

    @Override
    public boolean initialize(PVPStatsScoreboard plugin, ConfigurationSection config) {
        if (!config.getBoolean("enableSurvivalGamesStats")) {
            return false;
        }
        // Both SurvivalGames modules look up the same plugin name, so this class check is what
        // picks the API this module is written for, and the cast below relies on it.
        if (!PVPStatsScoreboard.hasClass("com.skitscape.survivalgames.GameManager")) {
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
        // Delay and period of 2 * 20 = 40 ticks, which is two seconds at 20 ticks per second.
        taskId = plugin.getServer().getScheduler().scheduleSyncRepeatingTask(plugin, new Runnable() {

            @Override
            public void run() {
                SurvivalGames04Plugin.this.checkPlayers();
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
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.HIGH)
    public void onPlayerDieEvent(EntityDamageEvent event) {

        if (!(event.getEntity() instanceof Player)) {
            return;
        }

        Player player = (Player) event.getEntity();

        // -1 means the player is in no game.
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

        // Lethal-hit test: the damage is at least the remaining health. Health 3 with damage 4
        // counts as a kill; health 5 with damage 4 does not.
        if (player.getHealth() <= event.getDamage()) {
            Player killer = player.getKiller();
            if (killer != null) {
                Game killersGame = playersInGame.get(killer);
                // Kills count only when the killer is recorded in the victim's game; a killer with
                // no entry gives null and also returns here.
                if (killersGame != game) {
                    return;
                }
                GameObjectiveData gd = gameObjectives.get(killersGame);
                if (gd == null) {
                    return;
                }
                Integer old = gd.objective.getValue(killer.getName());
                // A killer with no score yet starts from 0, so the first kill shows 1.
                int oldI = old != null ? old.intValue() : 0;
                gd.objective.updateScore(killer.getName(), oldI + 1);
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player p = event.getPlayer();
        // Only tracked players are cleaned up. Their score and set membership are removed, and the
        // sidebar objective is removed only if the manager still has their scoreboard.
        Game oldGame = playersInGame.get(p);
        if (oldGame != null) {
            GameObjectiveData od = getGameObjectiveData(oldGame);
            od.objective.removeScore(p.getName());
            od.survivalGamePlayers.remove(p);
            playersInGame.remove(p);
            PlayerScoreboard playerScoreboard = plugin.getScoreboardManager().getScoreboard(p);
            if (playerScoreboard != null) {
                playerScoreboard.removeObjective(od.objective);
            }
        }
    }

    // Moves each online player's survivor objective to the game they are currently active in
    protected void checkPlayers() {
        GameManager gm = GameManager.getInstance();
        for (Player p: Bukkit.getServer().getOnlinePlayers()) {
            // game stays null for players in no game or no longer active in theirs, so they are
            // moved off any old objective.
            Game game = null;
            int gameid = gm.getPlayerGameId(p);
            if (gameid >= 0) {
                game = gm.getGame(gameid);
                if (!game.isPlayerActive(p)) {
                    game = null;
                }
            }
            Game oldGame = playersInGame.get(p);
            // Nothing changes while a player stays in the same game, so kill scores are kept; only
            // a change of game resets the entry.
            if (oldGame != game) {
                PlayerScoreboard playerScoreboard = plugin.getScoreboardManager().getScoreboard(p);
                if (oldGame != null) {
                    GameObjectiveData od = getGameObjectiveData(oldGame);
                    od.objective.removeScore(p.getName());
                    od.survivalGamePlayers.remove(p);
                    // When a player switches to another game, the put below overwrites the
                    // mapping, so removal is needed only when they leave all games.
                    if (game == null) {
                        playersInGame.remove(p);
                    }
                    if (playerScoreboard != null) {
                        playerScoreboard.removeObjective(od.objective);
                    }
                }
                if (game != null) {
                    playersInGame.put(p, game);
                    GameObjectiveData od = getGameObjectiveData(game);
                    // The player enters the new game's objective at 0 and it is added to their
                    // sidebar.
                    od.objective.updateScore(p.getName(), 0);
                    od.survivalGamePlayers.add(p);
                    if (playerScoreboard != null) {
                        playerScoreboard.addObjective(od.objective, ObjectiveDisplayPosition.SIDEBAR, 10);
                    }
                }
            }
        }
    }

    /**
     * Creates a game's objective on first use, named sgsurvivors plus the game id (game 3 gives
     * sgsurvivors3), with a bold green Survivors title.
     */
    private GameObjectiveData getGameObjectiveData(Game g) {
        GameObjectiveData od = gameObjectives.get(g);
        if (od == null) {
            od = new GameObjectiveData(g, plugin.getScoreboardManager().createObjective("sgsurvivors" + g.getID(), "" + ChatColor.GREEN + ChatColor.BOLD + "Survivors"));
            gameObjectives.put(g, od);
        }
        return od;
    }

    /**
     * Pairs a game with its Survivors objective and the players currently placed on it.
     */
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
}
