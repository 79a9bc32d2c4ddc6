// Stand-in for a Bukkit server's scheduler (no registry serves Bukkit): tasks run as the console ticks.
package standin;

import java.util.ArrayList;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Time passes only through tick; a task is due delay ticks after it was scheduled, and at the next
 * tick at the earliest. Due tasks run in the order they were scheduled.
 */
public class StandInScheduler implements BukkitScheduler {
    private final Logger logger;
    private final TreeMap<Integer, Task> tasks = new TreeMap<Integer, Task>();
    private int lastId;
    private long currentTick;

    private static class Task {
        final Plugin plugin;
        final Runnable runnable;
        final long period;
        long due;

        Task(Plugin plugin, Runnable runnable, long due, long period) {
            this.plugin = plugin;
            this.runnable = runnable;
            this.due = due;
            this.period = period;
        }
    }

    StandInScheduler(Logger logger) {
        this.logger = logger;
    }

    @Override
    public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, delay, 0);
    }

    @Override
    public int scheduleSyncDelayedTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, 0, 0);
    }

    @Override
    public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, delay, Math.max(period, 1));
    }

    private int schedule(Plugin plugin, Runnable runnable, long delay, long period) {
        tasks.put(++lastId, new Task(plugin, runnable, currentTick + Math.max(delay, 1), period));
        return lastId;
    }

    @Override
    public void cancelTask(int taskId) {
        tasks.remove(taskId);
    }

    @Override
    public boolean isQueued(int taskId) {
        return tasks.containsKey(taskId);
    }

    void tick(int count) {
        for (int i = 0; i < count; i++) {
            currentTick++;
            for (Integer id : new ArrayList<Integer>(tasks.keySet())) {
                Task task = tasks.get(id);
                // A task that an earlier one cancelled in this tick is gone.
                if (task == null || task.due > currentTick) {
                    continue;
                }
                if (task.period > 0) {
                    task.due += task.period;
                } else {
                    tasks.remove(id);
                }
                try {
                    task.runnable.run();
                } catch (Throwable t) {
                    logger.log(Level.WARNING, "Task #" + id + " of " + task.plugin.getName() + " threw", t);
                }
            }
        }
    }
}
