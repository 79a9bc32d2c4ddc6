/*
 * Checks the PvPStats feature, which the plugin activates instead of SimpleStats when the
 * "pvpstats" stub is loaded. Each test starts from the shipped config with five own-stat rows,
 * three top lists and "nether" as the hidden world, then adds its own settings over these. Steve
 * kills Alex twice before anything is asserted. The sidebar is then read at chosen ticks to follow
 * how the own stats and the top lists take turns.
 */
package de.welrilor.pvpstatsscoreboard;

import static de.welrilor.pvpstatsscoreboard.ServerRun.PLUGIN;
import static de.welrilor.pvpstatsscoreboard.ServerRun.board;
import static de.welrilor.pvpstatsscoreboard.ServerRun.stub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PvPStatsTest {
    /**
     * Steve's own board after the two kills, in the order the sidebar prints its rows.
     */
    private static final String[] STEVE_STATS = {"Kills 2", "Max Streak 2", "Score 2", "Streak 2", "Deaths 0"};

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ServerRun start(Object... settings) throws IOException {
        // A test's settings pairs are appended after these defaults, and ServerRun sets pairs in
        // order, so a key the test gives again overrides the default.
        List<Object> all = new ArrayList<Object>(Arrays.asList("displayOwnScoreOptions", Arrays.asList("kills", "deaths", "score", "streak", "maxstreak"),
                "displayedToplists", Arrays.asList("kills", "score", "maxstreak"), "hideInWorlds", Arrays.asList("nether")));
        all.addAll(Arrays.asList(settings));
        ServerRun run = ServerRun.start(folder.newFolder(), all.toArray(), stub("pvpstats"), PLUGIN);
        // Steve kills Alex twice; a death refreshes the boards one tick later.
        run.run("join Steve", "join Alex", "damage Alex 25 Steve", "tick", "damage Alex 25 Steve", "tick");
        return run;
    }

    @Test
    public void pvpstatsReplacesSimpleStatsAndItsListsTakeTurns() throws IOException {
        try (ServerRun run = start()) {
            String log = run.log();
            assertTrue(log.contains("Feature PVPStatsScoreboard activated."));
            assertTrue(log.contains("Feature SimpleStats disabled."));
            assertEquals(board("Steve", "Stats", STEVE_STATS), run.sidebar("Steve"));
            assertEquals(board("Alex", "Stats", "Deaths 2", "Kills 0", "Max Streak 0", "Streak 0", "Score -2"), run.sidebar("Alex"));
            // The start already ran two ticks, so 198 more reach tick 200, where the own stats
            // give way to the first list; each list then holds for 100 ticks.
            run.run("tick 198");
            assertEquals(board("Steve", "Top 5 Kills", "Steve 2", "Alex 0"), run.sidebar("Steve"));
            run.run("tick 100");
            assertEquals(board("Steve", "Top 5 Score", "Steve 2", "Alex -2"), run.sidebar("Steve"));
            run.run("tick 100");
            // The third configured list, "maxstreak", is shown under the title "Top 5 Streak".
            assertEquals(board("Steve", "Top 5 Streak", "Steve 2", "Alex 0"), run.sidebar("Steve"));
            run.run("tick 100");
            // After the last list the cycle wraps back to the own stats.
            assertEquals(board("Steve", "Stats", STEVE_STATS), run.sidebar("Steve"));
        }
    }

    @Test
    public void withoutOwnStatsOnlyTheTopListsTakeTurns() throws IOException {
        // With no time for own stats the first list is up at once; 2 + 98 = 100 ticks bring the
        // Score list, and 200 more pass Streak and wrap to Kills at tick 300.
        try (ServerRun run = start("displayOwnScore", 0)) {
            assertEquals(board("Steve", "Top 5 Kills", "Steve 2", "Alex 0"), run.sidebar("Steve"));
            run.run("tick 98");
            assertEquals(board("Steve", "Top 5 Score", "Steve 2", "Alex -2"), run.sidebar("Steve"));
            run.run("tick 200");
            assertEquals(board("Steve", "Top 5 Kills", "Steve 2", "Alex 0"), run.sidebar("Steve"));
        }
    }

    @Test
    public void withoutTopListsTheOwnStatsStay() throws IOException {
        // With no time for top lists, even 2000 ticks never replace the own stats.
        try (ServerRun run = start("displayToplist", 0)) {
            run.run("tick 2000");
            assertEquals(board("Steve", "Stats", STEVE_STATS), run.sidebar("Steve"));
        }
    }

    @Test
    public void noBoardShowsInAHiddenWorld() throws IOException {
        try (ServerRun run = start()) {
            // Both moving into a hidden world and joining in one leave the sidebar empty; Steve's
            // stats return as soon as he is back in "world", even after 1000 ticks in "nether".
            run.run("world Steve nether", "join Notch nether");
            assertEquals("[sidebar Steve] empty\n", run.sidebar("Steve"));
            assertEquals("[sidebar Notch] empty\n", run.sidebar("Notch"));
            run.run("tick 1000", "world Steve world");
            assertEquals(board("Steve", "Stats", STEVE_STATS), run.sidebar("Steve"));
        }
    }
}
