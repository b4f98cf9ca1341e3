// Stand-in for Bukkit's org.bukkit.scheduler.BukkitScheduler: tasks run on the server's ticks (20 a second).
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private final List<Object[]> tasks = new ArrayList<>();
    private long tick;

    public void runTask(JavaPlugin plugin, Runnable task) {
        runTaskLater(plugin, task, 1);
    }

    public void runTaskLater(JavaPlugin plugin, Runnable task, long delay) {
        tasks.add(new Object[] {tick + Math.max(1, delay), task});
    }

    /** Advances one tick and runs the tasks due by then, in the order they were scheduled. */
    public void tick() {
        tick++;
        for (Object[] task : new ArrayList<>(tasks)) {
            if ((long) task[0] <= tick) {
                tasks.remove(task);
                ((Runnable) task[1]).run();
            }
        }
    }
}
