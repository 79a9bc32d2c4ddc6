/*
 * Runs every test twice, once per SurvivalGames stub, checking the survivors board the plugin
 * shows to players in an arena. start joins three players, runs the test's lines and then waits 40
 * ticks so the polled version has caught up. Later steps wait 40 ticks for the same reason. The
 * board lists the active survivors of the player's own arena with their kills. A player who dies
 * or leaves gets the own stats board back, where arena kills and deaths are counted too.
 */
package de.welrilor.pvpstatsscoreboard;

import static de.welrilor.pvpstatsscoreboard.ServerRun.PLUGIN;
import static de.welrilor.pvpstatsscoreboard.ServerRun.board;
import static de.welrilor.pvpstatsscoreboard.ServerRun.stub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameter;
import org.junit.runners.Parameterized.Parameters;

/**
 * Both SurvivalGames versions: 0.5.x calls arena events, 0.4.x is polled every 40 ticks.
 */
@RunWith(Parameterized.class)
public class SurvivalGamesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Parameter(0)
    public String standIn;

    @Parameter(1)
    public String feature;

    /**
     * The name pattern labels each run with the feature name, the second parameter.
     */
    @Parameters(name = "{1}")
    public static Collection<Object[]> versions() {
        return Arrays.asList(new Object[][] {{"survivalgames05", "SurvivalGames 0.5.x"}, {"survivalgames04", "SurvivalGames 0.4.x"}});
    }

    private ServerRun start(String... lines) throws IOException {
        ServerRun run = ServerRun.start(folder.newFolder(), stub(standIn), PLUGIN);
        // Fails early if the loaded stub did not activate the feature this run is meant to test.
        assertTrue(run.log().contains("Feature " + feature + " activated."));
        run.run("join Steve", "join Alex", "join Notch");
        run.run(lines);
        run.run("tick 40");
        return run;
    }

    @Test
    public void survivorsCountKillsUntilTheyLeave() throws IOException {
        try (ServerRun run = start("as Steve sg join 1", "as Alex sg join 1", "as Notch sg join 1")) {
            assertEquals(board("Alex", "Survivors", "Alex 0", "Notch 0", "Steve 0"), run.sidebar("Alex"));
            // The lethal hit counts for Steve on the survivors board; Alex, now dead, sees his own
            // stats with the death counted.
            run.run("sg start 1", "damage Alex 25 Steve", "tick 40");
            assertEquals(board("Steve", "Survivors", "Steve 1", "Notch 0"), run.sidebar("Steve"));
            assertEquals(board("Alex", "Stats", "Deaths 1", "Kills 0", "Score -1"), run.sidebar("Alex"));
            run.run("as Steve sg leave", "tick 40");
            // Steve leaving takes him off Notch's board, and his own stats keep the kill.
            assertEquals(board("Notch", "Survivors", "Notch 0"), run.sidebar("Notch"));
            assertEquals(board("Steve", "Stats", "Kills 1", "Score 1", "Deaths 0"), run.sidebar("Steve"));
        }
    }

    @Test
    public void onlyALethalHitInAGameInProgressByASurvivorOfItCounts() throws IOException {
        try (ServerRun run = start("as Steve sg join 1", "as Alex sg join 1", "as Notch sg join 2")) {
            // A kill before the game starts counts nowhere, and Alex stays on the board.
            run.run("damage Alex 25 Steve");
            assertEquals(board("Steve", "Survivors", "Alex 0", "Steve 0"), run.sidebar("Steve"));
            // Five damage is not lethal, so nothing changes.
            run.run("sg start 1", "sg start 2", "damage Alex 5 Steve");
            assertEquals(board("Steve", "Survivors", "Alex 0", "Steve 0"), run.sidebar("Steve"));
            // Notch is in arena 2, not a survivor of arena 1, so his kill of Alex is not counted,
            // and Notch's board shows only arena 2.
            run.run("damage Alex 25 Notch");
            assertEquals(board("Steve", "Survivors", "Alex 0", "Steve 0"), run.sidebar("Steve"));
            assertEquals(board("Notch", "Survivors", "Notch 0"), run.sidebar("Notch"));
            // Alex died in a game in progress and is no longer active in it.
            run.run("tick 40");
            // Only after the next 40 ticks does Alex drop off the board.
            assertEquals(board("Steve", "Survivors", "Steve 0"), run.sidebar("Steve"));
        }
    }

    @Test
    public void aPlayerWhoQuitsIsTakenOff() throws IOException {
        try (ServerRun run = start("as Steve sg join 1", "as Alex sg join 1")) {
            // Quitting the server takes Steve off Alex's board without waiting for a tick.
            run.run("quit Steve");
            assertEquals(board("Alex", "Survivors", "Alex 0"), run.sidebar("Alex"));
        }
    }
}
