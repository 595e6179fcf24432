package dev.che1s.autofirework;

import org.bukkit.Location;

/**
 * Runs the tick task, and each launch on the thread that owns its location.
 */
public interface FireworkScheduler {
    void start(Runnable tickTask);

    void stop();

    void runAt(Location location, Runnable task);

    /**
     * Reported by /af list; true on Folia in PlatformScheduler.
     */
    boolean isRegionized();
}
