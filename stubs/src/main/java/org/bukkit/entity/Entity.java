// Stand-in for the server (stubs/), not the real API: only what the plug-in and bStats call.
package org.bukkit.entity;

import org.bukkit.Location;

public interface Entity {
    Location getLocation();
}
