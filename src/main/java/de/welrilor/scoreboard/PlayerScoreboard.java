/*
 * Gives one player a private Bukkit scoreboard holding the Objectives added to them, and decides
 * which objective fills each display slot. The first addObjective swaps in a fresh scoreboard and
 * remembers the player's previous one; removing the last objective, or removeAllObjectives, puts
 * that previous one back. Each position keeps a list sorted by descending priority. Only the
 * list's head is put into the slot, and if that head is hidden the slot is cleared instead.
 * Objective calls resendScore and onObjectiveHiddenStatusUpdated to keep this view in step, and
 * IllegalStateException from Bukkit calls is swallowed throughout.
 */
package de.welrilor.scoreboard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.Score;
import org.bukkit.scoreboard.Scoreboard;

public class PlayerScoreboard {
    private final Player player;
    /**
     * Keyed by objective name, which is also the Bukkit objective name, so a second Objective with
     * the same name cannot be added.
     */
    private final HashMap<String, ObjectiveWithPosition> activeObjectives;
    /**
     * Lists hold only entries whose position is non-null; index 0 is the entry that owns the slot.
     */
    private final EnumMap<ObjectiveDisplayPosition, ArrayList<ObjectiveWithPosition>> objectivesByDisplayPosition;
    private Scoreboard currentScoreboard;
    /**
     * Scoreboard the player had before the first addObjective; null once it has been restored.
     */
    private Scoreboard oldScoreboard;

    /**
     * Pairs an Objective with its Bukkit objective on this scoreboard, plus the current position
     * (null means not placed in any slot) and priority.
     */
    protected static class ObjectiveWithPosition implements Comparable<ObjectiveWithPosition> {
        public final Objective objective;
        public final org.bukkit.scoreboard.Objective bukkitObjective;
        public ObjectiveDisplayPosition position;
        public int priority;

        public ObjectiveWithPosition(Objective objective, org.bukkit.scoreboard.Objective bukkitObjective) {
            this.objective = objective;
            this.bukkitObjective = bukkitObjective;
        }

        @Override
        public int compareTo(ObjectiveWithPosition o) {
            // Reversed so higher priority sorts first, e.g. priorities 1 and 5 sort as 5, 1; ties
            // compare equal, and the stable Collections.sort keeps the earlier entry ahead.
            return o.priority - this.priority;
        }

        @Override
        public String toString() {
            return Integer.toString(this.priority);
        }
    }

    public PlayerScoreboard(Player player) {
        this.player = player;
        this.activeObjectives = new HashMap<>();
        this.objectivesByDisplayPosition = new EnumMap<>(ObjectiveDisplayPosition.class);
    }

    public Player getPlayer() {
        return this.player;
    }

    /**
     * Resets the entry for every objective on this scoreboard, then writes it back only for active
     * objectives that still hold a value for it.
     */
    void resendScore(String name) {
        OfflinePlayer op = this.player.getServer().getOfflinePlayer(name);
        this.currentScoreboard.resetScores(op);
        for (ObjectiveWithPosition o : this.activeObjectives.values()) {
            Integer value = o.objective.getValue(name);
            if (value != null) {
                try {
                Score score = o.bukkitObjective.getScore(op);
                // Same step through 1 as in Objective.updateScore, so that a zero value is
                // actually sent.
                if (value == 0 && score.getScore() == 0) {
                    score.setScore(1);
                }
                score.setScore(value);
                } catch (IllegalStateException ignore) { }
            }
        }
    }

    void onObjectiveHiddenStatusUpdated(Objective objective) {
        String name = objective.getName();
        ObjectiveWithPosition old = this.activeObjectives.get(name);
        // Ignores an objective that was not added here, one shadowed by a different instance with
        // the same name, and one not placed in any slot.
        if (old == null || old.objective != objective || old.position == null) {
            return;
        }
        ArrayList<ObjectiveWithPosition> list = this.objectivesByDisplayPosition.get(old.position);
        // Only the head of the list owns the slot, so hiding or showing a lower entry changes
        // nothing on screen.
        if (list == null || list.size() <= 0 || list.get(0) != old) {
            return;
        }
        try {
            if (objective.isHidden()) {
                this.currentScoreboard.clearSlot(old.position.getSlot());
            } else {
                old.bukkitObjective.setDisplaySlot(old.position.getSlot());
            }
        } catch (IllegalStateException ignore) { }
    }

    public boolean addObjective(Objective objective) {
        return addObjective(objective, null, 0);
    }

    public boolean addObjective(Objective objective, ObjectiveDisplayPosition displayPosition, int priority) {
        String name = objective.getName();

        // The first objective creates the private scoreboard; this runs before the duplicate
        // check, which cannot fail while the map is empty.
        if (this.activeObjectives.size() == 0) {
            this.currentScoreboard = this.player.getServer().getScoreboardManager().getNewScoreboard();
            this.oldScoreboard = this.player.getScoreboard();
            try {
                this.player.setScoreboard(this.currentScoreboard);
            } catch (IllegalStateException ignore) { }
        }

        if (this.activeObjectives.containsKey(name)) {
            return false;
        }

        // The "dummy" criteria means values change only through setScore calls from this code.
        org.bukkit.scoreboard.Objective bukkitObjective = this.currentScoreboard.registerNewObjective(name, "dummy");
        bukkitObjective.setDisplayName(objective.getDisplayName());
        this.activeObjectives.put(name, new ObjectiveWithPosition(objective, bukkitObjective));
        objective.addPlayer(this.player, bukkitObjective);
        // With a null position and priority 0 this returns at the unchanged check, leaving the
        // objective registered but not shown.
        setObjectiveDisplay(objective, displayPosition, priority);
        return true;
    }

    /**
     * Returns false if this exact Objective was not added; a null position takes it out of every
     * slot.
     */
    public boolean setObjectiveDisplay(Objective objective, ObjectiveDisplayPosition displayPosition, int priority) {
        String name = objective.getName();

        ObjectiveWithPosition old = this.activeObjectives.get(name);
        if (old == null || old.objective != objective) {
            return false;
        }

        ObjectiveDisplayPosition oldDisplayPosition = old.position;
        if (oldDisplayPosition == displayPosition && old.priority == priority) {
            return true;
        }
        old.priority = priority;
        old.position = displayPosition;

        // Same position with a new priority: re-sort and, if the head changed, give the slot to
        // the new head.
        if (oldDisplayPosition == displayPosition) {
            if (displayPosition == null) {
                return true;
            }

            // Only the priority changed, so re-sort this position and, if the top objective changed,
            // display the new one.

            ArrayList<ObjectiveWithPosition> sorted = this.objectivesByDisplayPosition.get(oldDisplayPosition);
            ObjectiveWithPosition oldTop = sorted.get(0);

            Collections.sort(sorted);
            ObjectiveWithPosition newTop = sorted.get(0);

            // Setting the slot on the new head moves the previous holder out of it, so the old top
            // needs no separate clearing.
            if (oldTop != newTop) {
                try {
                    if (newTop.objective.isHidden()) {
                        this.currentScoreboard.clearSlot(newTop.position.getSlot());
                    } else {
                        newTop.bukkitObjective.setDisplaySlot(newTop.position.getSlot());
                    }
                } catch (IllegalStateException ignore) { }
            }
            return true;
        }

        // remove from old position and restore a potential previously hidden lower priority Objective
        if (oldDisplayPosition != null) {
            ArrayList<ObjectiveWithPosition> sorted = this.objectivesByDisplayPosition.get(oldDisplayPosition);
            // indexOf uses identity, since ObjectiveWithPosition does not override equals.
            int oldPosition = sorted.indexOf(old);
            if (oldPosition >= 0) {
                sorted.remove(oldPosition);
                // Only removing the head changes the slot, e.g. removing 5 from [5, 3] makes 3 the
                // head and shows it.
                if (oldPosition == 0) {
                    if (sorted.size() > 0) {
                        ObjectiveWithPosition newTop = sorted.get(0);
                        try {
                            if (newTop.objective.isHidden()) {
                                this.currentScoreboard.clearSlot(newTop.position.getSlot());
                            } else {
                                newTop.bukkitObjective.setDisplaySlot(newTop.position.getSlot());
                            }
                        } catch (IllegalStateException ignore) { }
                    } else {
                        try {
                            // A hidden head had already left the slot cleared, so only a visible
                            // one needs clearing.
                            if (!old.objective.isHidden()) {
                                this.currentScoreboard.clearSlot(oldDisplayPosition.getSlot());
                            }
                        } catch (IllegalStateException ignore) { }
                    }
                }
            }
        }

        // add to new position, disabling previously shown objective on that position if any and showing the new objective if it has higher priority
        if (displayPosition != null) {
            ArrayList<ObjectiveWithPosition> sorted = this.objectivesByDisplayPosition.get(displayPosition);
            if (sorted == null) {
                sorted = new ArrayList<>();
                this.objectivesByDisplayPosition.put(displayPosition, sorted);
            }

            // The previous head tells whether the new entry takes over, e.g. adding priority 7 to
            // [4] gives [7, 4] and shows 7, while adding 2 leaves 4 shown.
            ObjectiveWithPosition oldTop = sorted.size() > 0 ? sorted.get(0) : null;
            sorted.add(old);
            Collections.sort(sorted);
            ObjectiveWithPosition newTop = sorted.get(0);

            if (oldTop != newTop) {
                try {
                    if (newTop.objective.isHidden()) {
                        this.currentScoreboard.clearSlot(newTop.position.getSlot());
                    } else {
                        newTop.bukkitObjective.setDisplaySlot(newTop.position.getSlot());
                    }
                } catch (IllegalStateException ignore) { }
            }
        }
        return true;
    }

    /**
     * Takes the objective off its slot first, through setObjectiveDisplay, so the next entry by
     * priority is promoted before the Bukkit objective is unregistered.
     */
    public boolean removeObjective(Objective objective) {
        String name = objective.getName();
        ObjectiveWithPosition old = this.activeObjectives.get(name);
        if (old == null || old.objective != objective) {
            return false;
        }
        if (old.position != null) {
            setObjectiveDisplay(objective, null, old.priority);
        }
        this.activeObjectives.remove(name);
        objective.removePlayer(this.player);

        // With no objectives left, the private scoreboard is dropped and the player's previous
        // scoreboard comes back.
        if (this.activeObjectives.size() == 0) {
            this.currentScoreboard = null;
            if (this.oldScoreboard != null) {
                try {
                    this.player.setScoreboard(this.oldScoreboard);
                } catch (IllegalStateException ignore) { }
                this.oldScoreboard = null;
            }
        }
        return true;
    }

    public boolean removeObjective(String name) {
        ObjectiveWithPosition old = this.activeObjectives.get(name);
        if (old == null) {
            return false;
        }
        // Delegates with the stored instance, so the identity check there always passes.
        return removeObjective(old.objective);
    }

    public void removeAllObjectives() {
        // Detaching from each Objective unregisters its Bukkit objective and stops further score
        // pushes to this player; no slot promotion is done, since everything goes.
        for (ObjectiveWithPosition e : this.activeObjectives.values()) {
            e.objective.removePlayer(this.player);
        }
        this.activeObjectives.clear();
        this.objectivesByDisplayPosition.clear();
        this.currentScoreboard = null;
        if (this.oldScoreboard != null) {
            try {
                this.player.setScoreboard(this.oldScoreboard);
            } catch (IllegalStateException ignore) { }
            this.oldScoreboard = null;
        }
    }

    /**
     * True for the head of its position list even when that objective is hidden and the slot is
     * therefore cleared.
     */
    public boolean isDisplayed(Objective objective) {
        String name = objective.getName();
        ObjectiveWithPosition old = this.activeObjectives.get(name);
        if (old == null || old.objective != objective) {
            return false;
        }
        if (old.position == null) {
            return false;
        }

        ArrayList<ObjectiveWithPosition> sorted = this.objectivesByDisplayPosition.get(old.position);
        if (sorted == null || sorted.size() <= 0 || sorted.get(0) != old) {
            return false;
        }

        return true;
    }

    public Objective getObjective(String name) {
        ObjectiveWithPosition exists = this.activeObjectives.get(name);
        return exists != null ? exists.objective : null;
    }
}
