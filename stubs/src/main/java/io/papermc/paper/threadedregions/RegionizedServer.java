// Server stand-in.
package io.papermc.paper.threadedregions;

/** Folia's marker: a plug-in that can load it runs on regionized threads. */
public final class RegionizedServer {
    private RegionizedServer() {
    }
}
