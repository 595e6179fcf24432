// Stand-in for the server (stubs/), not the real API: only what the plug-in and bStats call.
package io.papermc.paper.threadedregions.scheduler;

import org.bukkit.Location;
import org.bukkit.plugin.Plugin;

public interface RegionScheduler {
    void execute(Plugin plugin, Location location, Runnable run);
}
