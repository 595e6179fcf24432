// Server stand-in.
package org.bukkit;

import org.bukkit.entity.Entity;

public interface World {
    String getName();
    boolean isChunkLoaded(int x, int z);
    <T extends Entity> T spawn(Location location, Class<T> clazz);
}
