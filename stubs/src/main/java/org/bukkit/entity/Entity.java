// Server stand-in (stubs/).
package org.bukkit.entity;

import org.bukkit.Location;

public interface Entity {
    Location getLocation();
}
