/*
 * Holds one shared set of named integer scores and mirrors them into a Bukkit objective for each
 * player who has it on their scoreboard. PlayerScoreboard registers that per-player Bukkit
 * objective and calls addPlayer, which copies the current values into it; removePlayer unregisters
 * it again. updateScore pushes each changed value to every attached Bukkit objective. removeScore
 * and setHidden reach each attached player's PlayerScoreboard through the manager, so that
 * scoreboard can resend the entry or show or clear the display slot.
 */
package de.welrilor.scoreboard;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.Score;

public class Objective {
    private final String name;
    private final String displayName;
    /**
     * Maps entry name to score; null is never stored, because updateScore sends a null value to
     * removeScore instead.
     */
    private final HashMap<String, Integer> values;
    /**
     * Per-player Bukkit objective; a player being a key here is what makes every later update
     * reach that player.
     */
    private final HashMap<Player, org.bukkit.scoreboard.Objective> players;
    private ScoreboardManger manager;
    private boolean hidden;

    Objective(String name, String displayName, boolean hidden, ScoreboardManger manager) {
        this.name = name;
        this.displayName = displayName;
        this.values = new HashMap<>();
        this.players = new HashMap<>();
        this.manager = manager;
        this.hidden = hidden;
    }

    public final String getName() {
        return name;
    }

    public final String getDisplayName() {
        return displayName;
    }

    void addPlayer(Player player, org.bukkit.scoreboard.Objective bukkitObjective) {
        // put returns null only for a newly attached player, so re-adding an attached player swaps
        // the Bukkit objective without copying the values again.
        if (this.players.put(player, bukkitObjective) == null) {
            for (Map.Entry<String, Integer> e : this.values.entrySet()) {
                bukkitObjective.getScore(player.getServer().getOfflinePlayer(e.getKey())).setScore(e.getValue().intValue());
            }
        }
    }

    void removePlayer(Player player) {
        org.bukkit.scoreboard.Objective bukkitObjective = this.players.remove(player);
        if (bukkitObjective != null) {
            bukkitObjective.unregister();
        }
    }

    public void updateScore(String name, Integer value) {
        if (value == null) {
            removeScore(name);
        } else {
            Integer old = this.values.put(name, value);
            // An unchanged value sends nothing, e.g. updating an entry from 5 to 5.
            if (old == null || !old.equals(value)) {
                if (this.players.size() > 0) {
                    // The Objective keeps no server reference, so it borrows one from any attached
                    // player; the size check above makes that safe.
                    OfflinePlayer op = this.players.keySet().iterator().next().getServer().getOfflinePlayer(name);
                    for (org.bukkit.scoreboard.Objective bukkitObjective : this.players.values()) {
                        Score score = bukkitObjective.getScore(op);
                        // a score of 0 is only sent if the value actually changes, so set it to 1 first
                        if (value == 0 && score.getScore() == 0) {
                            score.setScore(1);
                        }
                        score.setScore(value);
                    }
                }
            }
        }
    }

    public void removeScore(String name) {
        // Unknown entries are ignored. The entry is reset on each player's whole scoreboard and
        // rewritten from the other objectives there, because this objective has already dropped
        // it.
        if (this.values.remove(name) != null) {
            // TODO optimize for only one player removing score.
            for (Player p : this.players.keySet()) {
                PlayerScoreboard s = this.manager.getScoreboard(p);
                if (s != null) {
                    s.resendScore(name);
                }
            }
        }
    }

    public String[] getEntries() {
        return this.values.keySet().toArray(new String[this.values.size()]);
    }

    public Integer getValue(String entry) {
        return this.values.get(entry);
    }

    public boolean isHidden() {
        return this.hidden;
    }

    public void setHidden(boolean hidden) {
        // Setting the same state again sends nothing to the players.
        if (this.hidden == hidden) {
            return;
        }
        this.hidden = hidden;
        for (Player p : this.players.keySet()) {
            PlayerScoreboard s = this.manager.getScoreboard(p);
            if (s != null) {
                s.onObjectiveHiddenStatusUpdated(this);
            }
        }
    }
}
