// Server stand-in (stubs/).
package org.bukkit;

import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;
import io.papermc.paper.threadedregions.scheduler.RegionScheduler;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    World getWorld(String name);
    BukkitScheduler getScheduler();
    GlobalRegionScheduler getGlobalRegionScheduler();
    RegionScheduler getRegionScheduler();
}
