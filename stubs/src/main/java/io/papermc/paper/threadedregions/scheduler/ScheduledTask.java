// Stand-in for the server (stubs/), not the real API: only what the plug-in and bStats call.
package io.papermc.paper.threadedregions.scheduler;

public interface ScheduledTask {
    CancelledState cancel();

    enum CancelledState {
        CANCELLED_BY_CALLER, CANCELLED_ALREADY
    }
}
