package de.welrilor.pvpstatsscoreboard;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import org.bukkit.configuration.file.YamlConfiguration;

import standin.StandInServer;

/**
 * The stand-in server with the given plugins (in the order of the start command), in a folder of
 * its own, driven by console lines as a person would.
 */
class ServerRun implements AutoCloseable {
    static final File PLUGIN = new File("target/classes");
    // Holds a plugin.yml too, so the test plugin there loads beside the plugin.
    static final File TEST_PLUGIN = new File("target/test-classes");

    final File directory;
    final StandInServer server;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private final StringBuilder log = new StringBuilder();

    static File stub(String name) {
        return new File("stubs/" + name + "/target/classes");
    }

    /**
     * The settings are pairs of config.yml key and value, set over the shipped config.yml.
     */
    static ServerRun start(File directory, Object[] settings, File... plugins) throws IOException {
        if (settings.length > 0) {
            YamlConfiguration config = YamlConfiguration.loadConfiguration(new File("src/main/resources/config.yml"));
            for (int i = 0; i < settings.length; i += 2) {
                config.set((String) settings[i], settings[i + 1]);
            }
            config.save(new File(directory, "plugins/PVPStatsScoreboard/config.yml"));
        }
        return new ServerRun(directory, plugins);
    }

    static ServerRun start(File directory, File... plugins) throws IOException {
        return start(directory, new Object[0], plugins);
    }

    private ServerRun(File directory, File... plugins) throws IOException {
        this.directory = directory;
        this.server = new StandInServer(directory, new PrintStream(output, true, "UTF-8"));
        server.start(Arrays.asList(plugins));
    }

    /**
     * Runs the lines and returns what the server printed since the last call, but for the log
     * lines, which log() keeps: the saver thread logs at times of its own.
     */
    String run(String... lines) {
        for (String line : lines) {
            server.console(line);
        }
        String printed;
        synchronized (output) {
            try {
                printed = output.toString("UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
            output.reset();
        }
        StringBuilder answer = new StringBuilder();
        for (String line : printed.split("(?<=\n)")) {
            (line.matches("\\[(INFO|WARNING|SEVERE)\\] .*\n") ? log : answer).append(line);
        }
        return answer.toString();
    }

    /**
     * The log lines printed so far.
     */
    String log() {
        run();
        return log.toString();
    }

    String sidebar(String player) {
        run();
        return run("sidebar " + player);
    }

    static String board(String player, String title, String... rows) {
        StringBuilder b = new StringBuilder("[sidebar " + player + "] " + title + "\n");
        for (String row : rows) {
            b.append("  ").append(row).append("\n");
        }
        return b.toString();
    }

    @Override
    public void close() throws IOException {
        server.stop();
    }
}
