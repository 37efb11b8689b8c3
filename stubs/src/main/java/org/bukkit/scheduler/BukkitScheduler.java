// Stand-in for the Bukkit API's scheduler: repeating tasks on a clock of ticks, 20 a second,
// which the stand-in server moves on.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
	private final List<Task> tasks = new ArrayList<>();
	private long currentTick;

	public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
		tasks.add(new Task(plugin, task, currentTick + delay, Math.max(period, 1)));
		return tasks.size();
	}

	public void cancelTasks(Plugin plugin) {
		tasks.removeIf(task -> task.plugin == plugin);
	}

	/** Moves the clock on, running each task at each tick it is due, in time order. */
	public void advance(long ticks) {
		long end = currentTick + ticks;
		for (Task next = nextDue(end); next != null; next = nextDue(end)) {
			currentTick = next.due;
			next.due += next.period;
			next.runnable.run();
		}
		currentTick = end;
	}

	private Task nextDue(long end) {
		Task next = null;
		for (Task task : tasks) {
			if (task.due <= end && (next == null || task.due < next.due)) {
				next = task;
			}
		}
		return next;
	}

	private static final class Task {
		private final Plugin plugin;
		private final Runnable runnable;
		private long due;
		private final long period;

		private Task(Plugin plugin, Runnable runnable, long due, long period) {
			this.plugin = plugin;
			this.runnable = runnable;
			this.due = due;
			this.period = period;
		}
	}
}
