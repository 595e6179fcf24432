// Server stand-in.
package org.bukkit;

import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;
import io.papermc.paper.threadedregions.scheduler.RegionScheduler;
import org.bukkit.scheduler.BukkitScheduler;
import standin.StandInServer;

public final class Bukkit {
    private static StandInServer server;

    private Bukkit() {
    }

    /**
     * Overwrites any earlier server; Bukkit throws once a server is set.
     */
    public static void setServer(StandInServer server) { Bukkit.server = server; }
    public static World getWorld(String name) { return server.getWorld(name); }
    public static BukkitScheduler getScheduler() { return server.getScheduler(); }
    public static GlobalRegionScheduler getGlobalRegionScheduler() { return server; }
    public static RegionScheduler getRegionScheduler() { return server; }
}
