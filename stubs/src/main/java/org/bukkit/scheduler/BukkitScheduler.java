/* Stand-in for the server's main-thread scheduler; time moves only when the host calls tick. */
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private static class Task {
        final JavaPlugin owner;
        final Runnable task;
        final long period;
        long due;

        Task(JavaPlugin owner, Runnable task, long due, long period) {
            this.owner = owner;
            this.task = task;
            this.due = due;
            this.period = period;
        }
    }

    private final List<Task> tasks = new ArrayList<>();
    private long now;
    private int ids;

    public int scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task, long delay) {
        return scheduleSyncRepeatingTask(plugin, task, delay, 0);
    }

    /** A period of 0 or less runs the task once. */
    public int scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
        tasks.add(new Task(plugin, task, now + Math.max(delay, 1), period));
        // The id finds no task here, as there is no cancelTask(int); Bukkit's scheduler can stop a
        // task by this id.
        return ++ids;
    }

    public void cancelTasks(JavaPlugin plugin) {
        tasks.removeIf(t -> t.owner == plugin);
    }

    /** Moves time forward, running each task as it falls due. */
    public void tick(long ticks) {
        for (long i = 0; i < ticks; i++) {
            now++;
            for (Task t : new ArrayList<>(tasks)) {
                if (t.due <= now && tasks.contains(t)) {
                    if (t.period > 0) {
                        t.due += t.period;
                    } else {
                        tasks.remove(t);
                    }
                    try {
                        t.task.run();
                    } catch (RuntimeException e) {
                        // Bukkit's log line for a failed task also names its id and plug-in.
                        Logger.getLogger("Minecraft").log(Level.SEVERE, "Task failed", e);
                    }
                }
            }
        }
    }
}
