// Server stand-in.
package io.papermc.paper.threadedregions;

public final class RegionizedServer {
    private RegionizedServer() {
    }
}
