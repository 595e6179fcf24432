package dev.che1s.autofirework;

import java.util.Objects;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * On Folia the global region runs the tick task and each launch runs on its own region.
 */
public final class PlatformScheduler implements FireworkScheduler {
    private final JavaPlugin plugin;
    private final boolean regionized;
    private Runnable cancelTask;

    public PlatformScheduler(JavaPlugin plugin) {
        this.plugin = Objects.requireNonNull(plugin, "plugin");
        boolean folia;
        try {
            // Only this class's presence is tested; Folia is assumed when it loads.
            Class.forName("io.papermc.paper.threadedregions.RegionizedServer");
            folia = true;
        } catch (ClassNotFoundException exception) {
            folia = false;
        }
        this.regionized = folia;
    }

    @Override
    public void start(Runnable tickTask) {
        if (regionized) {
            // Both paths first run after one tick, then every tick. Keeping only cancel lets stop
            // end either kind of task.
            cancelTask = Bukkit.getGlobalRegionScheduler().runAtFixedRate(plugin, task -> tickTask.run(), 1L, 1L)::cancel;
        } else {
            cancelTask = Bukkit.getScheduler().runTaskTimer(plugin, tickTask, 1L, 1L)::cancel;
        }
    }

    // Safe before start, as onDisable after a failed enable needs.
    @Override
    public void stop() {
        if (cancelTask != null) {
            cancelTask.run();
            cancelTask = null;
        }
    }

    // Off Folia the tick task is already on the main thread.
    @Override
    public void runAt(Location location, Runnable task) {
        if (regionized) {
            // Queued on the region owning the location, so it runs later and possibly on a thread
            // other than the caller's.
            Bukkit.getRegionScheduler().execute(plugin, location, task);
        } else {
            task.run();
        }
    }

    @Override
    public boolean isRegionized() {
        return regionized;
    }
}
