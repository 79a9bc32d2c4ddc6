// Stand-in for a Bukkit server's scoreboard (no registry serves Bukkit): objectives, scores, slots.
package standin;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.OfflinePlayer;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;
import org.bukkit.scoreboard.Scoreboard;

/**
 * Keeps its objectives' scores by entry name, and one objective per display slot.
 */
public class StandInScoreboard implements Scoreboard {
    private final LinkedHashMap<String, BoardObjective> objectives = new LinkedHashMap<String, BoardObjective>();
    private final EnumMap<DisplaySlot, BoardObjective> slots = new EnumMap<DisplaySlot, BoardObjective>(DisplaySlot.class);

    @Override
    public Objective registerNewObjective(String name, String criteria) {
        if (objectives.containsKey(name)) {
            throw new IllegalArgumentException("An objective of name '" + name + "' already exists");
        }
        BoardObjective objective = new BoardObjective(name);
        objectives.put(name, objective);
        return objective;
    }

    @Override
    public Objective getObjective(DisplaySlot slot) {
        return slots.get(slot);
    }

    @Override
    public void clearSlot(DisplaySlot slot) {
        slots.remove(slot);
    }

    @Override
    public void resetScores(OfflinePlayer player) {
        for (BoardObjective objective : objectives.values()) {
            objective.scores.remove(player.getName());
        }
    }

    /**
     * The sidebar as a player sees it: the title, then a row per entry, highest score first and
     * then by name; empty when nothing is shown there.
     */
    List<String> sidebar() {
        List<String> lines = new ArrayList<String>();
        BoardObjective objective = slots.get(DisplaySlot.SIDEBAR);
        if (objective != null) {
            lines.add(objective.displayName);
            List<Map.Entry<String, Integer>> rows = new ArrayList<Map.Entry<String, Integer>>(objective.scores.entrySet());
            rows.sort((a, b) -> a.getValue().equals(b.getValue()) ? a.getKey().compareTo(b.getKey()) : b.getValue() - a.getValue());
            for (Map.Entry<String, Integer> row : rows) {
                lines.add("  " + row.getKey() + " " + row.getValue());
            }
        }
        return lines;
    }

    private class BoardObjective implements Objective {
        private final String name;
        private String displayName;
        private final HashMap<String, Integer> scores = new HashMap<String, Integer>();

        BoardObjective(String name) {
            this.name = name;
            this.displayName = name;
        }

        private void checkState() {
            if (objectives.get(name) != this) {
                throw new IllegalStateException("Unregistered scoreboard component");
            }
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getDisplayName() {
            checkState();
            return displayName;
        }

        @Override
        public void setDisplayName(String displayName) {
            checkState();
            this.displayName = displayName;
        }

        @Override
        public void setDisplaySlot(DisplaySlot slot) {
            checkState();
            slots.values().remove(this);
            if (slot != null) {
                slots.put(slot, this);
            }
        }

        @Override
        public Score getScore(OfflinePlayer player) {
            checkState();
            final String entry = player.getName();
            return new Score() {
                @Override
                public int getScore() {
                    checkState();
                    Integer score = scores.get(entry);
                    return score == null ? 0 : score;
                }

                @Override
                public void setScore(int score) {
                    checkState();
                    scores.put(entry, score);
                }
            };
        }

        @Override
        public void unregister() {
            checkState();
            objectives.remove(name);
            slots.values().remove(this);
        }
    }
}
