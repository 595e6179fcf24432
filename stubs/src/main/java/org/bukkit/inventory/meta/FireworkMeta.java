// Stand-in for the server (stubs/), not the real API: only what the plug-in and bStats call.
package org.bukkit.inventory.meta;

import org.bukkit.FireworkEffect;

public interface FireworkMeta {
    void addEffect(FireworkEffect effect) throws IllegalArgumentException;

    void setPower(int power) throws IllegalArgumentException;
}
