/*
 * Checks the SimpleStats feature, which the plugin runs when no other stats stub is loaded. It
 * covers per-player stats files, the sidebar that alternates between own stats and a top list,
 * hidden worlds and the /stats modify command. Each test starts a server in a fresh folder and
 * reads stats files with YamlConfiguration after the server has stopped. Kills come from console
 * lines "damage <victim> 25 <killer>", each of them lethal here, giving the killer +1 and the
 * victim -1 in score.
 */
package de.welrilor.pvpstatsscoreboard;

import static de.welrilor.pvpstatsscoreboard.ServerRun.PLUGIN;
import static de.welrilor.pvpstatsscoreboard.ServerRun.board;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SimpleStatsTest {
    /**
     * Printed for each malformed modify: an unknown stat, a missing or non-numeric diff, or
     * missing arguments.
     */
    private static final String USAGE = "Usage: /stats modify {target} {kills|deaths|score} {diff}\n";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * One YAML file per player name under the plugin's stats folder.
     */
    private YamlConfiguration statsFile(File directory, String name) {
        return YamlConfiguration.loadConfiguration(new File(directory, "plugins/PVPStatsScoreboard/stats/" + name + ".yml"));
    }

    @Test
    public void startWritesTheConfigAndLogsEachFeatureAndStopEndsThem() throws IOException {
        File directory = folder.newFolder();
        // Not in try-with-resources, because the log is read again after close.
        ServerRun run = ServerRun.start(directory, PLUGIN);
        String log = run.log();
        run.close();
        // With only the plugin loaded, SimpleStats is the one feature activated; the other four
        // report disabled.
        for (String line : new String[] {"Feature PVPStatsScoreboard disabled.", "Feature SimpleStats activated.",
                "Feature GlobalCommands disabled.", "Feature SurvivalGames 0.5.x disabled.", "Feature SurvivalGames 0.4.x disabled."}) {
            assertTrue(line, log.contains("[PVPStatsScoreboard] " + line));
        }
        // With no settings given, the config.yml written at start equals the shipped one character
        // for character.
        assertEquals(new String(Files.readAllBytes(new File("src/main/resources/config.yml").toPath()), "UTF-8"),
                new String(Files.readAllBytes(new File(directory, "plugins/PVPStatsScoreboard/config.yml").toPath()), "UTF-8"));
        // log() after close picks up lines printed while stopping.
        assertTrue(run.log().contains("Stopping SimpleStats saver thread"));
    }

    @Test
    public void aKillIsSavedAndReadBackAtTheNextStart() throws IOException {
        File directory = folder.newFolder();
        try (ServerRun run = ServerRun.start(directory, PLUGIN)) {
            // Leaving the try block stops the server, and only then are the files read.
            run.run("join Steve", "join Alex", "damage Alex 25 Steve");
        }
        assertEquals(1, statsFile(directory, "Steve").getInt("kills"));
        assertEquals(1, statsFile(directory, "Steve").getInt("score"));
        assertEquals(1, statsFile(directory, "Alex").getInt("deaths"));
        // Score is kills minus deaths here: Steve 1 - 0 = 1, Alex 0 - 1 = -1.
        assertEquals(-1, statsFile(directory, "Alex").getInt("score"));
        try (ServerRun run = ServerRun.start(directory, PLUGIN)) {
            run.run("join Steve");
            // The sidebar lists rows by value, highest first, and equal values by name, hence
            // Kills 1 and Score 1 before Deaths 0.
            assertEquals(board("Steve", "Stats", "Kills 1", "Score 1", "Deaths 0"), run.sidebar("Steve"));
        }
    }

    @Test
    public void theSidebarTakesTurnsBetweenOwnStatsAndTheTopList() throws IOException {
        try (ServerRun run = ServerRun.start(folder.newFolder(), PLUGIN)) {
            run.run("join Steve", "join Alex");
            assertEquals(board("Steve", "Stats", "Deaths 0", "Kills 0", "Score 0"), run.sidebar("Steve"));
            run.run("damage Alex 25 Steve");
            assertEquals(board("Steve", "Stats", "Kills 1", "Score 1", "Deaths 0"), run.sidebar("Steve"));
            // 199 ticks still show the own stats; the 200th switches to the top list.
            run.run("tick 199");
            assertEquals(board("Steve", "Stats", "Kills 1", "Score 1", "Deaths 0"), run.sidebar("Steve"));
            run.run("tick");
            // The title carries the list size, which is five with the shipped config.
            assertEquals(board("Steve", "Top 5", "Steve 1", "Alex -1"), run.sidebar("Steve"));
            run.run("damage Steve 25 Alex", "damage Steve 25 Alex");
            // Two kills by Alex give Alex -1 + 2 = 1 and Steve 1 - 2 = -1, and the shown list
            // follows at once without waiting for the next switch.
            assertEquals(board("Steve", "Top 5", "Alex 1", "Steve -1"), run.sidebar("Steve"));
            // After 100 ticks on the top list the own stats return: Deaths 2, Kills 1, Score -1.
            run.run("tick 100");
            assertEquals(board("Steve", "Stats", "Deaths 2", "Kills 1", "Score -1"), run.sidebar("Steve"));
        }
    }

    @Test
    public void noBoardShowsInAHiddenWorld() throws IOException {
        try (ServerRun run = ServerRun.start(folder.newFolder(), new Object[] {"hideInWorlds", Arrays.asList("nether")}, PLUGIN)) {
            // Alex joins directly in the hidden world.
            run.run("join Steve", "join Alex nether");
            assertEquals("[sidebar Alex] empty\n", run.sidebar("Alex"));
            run.run("world Steve nether");
            assertEquals("[sidebar Steve] empty\n", run.sidebar("Steve"));
            // Any world not listed, such as "end", shows the board again.
            run.run("world Steve world", "world Alex end");
            assertEquals(board("Steve", "Stats", "Deaths 0", "Kills 0", "Score 0"), run.sidebar("Steve"));
            assertEquals(board("Alex", "Stats", "Deaths 0", "Kills 0", "Score 0"), run.sidebar("Alex"));
        }
    }

    @Test
    public void statsModifyChangesTheStatsOfAnOpOrTheConsole() throws IOException {
        try (ServerRun run = ServerRun.start(folder.newFolder(), PLUGIN)) {
            run.run("join Steve", "join Alex");
            // The console may modify without being op; the reply is "Score modified." whatever the
            // stat.
            assertEquals("Score modified.\n", run.run("stats modify Steve kills 3"));
            // A player who is not op is refused; after "op Alex" the same line succeeds.
            assertEquals("[to Alex] No permission\n", run.run("as Alex stats modify Steve score 2"));
            run.run("op Alex");
            assertEquals("[to Alex] Score modified.\n", run.run("as Alex stats modify Steve score 2"));
            // Subcommand and stat name are matched ignoring case, so MODIFY and Deaths both work.
            run.run("stats MODIFY Steve Deaths 1");
            // Modified kills and deaths move the score as real ones do: 3 from the kills, plus 2
            // given directly, minus 1 from the death, makes Score 4.
            assertEquals(board("Steve", "Stats", "Score 4", "Kills 3", "Deaths 1"), run.sidebar("Steve"));
            for (String wrong : new String[] {"stats modify Steve goals 3", "stats modify Steve kills", "stats modify Steve kills x", "stats modify"}) {
                // Each malformed line prints only the usage and changes nothing, as the board
                // checked afterwards shows.
                assertEquals(wrong, USAGE, run.run(wrong));
            }
            // No subcommand or an unknown one lists the subcommands, to a player as to the
            // console.
            assertEquals("Subcommands: modify\n", run.run("stats"));
            assertEquals("[to Alex] Subcommands: modify\n", run.run("as Alex stats list"));
            assertEquals(board("Steve", "Stats", "Score 4", "Kills 3", "Deaths 1"), run.sidebar("Steve"));
        }
    }

    @Test
    public void onlyKillsByPlayersCountAndNamesIgnoreCase() throws IOException {
        File directory = folder.newFolder();
        try (ServerRun run = ServerRun.start(directory, PLUGIN)) {
            // Damage without a killer kills Alex but counts nothing, not even his death.
            run.run("join Steve", "join Alex", "damage Alex 25");
            assertEquals(board("Alex", "Stats", "Deaths 0", "Kills 0", "Score 0"), run.sidebar("Alex"));
            // "STEVE" reaches Steve's stats: 1 kill plus 2 gives Kills 3 and Score 3.
            run.run("damage Alex 25 Steve", "stats modify STEVE kills 2");
            assertEquals(board("Steve", "Stats", "Kills 3", "Score 3", "Deaths 0"), run.sidebar("Steve"));
        }
        String[] files = new File(directory, "plugins/PVPStatsScoreboard/stats").list();
        Arrays.sort(files);
        // Only two files, named as the players joined, so the upper-case name created no third
        // file.
        assertArrayEquals(new String[] {"Alex.yml", "Steve.yml"}, files);
        assertEquals(3, statsFile(directory, "Steve").getInt("kills"));
    }

    @Test
    public void theTopListHoldsTheBestScoresUpToTheCount() throws IOException {
        // A list of two and no time for own stats, so the top list is shown at once.
        try (ServerRun run = ServerRun.start(folder.newFolder(), new Object[] {"displayPlayersCount", 2, "displayOwnScore", 0}, PLUGIN)) {
            run.run("join Steve", "join Alex", "damage Alex 25 Steve");
            assertEquals(board("Steve", "Top 2", "Steve 1", "Alex -1"), run.sidebar("Steve"));
            // Notch never joined, yet his stats can be modified, and with 5 he pushes Alex out of
            // the list of two.
            run.run("stats modify Notch score 5");
            assertEquals(board("Steve", "Top 2", "Notch 5", "Steve 1"), run.sidebar("Steve"));
            run.run("stats modify Alex score 10");
            // Alex's score is -1 + 10 = 9, which puts him on top and drops Steve.
            assertEquals(board("Steve", "Top 2", "Alex 9", "Notch 5"), run.sidebar("Steve"));
            // With no time for the own stats, the top list stays.
            run.run("tick 1000");
            assertEquals(board("Steve", "Top 2", "Alex 9", "Notch 5"), run.sidebar("Steve"));
        }
    }

    @Test
    public void withoutTopListTimeTheOwnStatsStayWithTheConfiguredRows() throws IOException {
        try (ServerRun run = ServerRun.start(folder.newFolder(), new Object[] {"displayToplist", 0,
                "displayOwnScoreOptions", Arrays.asList("kills", "score", "goals")}, PLUGIN)) {
            run.run("join Steve", "join Alex", "damage Alex 25 Steve", "tick 1000");
            // Only Kills and Score show: deaths is not configured, and "goals" is no known stat,
            // so it gives no row.
            assertEquals(board("Steve", "Stats", "Kills 1", "Score 1"), run.sidebar("Steve"));
        }
    }
}
