package dev.che1s.autofirework;

import java.util.Objects;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The main thread's scheduler on Bukkit/Paper; on Folia the global region runs the tick task and
 * each launch goes to the region that owns its location.
 */
public final class PlatformScheduler implements FireworkScheduler {
    private final JavaPlugin plugin;
    private final boolean regionized;

    /**
     * Cancels the repeating task; null while nothing is started.
     */
    private Runnable cancelTask;

    public PlatformScheduler(JavaPlugin plugin) {
        this.plugin = Objects.requireNonNull(plugin, "plugin");
        this.regionized = isClassPresent("io.papermc.paper.threadedregions.RegionizedServer");
    }

    @Override
    public void start(Runnable tickTask) {
        if (regionized) {
            cancelTask = Bukkit.getGlobalRegionScheduler()
                    .runAtFixedRate(plugin, task -> tickTask.run(), 1L, 1L)::cancel;
        } else {
            cancelTask = Bukkit.getScheduler().runTaskTimer(plugin, tickTask, 1L, 1L)::cancel;
        }
    }

    @Override
    public void stop() {
        if (cancelTask != null) {
            cancelTask.run();
            cancelTask = null;
        }
    }

    /**
     * Off Folia the tick task is already on the main thread, so the task runs at once.
     */
    @Override
    public void runAt(Location location, Runnable task) {
        if (regionized) {
            Bukkit.getRegionScheduler().execute(plugin, location, task);
        } else {
            task.run();
        }
    }

    @Override
    public boolean isRegionized() {
        return regionized;
    }

    private static boolean isClassPresent(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException exception) {
            return false;
        }
    }
}
