/*
 * Exercises the scoreboard manager that the plugin offers to other plugins. Most tests build a
 * manager on a server with no plugins, hosted by a bare plugin instance, and act on Steve's
 * per-player scoreboard. The first test instead loads the plugin together with ServiceUserPlugin.
 * The tests check four things: the highest-priority objective holds each slot, hidden objectives
 * empty their slot, score changes reach the player, and the player's earlier scoreboard returns
 * when the last objective goes.
 */
package de.welrilor.pvpstatsscoreboard;

import static de.welrilor.pvpstatsscoreboard.ServerRun.PLUGIN;
import static de.welrilor.pvpstatsscoreboard.ServerRun.TEST_PLUGIN;
import static de.welrilor.pvpstatsscoreboard.ServerRun.board;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import de.welrilor.scoreboard.Objective;
import de.welrilor.scoreboard.ObjectiveDisplayPosition;
import de.welrilor.scoreboard.PlayerScoreboard;
import de.welrilor.scoreboard.ScoreboardManger;

import java.io.IOException;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Scoreboard;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ScoreboardServiceTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ServerRun run;
    private ScoreboardManger manager;
    private Player steve;
    private PlayerScoreboard scoreboard;

    /**
     * The rules below use the manager directly, on a server with no plugins.
     */
    @Before
    public void setUp() throws IOException {
        // No plugin folders are given, so none of the plugin's features run on this server.
        run = ServerRun.start(folder.newFolder());
        // An empty anonymous subclass is enough to host the manager; init is given the server, a
        // name and the run folder for both of its folder arguments.
        JavaPlugin host = new JavaPlugin() {
        };
        host.init(run.server, "Host", run.directory, run.directory);
        manager = new ScoreboardManger(host);
        run.run("join Steve");
        steve = run.server.getPlayerExact("Steve");
        // JUnit runs setUp before each test, so every test gets a fresh server, manager and player
        // scoreboard.
        scoreboard = manager.getScoreboard(steve);
    }

    @After
    public void tearDown() throws IOException {
        // Stops the server from setUp after each test, also when the test has failed.
        run.close();
    }

    /**
     * Reads what the Bukkit scoreboard Steve actually has shows in the slot, or null for an empty
     * slot, so the tests check the result on the player and not the manager's bookkeeping.
     */
    private String shown(DisplaySlot slot) {
        org.bukkit.scoreboard.Objective o = steve.getScoreboard().getObjective(slot);
        return o == null ? null : o.getName();
    }

    @Test
    public void anotherPluginShowsItsObjectivesThroughTheService() throws IOException {
        // A second server with both plugins, in a folder of its own; the server from setUp keeps
        // running beside it.
        try (ServerRun other = ServerRun.start(folder.newFolder(), PLUGIN, TEST_PLUGIN)) {
            other.run("join Steve");
            // The join handler of ServiceUserPlugin puts "Board" on the sidebar at priority 20.
            assertEquals(board("Steve", "Board", "Apples 3", "Pears 2"), other.sidebar("Steve"));
            other.run("board top Steve");
            // "Top" at priority 30 outranks "Board"; dropping it shows Board again, since Board
            // stayed on the player's scoreboard the whole time.
            assertEquals(board("Steve", "Top", "Gold 1"), other.sidebar("Steve"));
            other.run("board drop Steve");
            assertEquals(board("Steve", "Board", "Apples 3", "Pears 2"), other.sidebar("Steve"));
        }
    }

    @Test
    public void theHighestPriorityHoldsTheSlot() {
        Objective low = manager.createObjective("low", "Low");
        Objective mid = manager.createObjective("mid", "Mid");
        Objective high = manager.createObjective("high", "High");
        // Added in the order 1, 3, 2, so the result rests on priority and not on the order of
        // adding.
        scoreboard.addObjective(low, ObjectiveDisplayPosition.SIDEBAR, 1);
        scoreboard.addObjective(high, ObjectiveDisplayPosition.SIDEBAR, 3);
        scoreboard.addObjective(mid, ObjectiveDisplayPosition.SIDEBAR, 2);
        assertEquals("high", shown(DisplaySlot.SIDEBAR));
        // Only the objective holding the slot counts as displayed; mid is on the scoreboard but
        // outranked.
        assertTrue(scoreboard.isDisplayed(high));
        assertFalse(scoreboard.isDisplayed(mid));

        scoreboard.removeObjective(high);
        assertEquals("mid", shown(DisplaySlot.SIDEBAR));
        // Lowering mid to priority 0 lets low (1) take the sidebar back; moving mid to BELOW_NAME
        // then shows it there while low keeps the sidebar.
        scoreboard.setObjectiveDisplay(mid, ObjectiveDisplayPosition.SIDEBAR, 0);
        assertEquals("low", shown(DisplaySlot.SIDEBAR));
        scoreboard.setObjectiveDisplay(mid, ObjectiveDisplayPosition.BELOW_NAME, 0);
        assertEquals("mid", shown(DisplaySlot.BELOW_NAME));
        assertEquals("low", shown(DisplaySlot.SIDEBAR));
    }

    @Test
    public void aHiddenObjectiveClearsItsSlotUntilItIsShownAgain() {
        Objective low = manager.createObjective("low", "Low");
        Objective top = manager.createObjective("top", "Top");
        scoreboard.addObjective(low, ObjectiveDisplayPosition.SIDEBAR, 1);
        scoreboard.addObjective(top, ObjectiveDisplayPosition.SIDEBAR, 2);
        // Hiding the top objective empties the slot instead of falling back to low; showing it
        // again restores it.
        top.setHidden(true);
        assertNull(shown(DisplaySlot.SIDEBAR));
        top.setHidden(false);
        assertEquals("top", shown(DisplaySlot.SIDEBAR));

        // A hidden objective that takes the top on being added leaves the slot empty too.
        Objective hidden = manager.createObjective("hidden", "Hidden", true);
        // Created hidden through the third argument, at priority 3 it outranks top (2), so nothing
        // is shown.
        scoreboard.addObjective(hidden, ObjectiveDisplayPosition.SIDEBAR, 3);
        assertNull(shown(DisplaySlot.SIDEBAR));
    }

    @Test
    public void scoresReachThePlayersBoard() {
        Objective stats = manager.createObjective("stats", "Stats");
        // A score set before the objective is added and one set afterwards both end up on the
        // board.
        stats.updateScore("Apples", 3);
        scoreboard.addObjective(stats, ObjectiveDisplayPosition.SIDEBAR, 1);
        // A score of zero is still listed as a row.
        stats.updateScore("Zero", 0);
        assertEquals(board("Steve", "Stats", "Apples 3", "Zero 0"), run.sidebar("Steve"));

        Objective other = manager.createObjective("other", "Other");
        other.updateScore("Apples", 5);
        // The BELOW_NAME objective uses the same entry name "Apples", so removing Apples from
        // stats must leave other's score of 5 alone.
        scoreboard.addObjective(other, ObjectiveDisplayPosition.BELOW_NAME, 1);
        stats.removeScore("Apples");
        assertEquals(board("Steve", "Stats", "Zero 0"), run.sidebar("Steve"));
        // Scores are keyed by entry name, so the value is read through an offline player named
        // "Apples".
        assertEquals(5, steve.getScoreboard().getObjective(DisplaySlot.BELOW_NAME).getScore(steve.getServer().getOfflinePlayer("Apples")).getScore());

        // A second objective under a name the player has is refused.
        assertFalse(scoreboard.addObjective(manager.createObjective("stats", "Again"), ObjectiveDisplayPosition.SIDEBAR, 9));
        // The refused add leaves the board as it was; its priority of 9 has no effect.
        assertEquals(board("Steve", "Stats", "Zero 0"), run.sidebar("Steve"));
    }

    @Test
    public void thePreviousScoreboardComesBackWithTheLastObjective() {
        // The scoreboard Steve has before any objective is added to him.
        Scoreboard main = steve.getScoreboard();
        Objective a = manager.createObjective("a", "A");
        Objective b = manager.createObjective("b", "B");
        scoreboard.addObjective(a, ObjectiveDisplayPosition.SIDEBAR, 1);
        // Added without slot or priority, b still counts as an objective of the player, so the
        // custom scoreboard stays while b remains.
        scoreboard.addObjective(b);
        assertNotSame(main, steve.getScoreboard());
        scoreboard.removeObjective(a);
        assertNotSame(main, steve.getScoreboard());
        // Removal by name works like removal by object; with b, the last objective, gone, Steve
        // gets his earlier scoreboard back.
        scoreboard.removeObjective("b");
        assertSame(main, steve.getScoreboard());

        scoreboard.addObjective(a, ObjectiveDisplayPosition.SIDEBAR, 1);
        scoreboard.addObjective(b, ObjectiveDisplayPosition.SIDEBAR, 2);
        // Removing all objectives restores the earlier scoreboard at once and forgets them, so a
        // lookup by name returns null.
        scoreboard.removeAllObjectives();
        assertSame(main, steve.getScoreboard());
        assertNull(scoreboard.getObjective("a"));
    }
}
