/*
 * Checks that sending a player to another server first takes the plugin's board off, with the
 * "globalcommands" stub loaded beside the plugin. Steve joins and his stats sidebar appears. He is
 * sent to "lobby". The test then expects an empty sidebar, the server's main scoreboard back on
 * him, and his removal on the next tick.
 */
package de.welrilor.pvpstatsscoreboard;

import static de.welrilor.pvpstatsscoreboard.ServerRun.PLUGIN;
import static de.welrilor.pvpstatsscoreboard.ServerRun.board;
import static de.welrilor.pvpstatsscoreboard.ServerRun.stub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GlobalCommandsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aServerChangeTakesTheBoardsOffFirst() throws IOException {
        try (ServerRun run = ServerRun.start(folder.newFolder(), stub("globalcommands"), PLUGIN)) {
            assertTrue(run.log().contains("Feature GlobalCommands activated."));
            run.run("join Steve");
            assertEquals(board("Steve", "Stats", "Deaths 0", "Kills 0", "Score 0"), run.sidebar("Steve"));
            run.run("send Steve lobby");
            assertEquals("[sidebar Steve] empty\n", run.sidebar("Steve"));
            // Taking the board off gives the player the main scoreboard again, rather than an
            // empty board of the plugin's.
            assertSame(run.server.getMainScoreboard(), run.server.getPlayerExact("Steve").getScoreboard());
            // The player leaves only one tick after the send, so his board is already off before
            // he is gone.
            assertTrue(run.run("tick").contains("Steve left the game."));
            assertNull(run.server.getPlayerExact("Steve"));
        }
    }
}
