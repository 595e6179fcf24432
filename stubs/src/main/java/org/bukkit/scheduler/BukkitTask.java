// Server stand-in (stubs/).
package org.bukkit.scheduler;

public interface BukkitTask {
    void cancel();
}
