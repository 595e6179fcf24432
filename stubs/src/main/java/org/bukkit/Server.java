// Stand-in for the server (stubs/), not the real API: only what the plug-in and bStats call.
package org.bukkit;

import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;
import io.papermc.paper.threadedregions.scheduler.RegionScheduler;
import java.util.Collection;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    World getWorld(String name);

    BukkitScheduler getScheduler();

    GlobalRegionScheduler getGlobalRegionScheduler();

    RegionScheduler getRegionScheduler();

    boolean getOnlineMode();

    String getVersion();

    String getName();

    Collection<? extends Player> getOnlinePlayers();
}
