/*
 * Holds one player's counters. Entries order by score with the highest first, and clone gives the
 * saver a copy to write.
 */
package de.welrilor.pvpstatsscoreboard.plugins.simplestats;

class StatsEntry implements Comparable<StatsEntry>, Cloneable {

    public final String name;
    public int kills;
    public int deaths;
    public int deathsByEnvironment;
    public int score;

    public StatsEntry(String name, int kills, int deaths, int deathsByEnvironment, int score) {
        super();
        this.name = name;
        this.kills = kills;
        this.deaths = deaths;
        this.deathsByEnvironment = deathsByEnvironment;
        this.score = score;
    }

    @Override
    public int compareTo(StatsEntry o) {
        // Sorts in descending order: a score of 5 against 3 gives 3 - 5 = -2, so the 5 sorts
        // first.
        return o.score - this.score;
    }

    @Override
    public StatsEntry clone() {
        try {
            return (StatsEntry) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

}
