// Stand-in for the server (stubs/), not the real API: only what the plug-in and bStats call.
package io.papermc.paper.threadedregions;

/** Folia's marker class: plug-ins that can load it know they run on regionized threads. */
public final class RegionizedServer {
    private RegionizedServer() {
    }
}
