// Stand-in for the pvpstats plugin (no registry serves it): only what its callers here use.
package praxis.slipcor.pvpstats;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.bukkit.ChatColor;

/**
 * The stats, kept in memory by player name. Lines read "§cLabel: §7value".
 */
public class PSMySQL {
    // Sorted by name, so players with equal values are listed by name.
    private static final TreeMap<String, Stats> stats = new TreeMap<String, Stats>();

    private static class Stats {
        int kills;
        int deaths;
        int streak;
        int maxStreak;

        /**
         * SCORE is kills minus deaths and STREAK the longest streak; null for another type.
         */
        Integer get(String type) {
            switch (type) {
                case "KILLS":
                    return kills;
                case "DEATHS":
                    return deaths;
                case "SCORE":
                    return kills - deaths;
                case "STREAK":
                    return maxStreak;
                default:
                    return null;
            }
        }
    }

    private static Stats of(String player) {
        Stats s = stats.get(player);
        if (s == null) {
            s = new Stats();
            stats.put(player, s);
        }
        return s;
    }

    static synchronized void addKill(String killer, String victim) {
        Stats k = of(killer);
        k.kills++;
        k.streak++;
        k.maxStreak = Math.max(k.maxStreak, k.streak);
        Stats v = of(victim);
        v.deaths++;
        v.streak = 0;
    }

    private static String line(String label, int value) {
        return ChatColor.RED + label + ": " + ChatColor.GRAY + value;
    }

    /**
     * Kills, Deaths, Ratio (kills minus deaths), Streak and Max Streak; zeros for an unknown player.
     */
    public static synchronized String[] info(String player) {
        Stats s = stats.containsKey(player) ? stats.get(player) : new Stats();
        return new String[] { line("Kills", s.kills), line("Deaths", s.deaths), line("Ratio", s.kills - s.deaths),
                line("Streak", s.streak), line("Max Streak", s.maxStreak) };
    }

    /**
     * Up to count players, highest value of the type first (KILLS, DEATHS, SCORE or STREAK); empty
     * for another type.
     */
    public static synchronized String[] top(int count, final String type) {
        if (new Stats().get(type) == null) {
            return new String[0];
        }
        List<String> names = new ArrayList<String>(stats.keySet());
        names.sort((a, b) -> stats.get(b).get(type) - stats.get(a).get(type));
        List<String> lines = new ArrayList<String>();
        for (String name : names.subList(0, Math.min(count, names.size()))) {
            lines.add(line(name, stats.get(name).get(type)));
        }
        return lines.toArray(new String[lines.size()]);
    }
}
